package com.pelmedex;

import static com.pelmedex.AccountTest.build;
import static com.pelmedex.AccountTest.idle;
import static com.pelmedex.AccountTest.nextStarted;
import static com.pelmedex.AccountTest.signIn;
import static com.pelmedex.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import backend.Backend;
import backend.PublishTasks;
import backend.Request;
import backend.State;

import com.alibaba.fastjson.JSONObject;
import com.pelmedex.bean.IFileLibrary;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The file library, folder, media, album and picture jobs, through their screens, signed in as 101. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	Backend backend;
	State state;

	@Before
	public void start() throws Exception {
		backend = Backend.startInProcess();
		state = backend.state;
		// Robolectric's default network has no type name, which the app reads
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
		signIn();
	}

	@After
	public void stop() {
		backend.stop();
	}

	/** An album or folder of ids holding one stored file, as publishing leaves it. */
	PublishTasks.Folder published(String kind, String ids, String name, String file, String apptype) throws Exception {
		PublishTasks.Folder folder = new PublishTasks.Folder();
		folder.id = state.newId();
		folder.ids = ids;
		folder.listid = "10";
		folder.spaceid = "";
		folder.kind = kind;
		folder.name = name;
		folder.authority = "0";
		if (file != null) {
			Request.Upload upload = new Request.Upload();
			upload.filename = file;
			upload.contentType = "application/octet-stream";
			upload.bytes = Files.readAllBytes(Paths.get("src/main/res/drawable/ico_back.png"));
			state.store(upload);
			State.Post post = new State.Post();
			post.id = state.newId();
			post.ids = ids;
			post.listid = "10";
			post.apptype = apptype;
			post.apptypeid = post.id;
			state.posts.add(post);
			JSONObject item = new JSONObject();
			item.put("name", file);
			item.put("desc", "说明");
			item.put("url", upload.url);
			item.put("size", String.valueOf(upload.bytes.length));
			item.put("absid", post.id);
			folder.items.add(item);
			if (kind.equals("album"))
				folder.cover = upload.url;
		}
		PublishTasks.data(state).folders.add(folder);
		return folder;
	}

	static Activity library(String title, String type, String tids) throws Exception {
		Bundle args = new Bundle();
		args.putString("type", type);
		args.putString("tids", tids);
		args.putString("from", "file_library_from_my");
		args.putString("title", title);
		args.putBoolean("isJoined", true);
		return build("FileLibraryActivity", new Intent().putExtra("args", args));
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(((IFileLibrary) list.getItemAtPosition(i)).getName());
		return names;
	}

	/** Waits for the library's list to show exactly the given names, then taps the row of open. */
	static ListView showing(Activity library, String open, String... names) throws Exception {
		final ListView[] list = new ListView[1];
		waitFor(() -> {
			list[0] = (ListView) library.findViewById(R.id.list);
			return list[0] != null && names(list[0]).equals(java.util.Arrays.asList(names));
		});
		if (open != null) {
			int at = names(list[0]).indexOf(open);
			list[0].performItemClick(list[0].getAdapter().getView(at, null, list[0]), at, at);
			idle();
		}
		return list[0];
	}

	@Test
	public void browseTheLibraryAndOpenAFile() throws Exception {
		published("file", "101", "资料", "报告.v2.pdf", "9");
		Activity library = library("我的资料库", "my", "0");
		showing(library, "资料", "资料");
		showing(library, "报告.v2.pdf", "报告.v2.pdf");
		Intent preview = nextStarted("FilePreviewActivity");
		Activity shown = build("FilePreviewActivity", preview);
		assertEquals("报告.v2", ((android.widget.TextView) shown.findViewById(R.id.public_text)).getText().toString());
	}

	@Test
	public void createAFolder() throws Exception {
		FileLibraryActivity library = (FileLibraryActivity) library("我的资料库", "my", "0");
		showing(library, null);
		library.new CreateFolderButtonOnClickListener().onClick(null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input)).setText("合同");
		dialog.findViewById(R.id.confirm).performClick();
		showing(library, null, "合同");
		assertEquals("创建目录成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void copyAFileIntoAFolderPickedInOnesOwnLibrary() throws Exception {
		published("file", "101", "资料", "a.txt", "9");
		PublishTasks.Folder target = published("file", "101", "目标", null, null);
		Activity library = library("我的资料库", "my", "0");
		showing(library, "资料", "资料", "目标");
		ListView files = showing(library, null, "a.txt");
		files.getAdapter().getView(0, null, files).findViewById(R.id.menu_copy).performClick();
		Activity picker = build("FileLibraryActivity", nextStarted("FileLibraryActivity"));
		showing(picker, "目标", "资料", "目标");
		showing(picker, null);
		picker.findViewById(R.id.confirm).performClick();
		waitFor(() -> {
			synchronized (state) {
				return target.items.size() == 1;
			}
		});
		assertEquals("a.txt", target.items.get(0).getString("name"));
	}

	@Test
	public void listAUsersFolderFilesAndDownloadOne() throws Exception {
		PublishTasks.Folder folder = published("file", "102", "共享", "b.doc", "9");
		Intent intent = new Intent().putExtra("from", "userinfo").putExtra("userid", "102")
				.putExtra("folderid", folder.id).putExtra("foldername", "共享");
		Activity screen = build("SpaceFileListActivity", intent);
		ListView list = (ListView) screen.findViewById(R.id.file_list);
		int row = list.getHeaderViewsCount();
		waitFor(() -> list.getCount() > row);
		list.performItemClick(null, row, row);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.button_left).performClick();
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(folder.items.get(0).getString("url"), view.getData().toString());
	}

	@Test
	public void listMusicAndOpenItsPost() throws Exception {
		PublishTasks.Folder folder = published("music", "102", "歌", "song.mp3", "16");
		Intent intent = new Intent().putExtra("from", "userinfo").putExtra("type", "music")
				.putExtra("userid", "102").putExtra("folderid", folder.id).putExtra("foldername", "歌");
		Activity screen = build("MediaListActivity", intent);
		ListView list = (ListView) screen.findViewById(R.id.file_list);
		int row = list.getHeaderViewsCount();
		waitFor(() -> list.getCount() > row);
		list.performItemClick(null, row, row);
		Intent detail = nextStarted("NewsDetailActivity");
		assertEquals(16, detail.getIntExtra("apptype", 0));
		assertEquals(Integer.parseInt(folder.items.get(0).getString("absid")), detail.getIntExtra("apptypeid", 0));
	}

	@Test
	public void openAnAlbumAndPageThroughItsPictures() throws Exception {
		PublishTasks.Folder album = published("album", "101", "旅行", "p.png", "6");
		Intent intent = new Intent().putExtra("userid", "101").putExtra("name", "张明");
		Activity albums = build("AlbumsActivity", intent);
		ListView list = (ListView) albums.findViewById(R.id.ablums_list_lv);
		waitFor(() -> list.getCount() == 1);
		list.performItemClick(null, 0, 0);
		Activity viewer = build("AlbumeViewer", nextStarted("AlbumeViewer"));
		AdapterView<?> grid = (AdapterView<?>) viewer.findViewById(R.id.albume_viewer_list);
		waitFor(() -> grid.getCount() == 1);
		grid.performItemClick(null, 0, 0);
		Activity pictures = build("PicShowerActivity", nextStarted("PicShowerActivity"));
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) pictures.findViewById(R.id.pager);
		assertEquals(1, pager.getAdapter().getCount());
		// the download button keeps the picture the loader has cached
		String url = album.items.get(0).getString("url");
		waitFor(() -> com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiscCache().get(url).length() > 0);
		pictures.findViewById(R.id.imagebtn_second).performClick();
		File saved = new File(Environment.getExternalStorageDirectory(), "zhiliren/userpic/.png");
		waitFor(() -> saved.length() > 0);
	}

	@Test
	public void playAVideoFullScreenAndGoBack() throws Exception {
		PublishTasks.Folder folder = published("vedio", "101", "视频", "v.mp4", "19");
		String url = folder.items.get(0).getString("url");
		Intent intent = new Intent().putExtra("playsource", url).putExtra("name", "v.mp4");
		Activity player = org.robolectric.Robolectric.buildActivity(
				com.obritor.mediaplayerlib.VideoFullScreenPlayer.class, intent).setup().get();
		assertEquals("v.mp4", ((android.widget.TextView) player.findViewById(R.id.title)).getText().toString());
		// the host's part: the surface comes up
		android.view.SurfaceView surface = (android.view.SurfaceView) player.findViewById(R.id.surfaceView1);
		org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (android.view.SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		player.findViewById(R.id.download).performClick();
		assertEquals(url, shadowOf(player).getNextStartedActivity().getData().toString());
		player.findViewById(R.id.back).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
		assertEquals(true, shadowOf(player).getResultIntent().hasExtra("curpos"));
	}
}
