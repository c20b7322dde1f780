/*
 * Lists the members the user follows. Both the paged and the cached request ask the helper for
 * friends, and a "msg_my_focus_change" message, after the base handling, only marks the activity's
 * focus list as changed.
 */
package com.pelmedex.fragment;

import com.pelmedex.fragment.base.IFragment;
import com.pelmedex.fragment.base.MemberBaseFragment;
import com.pelmedex.helper.MsgCenter;
import com.pelmedex.util.MsgSender;

import java.util.ArrayList;
import java.util.List;

public class FocusMemberFragment extends MemberBaseFragment {

    public static IFragment newInstance() {
        return new FocusMemberFragment();
    }

    @Override
    protected void requestMembers() {
        // No paging offset is set here, unlike in the all-members list.
        helper.requestFriend();
    }

    @Override
    protected void requestMembersWithCache() {
        helper.requestFriend();
    }

    @Override
    public void register() {
        List<String> types = new ArrayList<String>();
        types.add("msg_my_focus_change");
        MsgSender.setOnMsgListener(this, types);
    }

    @Override
    public void onMsg(MsgCenter.MsgData msg) {
        super.onMsg(msg);
        String type = msg.getType();
        if (type != null && type.equals("msg_my_focus_change")) {
            activity.setFocusListChanged(true);
        }
    }
}
