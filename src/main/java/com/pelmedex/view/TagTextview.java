package com.pelmedex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelmedex.R;

/**
 * Shows space-separated tags as chips. The text itself stays the tags joined by spaces, so
 * getText().toString() gives back what setText was given.
 */
public class TagTextview extends TextView {

	public TagTextview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Draws each space-separated word of the current text as a chip (layout tag_textview).
	 */
	public void setChips() {
		String text = getText().toString();
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		int start = 0;
		for (String tag : text.split(" ")) {
			if (tag.length() > 0) {
				TextView chip = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.tag_textview, null);
				chip.setText(tag);
				int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				chip.measure(spec, spec);
				chip.layout(0, 0, chip.getMeasuredWidth(), chip.getMeasuredHeight());
				Bitmap bitmap = Bitmap.createBitmap(chip.getMeasuredWidth(), chip.getMeasuredHeight(),
						Bitmap.Config.ARGB_8888);
				chip.draw(new Canvas(bitmap));
				BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
				drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				ssb.setSpan(new ImageSpan(drawable), start, start + tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			start += tag.length() + 1;
		}
		setText(ssb);
	}
}
