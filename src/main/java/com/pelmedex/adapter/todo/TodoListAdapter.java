package com.pelmedex.adapter.todo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmedex.R;
import com.pelmedex.bean.todo.TodoList;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TodoListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * This is the caller's list object, not a copy, so getCount and getItem see any later change
	 * made to it.
	 */
	private List<TodoList> list;

	public TodoListAdapter(Context ctx, List<TodoList> l){
		context=ctx;
		list=l;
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
		// The position doubles as the id, so an item's id changes when rows are inserted or
		// removed before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// convertView is null only when there is no spare row to recycle. In that case the layout
		// is inflated and its views are cached in the holder tag.
		if (convertView == null) {
			holder=new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.todo_list_item_view, null);
			holder.listCreatorTXT=(TextView) convertView.findViewById(R.id.todo_creator_name_tv);
			holder.listDateTXT=(TextView) convertView.findViewById(R.id.todo_date_tv);
			holder.listNameTXT=(TextView) convertView.findViewById(R.id.todo_list_name_tv);
			holder.listDescTXT=(TextView) convertView.findViewById(R.id.todo_desc_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		TodoList todo=list.get(position);
		if(todo!=null){
			// Blank or whitespace-only names and creators are shown empty. A createTime of 0 counts as
			// unset.
			if(todo.getListname()!=null&&!todo.getListname().trim().equals("")){
				holder.listNameTXT.setText(todo.getListname());
			}else{
				holder.listNameTXT.setText("");
			}
			if(todo.getCreatename()!=null&&!todo.getCreatename().trim().equals("")){
				holder.listCreatorTXT.setText("创建人:\t"+todo.getCreatename());
			}else{
				holder.listCreatorTXT.setText("");
			}
			// Date reads createTime as epoch milliseconds. The yyyy-MM-dd pattern drops the time
			// of day and uses the device's default time zone.
			if(todo.getCreateTime()!=0){
				SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
				String date=df.format(new Date(todo.getCreateTime()));
				holder.listDateTXT.setText("创建时间:\t"+date);
			}else{
				holder.listDateTXT.setText("");
			}
			// Unlike name and creator, the description is not trimmed, so whitespace-only text
			// still shows. VISIBLE is set again here because a recycled row may have been hidden.
			if(todo.getListdesc()!=null&&!todo.getListdesc().equals("")){
				holder.listDescTXT.setText(todo.getListdesc());
				holder.listDescTXT.setVisibility(View.VISIBLE);
			}else{
				holder.listDescTXT.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	/**
	 * 列表项控件缓存
	 */
	private static class ViewHolder{
		TextView listNameTXT;
		TextView listCreatorTXT;
		TextView listDateTXT;
		TextView listDescTXT;
	}

}
