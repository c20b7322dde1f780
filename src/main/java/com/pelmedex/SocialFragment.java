/*
 * Shows the signed-in user's socials in sorted order, and a tap switches the current social and
 * brings HomeTabActivity back to the top. onCreate runs initData, which builds the
 * SocialChangeHelper, the sorted list and a map from list position to social id. It then starts
 * LocalService and binds it through the helper's connection, and onDestroy unbinds it.
 * onCreateView wraps the list, whose adapter reads the sorted list built in onCreate.
 */
package com.pelmedex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.pelmedex.adapter.SocialListAdapter;
import com.pelmedex.database.Social;
import com.pelmedex.database.UserAccount;
import com.pelmedex.helper.SocialChangeHelper;
import com.pelmedex.view.PullRefreshHitMoreListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialFragment extends Fragment  implements AdapterView.OnItemClickListener{
	/**
	 * Arguments key that newInstance stores, so the value is kept when the fragment is recreated.
	 */
	private static final String ARG_POSITION = "position";

	private UserAccount user;
	private ActivityBase activity;
	private List<Social> socialList;
	private List<Social> sortedSocialList;
	/**
	 * onItemClick looks up the tapped position here; a position with no entry gives a null id.
	 */
	private Map<Integer, String> socialIdAtPosMap;
	private SocialChangeHelper helper;
	PullRefreshHitMoreListView lvSocials;
	private SocialListAdapter socialAdapter;
	LayoutInflater inflater;
	int position;
	
	View v = null;

	public static SocialFragment newInstance(int position) {
		SocialFragment f = new SocialFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		// The inflated list is wrapped in a FrameLayout that fills its parent.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout fl = new FrameLayout(getActivity());
		fl.setLayoutParams(params);
		
		v = inflater.inflate(R.layout.common_list, null);
		// The letter index of the shared list layout is not used here.
		v.findViewById(R.id.letter_list_view).setVisibility(View.GONE);
		
		lvSocials = (PullRefreshHitMoreListView) v.findViewById(R.id.common_list);
		lvSocials.setOnItemClickListener(this);
		// sortedSocialList was built in onCreate, which the Fragment lifecycle runs before
		// onCreateView.
		socialAdapter = new SocialListAdapter<Social>((ActivityBase) getActivity(), sortedSocialList, lvSocials);
		lvSocials.setAdapter(socialAdapter);
		socialAdapter.notifyDataSetChanged();
		// There is no paging, so the load-more footer stays hidden.
		lvSocials.onFooterHide();
		
		fl.addView(v);
		return fl;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflater = LayoutInflater.from(getActivity());

		position = getArguments().getInt(ARG_POSITION);
		
		initData();
		// setPackage limits the service action to this app's own package.
		Intent service = new Intent("com.pelmedex.LocalService").setPackage(getActivity().getPackageName());
		getActivity().startService(service);
		// Binding through the application context keeps the connection independent of the hosting
		// activity; it is released in onDestroy.
		getActivity().getApplicationContext().bindService(
				new Intent(service),
				helper.serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		// Unbinds through the same application context used in onCreate; activity is set in
		// initData.
		activity.getApplicationContext().unbindService(helper.serviceConnection);
		super.onDestroy();
	}

	

	@SuppressLint("UseSparseArrays")
	private void initData() {
		activity = (ActivityBase) getActivity();
		helper = new SocialChangeHelper(activity);
		user = activity.getUserAccount();
		socialList = user.getSocials();
		this.socialIdAtPosMap = new HashMap<Integer, String>();
		// If the sorted list is null, the map stays empty and every tap gives a null id.
		sortedSocialList = helper.getSortSocialList(socialList);
		if (sortedSocialList != null) {
			// 列表位置从1开始，对应社区id
			int i = 1;
			for (Social s : sortedSocialList) {
				this.socialIdAtPosMap.put(i++, s.getId());
			}
		}
	}
	
	private UserAccount getUserAccount() {
		return ((ActivityBase) getActivity()).getUserAccount();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		String socialId = null;
		socialId = this.socialIdAtPosMap.get(arg2);
		helper.gotoSocial(socialId);
		// Runs after gotoSocial and reads the current social as it stands at that point.
		helper.changeCurSocial(getUserAccount().getCurSocial().getId());
		Intent it = new Intent(activity, HomeTabActivity.class);

		// CLEAR_TOP removes activities above an existing HomeTabActivity, which receives the
		// changesocial action.
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.putExtra("action", "changesocial");
		startActivity(it);

		// When hosted by SocialsActivity, that screen is closed. Otherwise the host stays open and
		// only the slide animation is applied.
		if(getActivity() instanceof SocialsActivity){
			getActivity().finish();
		}else{
			getActivity().overridePendingTransition(R.anim.activity_start_horizontal_in,R.anim.activity_start_horizontal_out);
		}
	}

}
