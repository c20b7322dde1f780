/*
 * Lists approval comments. Each row shows the approver's avatar, name, minute-precision time, and
 * the comment text prefixed with a grant or refuse label. setContent relies on initView having
 * tagged the row with a ViewHolder. Tapping the avatar opens UserInfo for that approver, with the
 * member, its id, name and avatar URLs passed as extras. Image options come from the hosting
 * ActivityBase.
 */
package com.pelmedex.adapter;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmedex.ActivityBase;
import com.pelmedex.ImageLoadingListener_Local;
import com.pelmedex.R;
import com.pelmedex.UserInfo;
import com.pelmedex.bean.ApprovalComment;
import com.pelmedex.database.Member;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pelmedex.util.TimeUtils;

import java.util.List;

public class ApprovalCommentAdapter extends ListAdapter_base {

	/**
	 * Each label is two characters plus a space. The colour span in setContent covers characters 0
	 * to 2, so it colours only the label, not the space or the comment body.
	 */
	private final String STATUS_GRANT = "同意 ";
	private final String STATUS_NOT_GRANT = "拒绝 ";
	/**
	 * Fully opaque ARGB colour used for the label span.
	 */
	private final int COLOR_BLUE = 0xFF006484;
	private ActivityBase activity;

	public ApprovalCommentAdapter(ActivityBase activity, List list) {
		super(activity, list);
		this.activity = activity;
	}

	@Override
	protected View initView(ViewGroup parent) {
		View view = null;
		try {
			view = mfactory.inflate(R.layout.approval_comment_item, parent,
					false);
			ViewHolder holder = new ViewHolder();
			holder.userHead = (ImageView) view.findViewById(R.id.user_pic);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.userName = (TextView) view.findViewById(R.id.user_name);
			holder.content = (TextView) view.findViewById(R.id.content);
			view.setTag(holder);
		} catch (InflateException e) {
		}
		return view;
	}

	@Override
	protected void setContent(View retV, Object content, int pos) {
		super.setContent(retV, content, pos);
		ViewHolder holder = (ViewHolder) retV.getTag();
		final ApprovalComment item = (ApprovalComment) content;
		final Member approver = item.getApprover();
		// When there is no approver, the method returns before any view is set, so the row keeps
		// whatever it showed before.
		if (item == null || approver == null)
			return;
		String comment = null;
		String time = TimeUtils.getTimeMinute(item.getTime());
		String userName = approver.getName();
		int status = item.getStatus();

		// Status 1 selects the grant label and 0 the refuse label. For example, status 1 with
		// content "ok" gives the grant label, a space, then "ok".
		if (status == 1) {
			comment = STATUS_GRANT + item.getContent();
		} else if (status == 0) {
			comment = STATUS_NOT_GRANT + item.getContent();
		}
		SpannableString ss = new SpannableString(comment);
		// The span end is exclusive, so indexes 0 and 1 are coloured.
		ss.setSpan(new ForegroundColorSpan(COLOR_BLUE), 0, 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.userName.setText(userName);
		holder.time.setText(time);
		holder.content.setText(ss);
		imageLoader.displayImage(approver.getUserhead(), holder.userHead,
				getHeadImageOption(), new ImageLoadingListener_Local(activity,
						holder.userHead));
		// A new listener is set on every bind, so on a recycled row it captures this item's
		// approver rather than an earlier one.
		holder.userHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// jump to UserInfo
				gotoUserInfoPage(approver);
			}
		});
	}

	private void gotoUserInfoPage(Member initator) {
		// jump to UserInfo
		Intent it = new Intent(activity, UserInfo.class);
		it.putExtra("member", initator);
		// The numeric id is passed as a String extra, separately from the whole member object.
		it.putExtra("userid", String.valueOf(initator.getId()));
		it.putExtra("name", initator.getName());
		it.putExtra("userhead150", initator.getUserhead150());
		it.putExtra("userhead", initator.getUserhead());
		activity.startActivity(it);
	}

	private DisplayImageOptions getHeadImageOption() {
		return activity.getHeadImageOption();
	}

	class ViewHolder {
		ImageView userHead;
		TextView userName;
		TextView time;
		TextView content;
	}

}
