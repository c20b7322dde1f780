/*
 * Configures the shared approval list for sent approvals, using the "my_sended_approval" key for
 * cached and network requests and for the offset reset.
 */
package com.pelmedex.fragment;

import com.pelmedex.fragment.base.ApprovalBaseFragment;
import com.pelmedex.fragment.base.IFragment;

public class MySendedApprovalFragment extends ApprovalBaseFragment {

    public static IFragment newInstance() {
        return new MySendedApprovalFragment();
    }

    @Override
    public void register() {
        setOnItemClickListener(new SendedApprovalItemClickListener());
        setCompareBehavior(new MyCompareBehavior());
    }

    @Override
    public void requestApprovalsWithCache() {
        helper.requestApprovalsWithCache("my_sended_approval");
    }

    @Override
    public void requestApprovals() {
        helper.requestApprovals("my_sended_approval");
    }

    @Override
    public void setStartPositionToZero() {
        // Passing true resets this key's offset to the first page.
        setStartPosition("my_sended_approval", true);
    }

}
