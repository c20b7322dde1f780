/*
 * Shows an about page with a version label read from the installed package. Its back arrow closes
 * the page, and its phone and mail entries open the dialer or a send chooser.
 */
package com.pelmedex;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class AboutUs extends ActivityBase implements android.view.View.OnClickListener
{
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
		
		setContentView(R.layout.about_us);
		initTitle(R.drawable.ico_back, 0, "关于我们", null, leftlis, null, null);
		
		TextView phone=(TextView)findViewById(R.id.phone);
		phone.setOnClickListener(this);
		TextView mail=(TextView)findViewById(R.id.mail);
		mail.setOnClickListener(this);
		
		TextView version=(TextView)findViewById(R.id.version);
		try
		{
			// If the package lookup fails, the version label keeps whatever text the layout gave
			// it.
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_CONFIGURATIONS); 
			version.setText("当前版本  \n"+pinfo.versionName);
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * This is initialised as a field, so it already exists when onCreate passes it to initTitle.
	 */
	View.OnClickListener leftlis=new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			AboutUs.this.finish();
		}
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.phone:
			dial();
			break;
		case R.id.mail:
			mail();
			break;

		default:
			break;
		}
	}
	
	void dial()
	{
		Uri uri = Uri.parse("tel:" + "5550100000");
		// ACTION_DIAL only fills the number into the dialer, and the user still has to place the
		// call.
		Intent it = new Intent(Intent.ACTION_DIAL, uri);
		startActivity(it);
	}
	
	private void mail()
	{
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		String[] emailReciver = {"service@mail.example"};
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);
		
		// This goes through the overridden startActivity in ActivityBase, so the slide animation
		// is applied.
		startActivity(intent);
	}
}
