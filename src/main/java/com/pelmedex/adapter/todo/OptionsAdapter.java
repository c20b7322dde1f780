/*
 * Lists the priority options and reports taps through the handler. getView fills priority_item
 * through a ViewHolder and sets a click listener carrying the row's position.
 */
package com.pelmedex.adapter.todo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmedex.R;

import java.util.ArrayList;

/**
 * 优先级下拉选项。点击一项时向handler发送what为1、selIndex为该项下标的消息。
 */
public class OptionsAdapter extends BaseAdapter {
	private Activity activity;
	private Handler handler;
	private ArrayList<String> list;

	public OptionsAdapter(Activity activity, Handler handler, ArrayList<String> list) {
		this.activity = activity;
		this.handler = handler;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the row gets no layout parameters from the list.
			convertView = activity.getLayoutInflater().inflate(R.layout.priority_item, null);
			holder = new ViewHolder();
			holder.priorityNameTXT = (TextView) convertView.findViewById(R.id.priority_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.priorityNameTXT.setText(list.get(position));
		// The listener is set on every bind, so a recycled row reports its current position rather
		// than the one it was first made for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("selIndex", position);
				msg.setData(data);
				// Tapping the third option sends what 1 with selIndex 2. The handler receives the
				// message on its own thread's queue.
				msg.what = 1;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}
}
