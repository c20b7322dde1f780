package com.pelmedex;

import android.app.Activity;
import android.app.Application;

import com.pelmedex.bean.NewApkInfo;
import com.pelmedex.database.PelmeDexDBCtrl;
import com.pelmedex.database.UserAccount;
import com.pelmedex.globalinterface.IRequestUnreadMsgCount;
import com.pelmedex.globalinterface.IUserData;
import com.pelmedex.helper.FeedsSender;
import com.pelmedex.helper.RegisterTokenHelper;
import com.pelmedex.http.HttpHelperWraper;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelmedex.socket.MainSocket;

/**
 * The application: the signed-in account, the user's database, the feed sender, the image loader
 * with its display options, and the links to the local service and the socket.
 */
public class GlobalVar extends Application
{
	public UserAccount useraccount;
	public boolean g_bexist;
	public PelmeDexDBCtrl g_dbctrl;
	public FeedsSender g_feedsSender;
	/** The home tab screen, which sets itself here. */
	public Activity g_hometabIS;
	public IUserData g_mServiceUserData;
	public IRequestUnreadMsgCount g_mRequestUnreadMsgCount;
	public int g_newatcomment;
	public int g_newatfeed;

	public DisplayImageOptions options_head;
	public DisplayImageOptions options_pic;
	public DisplayImageOptions options_album_detail;
	public DisplayImageOptions options_pelmedex_head;
	public DisplayImageOptions options_default_album_head;

	private ImageLoader imageLoader;
	private NewApkInfo apkInfo;
	private MainSocket socket;

	@Override
	public void onCreate()
	{
		super.onCreate();
		useraccount = new UserAccount();
		useraccount.setSrc(this);
		HttpHelperWraper.init(this);

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(new ImageLoaderConfiguration.Builder(this).threadPoolSize(3).threadPriority(3)
				.memoryCacheSize(3000000).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator()).build());
		options_head = buildOptions(R.drawable.defaulthead);
		options_pic = buildOptions(R.drawable.photo_default);
		options_album_detail = buildOptions(R.drawable.photo_200);
		options_pelmedex_head = buildOptions(R.drawable.logo_small);
		options_default_album_head = buildOptions(R.drawable.album_default);
	}

	/**
	 * The image shows while loading, for an empty URI and when loading fails.
	 */
	private static DisplayImageOptions buildOptions(int defaultImage)
	{
		return new DisplayImageOptions.Builder().showStubImage(defaultImage)
				.showImageForEmptyUri(defaultImage).cacheInMemory().cacheOnDisc().build();
	}

	public ImageLoader getImageLoader()
	{
		return imageLoader;
	}

	/**
	 * Opens the database of the user signed in with this email, and a feed sender on it.
	 */
	public void initDBCtrl(String email)
	{
		g_dbctrl = new PelmeDexDBCtrl(this, email);
		g_feedsSender = new FeedsSender(this, g_dbctrl);
	}

	public PelmeDexDBCtrl getPelmedexDBCtrl()
	{
		return g_dbctrl;
	}

	public void setApkInfo(NewApkInfo info)
	{
		apkInfo = info;
	}

	public NewApkInfo getApkInfo()
	{
		return apkInfo;
	}

	public void setSocket(MainSocket s)
	{
		socket = s;
	}

	public MainSocket getSocket()
	{
		return socket;
	}

	/**
	 * The push token saved on this device.
	 */
	public String getToken()
	{
		return new RegisterTokenHelper(this).getToken("token");
	}
}
