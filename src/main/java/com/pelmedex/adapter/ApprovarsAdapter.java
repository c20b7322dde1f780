package com.pelmedex.adapter;

/**
 * The approvers picked so far. ApprovarsListActivity declares one; its grid uses
 * MemberSelectedAdapter.
 */
public class ApprovarsAdapter {
}
