/*
 * A shared top bar. It inflates public_head, adds it as its only child, and hides nearly every
 * optional element at construction, so each screen turns on just the parts it configures. Most
 * setters pair a content change with making the element visible, sometimes together with a
 * matching *_line_type view. A resource id of 0 hides an element, while null text or a null
 * listener is ignored. Extra buttons can be inserted into the topright_btns container.
 */
package com.pelmedex.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmedex.R;

import java.util.Map;

public class PublicTopView extends RelativeLayout {
	View view;
	private Context context;

	public PublicTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public PublicTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public PublicTopView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * findView must run first, because hide uses the fields it assigns.
	 */
	void init() {
		findView();
		hide();
	}

	private TextView public_text_left;
	private TextView public_title_left;
	private ImageButton public_imgbtn_left;
	private ImageButton public_imgbtn_right;
	private ImageButton imagebtn_second;
	private TextView public_title_text;

	private ImageButton topleft_one_line_type;
	private ImageButton topleft_two_line_type;
	private ImageButton topright_one_line_type;

	private Button public_btn_left;
	private Button public_btn_right;
	private Button bt_red_hint;
	private Map<String, Object> mapvalue;
	private SharedPreferences spf;

	void findView() {
		// Because the layout is inflated with no parent, its root's layout_ attributes are not
		// applied, and addView gives it default layout params instead.
		view = View.inflate(context, R.layout.public_head, null);
		public_text_left = (TextView) view.findViewById(R.id.public_text_left);
		public_title_left = (TextView) view.findViewById(R.id.public_title_left);
		public_imgbtn_left = (ImageButton) view.findViewById(R.id.public_button_left);
		public_imgbtn_right = (ImageButton) view.findViewById(R.id.public_button_right);
		imagebtn_second = (ImageButton) view.findViewById(R.id.imagebtn_second);
		topleft_one_line_type = (ImageButton) view.findViewById(R.id.topleft_one_line_type);
		topleft_two_line_type = (ImageButton) view.findViewById(R.id.topleft_two_line_type);
		topright_one_line_type = (ImageButton) view.findViewById(R.id.topright_one_line_type);
		public_title_text = (TextView) view.findViewById(R.id.public_text);
		public_btn_left = (Button) view.findViewById(R.id.public_button_leftbutton);
		public_btn_right = (Button) view.findViewById(R.id.public_button_rightbutton);
		bt_red_hint = (Button) view.findViewById(R.id.bt_red_hint);
		addView(view);
	}

	/**
	 * public_text_left is the only looked-up view left at its layout visibility.
	 */
	void hide() {
		public_title_text.setVisibility(View.GONE);
		public_title_left.setVisibility(View.GONE);
		topleft_one_line_type.setVisibility(View.GONE);
		topleft_two_line_type.setVisibility(View.GONE);
		topright_one_line_type.setVisibility(View.GONE);
		public_imgbtn_left.setVisibility(View.GONE);
		public_imgbtn_right.setVisibility(View.GONE);
		imagebtn_second.setVisibility(View.GONE);
		public_btn_left.setVisibility(View.GONE);
		public_btn_right.setVisibility(View.GONE);
		bt_red_hint.setVisibility(View.GONE);
	}

	public void setLeftPicture(int id) {
		// An id of 0 hides only the image button. A nonzero id also shows topleft_one_line_type,
		// which 0 does not hide again.
		if (id == 0)
			public_imgbtn_left.setVisibility(View.GONE);
		else {
			public_imgbtn_left.setImageResource(id);
			public_imgbtn_left.setVisibility(View.VISIBLE);
			topleft_one_line_type.setVisibility(View.VISIBLE);
		}

	}

	public void setSecondRightImageBtnResource(int id) {
		if (id == 0)
			imagebtn_second.setVisibility(View.GONE);
		else {
			imagebtn_second.setVisibility(View.VISIBLE);
			imagebtn_second.setImageResource(id);
		}
	}

	public void setLeftButtonText(String text) {
		// Null text leaves the button as it was instead of hiding it.
		if (text != null) {
			public_btn_left.setText(text);
			topleft_two_line_type.setVisibility(View.VISIBLE);
			public_btn_left.setVisibility(View.VISIBLE);
		}
	}

	public void setLeftButtonClickListener(View.OnClickListener lis) {
		if (lis != null) {
			public_btn_left.setOnClickListener(lis);
		}
	}

