/*
 * A dialog with three buttons: pick a local image, use the phone, or cancel. The layout is
 * inflated and the listeners are wired in onCreate, so the buttons exist only once the dialog has
 * been created. The first two buttons call doGoToImg and doGoToPhone, which have empty bodies here
 * and can be overridden by a subclass. Cancel dismisses the dialog.
 */
package com.pelmedex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.pelmedex.R;

public class CropImageDialog extends Dialog implements View.OnClickListener{

	private LayoutInflater factory;
	private Button mLocal;
	private Button mPhone;
	private Button mCancel;
	
	public CropImageDialog(Context context) {
		super(context);
		// The inflater is kept so that onCreate can build the content view later.
		factory = LayoutInflater.from(context);
	}
	
	public CropImageDialog(Context context, int theme) {
		super(context, theme);
		factory = LayoutInflater.from(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(factory.inflate(R.layout.crop_image_dialog, null));
		mLocal = (Button) findViewById(R.id.choose_img_local_btn);
		mPhone = (Button) findViewById(R.id.choose_img_phone_btn);
		mCancel = (Button) findViewById(R.id.choose_img_cancel_btn);
		
		mLocal.setOnClickListener(this);
		mPhone.setOnClickListener(this);
		mCancel.setOnClickListener(this);
	}
	
	public void doGoToImg() {
		
	}

	public void doGoToPhone() {
		
	}

	@Override
	public void onClick(View v) {
		// Clicks are told apart by the id of the clicked view.
		switch (v.getId()) {
		case R.id.choose_img_local_btn:
			doGoToImg();
			break;
		case R.id.choose_img_phone_btn:
			doGoToPhone();
			break;
		case R.id.choose_img_cancel_btn:
			this.dismiss();
			break;

		default:
			break;
		}
		
		
	}
	
}
