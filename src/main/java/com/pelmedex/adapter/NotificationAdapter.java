/*
 * Binds notification rows, each either a system notice (Notice holding a NoticeItem) or a notice
 * about a person's request (PersonNotice), and strips anchor spans from the content before showing
 * it. For person notices the numeric type decides whether the check button shows and where it
 * leads: the community switch on the home tab (1, 2), the community summary (5) or the approval
 * detail page (6 to 8), and the last two also ask MessageCenterHelper to set the notice status to
 * "1". After either branch, a system notice's type of 12 or 13 decides the button and the "from
 * community" line. initView builds each row and its ViewHolder, which setContent reads back from
 * the view's tag.
 */
package com.pelmedex.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelmedex.ActivityBase;
import com.pelmedex.ApprovalDetailActivity;
import com.pelmedex.HomeTabActivity;
import com.pelmedex.MessageCenterActivity;
import com.pelmedex.R;
import com.pelmedex.SocialManage_summary;
import com.pelmedex.bean.Approval;
import com.pelmedex.bean.Notice;
import com.pelmedex.bean.NoticeItem;
import com.pelmedex.bean.PersonNotice;
import com.pelmedex.bean.SocialItem;
import com.pelmedex.fragment.base.NotificationBaseFragment;
import com.pelmedex.helper.MessageCenterHelper;
import com.pelmedex.helper.SocialChangeHelper;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.util.TimeUtils;

import java.util.List;

public class NotificationAdapter extends ListAdapter_base{

	private ActivityBase ctx;
	private SocialChangeHelper socialHelper;
	private NotificationBaseFragment fragment;
	private MessageCenterHelper messageHelper;
	
	/**
	 * The fragment is used only to look up approvals by id, and listener is handed only to
	 * MessageCenterHelper, which sends the status-change requests.
	 */
	public NotificationAdapter(ActivityBase c,NotificationBaseFragment fragment,List<?> mp,HttpHelperWraper.OnNetListener listener) {
		super(c, mp);
		this.ctx = c;
		this.fragment = fragment;
		socialHelper = new SocialChangeHelper(c);
		messageHelper = new MessageCenterHelper(c, listener);
	}
	
