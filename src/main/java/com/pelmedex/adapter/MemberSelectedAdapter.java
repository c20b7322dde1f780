/*
 * Shows a short row of selected members, each as an avatar with a name. When flag is "1", the name
 * is forced visible, and a member whose type is "1" is drawn with a plus image instead of a loaded
 * avatar. Otherwise every member's avatar is loaded through ImageLoader with the activity's
 * head-image options.
 */
package com.pelmedex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmedex.ActivityBase;
import com.pelmedex.ImageLoadingListener_Local;
import com.pelmedex.R;
import com.pelmedex.database.Member;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MemberSelectedAdapter extends BaseAdapter {
	private Context context;
	private List<Member> members;
	private ActivityBase activity;
	private String flag;

	public MemberSelectedAdapter(Context context, List<Member> members,
			ActivityBase activity, String flag) {
		this.context = context;
		this.members = members;
		this.activity = activity;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, rather than the Member at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		ImageView headIV;
		TextView nameTV;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are inflated once and cached in a holder. Recycled views get their holder back
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.member_selected_item,
					null);
			holder.headIV = (ImageView) convertView.findViewById(R.id.head_iv);
			holder.nameTV = (TextView) convertView.findViewById(R.id.name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String type = members.get(position).getType();

		// flag is compared as a string. Null or any other value takes the else branch, where type
		// is ignored and the name's visibility is left as the layout set it.
		if (flag != null && flag.equals("1")) {
			holder.nameTV.setVisibility(View.VISIBLE);
			holder.nameTV.setText(members.get(position).getName());
			if (type != null && type.equals("1")) {
				holder.headIV.setImageResource(R.drawable.plus);
			} else {
				ImageLoader.getInstance().displayImage(
						members.get(position).getUserhead(), holder.headIV,
						activity.getHeadImageOption(),
						new ImageLoadingListener_Local(activity, holder.headIV));
			}
		} else {
			holder.nameTV.setText(members.get(position).getName());
			ImageLoader.getInstance().displayImage(
					members.get(position).getUserhead(), holder.headIV,
					activity.getHeadImageOption(),
					new ImageLoadingListener_Local(activity, holder.headIV));
		}
		return convertView;
	}
}
