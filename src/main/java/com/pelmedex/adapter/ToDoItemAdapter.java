/*
 * Shows a list of to-do items as rows and lets the user flip each item between done and not done
 * from the row's button. getView fills a recycled row through ViewHolder and chooses what it shows
 * from the item's state. The button's listener sends a status change through PelmedexApi, with
 * this adapter as the network listener. On success onNetSuccess posts a refresh message instead of
 * editing the list itself, so the reload is left to whoever handles that message and hands a list
 * back through setList.
 */
package com.pelmedex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmedex.R;
import com.pelmedex.bean.todo.TodoItem;
import com.pelmedex.common.PelmedexApi;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.util.MsgSender;
import com.pelmedex.util.TextUtil;
import com.pelmedex.util.TimeUtils;

import java.util.List;

public class ToDoItemAdapter extends BaseAdapter implements HttpHelperWraper.OnNetListener{

	private Context mContext;
	private List<TodoItem> list;
	/**
	 * Passed unchanged as the first argument of every status-change request this adapter sends.
	 */
	private String ids;
	
	/**
	 * Position of the last clicked row, set just before the bounds check in the click listener.
	 */
	private int itemPos;
	/**
	 * Indexed directly by an item's priority, so priority must lie in 0..3; 1, 2 and 3 pick the
	 * normal, important and urgent icons, while 0 maps to resource id 0 rather than a drawable.
	 */
	private final int priorityIds[] = {0,R.drawable.todo_normal,R.drawable.todo_important,R.drawable.todo_urgent};
	
	public ToDoItemAdapter(Context mContext,List<TodoItem> list ,String ids) {
		this.mContext = mContext;
		this.list = list;
		this.ids = ids;
	}
	public List<TodoItem> getList(){
		return this.list;
	}

	/**
	 * Swaps in the given list reference itself and redraws every row.
	 */
	public void setList(List<TodoItem> list2) {
		this.list=list2;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an item's id changes when items before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.todo_item_view, parent, false);
		}
		// Reuses the holder stored in the row's tag, or builds one on the first bind of a freshly
		// inflated row.
		holder = ViewHolder.get(convertView);
		