	@Override
	protected View initView(ViewGroup parent) {
		View retV = null;
		// On an InflateException the error is swallowed and null is returned instead of a row.
		try{
			retV = mfactory.inflate(R.layout.notification_view, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.tvTitle=(TextView) retV.findViewById(R.id.tv_notice_title);
			holder.tvContent=(TextView) retV.findViewById(R.id.tv_notice_content);
			holder.tvTime=(TextView) retV.findViewById(R.id.tv_time);
			holder.btCheck=(Button) retV.findViewById(R.id.bt_check);
			holder.tvFrom = (TextView) retV.findViewById(R.id.tv_from);
			retV.setTag(holder);
		}catch (InflateException e) {
		}
		return retV;
	}
	
	
	
	@Override
	protected void setContent(View retV, Object origin, int pos) {
		super.setContent(retV, origin, pos);
		// The holder was stored as the tag in initView, so this only works on views built there.
		ViewHolder holder = (ViewHolder) retV.getTag();
		// Stays 0 for person notices and for a Notice without an item, so the final block hides
		// the "from" line for them.
		int noticeType = 0;
		if(origin instanceof  Notice){
			Notice n = (Notice) origin;
			NoticeItem item = n.getItem();
			if (item != null) {
				String time = TimeUtils.getTimeMinute(item.getCreateTime());
				String title = item.getTitle();
				String content = item.getNoticecontent();
				// Lazily removes each span from "<", optional spaces and "a" to the next "/a" and
				// ">"; for example "Joined,<a href=x>view</a>" becomes "Joined,", which the cut
				// below shortens to "Joined".
				String afStr=content.replaceAll("<\\s*a.*?/a\\s*>", "");
				// Cutting happens only when an anchor was removed, at the later of the last ASCII
				// and the last full-width comma. With neither present, the text stays whole.
				if(afStr.length()<content.length()){
					int a=afStr.lastIndexOf(",");
					int b=afStr.lastIndexOf("，");
					int index=afStr.length();
					if(a!=-1){
						index=a;
					}
					if(b>a){
						index=b;
					}
					afStr=afStr.substring(0,index);
				}
				noticeType = item.getNoticetype();
				holder.tvTitle.setText(title);
				holder.tvContent.setText(afStr);
				holder.tvTime.setText(time);
				// The title view is hidden when the title is null or empty, and shown again
				// otherwise because rows are reused.
				if (title==null || TextUtils.isEmpty(title)) 
					holder.tvTitle.setVisibility(View.GONE);
				else
					holder.tvTitle.setVisibility(View.VISIBLE);
			}
		}
		else{
			// Every item that is not a Notice is cast here, so the list may hold only Notice and
			// PersonNotice objects.
			final PersonNotice p = (PersonNotice) origin;
			String time = TimeUtils.getTimeMinute(p.getTime());
			String content = p.getContent();
			String afStr=content.replaceAll("<\\s*a.*?/a\\s*>", "");
			// Same anchor stripping and comma cut as for system notices.
			if(afStr.length()<content.length()){
				int a=afStr.lastIndexOf(",");
				int b=afStr.lastIndexOf("，");
				int index=afStr.length();
				if(a!=-1){
					index=a;
				}
				if(b>a){
					index=b;
				}
				afStr=afStr.substring(0,index);
			}
			int type=p.getType();
			// Types 1 and 2 do the same thing: switch to the notice's community and bring the home
			// tab forward.
			if(type==1){
				holder.btCheck.setVisibility(View.VISIBLE);
				holder.btCheck.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String id = p.getItem().getId()+"";
						// SocialChangeHelper gets the community id from the notice's SocialItem
						// before the home tab is started.
						socialHelper.gotoSocial(id);
						Intent it = new Intent(ctx,HomeTabActivity.class);
						// CLEAR_TOP reuses an existing HomeTabActivity and finishes the activities
						// above it, and the "action" extra carries "changesocial".
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						it.putExtra("action", "changesocial");
						ctx.startActivity(it);
					}
				});
			}
			else if(type==2){
				holder.btCheck.setVisibility(View.VISIBLE);
				holder.btCheck.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String id = p.getItem().getId()+"";
						socialHelper.gotoSocial(id);
						Intent it = new Intent(ctx,HomeTabActivity.class);
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						it.putExtra("action", "changesocial");
						ctx.startActivity(it);
					}
				});
			}
			else if(type==3){
				// Each branch sets the button's visibility itself, because a reused row may still
				// show the button from an earlier item.
				holder.btCheck.setVisibility(View.GONE);
			}
			else if(type==4){
				holder.btCheck.setVisibility(View.GONE);
			}
			else if(type==5){
				// Opens the community summary, then sends status "1" keyed by the notice id.
				holder.btCheck.setVisibility(View.VISIBLE);
				holder.btCheck.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The summary screen gets the community's creator, name, description,
						// member count, logo, id and whether it can be applied to.
						SocialItem  socialItem = p.getItem();
						Intent it=new Intent(ctx,SocialManage_summary.class);
						it.putExtra("creatername", socialItem.getCreatorname());// 创始人名字
						it.putExtra("socialname", socialItem.getListname()); // 社区名字
						it.putExtra("socialsumary", socialItem.getListdesc()); // 社区描述
						it.putExtra("socialusercount", socialItem.getMembercount()+""); // 社区人数
						it.putExtra("sociallogo", socialItem.getLogo());
						it.putExtra("socialid", socialItem.getId()+"");
						it.putExtra("canApplyFlag", socialItem.isCanApplyFlag());
						ctx.startActivity(it);
						
						//更改状态
						messageHelper.requestChangeNotificationStatus("change_notification_status", p.getId()+"", "1");
					}
				});
			}else if(type==6){
				holder.btCheck.setVisibility(View.VISIBLE);
				// Types 6 to 8 share one listener class that carries the type through to the
				// approval page as "bundle_data_from".
				holder.btCheck.setOnClickListener(new ApprovalTypeItemClickListener(type, p));
			}else if(type==7){
				holder.btCheck.setVisibility(View.VISIBLE);
				holder.btCheck.setOnClickListener(new ApprovalTypeItemClickListener(type, p));
			}else if(type==8){
				holder.btCheck.setVisibility(View.VISIBLE);
				holder.btCheck.setOnClickListener(new ApprovalTypeItemClickListener(type, p));
			}else{
				holder.btCheck.setVisibility(View.GONE);
			}
			
			// Person notices never show a title line.
			holder.tvTitle.setVisibility(View.GONE);
			holder.tvContent.setText(afStr);
			holder.tvTime.setText(time);
		}
		
		// Runs after both branches: type 12 hides the button and the "from" line, and type 13
		// hides the button and names the current community.
		if(noticeType == 12){
			holder.btCheck.setVisibility(View.GONE);
			holder.tvFrom.setVisibility(View.GONE);
		}else if(noticeType == 13){
			holder.btCheck.setVisibility(View.GONE);
			holder.tvFrom.setVisibility(View.VISIBLE);
			// Casts the context to MessageCenterActivity, so type 13 notices may only be bound
			// inside that activity.
			holder.tvFrom.setText("来自"+((MessageCenterActivity)ctx).getUserAccount().getCurSocial().getListname()+"社区");
		}else {
			holder.tvFrom.setVisibility(View.GONE);
		}
		
	}
	
	//查看审批单详情
	private void gotoApprovalPage(int type, PersonNotice personNotice){
		// The approval comes from the fragment by the notice's approval id, and the page opens
		// only when one is found.
		Intent it = new Intent(ctx, ApprovalDetailActivity.class);
		int approvalId = personNotice.getApprovalid();
		Approval approval = fragment.getApproval(approvalId);
		it.putExtra("bundle_data_approval", approval);
		it.putExtra("bundle_data_from", String.valueOf(type));
		if (approval!=null)
			ctx.startActivity(it);
	}
	
	//请求更改通知状态
	private void requestChangeNotificationStatus(PersonNotice personNotice){
		// Sends the same status "1" request as the type 5 button, keyed by the notice id.
		messageHelper.requestChangeNotificationStatus("change_notification_status", personNotice.getId()+"", "1");
	}
	
	private class ApprovalTypeItemClickListener implements android.view.View.OnClickListener{
		private PersonNotice personNotice;
		private int type;
		
		public ApprovalTypeItemClickListener(int type, PersonNotice personNotice){
			this.personNotice = personNotice;
			this.type = type;
		}
		@Override
		public void onClick(View v) {
			// The listener is attached only to the check button, so the bt_check case is the one
			// that runs: open the approval page, then mark the notice.
			int id = v.getId();
			switch (id) {
			case R.id.bt_check:
				gotoApprovalPage(type, personNotice);
				requestChangeNotificationStatus(personNotice);
				break;
			}
			
		}
		
	}
	
	class ViewHolder{
		TextView tvTitle,tvContent,tvTime,tvFrom;
		Button btCheck;
	}

}
