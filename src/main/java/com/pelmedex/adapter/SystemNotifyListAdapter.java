package com.pelmedex.adapter;

import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmedex.ActivityBase;
import com.pelmedex.R;
import com.pelmedex.database.SystemNotify;

import java.util.List;

/**
 * The rows of the system notices: each shows the notice's text.
 */
public class SystemNotifyListAdapter<T> extends ListAdapter_base {

	public SystemNotifyListAdapter(ActivityBase c, List<T> list, ListView lv) {
		super(c, list);
	}

	@Override
	protected View initView(ViewGroup parent) {
		View retV = null;
		try {
			retV = mfactory.inflate(R.layout.systemnotify_listitem, parent, false);
			ViewHolder temp = new ViewHolder();
			temp.content = (TextView) retV.findViewById(R.id.systemnotifyitem_content);
			retV.setTag(temp);
		} catch (InflateException e) {

		}
		return retV;
	}

	@Override
	protected void setContent(View retV, Object content, int pos) {
		ViewHolder temp = (ViewHolder) retV.getTag();
		SystemNotify item = (SystemNotify) content;
		temp.content.setText(item.content);
	}

	/**
	 * The list is null when the reply could not be read; it shows no rows then.
	 */
	@Override
	public int getCount() {
		return m_vec == null ? 0 : m_vec.size();
	}

	class ViewHolder {
		TextView content;
	}
}
