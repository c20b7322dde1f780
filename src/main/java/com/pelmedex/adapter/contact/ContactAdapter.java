/*
 * Binds contact records to list rows, each showing name, organization, job title and department.
 * bindView inflates a row only when none is supplied for reuse and reaches its views through
 * ViewHolder. It puts a localized label before each field. mContext and list are fields of
 * ContactBaseAdapter.
 */
package com.pelmedex.adapter.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmedex.R;
import com.pelmedex.bean.contact.Contact;
import com.pelmedex.util.TextUtil;

import java.util.List;

/**
 * 联系人列表适配器
 */
public class ContactAdapter extends ContactBaseAdapter<Contact>{ 

	public ContactAdapter(Context context, List<Contact> list) {
		super(context, list);
	}

	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_item_view, parent, false);
		}
		// The holder is cached in the row's tag, so view lookups happen only once per inflated
		// row.
		holder = ViewHolder.get(convertView);
		//联系人姓名
		holder.txt_contact_name.setText(mContext.getString(R.string.contact_name)
				+ TextUtil.processNullString(list.get(position).getName()));
		//联系人所在组织、单位
		holder.txt_contact_org.setText(mContext.getString(R.string.contact_org)
				+TextUtil.processNullString(list.get(position).getOname()));		
		//联系人职务
		holder.contact_jobtitle.setText(mContext.getString(R.string.contact_jobtitle)
				+TextUtil.processNullString(list.get(position).getPost()));
		//联系人所在部门
		holder.contact_department.setText(mContext.getString(R.string.contact_department)
				+TextUtil.processNullString(list.get(position).getDepartment()));
		
		// All four texts are set on every bind, each as its label string followed by the field
		// passed through TextUtil.processNullString, so a recycled row shows only the current
		// contact.
		return convertView;
	}

	private static final class ViewHolder {
		
		private final TextView txt_contact_name;
		private final TextView txt_contact_org;
		private final TextView contact_department;//部门
		private final TextView contact_jobtitle; //职务

		@SuppressWarnings("hiding")
		private ViewHolder(View view) {			
			this.txt_contact_name = (TextView) view.findViewById(R.id.txt_contact_name);
			this.txt_contact_org=(TextView) view.findViewById(R.id.txt_contact_org);
			this.contact_department=(TextView) view.findViewById(R.id.contact_department);
			this.contact_jobtitle=(TextView) view.findViewById(R.id.contact_jobtitle);
			// Tagging the row with its holder lets get return it on later binds instead of
			// building a new one.
			view.setTag(this);
		}
		/**
		 * Returns the tagged holder when there is one; a missing or different tag leads to a new
		 * holder, which replaces the tag.
		 */
		public static ViewHolder get(View view) {
			return view.getTag() instanceof ViewHolder ? (ViewHolder) view.getTag()
					: new ViewHolder(view);
		}
	}
}
