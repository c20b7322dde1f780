/*
 * Shows the current social network's feed of posts in a pull-to-refresh list that loads 20 items
 * per page, and lets the user filter, open, forward, comment on, bookmark or inspect each post.
 * Requests are built in makehttpparam and sent through HttpHelperWraper, which reports back to
 * onNetSuccess or onNetError on this activity. The static mNewsList, the paging offset start and
 * the filter code mliststatus are shared between request and reply; the latter two are guarded by
 * mlock so that a reply for a filter the user has since left is dropped. After a feed reply it
 * also compares the published APK version with the installed one and offers an update dialog that
 * downloads or installs the package.
 */
package com.pelmedex;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.pelmedex.adapter.NewsAdapter;
import com.pelmedex.bean.NewApkInfo;
import com.pelmedex.common.Downloader;
import com.pelmedex.database.CacheDataCtrl;
import com.pelmedex.database.MiniBlog;
import com.pelmedex.database.SDCardAccessor;
import com.pelmedex.database.UserAccount;
import com.pelmedex.dialog.CustomDlg;
import com.pelmedex.globalinterface.IRequestUnreadMsgCount;
import com.pelmedex.globalinterface.IUserData;
import com.pelmedex.helper.DialogHelper;
import com.pelmedex.helper.MsgCenter;
import com.pelmedex.helper.MsgCenter.MsgData;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.http.HttpHelperWraper.HttpRequestParam;
import com.pelmedex.util.MyToast;
import com.pelmedex.util.TextUtil;
import com.pelmedex.view.MyListView;
import com.pelmedex.view.PublicTopView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Besides the network and message callbacks, it implements the gesture callbacks only so that a
 * GestureDetector can be fed list touches; every gesture callback here returns false or does
 * nothing.
 */
