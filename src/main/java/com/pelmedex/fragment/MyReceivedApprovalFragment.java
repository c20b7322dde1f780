/*
 * Configures the shared approval list for received approvals, using the "my_received_approval" key
 * for cached and network requests and for the offset reset.
 */
package com.pelmedex.fragment;

import com.pelmedex.fragment.base.ApprovalBaseFragment;
import com.pelmedex.fragment.base.IFragment;

public class MyReceivedApprovalFragment extends ApprovalBaseFragment {

    public static IFragment newInstance() {
        return new MyReceivedApprovalFragment();
    }

    @Override
    public void register() {
        setOnItemClickListener(new ReceivedApprovalItemClickListener());
        setCompareBehavior(new MyCompareBehavior());
    }

    @Override
    public void requestApprovalsWithCache() {
        helper.requestApprovalsWithCache("my_received_approval");
    }

    @Override
    public void requestApprovals() {
        helper.requestApprovals("my_received_approval");
    }

    @Override
    public void setStartPositionToZero() {
        // Passing true resets this key's offset to the first page.
        setStartPosition("my_received_approval", true);
    }
}
