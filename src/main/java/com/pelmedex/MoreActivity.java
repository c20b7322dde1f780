/*
 * Shows a fixed six-row menu whose first row carries a badge with the number of drafts for the
 * current social account. That count is read from the database in initData and reloaded in
 * onResume. MenuAdapter builds each row with a ViewHolder and calls updateRightRegionView to show
 * either the count or an arrow. onItemClick maps row positions to screens or to confirmation
 * dialogs held in cDlg; the logout dialog returns to LoginActivity, clears the service user data,
 * sends a broadcast and unregisters the stored token.
 */
package com.pelmedex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.InflateException;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmedex.adapter.ListAdapter_base;
import com.pelmedex.bean.Item;
import com.pelmedex.database.DraftRec;
import com.pelmedex.database.PelmeDexDBCtrl;
import com.pelmedex.dialog.CustomDlg;
import com.pelmedex.globalinterface.IUserData;
import com.pelmedex.helper.RegisterTokenHelper;
import com.pelmedex.view.PublicTopView;

import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends ActivityBase implements OnClickListener,
		OnItemClickListener {
	
	PublicTopView pubTopView;
	List<Item> itemList;
	ListView lvMore;
	MenuAdapter mAdapter;
	private ViewHolder holder;
	private List<DraftRec> list;
	private CustomDlg cDlg;
	private PelmeDexDBCtrl pelmedexDBCtrl;
	GlobalVar glVar;
	public IUserData mServiceUserData;
	RegisterTokenHelper mTokenHelper;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_activity);
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requeried on every resume so the badge reflects drafts added or deleted on other
		// screens; the first resume repeats the query already made in initData.
		list  = pelmedexDBCtrl
				.getAllDraft(getUserAccount().getCurSocial().getId());
		// Redrawing the rows makes setContent run again, which reads list.size() for row 0.
		if(mAdapter!=null)
			mAdapter.notifyDataSetChanged();
	}

	private void initView() {
		pubTopView = (PublicTopView)findViewById(R.id.head);
		
		initTitle(R.drawable.ico_back, 0, "更多", null,
				this, null, null);
		lvMore = (ListView) findViewById(R.id.lv_more);
		lvMore.setSelector(R.drawable.hide_listview_yellow_selector); 
		lvMore.setOnItemClickListener(this);
		
	}

	private void initData() {
		glVar = (GlobalVar) getApplication();
		mServiceUserData = glVar.g_mServiceUserData;
		mTokenHelper = new RegisterTokenHelper(this);
		
		// The database controller must be set before the draft list below is read.
		pelmedexDBCtrl = glVar.getPelmedexDBCtrl();
		list = pelmedexDBCtrl.getAllDraft(getUserAccount().getCurSocial().getId());
		itemList = new ArrayList<Item>();
		int[] resIds = { R.drawable.more_icon01,
				R.drawable.more_icon02, R.drawable.more_icon03,
				R.drawable.more_icon04, R.drawable.more_icon05,
				R.drawable.more_icon06 };
		String[] itemNames = { "草稿箱", "修改密码", "邀请好友",
				"意见反馈", "关于我们", "注销登录" };
		// Icons and names pair by index, so both arrays need six entries in this order;
		// onItemClick relies on the same order.
		for (int i = 0; i < itemNames.length; i++) {
			Item item = new Item();
			item.setResourceId(resIds[i]);
			item.setItemName(itemNames[i]);
			itemList.add(item);
		}
		mAdapter = new MenuAdapter(this, itemList,lvMore);
		lvMore.setAdapter(mAdapter);
	}

	public class MenuAdapter extends ListAdapter_base {
		public MenuAdapter(Context c, List list,ListView lv) {
			super(c, list);
		}

		@Override
		protected View initView(ViewGroup parent) {
			View retV = null;
			try {
				// If inflation throws InflateException, null is returned and no holder is
				// attached.
				retV = mfactory.inflate(R.layout.more_list_item, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.icon = (ImageView) retV.findViewById(R.id.iv_icon);
				holder.item_name = (TextView) retV.findViewById(R.id.tv_text);
				holder.go = (ImageView) retV.findViewById(R.id.iv_go);
				holder.hint = (Button) retV.findViewById(R.id.bt_hint);
				retV.setTag(holder);
			} catch (InflateException e) {
				
			}
			return retV;
		}

		@Override
		protected void setContent(View retV, Object content, int pos) {
			super.setContent(retV, content, pos);
			// Stored in the activity's holder field, then passed to updateRightRegionView.
			holder = (ViewHolder) retV.getTag();
			Item item = (Item) content;
			holder.icon.setBackgroundResource(item.getResourceId());
			holder.item_name.setText(item.getItemName());
			// Only row 0 (drafts) gets a count; every other row passes 0, which always shows the
			// arrow.
			if(pos==0)
				updateRightRegionView(holder,list.size());
			else
				updateRightRegionView(holder,0);
		}

	}

	class ViewHolder {
		ImageView icon;
		TextView item_name;
		ImageView go;
		Button hint;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// initTitle registered this activity as the left title button's listener, so this id
		// closes the screen.
		case R.id.public_button_left:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * 更新右侧区域视图
	 * 
	 * @param holder
	 * @param num
	 */
	private void updateRightRegionView(ViewHolder holder,int num) {
		// Each branch sets both views: 3 drafts hides the arrow and shows "3", while 0 hides the
		// badge and shows the arrow.
		if (num > 0) {
			holder.go.setVisibility(View.GONE);
			holder.hint.setVisibility(View.VISIBLE);
			holder.hint.setText(String.valueOf(num));
		} else {
			holder.hint.setVisibility(View.GONE);
			holder.go.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long arg3) {
		Intent it;
		// Positions follow the itemNames order from initData: drafts, change password, invite,
		// feedback, about, logout.
		switch (position) {
		case 0:
			it = new Intent();
			it = new Intent(MoreActivity.this, DraftActivity.class);
			startActivity(it);
			break;
		case 1:
			it = new Intent(MoreActivity.this, ModifyPasActivity.class);
			startActivity(it);
			break;
		case 2:
			// Each dialog case replaces cDlg, so onDestroy dismisses only the most recently
			// created dialog.
			cDlg = new CustomDlg(MoreActivity.this,R.style.popDialog);
			cDlg.setDisplayView(null, "您选择好友后，我们将通知您的好友加入您的社区", "下一步", "取消");
			cDlg.setLBtnListner(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							cDlg.cancel();
							startActivity(new Intent
								(MoreActivity.this,Contacts_Select_List.class));
						}
					});
					cDlg.setRBtnListner(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							cDlg.cancel();
							
						}
					});
					cDlg.show();
			break;
		case 3:
			it = new Intent(MoreActivity.this, FeedbackActivity.class);
			startActivity(it);
			break;
		case 4:
			it = new Intent(MoreActivity.this, AboutUs.class);
			startActivity(it);
			break;
		case 5:
			cDlg = new CustomDlg(MoreActivity.this,R.style.popDialog);
			cDlg.setDisplayView(null, "注销当前登录账号?", "确定", "取消");
			cDlg.setLBtnListner(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							cDlg.dismiss();
							
							// The login screen is started and this screen finished before the
							// service data is cleared and the token unregistered; the token is
							// read through mTokenHelper under the key "token".
							Intent it = new Intent(MoreActivity.this, LoginActivity.class);
							it.putExtra("from", 0);
							startActivity(it);
							finish();
							LogoutForService();
							// Sends a broadcast carrying only an action string, for any receiver
							// registered for that action.
							sendBroadcast(new Intent("pelmedex.finish.action.broadcast"));
							String token = mTokenHelper.getToken("token");
							mTokenHelper.unRegisterToken(token);
						}

						
					});
					cDlg.setRBtnListner(new OnClickListener() {

						@Override
						public void onClick(View v) {
							cDlg.cancel();

						}
					});
					cDlg.show();
			break;
		default:
		}

	}

	
	public void LogoutForService(){
		// mServiceUserData comes from GlobalVar in initData; when it is null, nothing is cleared.
		if(mServiceUserData!=null){
			mServiceUserData.setUserid(null);
			mServiceUserData.setIds(null);
			mServiceUserData.setListid(null);
			}
		}
	
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still open so it does not outlive the activity's window.
		if(cDlg != null) cDlg.dismiss();
	}
}
