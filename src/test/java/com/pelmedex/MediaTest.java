/*
 * Tests the file library, folders, media lists, albums, the picture viewer and the media players
 * against the backend replacement, signed in as 101 before each test. published seeds a folder in
 * the PublishTasks data, optionally holding one stored file whose item points, by absid, to a post
 * made for it. library, ownLibrary and libraryFromProfile open library screens; showing waits
 * until a library lists exactly the expected names and may tap one; menu taps a row's menu button;
 * upload walks the upload screen and its file picker; touch sends multi-finger events. Screens are
 * followed through the intents they start with nextStarted and build, and results are fed back
 * with receiveResult or PublishTest.giveResult.
 */
package com.pelmedex;

import static com.pelmedex.AccountTest.build;
import static com.pelmedex.AccountTest.idle;
import static com.pelmedex.AccountTest.nextStarted;
import static com.pelmedex.AccountTest.signIn;
import static com.pelmedex.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import backend.AccountTasks;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The file library, folder, media, album and picture jobs, through their screens, signed in as 101. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest extends WithBackend {
	@Before
	public void start() throws Exception {
		signIn();
	}

	/** An album or folder of ids holding one stored file, as publishing leaves it. */
	PublishTasks.Folder published(String kind, String ids, String name, String file, String apptype) throws Exception {
		// authority "0" is the same value a ticked public box gives a folder created on screen.
		PublishTasks.Folder folder = new PublishTasks.Folder();
		folder.id = state.newId();
		folder.ids = ids;
		folder.listid = "10";
		folder.spaceid = "";
		folder.kind = kind;
		folder.name = name;
		folder.authority = "0";
		if (file != null) {
			// The file's bytes are read from an app drawable so that images can decode;
			// state.store sets the url the item and the album cover then use.
			Request.Upload upload = new Request.Upload();
			upload.filename = file;
			upload.contentType = "application/octet-stream";
			upload.bytes = Files.readAllBytes(Paths.get("src/main/res/drawable/ico_back.png"));
			state.store(upload);
			// The post's apptypeid is its own id, and the item's absid points to the post, so a
			// screen can open the post from the item.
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
			// Only albums take the stored file as their cover.
			if (kind.equals("album"))
				folder.cover = upload.url;
		}
		PublishTasks.data(state).folders.add(folder);
		return folder;
	}

	/**
	 * The args a library screen is opened with, passed in a bundle under "args": own-library
	 * origin, joined, and the given type and tids.
	 */
	static Activity library(String title, String type, String tids) throws Exception {
		Bundle args = new Bundle();
		args.putString("type", type);
		args.putString("tids", tids);
		args.putString("from", "file_library_from_my");
		args.putString("title", title);
		args.putBoolean("isJoined", true);
		return build("FileLibraryActivity", new Intent().putExtra("args", args));
	}

	/**
	 * Names in adapter order, so comparisons in showing check order as well as content.
	 */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(((IFileLibrary) list.getItemAtPosition(i)).getName());
		return names;
	}

	/**
	 * Waits for the library's list to be loaded (its rows take taps once an answer has filled it)
	 * and to show exactly the given names, then taps the row of open.
	 */
	static ListView showing(Activity library, String open, String... names) throws Exception {
		// A one-slot array lets the polling lambda keep the list it found.
		final ListView[] list = new ListView[1];
		waitFor(() -> {
			list[0] = (ListView) library.findViewById(R.id.list);
			// A set click listener is taken as the sign that an answer has filled the list; the
			// names must match exactly and in order.
			return list[0] != null && list[0].getOnItemClickListener() != null
					&& names(list[0]).equals(java.util.Arrays.asList(names));
		});
		if (open != null) {
			// The tapped row's view is built from the adapter and passed in as the clicked view.
			int at = names(list[0]).indexOf(open);
			list[0].performItemClick(list[0].getAdapter().getView(at, null, list[0]), at, at);
			idle();
		}
		return list[0];
	}

	@Test
	public void browseTheLibraryAndOpenAFile() throws Exception {
		// A name with two dots: the preview's title drops only the last extension, "报告.v2".
		PublishTasks.Folder file = published("file", "101", "资料", "报告.v2.pdf", "9");
		Activity library = library("我的资料库", "my", "0");
		showing(library, "资料", "资料");
		showing(library, "报告.v2.pdf", "报告.v2.pdf");
		Intent preview = nextStarted("FilePreviewActivity");
		Activity shown = build("FilePreviewActivity", preview);
		assertEquals("报告.v2", ((android.widget.TextView) shown.findViewById(R.id.public_text)).getText().toString());
		// The right button shows the file's details with its full name; imagebtn_second then opens
		// the file's url in a view intent.
		shown.findViewById(R.id.public_button_right).performClick();
		idle();
		assertEquals("报告.v2.pdf", ((android.widget.TextView) shown.findViewById(R.id.tv_file_name)).getText().toString());
		shown.findViewById(R.id.imagebtn_second).performClick();
		assertEquals(file.items.get(0).getString("url"), shadowOf(shown).getNextStartedActivity().getData().toString());
	}

	@Test
	public void createAFolder() throws Exception {
		published("file", "101", "资料", "a.txt", "9");
		// Created inside 资料 after a file was previewed, so the folder's list must still reload to
		// show the new folder.
		Activity library = ownLibrary();
		showing(library, "资料", "资料");
		// a file opened first: the folder's list still reloads with the new folder in it
		showing(library, "a.txt", "a.txt");
		nextStarted("FilePreviewActivity");
		library.findViewById(R.id.imagebtn_second).performClick();
		// The dialog takes a name and a public box; the new folder is listed ahead of the file.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input)).setText("合同");
		((android.widget.CheckBox) dialog.findViewById(R.id.check)).setChecked(true);
		dialog.findViewById(R.id.confirm).performClick();
		showing(library, null, "合同", "a.txt");
		assertEquals("创建目录成功！", ShadowToast.getTextOfLatestToast());
		// the ticked 公开 box leaves the folder open to all
		assertEquals("0", PublishTasks.data(state).folders.stream().filter(f -> f.name.equals("合同")).findFirst().get().authority);
	}

	@Test
	public void createFolderRefusesAnEmptyALongAndATakenName() throws Exception {
		published("file", "101", "合同", null, null);
		Activity library = ownLibrary();
		showing(library, null, "合同");
		// Blank input, twenty-one characters, and the name of an existing folder; each must be
		// refused with its own toast.
		String[][] cases = { { " ", "请输入目录名称" }, { "一二三四五六七八九十一二三四五六七八九十一", "名称不能多于20个字" },
				{ "合同", "目录名称不能重复" } };
		for (String[] c : cases) {
			library.findViewById(R.id.imagebtn_second).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.input)).setText(c[0]);
			dialog.findViewById(R.id.confirm).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		// None of the three attempts adds a folder: still one of kind "file".
		assertEquals(1, PublishTasks.data(state).folders.stream().filter(f -> f.kind.equals("file")).count());
	}

	@Test
	public void theLibraryDropsTheAppFolderSummaryAndTopsTheContentSummary() throws Exception {
		published("file", "101", "资料", null, null);
		published("file", "101", "应用目录汇总", null, null);
		published("file", "101", "应用内容汇总", null, null);
		// Of the two summary folders, the app-folder summary is dropped and the content summary is
		// listed first, ahead of 资料.
		showing(ownLibrary(), null, "应用内容汇总", "资料");
	}

	@Test
	public void copyAFileIntoAFolderPickedInOnesOwnLibrary() throws Exception {
		published("file", "101", "资料", "a.txt", "9");
		PublishTasks.Folder target = published("file", "101", "目标", null, null);
		Activity library = library("我的资料库", "my", "0");
		showing(library, "资料", "资料", "目标");
		// The copy button on the file's row opens a second library screen as a folder picker.
		menu(showing(library, null, "a.txt"), 0, R.id.menu_copy);
		Activity picker = build("FileLibraryActivity", nextStarted("FileLibraryActivity"));
		// The picker shows the root folders; entering 目标 shows it empty, and confirming copies the
		// file there.
		showing(picker, "目标", "资料", "目标");
		showing(picker, null);
		picker.findViewById(R.id.confirm).performClick();
		waitFor(() -> {
			// target.items is written by the backend's thread, so it is read under the same lock.
			synchronized (state) {
				return target.items.size() == 1;
			}
		});
		assertEquals("a.txt", target.items.get(0).getString("name"));
	}

	/** The library UserInfo's file button opens on the profile intent gives. */
	static Activity libraryFromProfile(Intent profile) throws Exception {
		Activity info = build("UserInfo", profile);
		// The profile's file button opens the library for that profile's user.
		info.findViewById(R.id.file).performClick();
		return build("FileLibraryActivity", nextStarted("FileLibraryActivity"));
	}

	static Activity ownLibrary() throws Exception {
		return libraryFromProfile(new Intent().putExtra("userid", "101").putExtra("name", "张明"));
	}

	static void menu(ListView list, int row, int item) {
		// The row is built from the adapter and its menu button is clicked in that view; idling
		// runs what the click posts.
		list.getAdapter().getView(row, null, list).findViewById(item).performClick();
		idle();
	}

	@Test
	public void renameAFolder() throws Exception {
		PublishTasks.Folder folder = published("file", "101", "资料", null, null);
		Activity library = ownLibrary();
		// The rename changes the backend folder's name and the list shows the new one.
		menu(showing(library, null, "资料"), 0, R.id.menu_rename);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input)).setText("合同");
		dialog.findViewById(R.id.confirm).performClick();
		waitFor(() -> "重命名目录成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("合同", folder.name);
		showing(library, null, "合同");
	}

	@Test
	public void deleteAFile() throws Exception {
		PublishTasks.Folder folder = published("file", "101", "资料", "a.txt", "9");
		Activity library = ownLibrary();
		showing(library, "资料", "资料");
		// Deleting the only file leaves the folder empty in the list and in the backend.
		menu(showing(library, null, "a.txt"), 0, R.id.menu_delete);
		waitFor(() -> "删除文件成功！".equals(ShadowToast.getTextOfLatestToast()));
		showing(library, null);
		assertEquals(0, folder.items.size());
	}

	@Test
	public void moveAFolderIntoAnother() throws Exception {
		published("file", "101", "旧", null, null);
		published("file", "101", "新", null, null);
		Activity library = ownLibrary();
		// Moving 旧 opens a picker for a result; 新 is entered and confirmed as the destination.
		menu(showing(library, null, "旧", "新"), 0, R.id.menu_move);
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(library).getNextStartedActivityForResult();
		Activity picker = build("FileLibraryActivity", started.intent);
		showing(picker, "新", "旧", "新");
		showing(picker, null);
		picker.findViewById(R.id.confirm).performClick();
		waitFor(() -> "移动成功".equals(ShadowToast.getTextOfLatestToast()));
		// The picker's result code is handed back to the library, which reloads its root.
		shadowOf(library).receiveResult(started.intent, shadowOf(picker).getResultCode(), null);
		// The root now lists only 新, and 旧 is listed inside it.
		showing(library, null, "新");
		showing(library, "新", "新");
		showing(library, null, "旧");
	}

	@Test
	public void collectAnotherUsersFolderAndFileIntoOnesOwnLibrary() throws Exception {
		published("file", "102", "共享", "b.doc", "9");
		published("file", "101", "收藏夹", null, null);
		Activity theirs = libraryFromProfile(new Intent().putExtra("userid", "102").putExtra("name", "李华"));
		// The collect button on 102's folder opens 101's root as the picker; confirming at the
		// root collects the folder there.
		menu(showing(theirs, null, "共享"), 0, R.id.menu_collect);
		Activity root = build("FileLibraryActivity", nextStarted("FileLibraryActivity"));
		showing(root, null, "收藏夹");
		root.findViewById(R.id.confirm).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Reset so the next wait sees a fresh "收藏成功", not the first one.
		ShadowToast.reset();
		showing(theirs, "共享", "共享");
		// The file is collected next, into 101's own 收藏夹 this time.
		menu(showing(theirs, null, "b.doc"), 0, R.id.menu_collect);
		Activity picker = build("FileLibraryActivity", nextStarted("FileLibraryActivity"));
		showing(picker, "收藏夹", "收藏夹");
		showing(picker, null);
		picker.findViewById(R.id.confirm).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		Activity mine = ownLibrary();
		// the collected folder's link hides upload and create-folder; back at the root they show again
		showing(mine, "共享", "收藏夹", "共享");
		// Inside the collected folder's link the right button, upload and create folder, is
		// hidden.
		showing(mine, null, "b.doc");
		assertEquals(View.GONE, mine.findViewById(R.id.public_button_right).getVisibility());
		// Back at the root the right button shows again, and 收藏夹 holds the collected file.
		mine.findViewById(R.id.public_button_left).performClick();
		showing(mine, null, "收藏夹", "共享");
		assertEquals(View.VISIBLE, mine.findViewById(R.id.public_button_right).getVisibility());
		showing(mine, "收藏夹", "收藏夹", "共享");
		showing(mine, null, "b.doc");
	}

	/** The profile of the space 900, 读书会, that 101 has joined. */
	Activity spaceProfile() throws Exception {
		// Space 900 of community "10", created by 102, with 101 among its members.
		AccountTasks.Space space = new AccountTasks.Space();
		space.id = "900";
		space.listid = "10";
		space.listname = "读书会";
		space.creatorid = "102";
		space.members.add("102");
		space.members.add("101");
		AccountTasks.data(state).spaces.put(space.id, space);
		Intent profile = new Intent().putExtra("from", "space").putExtra("spaceid", 900).putExtra("listname", "读书会");
		Activity info = build("UserInfo", profile);
		// The profile has loaded when its join button reads "退出", the leave text for a member.
		waitFor(() -> "退出".equals(((android.widget.Button) info.findViewById(R.id.join_btn)).getText().toString()));
		return info;
	}

	@Test
	public void aSpacesPicturesFromItsProfile() throws Exception {
		// One album in space 900 and one of 101's own; the space's pictures must show only the
		// first.
		published("album", "102", "活动", "p.png", "6").spaceid = "900";
		published("album", "101", "旅行", "q.png", "6");
		spaceProfile().findViewById(R.id.tupian).performClick();
		Activity viewer = build("AlbumeViewer", nextStarted("AlbumeViewer"));
		AdapterView<?> grid = (AdapterView<?>) viewer.findViewById(R.id.albume_viewer_list);
		waitFor(() -> grid.getAdapter() != null && grid.getCount() == 1);
		grid.performItemClick(null, 0, 0);
		// Tapping the album's single picture passes a list of one picture to the picture screen.
		assertEquals(1, ((List<?>) nextStarted("PicShowerActivity").getSerializableExtra("pics")).size());
	}

	@Test
	public void aSpacesVideosFromItsProfile() throws Exception {
		// One item copied twenty more times: 21 videos, one page of twenty and one more.
		PublishTasks.Folder folder = published("vedio", "102", "视频", "v.mp4", "19");
		folder.spaceid = "900";
		for (int i = 0; i < 20; i++)
			folder.items.add(folder.items.get(0));
		published("vedio", "101", "我的", "w.mp4", "19");
		spaceProfile().findViewById(R.id.video).performClick();
		Activity screen = build("MediaListActivity", nextStarted("MediaListActivity"));
		ListView list = (ListView) screen.findViewById(R.id.file_list);
		// Rows are counted from the list's header count.
		int row = list.getHeaderViewsCount();
		// a page of twenty and the footer, whose tap brings the twenty-first
		waitFor(() -> list.getCount() == row + 21);
		list.performItemClick(null, row + 20, row + 20);
		waitFor(() -> list.getCount() == row + 22);
		// Tapping the first video opens its post with apptype 19 and the item's absid as
		// apptypeid.
		list.performItemClick(null, row, row);
		Intent detail = nextStarted("NewsDetailActivity");
		assertEquals(19, detail.getIntExtra("apptype", 0));
		assertEquals(Integer.parseInt(folder.items.get(0).getString("absid")), detail.getIntExtra("apptypeid", 0));
	}

	@Test
	public void uploadAFileAtTheRootOfASpacesLibraryThenOfOnesOwn() throws Exception {
		// The space's library opens empty at its root.
		Activity info = spaceProfile();
		info.findViewById(R.id.file).performClick();
		Activity library = build("FileLibraryActivity", nextStarted("FileLibraryActivity"));
		showing(library, null);
		// The file the upload picker will find, written as Download/notes.txt.
		PublishTest.file("Download/notes.txt", "notes".getBytes("UTF-8"));
		// Uploaded at the space's root, the file then appears there.
		upload(library, true);
		showing(library, null, "notes.txt");
		// the space's library, not the uploader's own, whose folders send spaceid "0"
		published("file", "101", "资料", null, null);
		// Then from 101's own library, inside 资料.
		Activity own = ownLibrary();
		showing(own, "资料", "资料");
		showing(own, null);
		upload(own, true);
		showing(own, null, "notes.txt");
		// kept as a draft instead, reopened from the draft box its folder picker (which sends the
		// draft's spaceid "0") lists the own folders, a folder made there among them
		Activity draft = PublishTest.throughDraftBox(upload(own, false));
		// The draft's folder picker, then its right button to make a new folder there.
		draft.findViewById(R.id.rl_select_folder).performClick();
		Activity folders = PublishTest.child(draft);
		folders.findViewById(R.id.public_button_right).performClick();
		Activity made = PublishTest.child(folders);
		((EditText) made.findViewById(R.id.publish_file_title)).setText("合同");
		made.findViewById(R.id.public_button_right).performClick();
		// The folder maker finishes once the folder is created; its result goes back to the
		// picker, which then lists 资料 and 合同.
		waitFor(made::isFinishing);
		PublishTest.giveResult(folders, made);
		waitFor(() -> ((ListView) folders.findViewById(R.id.lv_folderlist)).getCount() == 2);
	}

	/** The upload screen of the library's open folder with Download/notes.txt chosen, sent when send. */
	static Activity upload(Activity library, boolean send) throws Exception {
		// The right button opens the upload screen; grid item 0 opens the file picker.
		library.findViewById(R.id.public_button_right).performClick();
		Activity publish = PublishTest.child(library);
		PublishTest.grid(publish, R.id.publish_file_list, 0);
		Activity files = PublishTest.child(publish);
		ListView found = (ListView) files.findViewById(android.R.id.list);
		// The picker's rows are Files; the search stops at Download.
		int at = 0;
		while (!"Download".equals(((File) found.getItemAtPosition(at)).getName()))
			at++;
		// The Download row is opened, then the row at position 1 of its listing is picked as the
		// file.
		PublishTest.grid(files, android.R.id.list, at);
		PublishTest.grid(files, android.R.id.list, 1);
		// The picker's result is handed back to the upload screen before it sends.
		PublishTest.giveResult(publish, files);
		if (send)
			publish.findViewById(R.id.public_button_right).performClick();
		return publish;
	}

	@Test
	public void listAUsersFolderFilesAndDownloadOne() throws Exception {
		PublishTasks.Folder folder = published("file", "102", "共享", "b.doc", "9");
		// Twenty copies of the item make 21 files: a page of twenty and one more.
		for (int i = 0; i < 20; i++)
			folder.items.add(folder.items.get(0));
		Intent intent = new Intent().putExtra("from", "userinfo").putExtra("userid", "102")
				.putExtra("folderid", folder.id).putExtra("foldername", "共享");
		Activity screen = build("SpaceFileListActivity", intent);
		ListView list = (ListView) screen.findViewById(R.id.file_list);
		int row = list.getHeaderViewsCount();
		// a page of twenty and the footer, whose tap brings the twenty-first
		waitFor(() -> list.getCount() == row + 21);
		list.performItemClick(null, row + 20, row + 20);
		waitFor(() -> list.getCount() == row + 22);
		// Tapping the first file shows a dialog; its left button opens the file's url with
		// ACTION_VIEW.
		list.performItemClick(null, row, row);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.button_left).performClick();
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(folder.items.get(0).getString("url"), view.getData().toString());
	}

	/** A folder opened after another shows none of the other's cached files while the server is slow. */
	@Test
	public void aFoldersListIsNotAnotherFoldersCache() throws Exception {
		PublishTasks.Folder first = published("music", "102", "歌", "a.mp3", "16");
		PublishTasks.Folder second = published("music", "102", "曲", "b.mp3", "16");
		for (PublishTasks.Folder folder : new PublishTasks.Folder[] { first, second }) {
			Intent intent = new Intent().putExtra("from", "userinfo").putExtra("type", "music")
					.putExtra("userid", "102").putExtra("folderid", folder.id).putExtra("foldername", folder.name);
			Activity screen;
			ListView list;
			// Both the build and the idling happen while the backend is held: ten rounds of 30 ms
			// and an idle.
			synchronized (state) {
				screen = build("MediaListActivity", intent);
				list = (ListView) screen.findViewById(R.id.file_list);
				for (int i = 0; i < 10; i++) {
					Thread.sleep(30);
					idle();
				}
				// With no answer yet the list holds only its headers: nothing cached from the
				// previous folder is shown.
				assertEquals(list.getHeaderViewsCount(), list.getCount());
			}
			// its file and the footer
			waitFor(() -> list.getCount() == list.getHeaderViewsCount() + 2);
			// Closing the screen before the next folder's screen is built for the same user and
			// type.
			screen.finish();
		}
	}

	@Test
	public void openAnAlbumAndPageThroughItsPictures() throws Exception {
		PublishTasks.Folder album = published("album", "101", "旅行", "p.png", "6");
		Intent intent = new Intent().putExtra("userid", "101").putExtra("name", "张明");
		Activity albums = build("AlbumsActivity", intent);
		// The profile's album list shows the one album; tapping it opens the viewer.
		ListView list = (ListView) albums.findViewById(R.id.ablums_list_lv);
		waitFor(() -> list.getCount() == 1);
		list.performItemClick(null, 0, 0);
		Activity viewer = build("AlbumeViewer", nextStarted("AlbumeViewer"));
		AdapterView<?> grid = (AdapterView<?>) viewer.findViewById(R.id.albume_viewer_list);
		waitFor(() -> grid.getCount() == 1);
		grid.performItemClick(null, 0, 0);
		Activity pictures = build("PicShowerActivity", nextStarted("PicShowerActivity"));
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) pictures.findViewById(R.id.pager);
		// The album's single picture gives the pager one page.
		assertEquals(1, pager.getAdapter().getCount());
		// the download button keeps the picture the loader has cached
		String url = album.items.get(0).getString("url");
		// Waits for the image loader's disk cache to hold the picture before the download button
		// is tapped.
		waitFor(() -> com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiscCache().get(url).length() > 0);
		pictures.findViewById(R.id.imagebtn_second).performClick();
		// named after the url's filename, the stored file's id
		File saved = new File(Environment.getExternalStorageDirectory(), "zhiliren/userpic/" + url.split("/")[4] + ".png");
		// The saved picture is named after the fifth slash-separated part of the url, the stored
		// file's id.
		waitFor(() -> saved.length() > 0);
	}

	/**
	 * The post of a one-item media folder, opened as MediaListActivity opens it; the host's media
	 * player knows its file as a minute long.
	 */
	Activity mediaPost(String kind, String file, String apptype) throws Exception {
		// The config entry added to the post describes the media: its type, the post id as typeid,
		// the name and the url as url, path and source path.
		PublishTasks.Folder folder = published(kind, "101", "媒体", file, apptype);
		JSONObject item = folder.items.get(0);
		State.Post post = state.post(item.getString("absid"));
		JSONObject config = new JSONObject();
		config.put("type", apptype);
		config.put("typeid", post.id);
		config.put("name", file);
		config.put("url", item.getString("url"));
		config.put("path", item.getString("url"));
		config.put("sourcepath", item.getString("url"));
		post.configlist.add(config);
		// ShadowMediaPlayer is told the url's media lasts 60000 ms.
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
				org.robolectric.shadows.util.DataSource.toDataSource(item.getString("url")),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
		// Opened by apptype and apptypeid with from 9, the way MediaListActivity opens a media
		// post.
		return build("NewsDetailActivity", new Intent().putExtra("apptype", Integer.parseInt(apptype))
				.putExtra("apptypeid", Integer.parseInt(post.id)).putExtra("name", file).putExtra("from", 9));
	}

	@Test
	public void playAPostsAudioInline() throws Exception {
		Activity detail = mediaPost("music", "song.mp3", "16");
		waitFor(() -> detail.findViewById(R.id.tv_audio_name) != null);
		assertEquals("song.mp3", ((android.widget.TextView) detail.findViewById(R.id.tv_audio_name)).getText().toString());
		View play = detail.findViewById(R.id.btnOp);
		play.performClick();
		android.widget.TextView total = (android.widget.TextView) detail.findViewById(R.id.tvTotalTime);
		// The 60000 ms duration is shown as total time "00:01:00".
		waitFor(() -> total.getText().toString().equals("00:01:00"));
		// A second tap pauses, and the button's tag records it.
		play.performClick();
		assertEquals("paused", play.getTag());
	}

	@Test
	public void playAPostsVideoInlineThenFullScreen() throws Exception {
		Activity detail = mediaPost("vedio", "v.mp4", "19");
		waitFor(() -> detail.findViewById(R.id.surfaceView1) != null);
		// the host's part: the surface comes up
		android.view.SurfaceView surface = (android.view.SurfaceView) detail.findViewById(R.id.surfaceView1);
		org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// Robolectric creates no surface on its own, so each holder callback is told it exists.
		for (android.view.SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		// The cover's play button starts playback; the cover is hidden once it plays.
		detail.findViewById(R.id.videoCover_play).performClick();
		waitFor(() -> detail.findViewById(R.id.videoCover).getVisibility() == View.GONE);
		// The full screen button starts the library's player for a result, passing the name and a
		// play source ending in the file.
		detail.findViewById(R.id.btnFullScreen).performClick();
		Intent full = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals("com.obritor.mediaplayerlib.VideoFullScreenPlayer", full.getComponent().getClassName());
		assertEquals("v.mp4", full.getStringExtra("name"));
		assertEquals(true, full.getStringExtra("playsource").contains("/v.mp4"));
	}

	@Test
	public void zoomAChatPictureAndTapToHideTheTitle() throws Exception {
		PublishTasks.Folder album = published("album", "102", "图", "p.png", "6");
		String url = album.items.get(0).getString("url");
		// Opened on the url with a picid, as a chat picture would be.
		PicShower shower = (PicShower) build("PicShower", new Intent().putExtra("url", url).putExtra("picid", "5"));
		// the loader reports the whole picture read before it decodes it and fits it to the screen
		waitFor(() -> shower.mpicfragment.getCurImg().getProgress() == 1
				&& !shower.mpicfragment.getCurImg().getMatrix().isIdentity());
		// A copy of the fitted matrix, to compare with after the pinch.
		android.graphics.Matrix fitted = new android.graphics.Matrix(shower.mpicfragment.getCurImg().getMatrix());
		touch(shower, MotionEvent.ACTION_DOWN, 100, 100);
		// The second finger goes down at (200, 200): a finger gap of about 141 pixels.
		touch(shower, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 200);
		// Both fingers move apart to (50, 50) and (250, 250), about 283 pixels, twice the gap, so
		// a scale of 2 is expected.
		touch(shower, MotionEvent.ACTION_MOVE, 50, 50, 250, 250);
		touch(shower, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 50, 250, 250);
		touch(shower, MotionEvent.ACTION_UP, 50, 50);
		float[] before = new float[9];
		float[] after = new float[9];
		fitted.getValues(before);
		shower.mpicfragment.getCurImg().getMatrix().getValues(after);
		assertEquals(2 * before[android.graphics.Matrix.MSCALE_X], after[android.graphics.Matrix.MSCALE_X], 0.01);
		// A single tap outside the pinch hides the title bar.
		touch(shower, MotionEvent.ACTION_DOWN, 300, 300);
		touch(shower, MotionEvent.ACTION_UP, 300, 300);
		assertEquals(View.GONE, shower.findViewById(R.id.head).getVisibility());
	}

	/** One touch event of up to two fingers, at x,y pairs, handed to the screen. */
	static void touch(Activity screen, int action, float... at) {
		// The coordinates come in x, y pairs; each pair is one pointer, with ids from 0.
		int count = at.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = at[2 * i];
			coords[i].y = at[2 * i + 1];
		}
		long now = android.os.SystemClock.uptimeMillis();
		// Pressure and size are 1; the event is dispatched to the whole screen, then idled.
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		idle();
	}

	@Test(timeout = 30000)
	public void playAVideoFullScreenAndGoBack() throws Exception {
		PublishTasks.Folder folder = published("vedio", "101", "视频", "v.mp4", "19");
		String url = folder.items.get(0).getString("url");
		// The shadow player learns a 60000 ms length for the url.
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(url),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
		// opened from the inline player at its position, it plays before its surface comes up
		Intent intent = new Intent().putExtra("playsource", url).putExtra("name", "v.mp4").putExtra("initpos", 0);
		Activity player = org.robolectric.Robolectric.buildActivity(
				com.obritor.mediaplayerlib.VideoFullScreenPlayer.class, intent).setup().get();
		// The title shows the name passed in the intent.
		assertEquals("v.mp4", ((android.widget.TextView) player.findViewById(R.id.title)).getText().toString());
		long begun = System.currentTimeMillis();
		// 300 ms of looper time must pass in under 10 s of wall time: starting playback must not
		// wait for the surface.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		// the screen isn't held waiting for the surface that it would draw
		assertTrue(System.currentTimeMillis() - begun < 10000);
		// the host's part: the surface comes up
		android.view.SurfaceView surface = (android.view.SurfaceView) player.findViewById(R.id.surfaceView1);
		org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (android.view.SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		// Once the surface exists, playback hides the video cover.
		waitFor(() -> player.findViewById(R.id.videoCover).getVisibility() == View.GONE);
		// The download button opens the source url in a view intent.
		player.findViewById(R.id.download).performClick();
		assertEquals(url, shadowOf(player).getNextStartedActivity().getData().toString());
		// The back button finishes as canceled but with curpos in its result.
		player.findViewById(R.id.back).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
		assertEquals(true, shadowOf(player).getResultIntent().hasExtra("curpos"));
	}
}
