/*
 * Shows the comments on one album or photo, chosen by the intent extras "from" and
 * "targetsourceid", as a list that loads page by page. requestCommentmeList sends an asynchronous
 * HttpHelperWraper request, and the reply arrives in onNetSuccess or onNetError. The field start
 * is the offset of the next page: each success moves it forward by count, and a pull refresh sets
 * it back to 0. A tap on the last list position loads more rows. A tap on any other row, or a long
 * press, stores the row's index in mcurpresspos, and the context menu then hands that comment to
 * CommentListOptionHelper.
 */
package com.pelmedex;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelmedex.adapter.PLAdapter;
import com.pelmedex.database.Comment;
import com.pelmedex.database.UserAccount;
import com.pelmedex.helper.CommentListOptionHelper;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.view.PublicTopView;
import com.pelmedex.view.PullRefreshHitMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommentList_Activity extends ActivityBase implements View.OnClickListener,
        HttpHelperWraper.OnNetListener, AdapterView.OnItemClickListener, PullRefreshHitMoreListView.OnRefreshRequestListener {

    PLAdapter madapter;
    PullRefreshHitMoreListView  mlistview;
    List<Comment> mlist ;


    PublicTopView pTopView;


    /**
     * Index into mlist of the row last tapped or long-pressed, with the header offset already
     * removed; the context-menu methods read it.
     */
    int mcurpresspos;
    /**
     * Offset of the next page to request. After two successful replies with count 50 it is 100.
     */
    int start;
    int count = 50;

    String mfrom;
    String mtargetSourceid;
    String titletxt = null;

    CommentListOptionHelper mCommentListOptionHelper;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.commentlist_activity);


        pTopView = (PublicTopView)findViewById(R.id.head);
        Intent it = getIntent();
        if(it != null)
        {
            mfrom = it.getStringExtra("from");
            // Only "album" and "pic" give a title; any other value leaves titletxt null.
            if(mfrom != null && mfrom.equals("album"))
            {
                titletxt = "相册评论";
            }
            else if(mfrom != null && mfrom.equals("pic"))
            {
                titletxt = "照片评论";
            }
            mtargetSourceid = it.getStringExtra("targetsourceid");
        }



        initTitle(R.drawable.ico_back, R.drawable.album_comment, titletxt, null, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        }, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The right title button opens the comment editor with this list's target type and
                // id, so a new comment can be written.
                Intent intent = new Intent(CommentList_Activity.this, CommentEditActivity.class);
                intent.putExtra("from", "2");
                intent.putExtra("targettype", mfrom);
                intent.putExtra("absid", mtargetSourceid);
                startActivity(intent);
            }
        }, null);
        mlistview = (PullRefreshHitMoreListView)findViewById(R.id.commentlist);
        mlistview.setOnItemClickListener(this);
        mlistview.setonRefreshListener(this);
        mlistview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                // Subtract 1 for the list header. Returning false leaves the press unconsumed, so
                // the list goes on to show the context menu registered below.
                mcurpresspos = pos - 1;
                return false;
            }
        });
        registerForContextMenu(mlistview);
        mlist = new ArrayList<Comment>();
        madapter = new PLAdapter(this,mlist);
        madapter.setHeadDisOption(getHeadImageOption());
        madapter.setAbsid(mtargetSourceid);
        madapter.setTargettype(mfrom);
        mlistview.setAdapter(madapter);

        mCommentListOptionHelper= new CommentListOptionHelper(
                this);
        mCommentListOptionHelper.setMtargettype(mfrom);

        // The first page is requested with start still 0.
        mlistview.changeToOnRefresh();
        requestCommentmeList(start,count);
    }


    @Override
    public void onRefresh()
    {
        // A refresh restarts at offset 0 and empties the list at once, before the new page
        // arrives.
        start = 0;
        if(mlist != null)
        {
            mlist.clear();
            madapter.notifyDataSetChanged();
        }
        requestCommentmeList(start,count);
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    /**
     * Only "album" and "pic" set a task and an id parameter. start and length are sent as strings,
     * and onNetSuccess later compares the echoed "start" with "0".
     */
    private void requestCommentmeList(int start, int count)
    {
        HttpHelperWraper http = new HttpHelperWraper();
        HttpHelperWraper.HttpRequestParam param = http.getParam();
        param.ctx = this;
        param.listener = this;
        UserAccount user = getUserAccount();
        HashMap<String, Object> requestparams = new HashMap<String, Object>();
        requestparams.put("ids", getUserAccount().getCurSocial().getIdentity().id);
        requestparams.put("listid", user.getCurSocial().getId());
        requestparams.put("start", String.valueOf(start));
        requestparams.put("length", String.valueOf(count));

        if(mfrom.equals("album"))
        {
            param.task = "photo_albumGetCommentList.json";
            requestparams.put("albumid", mtargetSourceid);
        }
        else if (mfrom.equals("pic"))
        {
            param.task = "photo_photoGetCommentList.json";
            requestparams.put("picid", mtargetSourceid);
        }
        param.nodesrequest = requestparams;

        http.AsyncTask(param);
        showLoading();
    }

    @Override
    public void onClick(View v){
        v.getId();
    }


    @Override
    public void onNetSuccess(HttpHelperWraper.HttpRequestParam param){
        JSONObject ob = JSON.parseObject(param.jsonstr);
        // start moves forward before the reply is checked, so it also advances when the reply has
        // no "list".
        start += count;
        List<Comment> templist = JSON.parseArray(ob.getString("list"),Comment.class);
        if(templist == null)
        {
            Toast.makeText(this, "暂无数据",2000).show();
            mlistview.onFooterRefreshEnd(true);
            mlistview.onPullRefreshEnd();
            removeLoading();
        }
        else
        {
            // The title becomes titletxt followed by the size of this page only, not the running
            // total.
            pTopView.setTitleText(titletxt+templist.size());

            // A reply to a request made at offset "0" replaces the list, so a refresh result does
            // not stack on top of rows that are still shown.
            if(((String)param.nodesrequest.get("start")).equals("0"))
            {
                mlist.clear();
            }
            mlist.addAll(templist);

            // false is passed when the page had rows and true when it was empty, the same value
            // the null-list branch uses.
            if(templist.size() > 0)
            {
                mlistview.onFooterRefreshEnd(false);
            }
            else
            {
                mlistview.onFooterRefreshEnd(true);
            }
            mlistview.onPullRefreshEnd();
            madapter.notifyDataSetChanged();
            removeLoading();
        }
    }
    @Override
    public void onNetError(HttpHelperWraper.HttpRequestParam param){
        Toast.makeText(this, param.rstmsg,2000).show();
        mlistview.onFooterRefreshEnd(false);
        mlistview.onPullRefreshEnd();
        removeLoading();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int temppos, long arg3) {
        int pos = temppos-1;//列表带有头部，点击位置与数据位置差一，所以减一
        // Only the last position loads more, and only when onFooterRefreshBegin returns true.
        if(temppos == arg0.getCount()-1)
        {
            if(mlistview.onFooterRefreshBegin())
            {
                this.requestCommentmeList(this.start,this.count);
            }
        }
        else
        {
            mcurpresspos = pos + 0;
            // With mcurpresspos already set, a plain tap opens the same context menu as a long
            // press.
            arg0.performLongClick();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // No menu appears for positions outside mlist, for example the header row where
        // mcurpresspos is -1.
        if (mcurpresspos >= 0 && mcurpresspos < mlist.size())
            mCommentListOptionHelper.showMenu(menu, v, menuInfo, 0);
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The helper works on the comment saved by the tap or long press that opened the menu.
        mCommentListOptionHelper.setUISource(madapter,mlist,mcurpresspos);
        mCommentListOptionHelper.setTargetSourceid(mtargetSourceid);
        // This relies on the menu having been shown only for a valid index, which the check in
        // onCreateContextMenu ensures.
        mCommentListOptionHelper.setComment(mlist.get(mcurpresspos));
        return mCommentListOptionHelper.processOptionSelect(item);
    }
}
