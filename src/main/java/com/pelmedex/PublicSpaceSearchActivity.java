/*
 * Searches public spaces by keyword, with one list that shows either saved keyword history or
 * search results. The search button, a tap on a history row or a tap on a keyword's text resets
 * that keyword's offset in startMap and requests a page through HttpHelperWraper. onNetSuccess
 * then switches the list to SpaceAdapter, replaces or extends spaceList, and advances the offset.
 * A tap on the footer row loads the next page for the last answered keyword, and a tap on the edit
 * box switches back to history. MsgCenter add and quit space messages update the status of the
 * matching Space in spaceList and refresh the list.
 */
package com.pelmedex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.pelmedex.adapter.ListAdapter_base;
import com.pelmedex.adapter.SpaceAdapter;
import com.pelmedex.bean.Space;
import com.pelmedex.database.KeyObject;
import com.pelmedex.helper.MsgCenter;
import com.pelmedex.helper.SpaceHelper;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.view.PullRefreshHitMoreListView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublicSpaceSearchActivity extends ActivityBase implements HttpHelperWraper.OnNetListener, View.OnClickListener,
        AdapterView.OnItemClickListener, MsgCenter.OnMsgListener {
    private EditText etKeyword;
    private Button search;
    List<Space> spaceList;
    List<KeyObject> keyObjs;
    String keyword;
    String identity;
    /**
     * Page size, sent as the length parameter. A reply with fewer rows than this tells the footer
     * that no more pages follow.
     */
    private int length = 20;
    private PullRefreshHitMoreListView lvSpace;
    private SpaceAdapter spaceAdapter;
    private KeywordAdapter keyAdapter;
    private LayoutInflater inflater;
    /**
     * This type and the quit type below are matched exactly in onMsg, next to the SpaceHelper
     * types matched by suffix.
     */
    private final String SPACE_REQUEST_ADDSPACE = "space_request_addspace.json";
    private final String SPACE_REQUEST_QUITSPACE = "space_request_quitspace.json";
    private final String TYPE_SPACE = "0";
    /**
     * Values written into Space.setStatus when a join or quit message arrives.
     */
    private final int STATUS_NOT_IN = 0, STATUS_IN = 1;
    /**
     * Next request offset per keyword. A search or history tap resets it to 0 and each successful reply
     * advances it by length. For example, after two pages of "abc" it holds 40.
     */
    Map<String, Integer> startMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_space_search);
        initViews();
        initData();
    }

    private void initData() {
        keyObjs = getPelmeDexDBCtrl().getSpaceKeywordCtrl().getAll(TYPE_SPACE);
        startMap = new HashMap<String, Integer>();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // spaceList is still null here. The adapter receives the real list later, through
        // updateList in onNetSuccess.
        spaceAdapter = new SpaceAdapter(this, spaceList);
        keyAdapter = new KeywordAdapter(this, keyObjs);
        lvSpace.setAdapter(keyAdapter);
        // spaceList is never assigned before this point, so the footer always starts hidden while
        // the history list is shown.
        if (spaceList == null)
            lvSpace.onFooterHide();
        // aTypes is a field initializer, so it is filled before onCreate runs. This registers this
        // activity for all ten add and quit message types.
        List<String> types = Arrays.asList(aTypes);
        MsgCenter.getInstance().setOnMsgListener(this, types);
    }

    private void initViews() {
        initTitle(R.drawable.ico_back, 0, "空间搜索", null, this, null, null);
        etKeyword = (EditText) findViewById(R.id.et_keyword);
        search = (Button) findViewById(R.id.public_space_search);
        lvSpace = (PullRefreshHitMoreListView) findViewById(R.id.space_list);
        lvSpace.setSelector(R.drawable.more_item_selector);
        lvSpace.setOnItemClickListener(this);
        etKeyword.setOnClickListener(this);
        search.setOnClickListener(this);
    }

    void requestSpaces(String keyword) {
        HttpHelperWraper http = new HttpHelperWraper();
        HttpHelperWraper.HttpRequestParam param = http.getParam();
        makeparam(param, keyword);
        http.AsyncTask(param);
        showLoading();
    }

    void requestSpacesWithCache(String keyword) {
        HttpHelperWraper http = new HttpHelperWraper();
        HttpHelperWraper.HttpRequestParam param = http.getParam();
        makeparam(param, keyword);
        http.AsyncTaskWithCache(param);
        showLoading();
    }

    void makeparam(HttpHelperWraper.HttpRequestParam param, String keyword) {
        if (param != null) {
            // For an empty keyword only a toast is shown, and task, listener and request
            // parameters stay unset.
            if (TextUtils.isEmpty(keyword)) {
                Toast.makeText(this, "请输入搜索关键字", Toast.LENGTH_SHORT)
                        .show();
            } else {
                param.task = "space_searchspacesbykey.json";
                param.ctx = this;
                param.listener = this;
                String listid = getUserAccount().getCurSocial().getId();
                String ids = getUserAccount().getCurSocial().getIdentity().getId();
                // Identity is the social list id and identity id joined by an underscore, for
                // example "12" and "7" give "12_7".
                identity = listid + "_" + ids;
                param.identify = identity;
                param.activitybase = this;
                HashMap<String, Object> requestparams = new HashMap<String, Object>();
                requestparams.put("ids", ids);
                requestparams.put("listid", listid);
                requestparams.put("keyword", keyword);
                // A keyword missing from startMap starts at 0. start and length are sent as
                // strings, for example "40" and "20".
                int start = 0;
                if (startMap.get(keyword) != null)
                    start = startMap.get(keyword);
                requestparams.put("start", start + "");
                requestparams.put("length", length + "");
                param.nodesrequest = requestparams;
            }
        }
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
        // A first page (start 0) replaces spaceList; a later page is appended to it.
        JSONArray ja = JSON.parseObject(param.jsonstr).getJSONArray("json");
        List<Space> page = JSON.parseArray(ja.toJSONString(), Space.class);
        // start is compared as the string "0" because makeparam stored it as a String.
        if ("0".equals(param.nodesrequest.get("start")))
            spaceList = page;
        else
            spaceList.addAll(page);
        // The adapter is set on every reply, which moves the list from history rows to results.
        lvSpace.setAdapter(spaceAdapter);
        spaceAdapter.updateList(spaceList);
        spaceAdapter.notifyDataSetChanged();
        if (spaceList.size() == 0)
            Toast.makeText(this, getstring(R.string.space_search_null), Toast.LENGTH_SHORT).show();
        lvSpace.onFooterVisible();
        // A short page, for example 13 rows when length is 20, passes true. A full page of 20
        // passes false.
        if (page.size() < length)
            lvSpace.onFooterRefreshEnd(true);
        else
            lvSpace.onFooterRefreshEnd(false);
        lvSpace.onPullRefreshEnd();
        int start = 0;
        // The keyword is read back from the request, not the edit box, so the offset advances for
        // the keyword actually sent, and the footer pages it.
        keyword = (String) param.nodesrequest.get("keyword");
        if (startMap.get(keyword) != null)
            start = startMap.get(keyword);
        startMap.put(keyword, start + length);
        removeLoading();
    }

    @Override
    public void onNetError(HttpHelperWraper.HttpRequestParam param) {
        // On error the offset is left unchanged, so the next load-more asks for the same start
        // again.
        removeLoading();
        Toast.makeText(this, param.rstmsg, Toast.LENGTH_SHORT).show();
        lvSpace.onFooterRefreshEnd(false);
        lvSpace.onPullRefreshEnd();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_button_left:
                finish();
                break;
            case R.id.et_keyword:
                // After this, spaceList is empty but not null. onItemClick therefore checks its
                // size, and rows are read from keyObjs as history.
                if (spaceList != null)
                    spaceList.clear();
                lvSpace.onFooterHide();
                keyAdapter.updateList(keyObjs);
                lvSpace.setAdapter(keyAdapter);
                keyAdapter.notifyDataSetChanged();
                break;
            case R.id.public_space_search:
                String keyword = etKeyword.getText().toString().trim();
                // The offset is reset before the empty-text check, so an empty keyword is also
                // stored with 0.
                startMap.put(keyword, 0);
                if (TextUtils.isEmpty(keyword)) {
                    Toast.makeText(this, "请输入搜索关键字", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    requestSpaces(keyword);
                    lvSpace.changeToOnRefresh();
                    getPelmeDexDBCtrl().getSpaceKeywordCtrl().insert(keyword, TYPE_SPACE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
        // 隐藏软键盘
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getCurrentFocus()
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // keyword is the last keyword a reply was received for. It is null before the first
        // success, and a load-more tap then only shows the toast.
        String key = keyword;
        // A tap on the last row while a footer is attached is a load-more request for the keyword
        // whose results are shown.
        if (pos == arg0.getCount() - 1 && lvSpace.getFooterViewsCount() > 0) {
            if (spaceList != null) {
                // A new page is requested only when onFooterRefreshBegin returns true.
                if (lvSpace.onFooterRefreshBegin()) {
                    if (key != null && key.length() != 0) {
                        lvSpace.changeToOnRefresh();
                        requestSpaces(key);
                    } else
                        Toast.makeText(this,
                                getstring(R.string.toast_no_input),
                                Toast.LENGTH_SHORT).show();
                }
            } else
                lvSpace.onFooterHide();
        } else {
            if (spaceList != null && spaceList.size() != 0) {
                // List position 1 maps to index 0 of spaceList, through pos - 1.
                Space space = spaceList.get(pos - 1);
                Intent it = new Intent(this, UserInfo.class);
                it.putExtra("spaceid", space.getId());
                it.putExtra("creatername", space.getCreatorname());
                it.putExtra("logo", space.getLoginlogo());
                it.putExtra("listname", space.getListname());
                it.putExtra("from", "space");
                startActivity(it);
            } else {
                // A history tap searches that keyword from its first page.
                KeyObject keyObj = keyObjs.get(pos - 1);
                startMap.put(keyObj.getKeyword(), 0);
                lvSpace.changeToOnRefresh();
                requestSpaces(keyObj.getKeyword());
            }
        }
    }

    /**
     * Renders each KeyObject's keyword in keyword_serch_item. Tapping the text starts its search
     * directly, in the same way as a history row tap in onItemClick.
     */
    public class KeywordAdapter extends ListAdapter_base {

        public KeywordAdapter(Context c, List list) {
            super(c, list);
        }

        @Override
        protected View initView(ViewGroup parent) {
            View retV = null;
            try {
                retV = inflater.inflate(R.layout.keyword_serch_item,
                        parent, false);
                // The holder is stored in the view's tag, so setContent can reach the TextView
                // without searching the view tree again.
                ViewHolder holder = new ViewHolder();
                holder.keyword = (TextView) retV
                        .findViewById(R.id.tv_keyword);
                retV.setTag(holder);
            } catch (InflateException e) {
            }
            return retV;
        }

        @Override
        protected void setContent(View retV, Object content, int pos) {
            ViewHolder holder = (ViewHolder) retV.getTag();
            KeyObject item = (KeyObject) content;
            final String keyword = item.getKeyword();
            holder.keyword.setText(keyword);
            // The listener is replaced on each bind, so a recycled row searches the keyword it
            // shows now, not the one from an earlier bind.
            holder.keyword.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startMap.put(keyword, 0);
                    lvSpace.changeToOnRefresh();
                    requestSpaces(keyword);
                }
            });
        }
    }

    /**
     * The message data is a String[] with the space id at index 1, or the id itself as SpaceHelper
     * posts it. A non-numeric id throws NumberFormatException. Other data leaves spaceid at -1, so
     * no space is changed unless one has id -1.
     */
    @Override
    public void onMsg(MsgCenter.MsgData msg) {
        Object obj = msg.getData();
        String type = msg.getType();
        int spaceid = -1;
        if (obj instanceof String[]) {
            spaceid = Integer.parseInt(((String[]) obj)[1]);
        } else if (obj instanceof String)
            spaceid = Integer.parseInt((String) obj);
        // A type equal to the add constant or ending in "_add_space" marks the space as joined,
        // and the quit pair marks it as left. Any other type changes no status, but still
        // refreshes the list.
        if (type != null && (type.equals(SPACE_REQUEST_ADDSPACE) || type.endsWith("_add_space")))
            changeStatus(spaceList, spaceid, STATUS_IN);
        else if (type != null && (type.equals(SPACE_REQUEST_QUITSPACE) || type.endsWith("_quit_space")))
            changeStatus(spaceList, spaceid, STATUS_NOT_IN);
        // The refresh is posted to the UI thread, so it runs there whichever thread delivered the
        // message.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                spaceAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A null spaceList, meaning no search has succeeded yet, is ignored. Only the first Space
     * whose id matches is updated.
     */
    private void changeStatus(List<Space> list, int spaceid, int status) {
        if (list != null) {
            int pos = search(list, spaceid);
            if (pos != -1) {
                Space space = list.get(pos);
                space.setStatus(status);
            }
        }
    }

    /**
     * Linear scan that returns the index of the first matching id, or -1 when none matches. For
     * example, ids [5, 9, 9] searched for 9 give 1.
     */
    private int search(List<Space> list, int spaceid) {
        int i = 0;
        for (Space s : list) {
            int id = s.getId();
            if (id == spaceid)
                return i;
            ++i;
        }
        return -1;

    }

    /**
     * Message types handed to MsgCenter in initData: the two request types plus the four add and
     * the four quit types from SpaceHelper.
     */
    private final String[] aTypes = {SPACE_REQUEST_ADDSPACE, SPACE_REQUEST_QUITSPACE,
            SpaceHelper.TYPE_ORG_ADD_SPACE, SpaceHelper.TYPE_PROJECT_ADD_SPACE, SpaceHelper.TYPE_GROUP_ADD_SPACE, SpaceHelper.TYPE_ACTIVITY_ADD_SPACE,
            SpaceHelper.TYPE_ORG_QUIT_SPACE, SpaceHelper.TYPE_PROJECT_QUIT_SPACE, SpaceHelper.TYPE_GROUP_QUIT_SPACE, SpaceHelper.TYPE_ACTIVITY_QUIT_SPACE};

    /**
     * Caches the keyword TextView that initView finds once for each row view.
     */
    class ViewHolder {
        TextView keyword;
    }
}
