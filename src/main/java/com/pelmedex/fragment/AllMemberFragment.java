package com.pelmedex.fragment;

import com.pelmedex.fragment.base.IFragment;
import com.pelmedex.fragment.base.MemberBaseFragment;
import com.pelmedex.helper.MemberHelper;

public class AllMemberFragment extends MemberBaseFragment {

    public static IFragment newInstance() {
        return new AllMemberFragment();
    }

    @Override
    protected void requestMembers() {
        // The footer's tap: the next page starts after the members shown so far.
        MemberHelper.start = list.size();
        helper.requestMembers("", true);
    }

    @Override
    protected void requestMembersWithCache() {
        helper.requestMembersWithCache("", true);
    }

}
