/*
 * Lists the user's recent contacts from the local database instead of from requests. Both request
 * methods are empty, and a "msg_latest_contact_change" message flags the activity and rebuilds the
 * list on the UI thread.
 */
package com.pelmedex.fragment;

import com.pelmedex.GlobalVar;
import com.pelmedex.fragment.base.IFragment;
import com.pelmedex.fragment.base.MemberBaseFragment;
import com.pelmedex.helper.MsgCenter;
import com.pelmedex.util.MsgSender;

import java.util.ArrayList;
import java.util.List;

public class ContactMemberFragment extends MemberBaseFragment {

    public static IFragment newInstance() {
        return new ContactMemberFragment();
    }

    @Override
    protected void requestMembers() {
    }

    @Override
    protected void requestMembersWithCache() {
    }

    @Override
    public void register() {
        List<String> types = new ArrayList<String>();
        types.add("msg_latest_contact_change");
        MsgSender.setOnMsgListener(this, types);
    }

    @Override
    protected void updateListView(boolean showLetterView, boolean sortFlag) {
        GlobalVar globalVar = (GlobalVar) activity.getApplication();
        // On every update, the list is replaced by a database read for the current community's id.
        list = globalVar.g_dbctrl.getMemberListContact(activity.getUserAccount().getCurSocial().getId());
        updateHeadView(false);
        updateFooterView(list);

        // The letter index is always turned off for this list, whatever the caller passed.
        super.updateListView(false, sortFlag);
    }

    @Override
    public void onMsg(MsgCenter.MsgData msg) {
        // The base handler runs first, then the contact change is handled.
        super.onMsg(msg);
        if (msg.getType().equals("msg_latest_contact_change")) {
            activity.setContactListChanged(true);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateListView(true, false);
                }
            });
        }
    }

}
