package com.pelmedex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmedex.R;

/**
 * The app's dialog: a message with a left and a right button, a view of the caller's, or a list.
 * It closes only when a listener cancels or dismisses it.
 */
public class CustomDlg extends Dialog
{
	private Button mLeftButton;
	private Button mRightButton;
	private InputMethodManager mImm;

	public CustomDlg(Context context, int theme)
	{
		super(context, theme);
	}

	/**
	 * Shows msg above a left and a right button; a null text leaves its button out.
	 */
	public void setDisplayView(View view, String msg, String lText, String rText)
	{
		View layout = LayoutInflater.from(getContext()).inflate(R.layout.confirm_dialog, null);
		TextView content = (TextView) layout.findViewById(R.id.content);
		mLeftButton = (Button) layout.findViewById(R.id.button_left);
		mRightButton = (Button) layout.findViewById(R.id.button_right);
		showText(content, msg);
		showText(mLeftButton, lText);
		showText(mRightButton, rText);
		setContentView(layout);
	}

	private static void showText(TextView tv, String text)
	{
		if (text == null)
		{
			tv.setVisibility(View.GONE);
		}
		else
		{
			tv.setText(text);
		}
	}

	/**
	 * Shows the caller's view; its ok and cancel buttons, if it has them, are the left and right
	 * buttons. With an InputMethodManager, the soft keyboard the caller opened is hidden when the
	 * dialog closes.
	 */
	public void setDisplayView(View view, InputMethodManager imm)
	{
		mImm = imm;
		mLeftButton = (Button) view.findViewById(R.id.ok);
		mRightButton = (Button) view.findViewById(R.id.cancel);
		setContentView(view);
	}

	public void setLBtnListner(View.OnClickListener listener)
	{
		mLeftButton.setOnClickListener(listener);
	}

	public void setRBtnListner(View.OnClickListener listener)
	{
		mRightButton.setOnClickListener(listener);
	}

	/**
	 * Shows the items as a list; a tap calls the listener with this dialog and the item's index.
	 */
	public void setList(String[] items, final DialogInterface.OnClickListener listener)
	{
		ListView list = new ListView(getContext());
		list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				listener.onClick(CustomDlg.this, position);
			}
		});
		setContentView(list);
	}

	/**
	 * Places the dialog y pixels below the top of the screen, x pixels off its centre, widthRatio
	 * of the screen wide.
	 */
	public void setPropertyTop(int x, int y, double widthRatio)
	{
		setProperty(Gravity.TOP | Gravity.CENTER_HORIZONTAL, x, y, widthRatio);
	}

	/**
	 * Centres the dialog, widthRatio of the screen wide.
	 */
	public void setPropertyCenter(double widthRatio)
	{
		setProperty(Gravity.CENTER, 0, 0, widthRatio);
	}

	private void setProperty(int gravity, int x, int y, double widthRatio)
	{
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = gravity;
		lp.x = x;
		lp.y = y;
		lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * widthRatio);
		window.setAttributes(lp);
	}

	@Override
	public void dismiss()
	{
		if (mImm != null)
		{
			mImm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
		super.dismiss();
	}
}
