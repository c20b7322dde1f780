/*
 * A group list row with a logo, a title, a right-side region holding an arrow image, and a hint
 * button. init inflates the layout straight into this view, so every child reference is ready
 * right after construction. updateHint does not touch the hint button itself. It passes the count
 * to an optional OnUpdateHintListener, which can then call setHint or setBtHintVisibility.
 */
package com.pelmedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmedex.R;

public class MyGroupItemView extends RelativeLayout {

	private ImageView ivLogo;
	private TextView tvTitle;
	private RelativeLayout rlRightRegion;
	private ImageView ivGo;
	private Button btHint;
	private View view;
	private Context context;

	private OnUpdateHintListener onUpdateHintListener;
	
	public OnUpdateHintListener getOnUpdateHintListener() {
		return onUpdateHintListener;
	}

	public void setOnUpdateHintListener(
			OnUpdateHintListener onUpdateHintListener) {
		this.onUpdateHintListener = onUpdateHintListener;
	}

	public MyGroupItemView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public MyGroupItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		// With attachToRoot true, the children are added directly to this RelativeLayout and the
		// call returns this view, so view refers to this.
		view = LayoutInflater.from(context).inflate(R.layout.groupitem, this,
				true);
		ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
		tvTitle = (TextView) view.findViewById(R.id.content);
		rlRightRegion = (RelativeLayout) view.findViewById(R.id.rl_right_region);
		ivGo = (ImageView) view.findViewById(R.id.iv_go);
		btHint = (Button) view.findViewById(R.id.bt_hint);
	}

	public void setLogoBackgroudResId(int resId) {
		ivLogo.setBackgroundResource(resId);
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}
	
	public ImageView getIvGo() {
		return ivGo;
	}

	public void setIvGoVisibility(int visibility) {
		ivGo.setVisibility(visibility);
	}

	public void setBtHintVisibility(int visibility) {
		btHint.setVisibility(visibility);
	}

	/**
	 * The text is shown exactly as passed, with no number formatting.
	 */
	public void setHint(String unreadCount) {
		btHint.setText(unreadCount);
	}
	
	public RelativeLayout getRightRegion() {
		return rlRightRegion;
	}
	
	public void updateHint(int unreadCount) {
		// When no listener is set, the count is dropped.
		if(onUpdateHintListener!=null)
		onUpdateHintListener.updateHint(unreadCount);
	}

	public interface OnUpdateHintListener {
		public void updateHint(int unreadCount);
	}
}
