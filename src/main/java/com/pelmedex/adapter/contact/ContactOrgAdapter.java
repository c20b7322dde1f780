/*
 * Binds organization records to list rows showing name, phone and summary, each after a localized
 * label. bindView reuses a supplied row or inflates one, then fills it through ViewHolder.
 * ViewHolder finds the three text views once and keeps them in the row's tag. mContext and list
 * are fields of ContactBaseAdapter.
 */
package com.pelmedex.adapter.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmedex.R;
import com.pelmedex.bean.contact.Organization;
import com.pelmedex.util.TextUtil;

import java.util.List;

/**
 * 机构信息列适配器
 */
public class ContactOrgAdapter extends ContactBaseAdapter<Organization>{

	public ContactOrgAdapter(Context context, List<Organization> list) {
		super(context, list);
	}

	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_org_item_view, parent, false);
		}
		// Fetches the cached holder, or creates it on the first bind of a new row.
		holder = ViewHolder.get(convertView);
		
		//机构名称
		holder.contactOrgNameTxt.setText(mContext.getString(R.string.contact_org_name)
				+ TextUtil.processNullString(list.get(position).getName()));
		//机构电话
		holder.contactOrgPhoneTxt.setText(mContext.getString(R.string.contact_org_phone) + 
				TextUtil.processNullString(list.get(position).getTels()));
		//机构简述
		holder.contactOrgDescTxt.setText(mContext.getString(R.string.contact_org_desc) + 
				TextUtil.processNullString(list.get(position).getSummary()));
		
		// All three texts are set on every bind, so a recycled row keeps nothing from a previous
		// organization.
		return convertView;
	}

	private static final class ViewHolder {
		
		// 名称、电话、简述
		private final TextView contactOrgNameTxt;
		private final TextView contactOrgPhoneTxt;
		private final TextView contactOrgDescTxt;
		
		private ViewHolder(View view) {
			
			this.contactOrgNameTxt=(TextView) view.findViewById(R.id.txt_contact_org_name);
			this.contactOrgPhoneTxt=(TextView) view.findViewById(R.id.txt_contact_org_phone);
			this.contactOrgDescTxt=(TextView) view.findViewById(R.id.txt_contact_org_desc);
			
			// get checks this tag on later binds, which is what spares repeated findViewById
			// calls.
			view.setTag(this);
		}

		/**
		 * A view whose tag is not a ViewHolder gets a new holder, overwriting that tag.
		 */
		public static ViewHolder get(View view) {
			return view.getTag() instanceof ViewHolder ? (ViewHolder) view.getTag()
					: new ViewHolder(view);
		}
	}
}
