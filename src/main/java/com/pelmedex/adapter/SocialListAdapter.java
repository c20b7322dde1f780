/*
 * Binds socials through ListAdapter_base. initView inflates socialmanage_listitem with logo, name
 * and description views in a ViewHolder, and setContent fills them and asks the image loader for
 * the logo.
 */
package com.pelmedex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmedex.GlobalVar;
import com.pelmedex.database.Social;
import com.pelmedex.R;

import java.util.List;

/**
 * The rows of a list of socials: logo, name and description, the same for every list type.
 */
public class SocialListAdapter<T> extends ListAdapter_base {

	public SocialListAdapter(Context c, List<T> list, ListView lv) {
		super(c, list);
	}

	/**
	 * Accepts a list type but changes nothing, so rows look the same for every type.
	 */
	public void setListType(int type) {
	}

	@Override
	protected View initView(ViewGroup parent) {
		// Inflated with a null parent, so the row is not given a parent's layout parameters.
		View retV = mfactory.inflate(R.layout.socialmanage_listitem, null);
		ViewHolder holder = new ViewHolder();
		holder.logo = (ImageView) retV.findViewById(R.id.sociallogo);
		holder.name = (TextView) retV.findViewById(R.id.sociallistitem_name);
		holder.domain = (TextView) retV.findViewById(R.id.sociallistitem_domain);
		retV.setTag(holder);
		return retV;
	}

	class ViewHolder {
		ImageView logo;
		TextView name;
		TextView domain;
	}

	@Override
	protected void setContent(View retV, Object content, int pos) {
		ViewHolder holder = (ViewHolder) retV.getTag();
		Social social = (Social) content;
		holder.name.setText(social.getListname());
		holder.domain.setText(social.getListdesc());
		// With no image loader set, the logo view keeps its layout default.
		if (imageLoader != null) {
			// An empty loginlogo is replaced by the fixed URI, so every row still goes through
			// displayImage with the application's head options.
			imageLoader.displayImage(TextUtils.isEmpty(social.loginlogo) ? "http://empty" : social.loginlogo,
					holder.logo, ((GlobalVar) mSourceActivity.getApplication()).options_pelmedex_head);
		}
	}
}
