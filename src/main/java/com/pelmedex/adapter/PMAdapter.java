/*
 * Lists project-management items, each row showing the name with a status label, the responsible
 * person, the progress and the member count, each first passed through TextUtil.processNullString.
 * A new row also gets an apply/quit button whose click asks SpaceHelper to change membership (0 to
 * apply, 1 to quit). getView hides that button on every bind. The constructor casts the context to
 * ActivityBase, so it must be one.
 */
package com.pelmedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmedex.ActivityBase;
import com.pelmedex.R;
import com.pelmedex.bean.ProjectManagementItem;
import com.pelmedex.helper.SpaceHelper;
import com.pelmedex.util.TextUtil;

import java.util.List;

public class PMAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<ProjectManagementItem> list;
	/**
	 * 项目状态数组
	 */
	private String[] status = {"进行中","已完成","暂停","取消","已过期"};//项目状态值0:进行中1完成2：暂停3:取消4：已过期
	private SpaceHelper helper;
	
	public PMAdapter(Context context,List<ProjectManagementItem> list){
		mContext = context;
		this.list = list;
		helper=new SpaceHelper((ActivityBase) context);
	}
	
	public List<ProjectManagementItem> getList() {
		return list;
	}

	/**
	 * Replaces the list reference and redraws, so later getCount and getView calls read the new
	 * list.
	 */
	public void setList(List<ProjectManagementItem> mList) {
		this.list = mList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String projectName = TextUtil.processNullString(list.get(position).getName());
		String charger = TextUtil.processNullString(list.get(position).getResponseperson());
		String percent = TextUtil.processNullString(list.get(position).getPercent());
		String count = TextUtil.processNullString(String.valueOf(list.get(position).getMembercount()));
		// The id is cast from the item's id to int before it is passed to SpaceHelper.
		final int id = (int)list.get(position).getId();
		final boolean isExist = list.get(position).isIsexist();
		
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.pm_item_view, null);
			holder.projectName = (TextView) convertView.findViewById(R.id.tv_project_name);
			holder.memberCount = (TextView) convertView.findViewById(R.id.tv_number);
			holder.charger = (TextView) convertView.findViewById(R.id.tv_charger);
			holder.percent = (TextView) convertView.findViewById(R.id.tv_percent);
			holder.head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.apply = (Button) convertView.findViewById(R.id.bt_apply);
			holder.apply.setVisibility(View.GONE);
			// The listener and the button's label and colour are set only when the row is
			// inflated, from the id and isExist of the item bound at that moment.
			holder.apply.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!isExist){//申请加入
						helper.requestChangeStatus(0,id,null);
					}else {//退出
						helper.requestChangeStatus(1,id,null);
					}
				}
			});
			if(!isExist){
				holder.apply.setBackgroundResource(R.drawable.zone_button_green);
				holder.apply.setText("申请加入");
			}else {
				holder.apply.setBackgroundResource(R.drawable.zone_button_red);
				holder.apply.setText("退出");
			}
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// No code here sets the button visible, so this adapter never shows it.
		holder.apply.setVisibility(View.GONE);
		// The status code picks a label by index, for example status 2 with name "A" gives
		// "A(暂停)".
		holder.projectName.setText(projectName+"("+transformStatus(list.get(position).getStatus())+")");
		holder.charger.setText("责任人："+charger);
		holder.percent.setText("项目进度："+percent);
		holder.memberCount.setText(count);
		return convertView;
	}
	
	/**
	 * Maps status codes 0 to 4 to the labels in the status array by index.
	 */
	private String transformStatus(int statusCode){
		return status[statusCode];
	}
	
	class ViewHolder{
		TextView projectName,charger,percent,memberCount;
		ImageView head;
		Button apply;
	}

}