	public void setRightPicture(int id) {
		// An id of 0 also hides the second right image button. A nonzero id hides the right text
		// button, but setRightButtonText does not hide the image, so the order of calls decides
		// what is shown.
		if (id == 0) {
			public_imgbtn_right.setVisibility(View.GONE);
			imagebtn_second.setVisibility(View.GONE);
		} else {
			public_btn_right.setVisibility(View.GONE);
			public_imgbtn_right.setImageResource(id);
			public_imgbtn_right.setVisibility(View.VISIBLE);
			topright_one_line_type.setVisibility(View.VISIBLE);
		}
	}

	public void setRightButtonText(String text) {
		if (text != null) {
			public_btn_right.setText(text);
			public_btn_right.setVisibility(View.VISIBLE);
		}
	}

	public void setRightButtonBackgroundRes(int resId) {
		public_btn_right.setBackgroundResource(resId);
	}

	public void setRightImageButtonBackgroundRes(int resId) {
		public_imgbtn_right.setBackgroundResource(resId);
	}

	public void setTitleText(String text) {
		if (text != null) {
			public_title_text.setText(text);
		}
		// The title is made visible even for null text, in which case it keeps its previous text.
		public_title_text.setVisibility(View.VISIBLE);
	}

	public void setTitleTextToLeft(String text) {
		if (text != null) {
			RelativeLayout title_layout = (RelativeLayout) public_title_text.getParent();
			((RelativeLayout) public_title_text.getParent()).removeView(public_title_text);
			// New params with no rules drop the title's earlier placement, so the RelativeLayout
			// puts it at its top-left.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
			        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			public_title_text.setLayoutParams(param);
			// Multiplying by the density turns 10 dp into pixels; at density 3.0 the padding is 30
			// px on each side.
			float den = context.getResources().getDisplayMetrics().density;
			public_title_text.setPadding((int) (10 * den), 0, (int) (10 * den), 0);
			public_title_text.setText(text);
			public_title_text.setVisibility(View.VISIBLE);
			title_layout.addView(public_title_text, 0);

		}
	}

	public void setLeftClickListener(View.OnClickListener lis) {
		if (lis != null) {
			public_imgbtn_left.setOnClickListener(lis);
		}
	}

	public void setSecondRightImageBtnOnClickListener(View.OnClickListener listener) {
		if (listener != null) {
			imagebtn_second.setOnClickListener(listener);
		}
	}

	public void addRightButton(String text, View.OnClickListener lis) {
		Button btn = new Button(getContext());
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
		        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		btn.setLayoutParams(param);
		float den = context.getResources().getDisplayMetrics().density;
		btn.setPadding((int) (10 * den), 0, (int) (10 * den), 0);
		btn.setBackgroundResource(R.drawable.public_top_btn_selector);
		// topright_btns is looked up in the inflated header on every call.
		RelativeLayout right = (RelativeLayout) findViewById(R.id.topright_btns);
		btn.setText(text);
		// setTextSize(float) uses sp units, so this is 17 sp.
		btn.setTextSize(17);
		btn.setTextColor(getResources().getColor(R.color.pelmedex_black));
		btn.setOnClickListener(lis);

		// Inserting at index 0 makes the newest button the container's first child.
		right.addView(btn, 0);
	}

	@Deprecated
	public void addRightImgButton(int imgsrc, View.OnClickListener lis) {
		float den = context.getResources().getDisplayMetrics().density;
		ImageButton imgbtn = new ImageButton(getContext());
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
		        (int) (50 * den), LayoutParams.MATCH_PARENT);
		imgbtn.setLayoutParams(param);
		imgbtn.setPadding((int) (10 * den), 0, (int) (10 * den), 0);
		imgbtn.setBackgroundResource(R.drawable.public_top_btn_selector);
		RelativeLayout right = (RelativeLayout) findViewById(R.id.topright_btns);
		imgbtn.setImageResource(imgsrc);
		imgbtn.setOnClickListener(lis);

		right.addView(imgbtn, 0);
	}

	public void setRightClickListener(View.OnClickListener lis) {
		if (lis != null) {
			public_imgbtn_right.setOnClickListener(lis);
		}
	}

	public void setRightButtonClickListener(View.OnClickListener lis) {
		if (lis != null) {
			public_btn_right.setOnClickListener(lis);
		}
	}

	public TextView getTitleText() {
		return public_title_text;
	}

	public TextView getLeftText() {
		return public_text_left;

	}

	public TextView getLeftTitleText() {
		return public_title_left;

	}

	public Button getRedHint() {

		return bt_red_hint;
	}

	/**
	 * Toggles only the clickable flag; the button's appearance and visibility are unchanged.
	 */
	public void setRightImageBtnControl(boolean isClickable) {
		if (isClickable) {
			public_imgbtn_right.setClickable(true);
		} else {
			public_imgbtn_right.setClickable(false);
		}

	}
}
