/*
 * Wraps the caller's adapter so that each row's action area can be opened with its toggle, one row
 * at a time. ExpandableAdapter takes rows and counts from the wrapped adapter. On every getView it
 * sets the action area's visibility from the shared expandedPosition and attaches fresh click
 * listeners, since a recycled row may arrive carrying another position's state. A toggle tap
 * changes expandedPosition and redraws the list. Action button taps go to the listener given to
 * setItemActionListener, whose button ids are read at getView time.
 */
package com.pelmedex.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelmedex.R;
import com.pelmedex.util.MsgSender;

/**
 * A ListView whose rows hold a toggle (id expandable_toggle_button) and a hidden action area
 * (id expandable). A tap on the toggle opens that row's action area and closes any other; a tap
 * on an action button is reported with the row's position.
 */
public class ActionSlideExpandableListView extends ListView {

	public interface OnActionClickListener {
		void onClick(View itemView, View clickedView, int position);
	}

	private OnActionClickListener actionListener;
	private int[] buttonIds;
	/**
	 * -1 when no row is open; holds at most one position.
	 */
	private int expandedPosition = -1;

	public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setItemActionListener(OnActionClickListener listener, int... buttonIds) {
		this.actionListener = listener;
		this.buttonIds = buttonIds;
	}

	/**
	 * Every toggle tap posts "msg_file_library_item_on_click_position" with {position, 0 to open or
	 * 1 to close}, then calls toggleListener with the row's action area.
	 */
	public void setAdapter(ListAdapter adapter, View.OnClickListener toggleListener) {
		// A new adapter starts with every row closed.
		expandedPosition = -1;
		super.setAdapter(new ExpandableAdapter(adapter, toggleListener));
	}

	private class ExpandableAdapter extends BaseAdapter {
		private ListAdapter wrapped;
		private View.OnClickListener toggleListener;

		ExpandableAdapter(ListAdapter wrapped, View.OnClickListener toggleListener) {
			this.wrapped = wrapped;
			this.toggleListener = toggleListener;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final View itemView = wrapped.getView(position, convertView, parent);
			final View target = itemView.findViewById(R.id.expandable);
			View toggle = itemView.findViewById(R.id.expandable_toggle_button);
			// Rows lacking either view are shown as the wrapped adapter made them, with no toggle
			// or actions.
			if (target == null || toggle == null) {
				return itemView;
			}
			target.setVisibility(position == expandedPosition ? View.VISIBLE : View.GONE);
			toggle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the open row closes it (type 1, position -1); tapping any other row
					// opens it and so closes the previous one. With row 2 open, a tap on row 5
					// gives type 0 and expandedPosition 5.
					int type = position == expandedPosition ? 1 : 0;
					expandedPosition = type == 0 ? position : -1;
					MsgSender.postMsg("msg_file_library_item_on_click_position", new int[] { position, type });
					// Rebinds the visible rows so that the old row's area hides and the new one
					// shows.
					notifyDataSetChanged();
					if (toggleListener != null) {
						toggleListener.onClick(target);
					}
				}
			});
			if (buttonIds != null) {
				for (int id : buttonIds) {
					View button = itemView.findViewById(id);
					if (button != null) {
						button.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (actionListener != null) {
									actionListener.onClick(itemView, v, position);
								}
							}
						});
					}
				}
			}
			return itemView;
		}

		@Override
		public int getCount() {
			return wrapped.getCount();
		}

		@Override
		public Object getItem(int position) {
			return wrapped.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return wrapped.getItemId(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Registered on both adapters so that changes announced by the wrapped adapter also
			// reach the list.
			super.registerDataSetObserver(observer);
			wrapped.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			super.unregisterDataSetObserver(observer);
			wrapped.unregisterDataSetObserver(observer);
		}
	}
}
