package com.pelmedex.adapter;

import android.content.Context;

import com.pelmedex.database.Member;

import java.util.List;

/**
 * The approvers picked so far. ApprovarsListActivity declares one; its grid uses
 * MemberSelectedAdapter.
 */
public class ApprovarsAdapter extends ListAdapter_base<Member> {

	public ApprovarsAdapter(Context c, List<Member> list) {
		super(c, list);
	}
}
