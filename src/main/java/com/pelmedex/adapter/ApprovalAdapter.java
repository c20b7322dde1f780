/*
 * Binds approvals through ListAdapter_base. initView inflates approval_item and keeps its four
 * views in a ViewHolder tag, and setContent reads that tag back to fill in the title, the
 * initiator's name, the time to the minute and the status label.
 */
package com.pelmedex.adapter;

import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelmedex.ActivityBase;
import com.pelmedex.R;
import com.pelmedex.bean.Approval;
import com.pelmedex.util.TimeUtils;

import java.util.List;

/**
 * 审批列表：标题、发起人、时间和审批状态（0 审批中，1 未通过，2 已通过）。
 */
public class ApprovalAdapter extends ListAdapter_base<Approval> {
	/**
	 * Indexed by the approval's status code: 0 gives 审批中, 1 gives 未通过 and 2 gives 已通过.
	 */
	private static final String[] STATUS = { "审批中", "未通过", "已通过" };

	public ApprovalAdapter(ActivityBase activity, List<Approval> list) {
		super(activity, list);
	}

	@Override
	protected View initView(ViewGroup parent) {
		View view = null;
		// If inflation throws InflateException, the exception is dropped and null is returned.
		try {
			view = mfactory.inflate(R.layout.approval_item, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.tv_approval_title);
			holder.initator = (TextView) view.findViewById(R.id.tv_initator);
			holder.time = (TextView) view.findViewById(R.id.tv_time);
			holder.status = (Button) view.findViewById(R.id.bt_status);
			view.setTag(holder);
		} catch (InflateException e) {
		}
		return view;
	}

	@Override
	protected void setContent(View retV, Object content, int pos) {
		ViewHolder holder = (ViewHolder) retV.getTag();
		Approval item = (Approval) content;
		holder.title.setText(item.getTitle());
		// An approval with no initiator shows an empty name instead of failing.
		holder.initator.setText(item.getInitator() == null ? "" : item.getInitator().getName());
		holder.time.setText(TimeUtils.getTimeMinute(item.getTime()));
		int status = item.getStatus();
		// Any code outside 0 to 2, such as 3 or -1, shows an empty label instead of indexing out
		// of bounds.
		holder.status.setText(status >= 0 && status < STATUS.length ? STATUS[status] : "");
	}

	class ViewHolder {
		TextView title;
		TextView initator;
		TextView time;
		Button status;
	}
}
