package com.pelmedex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmedex.GlobalVar;
import com.pelmedex.R;
import com.pelmedex.bean.Space;
import com.pelmedex.helper.SpaceHelper;

import java.util.List;

/**
 * The rows of a list of public spaces: logo, name, creator, member count and whether the user
 * has joined (status 1), with a control that asks to join or quit.
 */
public class SpaceAdapter extends ListAdapter_base<Space> {

	public SpaceAdapter(Context c, List<Space> list) {
		super(c, list);
	}

	@Override
	protected View initView(ViewGroup parent) {
		View retV = mfactory.inflate(R.layout.space_item, null);
		ViewHolder holder = new ViewHolder();
		holder.logo = (ImageView) retV.findViewById(R.id.iv_logo);
		holder.name = (TextView) retV.findViewById(R.id.tv_space_name);
		holder.creator = (TextView) retV.findViewById(R.id.tv_creator_name);
		holder.count = (TextView) retV.findViewById(R.id.tv_number);
		holder.status = (TextView) retV.findViewById(R.id.status_tv);
		holder.apply = (ImageView) retV.findViewById(R.id.iv_apply);
		retV.setTag(holder);
		return retV;
	}

	class ViewHolder {
		ImageView logo;
		TextView name;
		TextView creator;
		TextView count;
		TextView status;
		ImageView apply;
	}

	@Override
	protected void setContent(View retV, Object content, int pos) {
		ViewHolder holder = (ViewHolder) retV.getTag();
		final Space space = (Space) content;
		holder.name.setText(space.getListname());
		holder.creator.setText("创建人：" + space.getCreatorname());
		holder.count.setText(String.valueOf(space.getMembercount()));
		holder.status.setText(space.getStatus() == 1 ? "已加入" : "");
		// Green asks to join, red to quit; a space on top (istop 1) has no such control, as in UserInfo.
		holder.apply.setImageResource(space.getStatus() == 1 ? R.drawable.zone_button_red : R.drawable.zone_button_green);
		holder.apply.setVisibility(space.getIstop() == 1 ? View.GONE : View.VISIBLE);
		holder.apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SpaceHelper(mSourceActivity).requestChangeStatus(space.getStatus(), space.getId(), space.getListtype());
			}
		});
		if (imageLoader != null) {
			imageLoader.displayImage(TextUtils.isEmpty(space.getLoginlogo()) ? "http://empty" : space.getLoginlogo(),
					holder.logo, ((GlobalVar) mSourceActivity.getApplication()).options_pelmedex_head);
		}
	}
}