public class NewsActivity extends ActivityBase implements View.OnTouchListener,
        GestureDetector.OnGestureListener, HttpHelperWraper.OnNetListener, MsgCenter.OnMsgListener, Window.Callback {

    private TextView mNewsFilter;
    private PublicTopView puTopView;
    private MyListView mNewsListView;
    private NewsAdapter mNewsAdapter;
    private GlobalVar mGlobalVar;
    /**
     * Static, so one list is shared by every instance of this activity; it is handed to
     * NewsAdapter and each change to it is followed by notifyDataSetChanged.
     */
    public static ArrayList<MiniBlog> mNewsList = new ArrayList<MiniBlog>();
    /**
     * Zero-length array used only as a monitor: makehttpparam and onNetSuccess both synchronize on
     * it while they read or write currentStatus, apptype and mliststatus.
     */
    byte[] mlock=new byte[0];//控制数据合法性
    /**
     * Offset sent as the "start" parameter; every refresh path resets it to 0 and each feed reply
     * sets it one page past that reply's own start.
     */
    private int start = 0;

    private int length = 20;  //默认请求20条数据
    private DialogHelper newsdlg;
    private GestureDetector detector;
    public static IUserData mServiceUserData;
    /**
     * The values checked elsewhere are 0, 3, 6, 9, 16 and 19; any other value leaves mliststatus
     * as it was.
     */
    private int apptype;  //主界面显示的列表类型
    /**
     * A value of 1 selects the followed-only feed with its own cache type; any other value
     * requests the whole network and also sends listid.
     */
    private int currentStatus;// 主界面获取的列表状态类型
    private LinearLayout list_footer ;
    private TextView list_footer_more;
    private LinearLayout list_footer_loading;
    private NewApkInfo apkInfo;
    private CustomDlg updateDialog;
    private View updateView;
    /**
     * Gates the "new items" toast in onNetSuccess; it is flipped by onWindowFocusChanged, not set
     * from a reply.
     */
    private boolean isShowToast = false;
    /**
     * Cleared the first time the update dialog is shown, so that dialog appears at most once per
     * activity instance.
     */
    private boolean showUpdateDialogFlag = true;
    private final String INTENT_FILTER_PACKAGE_ADDED = "android.intent.action.PACKAGE_ADDED";
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000, which fits in int arithmetic before widening to long.
     */
    private final long MILLISECONDS_PER_DAY = 1000 * 60 * 60 * 24;
    private UserAccount user;

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        String action = newIntent.getStringExtra("action");
        if (action != null && action.equals("changesocial")) {
            changeSocialForService();
            this.start=0;
            requestNewsWithCache(0);
        } else if (action != null && action.equals("todraft")) {
            Intent intent = new Intent(this, DraftActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getHomeTabIS().startActivity(intent);
        }

    }

    CustomDlg cDlg;
    /**
     * Runs when the filter dialog is confirmed: it stores the dialog's selection before
     * requestNews, because makehttpparam reads apptype and status back from newsdlg.
     */
    private void updateMnewsList(){
        start = 0;
        mNewsListView.changeToOnRefresh();
        newsdlg.saveApptype();
        newsdlg.saveCurrentStatus();
        mNewsListView.setSelection(0);
        requestNews();
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A false result from initData means the activity is already finishing, so views are not
        // built and no message listener is registered.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab01);
        reciver = true;
        try {
            mQuitListener = new QuitListener();
            detector = new GestureDetector(this);
            mGlobalVar = (GlobalVar) getApplication();
            mServiceUserData = mGlobalVar.g_mServiceUserData;
            boolean b = initData();
            if (b) {
                initViews();
                List<String> types = new ArrayList<String>();
                types.add("change_social_request_unread");
                types.add("changesocial");
                // Registers exactly the two message types that onMsg distinguishes.
                MsgCenter.getInstance().setOnMsgListener(this, types);
                changeSocialForService();
            }
        } catch (Exception ew) {
            ew.printStackTrace();
        }

    }

    /**
     * List changes go through runOnUiThread; for a network switch it empties the list, shows the
     * refresh header and reloads from offset 0 through the cache path. For an unread-count request
     * only the toast hiding is posted to the UI thread; the service update and the unread-count
     * call run on the calling thread.
     */
    public void onMsg(final MsgData msg) {
        // this function is called by msg thread
        if (msg.getType().equals("changesocial")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mNewsList.clear();
                    mNewsAdapter.notifyDataSetChanged();
                    mNewsListView.changeToOnRefresh();
                    start = 0;
                    requestNewsWithCache(0);
                }
            });

        } else if (msg.getType().equals(
                "change_social_request_unread")) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    HomeTabActivity.hideAtMeToast();
                    HomeTabActivity.hideCommentMeToast();
                    HomeTabActivity.hideLetterMeToast();
                }
            });
            IRequestUnreadMsgCount mRequestUnreadMsgCount = ((GlobalVar) getApplication()).g_mRequestUnreadMsgCount;
            changeSocialForService();
            if (mRequestUnreadMsgCount != null) {
                mRequestUnreadMsgCount.onRequestUnreadMsgCount();
            }

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MyToast.dismissToast();
    }

    // 每次窗口焦点变化时切换更新提示开关
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Starting from false, the first focus change makes it true, the next false, and so on;
        // the value follows the count of changes, not hasFocus.
        isShowToast = !isShowToast;
        MyToast.dismissToast();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Network-only request; showLoading here is undone by removeLoading in onNetSuccess or
     * onNetError.
     */
    public void requestNews() {
        HttpHelperWraper http = new HttpHelperWraper();
        HttpRequestParam param = http.getParam();
        makehttpparam(param, true);
        http.AsyncTask(param);
        showLoading();

    }

    /**
     * Cached variant with expiretime 0 and a caller-chosen delay; unlike requestNews it shows no
     * loading overlay.
     */
    private void requestNewsWithCache(int delay) {
        HttpHelperWraper http = new HttpHelperWraper();
        HttpRequestParam param = http.getParam();
        param.expiretime=0;
        makehttpparam(param, true);
        http.AsyncTaskWithCache(param,delay);

    }

    /**
     * Request code from ListStatus for the filter most recently requested; onNetSuccess discards
     * any reply whose own code differs.
     */
    int mliststatus=0;
    /**
     * bhavecache only decides whether a cachetype is set. Example: status 0 and apptype 6 give
     * cachetype AllFeed_Cache, a listid parameter, region "0", mliststatus All_Pic_req (4) and
     * identify "<listid>_6".
     */
    void makehttpparam(HttpRequestParam param, boolean bhavecache) {
        param.task = "abs_queryabsbyids.json";
        param.ctx = this;
        param.listener = this;
        HashMap<String, Object> requestparams = new HashMap<String, Object>();

        // Refreshes the user field as well; listid and ids come from the account's current social
        // network and its identity.
        user = getUserAccount();
        String listid = getUserAccount().getCurSocial().getId();
        String ids = getUserAccount().getCurSocial().getIdentity().getId();
        Log.e("liu", "ids: " + ids + "listid: " + listid);
        synchronized (mlock) {

            currentStatus = newsdlg.getCurrentStatus();
            apptype = newsdlg.getApptype();
            requestparams.put("ids", ids);
            // Must come after currentStatus and apptype are copied from newsdlg, since
            // updateListStatus reads those fields to pick the request code.
            updateListStatus(0);
            if (currentStatus == 1) {
                // 我关注的
                if (bhavecache) {
                    param.cachetype = CacheDataCtrl.CacheType.MyfocusFeed_Cache;
                }
            } else {
                if (bhavecache) {
                    param.cachetype = CacheDataCtrl.CacheType.AllFeed_Cache;
                }
                requestparams.put("listid", listid);
            }
        }

        requestparams.put("start", start+"" );
        requestparams.put("length", length+"");
        requestparams.put("apptype", newsdlg.getApptype()+"");
        requestparams.put("region", currentStatus+"");
        Log.e("liu", "apptype: " + newsdlg.getApptype() + ": region: "
                + currentStatus + " makeParam");
        param.nodesrequest = requestparams;
        // The same key is later passed to getLatestNewsNum together with param.cachetype to count
        // newer cached items.
        param.identify =listid + "_" + apptype;
        param.activitybase = this;
    }

    /**
     * Request codes are even and each matching "done" code is one higher; followed-feed codes run
     * 10 to 21, whole-network codes 0 to 9, with music at 30 and 31.
     */
    class ListStatus{
        static final int All_All_req = 0;
        static final int All_All_done = 1;
        static final int All_Text_req = 2;
        static final int All_Text_done = 3;
        static final int All_Pic_req = 4;
        static final int All_Pic_done = 5;
        static final int All_File_req = 6;
        static final int All_File_done =7;
        static final int All_Vedio_req = 8;
        static final int All_Vedio_done = 9;

        static final int Myfocus_All_req = 10;
        static final int Myfocus_All_done = 11;
        static final int Myfocus_Text_req = 12;
        static final int Myfocus_Text_done = 13;
        static final int Myfocus_Pic_req = 14;
        static final int Myfocus_Pic_done = 15;
        static final int Myfocus_File_req = 16;
        static final int Myfocus_File_done =17;
        static final int Myfocus_Vedio_req = 18;
        static final int Myfocus_Vedio_done = 19;
        static final int Myfocus_Music_req=20;
        static final int Myfocus_Music_done=21;

        static final int All_Music_req = 30;
        static final int All_Music_done = 31;
    }

    /**
     * A type of 0 stores the request code for the current filter; any other type stores the done
     * code. Example: currentStatus 1 and apptype 16 give 20 for a request and 21 when done.
     */
    void updateListStatus(int type){
        if(type==0){
            //request
            if(currentStatus==1){
                //myfocus
                 if(apptype==0){
                     //all
                    mliststatus = ListStatus.Myfocus_All_req;
                }else if(apptype==3){
                    //text
                    mliststatus =ListStatus.Myfocus_Text_req;
                }else if(apptype==6){
                    //pic
                    mliststatus =ListStatus.Myfocus_Pic_req;
                }else if(apptype==9){
                    //file
                    mliststatus =ListStatus.Myfocus_File_req;
                }else if(apptype==16){
                    mliststatus =ListStatus.Myfocus_Music_req;
                }else if(apptype==19){
                    //vedio
                    mliststatus = ListStatus.Myfocus_Vedio_req;
                }
            }else{
                //all
                if (apptype == 0) {
                    // all
                    mliststatus = ListStatus.All_All_req;
                } else if (apptype == 3) {
                    // text
                    mliststatus = ListStatus.All_Text_req;
                } else if (apptype == 6) {

                    // pic
                    mliststatus = ListStatus.All_Pic_req;
                } else if (apptype == 9) {
                    // file
                    mliststatus = ListStatus.All_File_req;
                } else if (apptype == 16) {
                    mliststatus = ListStatus.All_Music_req;
                }else if (apptype == 19) {
                    // vedio
                    mliststatus = ListStatus.All_Vedio_req;
                }
            }
        }else{
            //done
            if(currentStatus==1){
                //myfocus
                if (apptype == 0) {
                    // all
                    mliststatus = ListStatus.Myfocus_All_done;
                } else if (apptype == 3) {
                    // text
                    mliststatus = ListStatus.Myfocus_Text_done;
                } else if (apptype == 6) {
                    // pic
                    mliststatus = ListStatus.Myfocus_Pic_done;
                } else if (apptype == 9) {
                    // file
                    mliststatus = ListStatus.Myfocus_File_done;
                } else if (apptype == 16) {
                    mliststatus = ListStatus.Myfocus_Music_done;
                } else if (apptype == 19) {
                    // vedio
                    mliststatus = ListStatus.Myfocus_Vedio_done;
                }

            }else{
                //all
                if (apptype == 0) {
                    // all
                    mliststatus = ListStatus.All_All_done;
                } else if (apptype == 3) {
                    // text
                    mliststatus = ListStatus.All_Text_done;
                } else if (apptype == 6) {
                    // pic
                    mliststatus = ListStatus.All_Pic_done;
                } else if (apptype == 9) {
                    // file
                    mliststatus = ListStatus.All_File_done;
                } else if (apptype == 16) {
                    mliststatus = ListStatus.All_Music_done;
                } else if (apptype == 19) {
                    // vedio
                    mliststatus = ListStatus.All_Vedio_done;
                }
            }
        }
    }

    /**
     * Computes the request code from a reply's own "apptype" and "region" parameters so
     * onNetSuccess can compare it with mliststatus. An apptype outside the six known values
     * returns 0, the same as All_All_req.
     */
    int getReqListStatus(int reqapp,int region){
        int retliststatus=0;
        if(region==1){
            //myfocus
            if(reqapp==0){
                //all
                retliststatus = ListStatus.Myfocus_All_req;
            }else if(reqapp==3){
                //text
                retliststatus =ListStatus.Myfocus_Text_req;
            }else if(reqapp==6){
                //pic
                retliststatus =ListStatus.Myfocus_Pic_req;
            }else if(reqapp==9){
                //file
                retliststatus =ListStatus.Myfocus_File_req;
            }else if(reqapp==16){
                retliststatus =ListStatus.Myfocus_Music_req;
            }else if(reqapp==19){
                //vedio
                retliststatus =ListStatus.Myfocus_Vedio_req;
            }
        }else{
            //all
            if(reqapp==0){
                //all
                retliststatus = ListStatus.All_All_req;
            }else if(reqapp==3){
                //text
                retliststatus =ListStatus.All_Text_req;
            }else if(reqapp==6){
                //pic
                retliststatus =ListStatus.All_Pic_req;
            }else if(reqapp==9){
                //file
                retliststatus =ListStatus.All_File_req;
            }else if(reqapp==19){
                //vedio
                retliststatus =ListStatus.All_Vedio_req;
            }else if (reqapp == 16) {
                retliststatus = ListStatus.All_Music_req;
            }
        }
        return retliststatus;
    }


    /**
     * Empties the shared list first; with no account or an account whose list is empty it shows a
     * toast, finishes and returns false.
     */
    private boolean initData() {
        mNewsList.clear(); // 清空原数据
        boolean bret = true;

        user = getUserAccount();
        if (user == null || user.list.size() == 0) {
            Toast.makeText(getApplicationContext(), "用户数据有误", Toast.LENGTH_SHORT)
                    .show();
            finish();
            bret = false;
        }

        return bret;
    }

    /**
     * The footer is added and then removed again after the adapter is set, with isNeedFoot true,
     * so it reappears only once onNetSuccess handles a reply carrying bendreq.
     */
    private void initNewsViews() {
        LayoutInflater inflater = LayoutInflater.from(this);
        puTopView = (PublicTopView) findViewById(R.id.head);
        mNewsFilter = puTopView.getTitleText();
        mNewsFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.pull, 0);
        mNewsListView = (MyListView)findViewById(R.id.news_list);
        mNewsListView.setHeadViewBackgroudRes(R.color.news_item_divider);

        //创建footer,并将其添加到listview中
        list_footer = (LinearLayout) getLayoutInflater().inflate(R.layout.list_footer, null);
        list_footer_more = (TextView)list_footer.findViewById(R.id.footer_more);
        list_footer_loading = (LinearLayout)list_footer.findViewById(R.id.footer_loading);

        mNewsListView.addFooterView(list_footer);

        mNewsListView.setClickable(false);
        mNewsFilter.setText("动态");
        mNewsFilter.setOnClickListener(l);

        mNewsListView.setOnTouchListener(this);
        detector.setIsLongpressEnabled(true);
        mNewsAdapter = new NewsAdapter(this, mNewsList, 0);
        mNewsAdapter.setHeadDisOption(getHeadImageOption());
        mNewsAdapter.setPicDisOption(this.getPicImageOption());
        mNewsListView.setAdapter(mNewsAdapter);
        mNewsListView.setOnItemClickListener(this.itemListener);
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(mNewsListView);

        // Pull-to-refresh restarts at offset 0 and restores the footer's default "load more" text,
        // undoing an earlier "no more" text.
        mNewsListView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                start = 0;
                requestNews();
                list_footer_more.setText("点击加载更多...");  //刷新完成之后，底部内容设置为默认显示文字
            }
        });

        titletextview = inflater.inflate(R.layout.dialog_item, null);
        updateView = inflater.inflate(
                R.layout.new_update_dialog, null);
        log = (TextView) updateView.findViewById(R.id.tv_log);
        // The filter dialog helper is built on the same inflated view that cDlg later displays, so
        // the selection read through newsdlg is the one the user made in cDlg.
        newsdlg = new DialogHelper(this, titletextview);
        cDlg = new CustomDlg(NewsActivity.this, R.style.popDialog);
        cDlg.setDisplayView(titletextview, null);
        float desity = this.getResources().getDisplayMetrics().density;
        // The top offset is 100 density-independent pixels in physical pixels; at density 2.0 that
        // is 200.
        cDlg.setPropertyTop(0, (int)(100* desity), 0.8);

        updateDialog = new CustomDlg(NewsActivity.this, R.style.popDialog);
        updateDialog.setDisplayView(updateView, null);
        updateDialog.setPropertyCenter(0.8);

        mNewsListView.changeToOnRefresh();
        mNewsListView.removeFooterView(list_footer);
        isNeedFoot = true;
        // First load goes through the cache path with a delay of 1000, after the refresh header
        // has been shown.
        this.requestNewsWithCache(1000);

    }

    private TextView log;
    View titletextview;
    /**
     * Handles only two view ids: the title text opens the filter dialog and attaches its buttons,
     * the refresh id scrolls to the top and reloads from offset 0.
     */
    OnClickListener l = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.public_text) {
                cDlg.show();
                newsdlg.setSureBtClick(dBtClickListener);
                newsdlg.setCancelBtClick(dBtClickListener);
            } else if (v.getId() == R.id.refresh) {
                mNewsListView.changeToOnRefresh();
                mNewsListView.setSelection(0);
                start = 0;
                requestNews();
            }
        }
    };
    /**
     * Shared by both filter dialog buttons; confirming applies the filter and reloads, cancelling
     * only closes.
     */
    OnClickListener dBtClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.pup_sure_bt:
                updateMnewsList();
                cDlg.cancel();
                break;
            case R.id.pup_cancel_bt:
                cDlg.cancel();
                break;
            default:
                break;
            }
        }
    };
    private boolean isNeedFoot;

    /**
     * Repeats the "todraft" handling of onNewIntent for the launch intent, since onNewIntent is
     * not called for the intent that created the activity.
     */
    private void initViews() {

        Log.d("debug_news", System.currentTimeMillis() + "");
        initNewsViews();
        String action = getIntent().getStringExtra("action");
        if (action != null && action.equals("todraft")) {
            Intent intent = new Intent(this, DraftActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getHomeTabIS().startActivity(intent);
        }
        initTitle(R.drawable.ico_navigation, R.drawable.ico_write, null, null,
                leftlis, rightlis, null);
        Log.d("debug_news", System.currentTimeMillis() + "");
    }

    OnClickListener leftlis = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(NewsActivity.this, MenuActivity2.class);
            intent.putExtra("push_left_anim", true);
            getHomeTabIS().startActivity(intent);
        }
    };
    OnClickListener rightlis = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(NewsActivity.this,
                    PublishMainActivity.class);
            getHomeTabIS().startActivity(intent);
        }
    };
    /**
     * Row positions are shifted by one against mNewsList, and the last position is the footer.
     * Example: 20 posts give a count of 22, so tapping 21 hits the footer and tapping 5 opens post
     * 4.
     */
    private OnItemClickListener itemListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos,
                long id) {
            if (pos == mNewsListView.getCount() - 1) { //点击了加载更多
                // Loading more is allowed only while the footer text is shown and does not contain
                // the "没有" wording that onNetSuccess sets after an empty page.
                if(list_footer_more.getVisibility() == View.VISIBLE && !list_footer_more.getText().toString().contains("没有")){
                    list_footer_more.setVisibility(View.GONE);
                    list_footer_loading.setVisibility(View.VISIBLE);
                    requestNews();
                }
            } else {
                int position = pos - 1;
                Intent intent = new Intent(NewsActivity.this, NewsDetailActivity.class);
                intent.putExtra("id", position);
                intent.putExtra("miniblog", mNewsList.get(position));
                getHomeTabIS().startActivity(intent);
            }
        }
    };

    /**
     * Returning false here means the detector reports nothing consumed, so onTouch returns false
     * and the list keeps its normal scrolling and clicks.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Copies user id, identity id and current network id into the shared service data; when that
     * object is null nothing happens.
     */
    public void changeSocialForService() {
        if (mServiceUserData != null) {
            mServiceUserData.setUserid(getUserAccount().userid);
            mServiceUserData.setIds(getUserAccount().getCurSocial().getIdentity().getId());
            mServiceUserData.setListid(getUserAccount().getCurSocial().getId());
        }
    }

    /**
     * Clears the same three values that changeSocialForService sets, again only when the service
     * data exists.
     */
    public void LogoutForService() {
        if (mServiceUserData != null) {
            mServiceUserData.setUserid(null);
            mServiceUserData.setIds(null);
            mServiceUserData.setListid(null);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    /**
     * 当请求网络来的数据出现差异时非最新的，显示上一次的，不允许先显示最新数据
     *
     */
    @Override
    public void onNetSuccess(HttpRequestParam param) {
        if(param.task.equals("collection_addcollection.json")){
            Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
            removeLoading();
        }else{
        synchronized (mlock) {

            Log.d("debug","news list got");
             int tempstatus =getReqListStatus(Integer.valueOf((String) param.nodesrequest.get("apptype")), Integer.valueOf((String) param.nodesrequest.get("region")));
             if(this.mliststatus!=tempstatus){
                 return;
             }
            // Only a reply flagged bendreq moves mliststatus to its done code and finishes the
            // refresh and footer state below.
            if (param.bendreq) {
                updateListStatus(1);
            }

            Log.d("debug_news", "update data");
            JSONArray ja = JSON.parseObject(param.jsonstr).getJSONArray("json");
            List<MiniBlog> l = JSON.parseArray(ja.toJSONString(),
                    MiniBlog.class);
            // A reply for offset "0" replaces the list; any other offset appends to it.
            if (param.nodesrequest.get("start").equals("0")) {
                mNewsList.clear();
            }
            // The next offset is the page size past this reply's own start, so a first page delivered
            // twice (cache, then network) still asks for 20 next.
            start = Integer.parseInt((String) param.nodesrequest.get("start")) + length;
            mNewsList.addAll(l);
            mNewsAdapter.notifyDataSetChanged();

            // Rebroadcasts the reply's task name through MsgCenter so other listeners learn the
            // feed was updated.
            MsgCenter msgCenter = MsgCenter.getInstance();
            MsgData msgData = msgCenter.getMsgInstance();
            msgData.setType(param.task);
            msgCenter.postMsg(msgData);
            int num = 0;
            long latestTime = param.latestTime;
            Log.e("liu", "latestTime :" + latestTime);
            // A latestTime of 0 skips the database count, leaving num at 0.
            if(latestTime != 0) {
                num = getLatestNewsNum(param.cachetype, param.identify, latestTime);
            }
            if (param.bendreq) {
                Log.d("debug_news", "update views");
                mNewsListView.onRefreshComplete();

                // After a first-page reply the list was just cleared and refilled from l, so the
                // first ids match; the toast also needs a network reply for the feed task while
                // isShowToast is true.
                if(l.size() > 0  && mNewsList.size() > 0
                        && l.get(0).getId().equals(mNewsList.get(0).getId())
                        && param.task.equals("abs_queryabsbyids.json")
                        && this.isShowToast && !param.isFromCache){
                    if(num != 0){
                        MyToast.showToast(this, "您有"+num +"条更新", true);
                    } else {
                        MyToast.showToast(this, "没有新的动态了", true);
                    }
                }

                // An empty page switches the footer to the text that itemListener checks, which
                // blocks further "load more" taps.
                if (l.size() == 0) {
                    list_footer_more.setText("没有可更新的动态了");
                } else {
                    list_footer_more.setText("点击加载更多...");
                }
                // Adds the footer back at most once, undoing its removal in initNewsViews.
                if (isNeedFoot) {
                    isNeedFoot = false;
                    mNewsListView.addFooterView(list_footer);
                }

                list_footer_more.setVisibility(View.VISIBLE);
                list_footer_loading.setVisibility(View.GONE);
            }
            removeLoading();
        }
            // Runs only for feed replies that passed the filter check. The published version code
            // string is trimmed and parsed, so "12 " becomes 12 and beats an installed versionCode
            // of 11.
            apkInfo = application.getApkInfo();
            PackageInfo currentAppInfo = getAppInfo();
            if(apkInfo != null && currentAppInfo != null &&
                    apkInfo.getCurrent_version_code() != null &&
                    Integer.valueOf(apkInfo.getCurrent_version_code().trim()) > currentAppInfo.versionCode &&
                    this.showUpdateDialogFlag){
                log.setText(apkInfo.getLog());
                updateDialog.show();
                // Both buttons get the same listener type, which branches on the clicked view's
                // id.
                updateDialog.setLBtnListner(new DownloadClickListener());
                updateDialog.setRBtnListner(new DownloadClickListener());
                this.showUpdateDialogFlag = false;
            }
        }
    }

    /**
     * Returns null when the package manager cannot find this package, which makes the update check
     * skip the dialog.
     */
    private PackageInfo getAppInfo(){
        PackageManager pm = this.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(this.getPackageName(),0);
        } catch (NameNotFoundException e) {
            Log.d("application", "met some error when get application info");
        }
        return packageInfo;
    }

    /**
     * Returns false when the archive cannot be parsed, has no signatures or names another package.
     * Otherwise the installed signatures must be non-empty and equal the archive's element by
     * element, in the same order and count.
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        PackageManager pm = this.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null
                || !this.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            Signature[] own = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            return own != null && own.length > 0 && Arrays.equals(own, archiveInfo.signatures);
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Delegates to the database controller held by the application object.
     */
    private int getLatestNewsNum(int cachetype, String identify, long time) {
        return mGlobalVar.g_dbctrl.getLatestNewsNum(cachetype, identify, time);
    }

    /**
     * Shows the reply's rstmsg, ends any pull-to-refresh and turns the footer back from the
     * spinner to its text so the user can tap again.
     */
    @Override
    public void onNetError(HttpRequestParam param) {
        removeLoading();
        Toast.makeText(this, param.rstmsg, Toast.LENGTH_SHORT).show();
        mNewsListView.onRefreshComplete();
        list_footer_more.setVisibility(View.VISIBLE);
        list_footer_loading.setVisibility(View.GONE);
    }

    boolean mismenuleft;

    /**
     * The item ids 1 to 4 added here are the ones onContextItemSelected dispatches; while
     * mismenuleft is true no items are added.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenuInfo menuInfo) {
        if (!mismenuleft) {
            super.onCreateContextMenu(menu, v, menuInfo);
            menu.setHeaderTitle("动态功能");
            menu.add(0, 1, 0, "转发");
            menu.add(0, 2, 0, "评论");
            menu.add(0, 3, 0, "收藏");
            menu.add(0, 4, 0, "查看个人资料");
        }
    }



    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
                .getMenuInfo();
        // Uses the same one-row shift as itemListener; a press on a row outside mNewsList falls
        // through to the superclass.
        int pos = info.position - 1;
        if (pos < 0 || pos >= mNewsList.size())
            return super.onContextItemSelected(item);
        boolean bret = false;
        switch (item.getItemId()) {
        case 1:
            zhuanfa(pos);
            bret = true;
            break;
        case 2:
            pinglun(pos);
            bret = true;
            break;
        case 3:
            shoucang(pos);
            bret = true;
            break;
        case 4:
            toUserInfo(pos);
            bret = true;
            break;
        default:
            bret = super.onContextItemSelected(item);
        }
        return bret;
    }

    /**
     * Passes the author's ids, name and both avatar values to the profile screen, with "from" set
     * to "userinfo".
     */
    void toUserInfo(int pos) {
        MiniBlog mBlog = mNewsList.get(pos);
        Intent intent = new Intent(this, UserInfo.class);
        intent.putExtra("userid", mBlog.getIds());
        intent.putExtra("name", mBlog.getUserName());
        intent.putExtra("userhead150", mBlog.getUserhead150());
        intent.putExtra("userhead", mBlog.getUserhead());
        intent.putExtra("from", "userinfo");
        getHomeTabIS().startActivity(intent);
    }

    /**
     * Opens the editor in mode "1". When the post wraps a child post, the wrapped post's id is
     * sent as absid and the outer post's author, ids and title are composed into sourcetext.
     */
    void zhuanfa(int pos) {
        MiniBlog mBlog = mNewsList.get(pos);
        Intent intent = new Intent(this, CommentEditActivity.class);
        intent.putExtra("from", "1");
        intent.putExtra("ids", mBlog.getIds());
        intent.putExtra("listid", mBlog.getListid());
        intent.putExtra("targetname", mBlog.getUserName());
        if (mBlog.getChildAbs() != null) {
            // 表明是转发
            intent.putExtra("absid", "" + mBlog.getChildAbs().getId());
            intent.putExtra("sourcetext", TextUtil.composeReforwdReforwdStr(
                    mBlog.getUserName(), mBlog.getIds(), mBlog.getTitle()));

        } else {
            intent.putExtra("absid", "" + mBlog.getId());
        }

        getHomeTabIS().startActivity(intent);
    }

    /**
     * Opens the same editor in mode "2" with the post's own id as absid and no source text.
     */
    void pinglun(int pos) {
        MiniBlog mBlog = mNewsList.get(pos);
        Intent intent = new Intent(this, CommentEditActivity.class);
        intent.putExtra("from", "2");
        intent.putExtra("ids", mBlog.getIds());
        intent.putExtra("listid", mBlog.getListid());
        intent.putExtra("absid", "" + mBlog.getId());
        intent.putExtra("targetname", mBlog.getUserName());

        getHomeTabIS().startActivity(intent);
    }

    /**
     * Sends a bookmark request with the post id, the post's network id and the current identity;
     * its reply is recognised in onNetSuccess by the task name set here.
     */
    void shoucang(int pos) {
        MiniBlog mBlog = mNewsList.get(pos);
        String ids =getUserAccount().getCurSocial().getIdentity().getId();
        HttpHelperWraper http = new HttpHelperWraper();
        HttpRequestParam param = http.getParam();
        HashMap<String, Object> requestparams = new HashMap<String, Object>();
        param.task = "collection_addcollection.json";
        param.ctx = this;
        param.listener = this;

        requestparams.put("absid", "" + mBlog.getId());
        requestparams.put("curnetid", mBlog.getListid());
        requestparams.put("ids", ids);

        param.nodesrequest = requestparams;
        http.AsyncTask(param);

    }

     class MHolder {
        ImageView icon;
        TextView tx1;
        TextView tx2;
        Button rimg;
    }

    /**
     * With no SD card it only toasts. With no file it queues a download. An existing file older
     * than one day is deleted first; a file that fails the signature check, including one just
     * deleted, is removed and downloaded again. Example: a file 30 hours old is 108,000,000 ms
     * old, which exceeds 86,400,000, so it is deleted and then re-downloaded.
     */
    class DownloadClickListener implements OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ok:
                    File apkFile = null;
                    if(SDCardAccessor.isSDCardAvailable()){
                        apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "pelmedex.apk");
                    }
                    if(apkFile == null){
                        Toast.makeText(NewsActivity.this, "SD卡不可用", Toast.LENGTH_SHORT).show();
                        updateDialog.cancel();
                    }else if(!apkFile.exists()){
                        Downloader downloader = new Downloader(NewsActivity.this);
                        downloader.enqueue("http://downloads.example/pelmedex.apk", "pelmedex.apk");
                        updateDialog.cancel();
                    }else{
                        if(System.currentTimeMillis() - apkFile.lastModified() > MILLISECONDS_PER_DAY
                                && apkFile.exists()){
                            SDCardAccessor.deleteFile(apkFile);
                            Toast.makeText(NewsActivity.this, "应用程序安装包已删除", Toast.LENGTH_SHORT).show();
                        }
                        if(!isSignedLikeThisApp(apkFile)){
                            if(apkFile.exists()){
                                SDCardAccessor.deleteFile(apkFile);
                            }
                            Downloader downloader = new Downloader(NewsActivity.this);
                            downloader.enqueue("http://downloads.example/pelmedex.apk", "pelmedex.apk");
                            updateDialog.cancel();
                        }else{
                            Intent installIntent = new Intent(Intent.ACTION_VIEW);
                            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Hands the file to the system installer through a file URI with the
                            // package-archive MIME type; FLAG_ACTIVITY_NEW_TASK starts it as its
                            // own task.
                            installIntent.setDataAndType(Uri.parse("file://"+apkFile.toString()), "application/vnd.android.package-archive");
                            startActivity(installIntent);
                            // Closes this screen once the installer has been launched.
                            finish();
                        }
                    }
                    break;
                case R.id.cancel:
                    updateDialog.cancel();
                    break;
            }
        }
    }
}