		//代办标题
		holder.todoName.setText(mContext.getString(R.string.todo_name)
				+ TextUtil.processNullString(list.get(position).getTodoname()));
		//代办人
		holder.todoCharger.setText(mContext.getString(R.string.todo_charger)
				+ TextUtil.processNullString(list.get(position).getRecivename()));
		//代办创建人
		holder.todoCreator.setText(mContext.getString(R.string.todo_creator)
				+ TextUtil.processNullString(list.get(position).getCreatename()));
		
		
		//只要状态为未完成，更新时间和完成人就不显示。
		//未完成状态
		if(list.get(position).getState() == 0){
			// Unfinished items hide update time and finisher; a recycled row that last showed a
			// finished item would otherwise keep them visible.
			holder.updateTime.setVisibility(View.GONE);
			holder.todoFinisher.setVisibility(View.GONE);
			// An end time of 0 means none and is shown as 无.
			holder.endTime.setText(mContext.getString(R.string.todo_endtime)+
					(list.get(position).getEndtime() == 0 ? "无" : TimeUtils.getTimeDate(list.get(position).getEndtime())));
			//是否逾期
			if(list.get(position).getEndtime() != 0 
					&& list.get(position).getEndtime() <= System.currentTimeMillis()){
				// End times are compared with System.currentTimeMillis, so they are epoch
				// milliseconds; an end time one second in the past shows the overdue icon, while 0
				// never does.
				holder.expire.setVisibility(View.VISIBLE);
			}else{
				holder.expire.setVisibility(View.GONE);
			}
			//设置未完成状态
			holder.commit.setText(mContext.getString(R.string.todo_finish));
			holder.commit.setBackgroundResource(R.drawable.zone_button_green);
			
		//已完成(状态为1)	
		}else if(list.get(position).getState() == 1){
			// Finished rows show again the views the unfinished branch hid, since the row may have
			// been recycled from an unfinished item.
			holder.updateTime.setVisibility(View.VISIBLE);
			holder.commit.setVisibility(View.VISIBLE);
			//完成人
			holder.todoFinisher.setVisibility(View.VISIBLE);
			holder.todoFinisher.setText(mContext.getString(R.string.todo_finisher)
					+ TextUtil.processNullString(list.get(position).getFinishname()));
			//截止时间
			holder.endTime.setText(mContext.getString(R.string.todo_endtime)+
					(list.get(position).getEndtime() == 0 ? "无" : TimeUtils.getTimeDate(list.get(position).getEndtime())));
			//更新时间
			holder.updateTime.setText(mContext.getString(R.string.todo_update_time)
					+ TimeUtils.getTimeDate(list.get(position).getUpdateTime()));
			//设置已完成状态
			holder.commit.setText(mContext.getString(R.string.todo_undone));
			holder.commit.setBackgroundResource(R.drawable.zone_button_green);
		}
		//待办完成与否按钮监听
		holder.commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Target state: a finished item (state 1) is sent back to 0, and any other state
				// is sent as 1.
				int state = 1;
				itemPos=position;
				if(list.get(position).getState() == 1){
					state = 0;
				}
				// Skips the request if the list has shrunk below this row since it was bound, for
				// example after setList with fewer items.
				if(itemPos <= list.size() -1){
				// The item id and new state go as strings; the result comes back to this adapter
				// through onNetSuccess or onNetError.
				PelmedexApi.changeTodoItemStatus(mContext, ids,
						String.valueOf(list.get(position).getId()),String.valueOf(state) , 
						ToDoItemAdapter.this);
				}
			}
		});
		
		//加载优先度图标
		int priorityIndex = list.get(position).getPriority();
		// The icon is set again on every bind, so a recycled row never keeps its previous item's
		// priority.
		holder.priority.setImageResource(priorityIds[priorityIndex]);

		return convertView;
	}

	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		// Only responses whose task equals updateFinishStatus.json trigger a refresh; other tasks
		// reaching this listener are ignored.
		if(param.task.equals("updateFinishStatus.json")){
			Intent intent=new Intent();
			// The refresh message carries actiontype 3 in its intent.
			intent.putExtra("actiontype", 3);
			MsgSender.postMsg("msg_refresh_todo_list", intent);
		}
	}

	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
	}
	
	private static final class ViewHolder {
		
		private final TextView todoName;
		private final TextView todoCharger;
		private final TextView todoCreator;
		private final TextView endTime;
		private final TextView updateTime;
		private final TextView todoFinisher;
		private final ImageView priority;
		private final Button commit;
		private final ImageView expire;

		private ViewHolder(View view) {
			this.todoName = (TextView) view.findViewById(R.id.tv_title);
			this.todoCharger=(TextView) view.findViewById(R.id.tv_charger);
			this.todoCreator=(TextView) view.findViewById(R.id.tv_creator);
			this.todoFinisher=(TextView) view.findViewById(R.id.tv_finisher);
			this.endTime=(TextView) view.findViewById(R.id.tv_endtime);
			this.updateTime=(TextView) view.findViewById(R.id.tv_update_time);
			this.priority = (ImageView) view.findViewById(R.id.iv_priority);
			this.commit=(Button) view.findViewById(R.id.bt_commit);
			this.expire=(ImageView) view.findViewById(R.id.iv_todo_expire);
			// Storing the holder as the tag lets get return it on later binds, so findViewById
			// runs once per inflated row.
			view.setTag(this);
		}
		public static ViewHolder get(View view) {
			return view.getTag() instanceof ViewHolder ? (ViewHolder) view.getTag()
					: new ViewHolder(view);
		}
	}
}
