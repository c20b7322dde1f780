package com.pelmedex.fragment;

import com.pelmedex.fragment.base.IFragment;
import com.pelmedex.fragment.base.MemberBaseFragment;

public class AllMemberFragment extends MemberBaseFragment {

    public static IFragment newInstance() {
        return new AllMemberFragment();
    }

    @Override
    protected void requestMembers() {
        // Passes an empty string and true, the same arguments as the cached request below.
        helper.requestMembers("", true);
    }

    @Override
    protected void requestMembersWithCache() {
        helper.requestMembersWithCache("", true);
    }

}
