/*
 * Table row that shows a pick list in a layout chosen by a styled attribute, slides it in and out,
 * and switches the arrow icon on a separate title view. The caller sets the title view, the list
 * data and the click listener. A click records the chosen position, forwards it to the caller's
 * listener and hides the list. The next show restores that position as the adapter's default.
 * Touches can also be fed to processHit, which hides the list when they fall outside the row.
 */
package com.pelmedex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelmedex.R;
import com.pelmedex.adapter.ToastListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TextAreaFormView extends TableRow implements AdapterView.OnItemClickListener {
	ToastListAdapter<String> adapter;
	TextView mtitle;
	ListView mlistview;
	Animation animationout, animationin;
	AdapterView.OnItemClickListener mlistener;
	String mpos;
	int mdispos;

	public TextAreaFormView(Context context) {
		super(context);
		init(context, null);

	}

	public TextAreaFormView(Context context, AttributeSet attr) {
		super(context, attr);
		init(context, attr);
	}

	/**
	 * The first attribute of view_ToastFuncList picks the layout. "middle" and having no
	 * attributes both use toast_func, and "right" uses toast_func_right. Any other value inflates
	 * nothing and leaves mlistview null.
	 */
	private void init(Context context, AttributeSet attr) {
		if (attr != null) {
			TypedArray array = context.obtainStyledAttributes(attr,
					R.styleable.view_ToastFuncList);
			mpos = array.getString(0);
			array.recycle();
			if (mpos.equals("middle")) {
				LayoutInflater inf = LayoutInflater.from(context);
				View layout = inf.inflate(R.layout.toast_func, null);
				mlistview = (ListView) layout.findViewById(R.id.toast_func_list);
				addView(layout);
			} else if (mpos.equals("right")) {
				View layout = LayoutInflater.from(context).inflate(
						R.layout.toast_func_right, null);
				mlistview = (ListView) layout.findViewById(R.id.toast_func_list);
				addView(layout);
			}

		} else {
			LayoutInflater inf = LayoutInflater.from(context);
			View layout = inf.inflate(R.layout.toast_func, null);
			mlistview = (ListView) layout.findViewById(R.id.toast_func_list);
			addView(layout);
		}
	}
	
	public void setFormData() {

    }

	/**
	 * mlistener is set by the time this runs, because this view is registered as the list's
	 * listener only inside setOnItemClickListener.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
		mdispos = pos;
		mlistener.onItemClick(arg0, view, pos, id);
		hideanimation();
	}
	
	public void setOnItemClickListener(
			AdapterView.OnItemClickListener listener) {
		mlistener = listener;
		mlistview.setOnItemClickListener(this);
	}
	
	public void setTitleView(TextView tv) {
		mtitle = tv;
	}
	
	/**
	 * Both positions build the same adapter over a copy of the strings, with pos as the
	 * highlighted default. pos is also stored so that showanimation can restore it.
	 */
	public void setListData(String[] list, int pos) {
		List<HashMap<String, String>> inlist = new ArrayList<HashMap<String, String>>();
		for (String text : list) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("text", text);
			inlist.add(item);
		}

		List<String> alist = new ArrayList<String>();
		for (String item : list) {
			alist.add(item);
		}

		if (mpos.equals("middle")) {
			adapter = new ToastListAdapter<String>(getContext(), alist, null,
					pos);
		} else if (mpos.equals("right")) {
			adapter = new ToastListAdapter<String>(getContext(), alist, null,
					pos);
		}

		mdispos = pos;
		adapter.setDefaultPos(pos);
		mlistview.setAdapter(adapter);
	}

	/**
	 * Edges count as inside. With a hit rect of left 0 and right 200 in the parent's coordinates,
	 * X 200 keeps the list and X 201 hides it.
	 */
	public void processHit(MotionEvent event) {

		Rect rect = new Rect();
		getHitRect(rect);
		if (event.getX() < rect.left || event.getX() > rect.right
				|| event.getY() < rect.top || event.getY() > rect.bottom) {
			hideanimation();
		}
	}

	public void showanimation() {
		this.setVisibility(VISIBLE);
		this.mtitle
				.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_up, 0);
		if (animationout == null)
			animationout = AnimationUtils.loadAnimation(getContext(),
					R.anim.toast_func_out);

		startAnimation(animationout);
		adapter.setDefaultPos(mdispos);
	}

	/**
	 * Needs setTitleView first. The icon switches to the down arrow on each call, but the
	 * animation and GONE apply only while the row is shown, so repeated calls change nothing more.
	 */
	public void hideanimation() {
		this.mtitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.ico_down, 0);
		if (animationin == null)
			animationin = AnimationUtils.loadAnimation(getContext(),
					R.anim.toast_func_in);
		if (this.getVisibility() != GONE) {
			startAnimation(animationin);
			setVisibility(GONE);
		}
	}

}
