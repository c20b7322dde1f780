/*
 * Fetches pages of spaces of four kinds (org, project, group, activity) for the current social and
 * identity, and asks the server to add or quit a space. Each request method fills an
 * HttpRequestParam through one of the two makeparam overloads, sends it and shows a loading
 * dialog. onNetSuccess turns the reply into a MsgSender message keyed either by space type or by
 * an add or quit message name, and either callback dismisses the dialog. Page offsets live in a
 * static array shared by every instance.
 */
package com.pelmedex.helper;

import android.app.Dialog;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelmedex.ActivityBase;
import com.pelmedex.bean.Space;
import com.pelmedex.database.CacheDataCtrl;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.http.HttpHelperWraper.HttpRequestParam;
import com.pelmedex.http.HttpHelperWraper.OnNetListener;
import com.pelmedex.util.MsgSender;
import com.pelmedex.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpaceHelper implements OnNetListener
{
    public ActivityBase                activity;
    private Dialog mLoadingDialog;
   
    /**
     * The current membership passed to requestChangeStatus: not being in a space means the request
     * joins it, being in means it quits.
     */
    public static final int            STATUS_NOT_IN             = 0;
    public static final int            STATUS_IN                 = 1;
    
    /**
     * Space types, sent to the server as strings and used as message types for list replies.
     */
    public static final String         TYPE_ORG                  = "0";
    public static final String         TYPE_PROJECT              = "1";
    public static final String         TYPE_GROUP                = "2";
    public static final String         TYPE_ACTIVITY             = "3";
    
    public static final String         TYPE_PROJECT_ADD_SPACE    = "project_add_space";
    public static final String         TYPE_GROUP_ADD_SPACE      = "group_add_space";
    public static final String         TYPE_ACTIVITY_ADD_SPACE   = "activity_add_space";
    public static final String         TYPE_ORG_ADD_SPACE        = "org_add_space";
    
    public static final String         TYPE_PROJECT_QUIT_SPACE   = "project_quit_space";
    public static final String         TYPE_GROUP_QUIT_SPACE     = "group_quit_space";
    public static final String         TYPE_ACTIVITY_QUIT_SPACE  = "activity_quit_space";
    public static final String         TYPE_ORG_QUIT_SPACE       = "org_quit_space";
  
    /**
     * Page offsets per type: index 0 is org, 1 project, 2 group and 3 activity. The array is
     * static, so every SpaceHelper reads the same values, and no method here changes them.
     */
    public static int[]                start                     = new int[4];
    /**
     * Page size, sent as the length parameter.
     */
    public static final int            length                    = 20;

    public SpaceHelper(ActivityBase activity)
    {
        this.activity = activity;
    }
    
    /**
     * Dismissing any dialog that is still showing leaves at most one loading dialog tracked, since
     * the field is then replaced.
     */
    public void showLoading()
    {
        if(mLoadingDialog != null && mLoadingDialog.isShowing()){
            try{
                mLoadingDialog.dismiss();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
            
        mLoadingDialog = LoadingDialog.getLoadingDialog(activity);
        mLoadingDialog.show();
    }
    
    public void removeLoading()
    {
        if(mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
    }

    /**
     * The dialog is shown after the request is handed off; onNetSuccess or onNetError removes it.
     */
    public void requestChangeStatus(int status, int spaceid, String type)
    {
        HttpHelperWraper http = new HttpHelperWraper();
        HttpRequestParam param = http.getParam();
        makeparam(param, status, spaceid, type);
        http.AsyncTask(param);
        showLoading();
    }
    
    public void requestSpaces(String type)
    {
        HttpHelperWraper http = new HttpHelperWraper();
        HttpRequestParam param = http.getParam();
        makeparam(param, type, false);
        http.AsyncTask(param);
        showLoading();
    }

    public void requestSpacesWithCache(String type)
    {
        HttpHelperWraper http = new HttpHelperWraper();
        HttpRequestParam param = http.getParam();
        makeparam(param, type, true);
        // The fragments take the first page they get as the cached one, so with no cached copy an
        // empty page stands for it before the network reply.
        if (activity.getPelmeDexDBCtrl().getCacheDataCtrl().getCacheData(param.cachetype, param.identify) == null)
            MsgSender.postMsg(type, new ArrayList<Space>());
        http.AsyncTaskWithCache(param);
        showLoading();
    }

    void makeparam(HttpRequestParam param, int status, int spaceid, String type)
    {
        if (param != null)
        {
            HashMap<String, Object> requestparams = new HashMap<String, Object>();
            
            // A status other than the two constants leaves param.task unset. param.type below
            // carries the space type to onNetSuccess, because the request map has no type entry
            // for these calls.
            if(status == STATUS_NOT_IN) param.task = "space_request_addspace.json";
            else if(status == STATUS_IN)
                param.task = "space_request_quitspace.json";
            
            param.ctx = activity;
            param.listener = this;
            param.type = type;

            String listid = activity.getUserAccount().getCurSocial().getId();
            String ids = activity.getUserAccount().getCurSocial().getIdentity().getId();

            requestparams.put("ids", ids);
            requestparams.put("listid", listid);
            // The id is sent as a string, and onNetSuccess reads it back from this map as a
            // String.
            requestparams.put("spaceid", spaceid + "");
            param.nodesrequest = requestparams;
        }
    }
    
    void makeparam(HttpRequestParam param, String type, boolean isCache)
    {
        if (param != null)
        {
            HashMap<String, Object> requestparams = new HashMap<String, Object>();
            param.task = "space_getspacesbytype.json";
            // A type outside the four constants gets no start offset and, when cached, no cache
            // type.
            if (type.equals(TYPE_ORG))
            {
                requestparams.put("start", start[0] + "");
                if(isCache) param.cachetype = CacheDataCtrl.CacheType.Org_Cache;
            }
            else if (type.equals(TYPE_PROJECT))
            {
                requestparams.put("start", start[1] + "");
                if(isCache) param.cachetype = CacheDataCtrl.CacheType.Project_Cache;
            }
            else if (type.equals(TYPE_GROUP))
            {
                requestparams.put("start", start[2] + "");
                if(isCache) param.cachetype = CacheDataCtrl.CacheType.Group_Cache;
            }
            else if (type.equals(TYPE_ACTIVITY))
            {
                requestparams.put("start", start[3] + "");
                if(isCache) param.cachetype = CacheDataCtrl.CacheType.Activity_Cache;
            }

            param.activitybase = activity;
            param.ctx = activity;
            param.listener = this;
            // expiretime is set only for cached requests; direct ones keep whatever getParam gave
            // them.
            if(isCache) param.expiretime = 0;

            String listid = activity.getUserAccount().getCurSocial().getId();
            String ids = activity.getUserAccount().getCurSocial().getIdentity().getId();
            // Cache key joining the list and identity ids: list 12 with identity 34 gives "12_34",
            // so each social and identity keeps its own cached pages.
            param.identify = listid + "_" + ids; 

            requestparams.put("ids", ids);
            requestparams.put("listid", listid);
            requestparams.put("type", type);
            requestparams.put("length", length + "");

            param.nodesrequest = requestparams;
        }
    }

    @Override
    public void onNetSuccess(HttpRequestParam param)
    {
        // spaceid is present only for add or quit requests and type only for list requests; the
        // other read gives null.
        String spaceid = (String) param.nodesrequest.get("spaceid");
        String type = (String) param.nodesrequest.get("type");
        if (param.task.equals("space_getspacesbytype.json"))
        {
            JSONObject obj = JSON.parseObject(param.jsonstr);
            JSONArray ja = obj.getJSONArray("json");
            // Re-serializes the "json" array so fastjson can bind each element to Space.
            List<Space> list = JSON.parseArray(ja.toJSONString(), Space.class);

            // Posted under the type string itself, so project pages go out as message "1".
            MsgSender.postMsg(type, list);
        }
        else if (param.task.equals("space_request_addspace.json"))
        {
            String msgType = null;
            // Maps the space type to its add message; for example, TYPE_GROUP "2" becomes
            // "group_add_space". An unknown type leaves msgType null.
            if(param.type.equals(TYPE_ORG))
                msgType = TYPE_ORG_ADD_SPACE;
            else if(param.type.equals(TYPE_PROJECT))
                msgType = TYPE_PROJECT_ADD_SPACE;
            else if(param.type.equals(TYPE_GROUP))
                msgType = TYPE_GROUP_ADD_SPACE;
            else if(param.type.equals(TYPE_ACTIVITY))
                msgType = TYPE_ACTIVITY_ADD_SPACE;
            
            MsgSender.postMsg(msgType, spaceid);
        }
        else if(param.task.equals("space_request_quitspace.json"))
        {
            String msgType = null;
            // The same mapping for quit messages; for example, "0" becomes "org_quit_space".
            if(param.type.equals(TYPE_ORG))
                msgType = TYPE_ORG_QUIT_SPACE;
            else if(param.type.equals(TYPE_PROJECT))
                msgType = TYPE_PROJECT_QUIT_SPACE;
            else if(param.type.equals(TYPE_GROUP))
                msgType = TYPE_GROUP_QUIT_SPACE;
            else if(param.type.equals(TYPE_ACTIVITY))
                msgType = TYPE_ACTIVITY_QUIT_SPACE;
            
            MsgSender.postMsg(msgType, spaceid);
        }
        // Runs after every branch, including a task name that matches none of them.
        removeLoading();
    }

    @Override
    public void onNetError(HttpRequestParam param)
    {
        // Dismisses the dialog first, then shows a short error toast on the activity.
        removeLoading();
        Toast.makeText(activity, "数据出错！", Toast.LENGTH_SHORT).show();
    }

}
