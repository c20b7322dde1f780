/*
 * Robolectric tests that drive the app's publishing screens against the backend replacement in
 * `state`, after `start` signs in. Each test writes files to external storage and registers them
 * in `Media`, so the pickers can list them. The test then walks the screens. `child` opens the
 * activity a screen started for a result. The test acts on it, and `giveResult` feeds that child's
 * result code and intent back into the parent's `onActivityResult`. `child` only peeks at the
 * pending request and `giveResult` consumes it, so for each parent they must be called in that
 * order, once per request. Assertions read what reached the backend, such as posts, folders and
 * approvals, usually by polling with `waitFor`.
 */
package com.pelmedex;

import static com.pelmedex.AccountTest.build;
import static com.pelmedex.AccountTest.click;
import static com.pelmedex.AccountTest.idle;
import static com.pelmedex.AccountTest.nextStarted;
import static com.pelmedex.AccountTest.signIn;
import static com.pelmedex.AccountTest.text;
import static com.pelmedex.AccountTest.type;
import static com.pelmedex.AccountTest.waitFor;
import static com.pelmedex.OfficeTest.fragment;
import static com.pelmedex.OfficeTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.AccountTasks;
import backend.PublishTasks;
import backend.State;

import com.pelmedex.fragment.base.ApprovalBaseFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The publishing jobs, through their screens against the backend replacement, after signing in. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest extends WithBackend {
	/**
	 * Intent returned by `signIn`; tests reuse it to rebuild the home tab screen before opening
	 * the feed.
	 */
	Intent home;

	/** The device's media store as the pickers read it: rows kept per table (images, audio, video). */
	public static class Media extends ContentProvider {
		/**
		 * Keyed by the URI's second path segment, so the media store's external images, audio and
		 * video tables land under "images", "audio" and "video".
		 */
		final Map<String, List<ContentValues>> rows = new HashMap<String, List<ContentValues>>();

		public boolean onCreate() {
			return true;
		}

		/**
		 * Creates the table on first use, so a query on a table nothing was inserted into returns
		 * an empty cursor rather than failing.
		 */
		List<ContentValues> table(Uri uri) {
			String name = uri.getPathSegments().get(1);
			if (!rows.containsKey(name))
				rows.put(name, new ArrayList<ContentValues>());
			return rows.get(name);
		}

		public Uri insert(Uri uri, ContentValues values) {
			table(uri).add(values);
			// Ends the returned URI with the 1-based row count: the second insert into the images
			// table yields ".../2".
			return Uri.withAppendedPath(uri, String.valueOf(table(uri).size()));
		}

		/**
		 * Whatever the selection text says, a non-null selection is read as a match on the file
		 * path column against the first argument.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (ContentValues row : table(uri)) {
				if (selection != null && !args[0].equals(row.getAsString(MediaStore.MediaColumns.DATA)))
					continue;
				Object[] values = new Object[projection.length];
				// A projected column the row lacks comes back as null.
				for (int i = 0; i < projection.length; i++)
					values[i] = row.get(projection[i]);
				cursor.addRow(values);
			}
			return cursor;
		}

		/**
		 * The provider needs no type, delete or update here, so these do nothing.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void start() throws Exception {
		// Registered under the media store's authority, so app queries on MediaStore URIs reach
		// `Media`; this happens before signing in, so no screen reads media earlier.
		Robolectric.setupContentProvider(Media.class, "media");
		home = signIn();
	}

	/** Makes the album name from the picture screen pic, which then publishes into it. */
	void newAlbum(Activity pic, String name) throws Exception {
		// Makes the album in the child screen the button opens. It waits until that screen
		// finishes, because its result is set only then, and hands the result back to `pic`.
		click(pic, R.id.album_create);
		Activity album = child(pic);
		type(album, R.id.publish_phalbum_name, name);
		click(album, R.id.public_button_right);
		waitFor(() -> album.isFinishing());
		giveResult(pic, album);
	}

	/**
	 * An album is picked from the list and then replaced by a new one; two gallery pictures are
	 * added, and the screen goes through the draft box before sending.
	 */
	@Test
	public void picturesFromTheGalleryGoIntoANewAlbumAndTheFeed() throws Exception {
		// Two PNGs in the same bucket, so the gallery shows one bucket holding both.
		File photo = file("DCIM/Camera/p1.png", png());
		media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
		media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file("DCIM/Camera/p2.png", png()), MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
		Activity pic = build("PublishPicActivity", null);

		// an album picked from the list, then a new one made: the new one is chosen
		folder("album");
		click(pic, R.id.publish_pic_lastalbum);
		Activity albums = child(pic);
		waitFor(() -> ((AdapterView<?>) albums.findViewById(R.id.ablums_list_lv)).getCount() == 1);
		grid(albums, R.id.ablums_list_lv, 0);
		giveResult(pic, albums);
		newAlbum(pic, "团建");

		grid(pic, R.id.publish_pic_list, 0);
		// Item 1 of the add-picture dialog opens the gallery; the camera test uses item 0.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Activity gallery = child(pic);
		grid(gallery, R.id.bucket_list_gv, 0);
		grid(gallery, R.id.photo_list_gv, 0);
		grid(gallery, R.id.photo_list_gv, 1);
		click(gallery, R.id.done_tv);
		giveResult(pic, gallery);

		// with pictures added, the title bar's back offers to keep the post as a draft
		ShadowDialog.reset();
		click(pic, R.id.public_button_left);
		// Dismissed without choosing, which leaves the screen open for `throughDraftBox` to press
		// back again and save.
		ShadowDialog.getLatestDialog().dismiss();
		// reopened from the draft box, then another album is made on a new picture screen left
		// unsent: the draft still goes to 团建
		Activity draft = throughDraftBox(pic);
		newAlbum(build("PublishPicActivity", null), "年会");
		click(draft, R.id.public_button_right);
		State.Post post = waitForPost("6");
		// Index 0 is the album made by `folder("album")` and index 1 is 团建; 年会, made later, would
		// be index 2.
		PublishTasks.Folder folder = PublishTasks.data(state).folders.get(1);
		assertEquals("p1.png《团建(" + folder.id + ")》", post.content);
		assertEquals(2, folder.items.size());
		// The first uploaded picture, fetched from the URL the backend returned, must match the
		// local file byte for byte.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), read(post.configlist.getJSONObject(0).getString("url")));
		// the profile counts both pictures of the one post
		Activity profile = build("UserInfo", new Intent().putExtra("userid", "101").putExtra("name", "张明"));
		waitFor(() -> text(profile, R.id.tupian).equals("2\n图片"));

		// opened from the feed, the picture is commented on as the album's photo
		build("HomeTabActivity", home);
		Activity feed = build("NewsActivity", null);
		ListView list = (ListView) feed.findViewById(R.id.news_list);
		// Waits for the feed to show four rows; row 1 is the one whose first image is clicked.
		waitFor(() -> list.getCount() == 4);
		list.getChildAt(1).findViewById(R.id.content_image1).performClick();
		click(build("PicShowerActivity", nextStarted("PicShowerActivity")), R.id.public_button_right);
		Intent comments = nextStarted("CommentList_Activity");
		// The comments target the album's first stored item, not the post.
		assertEquals(folder.items.get(0).getString("id"), comments.getStringExtra("targetsourceid"));
		click(build("CommentList_Activity", comments), R.id.public_button_right);
		Activity edit = build("CommentEditActivity", nextStarted("CommentEditActivity"));
		type(edit, R.id.content_et, "拍得真好");
		click(edit, R.id.public_button_right);
		awaitTheApp();
		ListView shown = (ListView) build("CommentList_Activity", comments).findViewById(R.id.commentlist);
		// The comment list must grow to three rows once the new comment is stored.
		waitFor(() -> shown.getCount() == 3);
	}

	/**
	 * The folder is made from inside the folder chooser. The new folder's result goes back to the
	 * chooser, which then lists it as its only row.
	 */
	@Test
	public void musicGoesIntoAFolderMadeWhileChoosing() throws Exception {
		File song = file("Music/song.mp3", "ID3 song".getBytes("UTF-8"));
		media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song, MediaStore.Audio.Media.SIZE, song.length());
		Activity main = menuFromTheFeed();
		click(main, R.id.publish_music_tv);
		Activity music = child(main);

		click(music, R.id.rl_select_folder);
		Activity folders = child(music);
		click(folders, R.id.public_button_right);
		Activity newFolder = child(folders);
		type(newFolder, R.id.publish_file_title, "歌曲");
		click(newFolder, R.id.public_button_right);
		waitFor(() -> newFolder.isFinishing());
		giveResult(folders, newFolder);
		waitFor(() -> ((AdapterView<?>) folders.findViewById(R.id.lv_folderlist)).getCount() == 1);
		grid(folders, R.id.lv_folderlist, 0);
		giveResult(music, folders);
		// The chosen folder's name shows on the music screen once the chooser returns.
		assertEquals("歌曲", ((TextView) music.findViewById(R.id.tv_latest_folder)).getText().toString());

		grid(music, R.id.publish_file_list, 0);
		Activity picker = child(music);
		grid(picker, R.id.music_list, 0);
		click(picker, R.id.done_layout);
		giveResult(music, picker);
		click(throughDraftBox(music), R.id.public_button_right);
		// No folder existed before, so the one made here is index 0. The content is the file name
		// followed by the folder name and id.
		assertEquals("song.mp3《歌曲(" + PublishTasks.data(state).folders.get(0).id + ")》", waitForPost("16").content);
	}

	@Test
	public void aRenamedVideoIsSentFromTheMenu() throws Exception {
		File video = file("Movies/clip.mp4", "video bytes".getBytes("UTF-8"));
		media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video, MediaStore.Video.Media.SIZE, video.length());
		// Every folder made by `folder` is named 资料, which is why the detail text below reads
		// 年会《资料》.
		PublishTasks.Folder folder = folder("vedio");
		Activity main = build("PublishMainActivity", null);
		click(main, R.id.publish_vedio_tv);
		Activity picker = child(main);
		grid(picker, R.id.vedio_list_lv, 0);
		giveResult(main, picker);
		Activity op = child(main);
		// The name field starts as the picked file's name.
		assertEquals("clip.mp4", ((EditText) op.findViewById(R.id.et_name)).getText().toString());
		type(op, R.id.et_name, "年会");
		choose(op, folder.id);
		Activity draft = throughDraftBox(op);
		// a name changed on the reopened draft is a change: back offers to keep the draft
		type(draft, R.id.et_name, "年会录像");
		ShadowDialog.reset();
		assertTrue(draft.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		ShadowDialog.getLatestDialog().dismiss();
		// Restores the name, so the sent item is named 年会.
		type(draft, R.id.et_name, "年会");
		click(draft, R.id.public_button_right);
		State.Post post = waitForPost("19");
		assertEquals("年会", post.configlist.getJSONObject(0).getString("name"));
		// its detail opens the video folder from the folder's link in its text
		Activity detail = build("NewsDetailActivity", new Intent().putExtra("from", 3).putExtra("absid", post.id));
		waitFor(() -> detail.findViewById(R.id.content) != null && text(detail, R.id.content).equals("年会《资料》"));
		// Clicking the folder span in the text should start the media list for that folder and
		// kind.
		TextView content = (TextView) detail.findViewById(R.id.content);
		((android.text.Spanned) content.getText()).getSpans(0, content.length(), NewsDetailActivity.FolderClickableSpan.class)[0].onClick(content);
		Intent list = nextStarted("MediaListActivity");
		assertEquals(folder.id, list.getStringExtra("folderid"));
		assertEquals("vedio", list.getStringExtra("type"));
	}

	/**
	 * Picks a file through the file browser, renames it, and sends it once while its folder is
	 * missing from the backend.
	 */
	@Test
	public void aFileIsPickedRenamedAndSent() throws Exception {
		file("Download/report.txt", "quarterly".getBytes("UTF-8"));
		PublishTasks.Folder folder = folder("file");
		Activity publish = build("PublishFileActivity", null);
		grid(publish, R.id.publish_file_list, 0);
		Activity files = child(publish);
		// Looks for the row whose File is named Download rather than assuming its position in the
		// storage listing.
		int at = 0;
		while (!"Download".equals(((File) ((android.widget.ListView) files.findViewById(android.R.id.list)).getItemAtPosition(at)).getName()))
			at++;
		// Opening Download shows its listing; row 1 of that listing is then picked.
		grid(files, android.R.id.list, at);
		grid(files, android.R.id.list, 1);
		giveResult(publish, files);

		grid(publish, R.id.publish_file_list, 0);
		Activity edit = child(publish);
		type(edit, R.id.et_name, "季度报告.txt");
		click(edit, R.id.public_button_right);
		giveResult(publish, edit);
		choose(publish, folder.id);
		// sent while the folder is briefly gone, it fails into the draft box; re-sent from there it
		// still goes into the folder
		PublishTasks.data(state).folders.remove(folder);
		click(publish, R.id.public_button_right);
		waitFor(() -> !((GlobalVar) RuntimeEnvironment.getApplication()).g_dbctrl.getAllDraft("10").isEmpty());
		// Restored before the resend, so the resend can land in the same folder object.
		PublishTasks.data(state).folders.add(folder);
		Activity drafts = build("DraftActivity", null);
		grid(drafts, R.id.location_list2, 0);
		Activity draft = open(shadowOf(drafts).getNextStartedActivity());
		// a description edited on the reopened draft is a change: back offers to keep the draft
		grid(draft, R.id.publish_file_list, 0);
		Activity again = child(draft);
		type(again, R.id.et_desc, "第三季度");
		click(again, R.id.public_button_right);
		giveResult(draft, again);
		ShadowDialog.reset();
		assertTrue(draft.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		click(draft, R.id.public_button_right);
		assertEquals("季度报告.txt", waitForPost("9").configlist.getJSONObject(0).getString("name"));
		// Only the successful resend added an item, so the folder holds exactly one.
		assertEquals(1, folder.items.size());
	}

	@Test
	public void aMembersOnlyTextPostFromASpaceKeepsTopicMentionAndFaceThroughTheDraftBox() throws Exception {
		// A space in list "10", created by 102, with the signed-in user 101 as its only member.
		AccountTasks.Space space = new AccountTasks.Space();
		space.id = "900";
		space.listid = "10";
		space.listname = "读书会";
		space.creatorid = "102";
		space.members.add("101");
		AccountTasks.data(state).spaces.put(space.id, space);
		Activity profile = build("UserInfo", new Intent().putExtra("from", "space").putExtra("spaceid", 900));
		// The profile's right button appears only once the space has loaded.
		waitFor(() -> profile.findViewById(R.id.public_button_right).getVisibility() == View.VISIBLE);
		click(profile, R.id.public_button_right);
		Activity menu = open(nextStarted("PublishMainActivity"));
		// The approval entry is hidden on a menu opened from a space.
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.publish_approval_tv).getVisibility());
		click(menu, R.id.publish_write_tv);
		Activity write = child(menu);
		type(write, R.id.publish_select_title, "读书笔记");
		EditText content = (EditText) write.findViewById(R.id.publish_write_content);
		content.requestFocus();
		// The topic button needs the focused content field; the text inserted at the cursor ends
		// up between its markers, giving #三体# in the sent content.
		click(write, R.id.love_img);
		content.getText().insert(content.getSelectionStart(), "三体");
		// Moves the cursor to the end so the mention follows the topic.
		content.setSelection(content.length());
		click(write, R.id.fav_img);
		// The mention button starts its member picker with `from` set to 1.
		assertEquals(1, shadowOf(write).peekNextStartedActivityForResult().intent.getIntExtra("from", 0));
		com.pelmedex.database.Member friend = new com.pelmedex.database.Member();
		friend.setId("102");
		friend.setName("李华");
		// The returned member becomes "@李华(102)" in the content.
		giveResult(write, Activity.RESULT_OK, new Intent().putExtra("member", friend));
		// The face button opens a dialog whose content holds an adapter view; clicking its item 0
		// yields "[表情1]".
		click(write, R.id.apply_img);
		((AdapterView<?>) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0))
				.performItemClick(null, 0, 0);
		// Checking this box marks the post members-only, and the reopened draft must keep it
		// checked.
		click(write, R.id.visiable_cbx);

		Activity again = throughDraftBox(write);
		assertTrue(((CheckBox) again.findViewById(R.id.visiable_cbx)).isChecked());
		assertEquals(View.VISIBLE, again.findViewById(R.id.onlyformember).getVisibility());
		click(again, R.id.public_button_right);
		// A successful send removes the draft from the draft box.
		waitFor(() -> ((GlobalVar) RuntimeEnvironment.getApplication()).g_dbctrl.getAllDraft("10").isEmpty());
		State.Post post = waitForPost("3");
		assertEquals("读书笔记", post.title);
		assertEquals("#三体#@李华(102)  [表情1]", post.content);
		// The post is both attached to the space and recorded as members-only.
		assertTrue(space.posts.contains(post.id) && PublishTasks.data(state).membersOnly.contains(post.id));
		// the community feed shows it to the member, and no longer once he has left the space
		build("HomeTabActivity", home);
		ListView list = (ListView) build("NewsActivity", null).findViewById(R.id.news_list);
		// The feed shows four rows while 101 is a member. After he is removed and the list is
		// pulled to refresh, it shows three.
		waitFor(() -> list.getCount() == 4);
		space.members.remove("101");
		FeedTest.pull(list);
		waitFor(() -> list.getCount() == 3);
	}

	@Test
	public void anApprovalWithAnAttachmentGoesToItsApproverAndIsEditedOnceDeclined() throws Exception {
		// Gallery item 0 opens the approver picker; its result is given here with a list under the
		// "approvars" key.
		file("Download/plan.txt", "plan".getBytes("UTF-8"));
		Activity approval = build("PublishApprovalActivity", null);
		type(approval, R.id.approval_name_ed, "采购申请");
		type(approval, R.id.approval_content_ed, "购买两台电脑");
		grid(approval, R.id.gallery, 0);
		com.pelmedex.database.Member approver = new com.pelmedex.database.Member();
		approver.setId("102");
		approver.setName("李华");
		ArrayList<com.pelmedex.database.Member> chosen = new ArrayList<com.pelmedex.database.Member>();
		chosen.add(approver);
		giveResult(approval, Activity.RESULT_OK, new Intent().putExtra("approvars", chosen));

		// The attachment browser is opened; row 0 is entered and row 1 of the new listing is
		// picked.
		click(approval, R.id.add_btn);
		Activity files = child(approval);
		grid(files, android.R.id.list, 0);
		grid(files, android.R.id.list, 1);
		giveResult(approval, files);
		click(throughDraftBox(approval), R.id.public_button_right);
		List<com.alibaba.fastjson.JSONObject> sent = PublishTasks.data(state).approvals;
		waitFor(() -> sent.size() == 1);
		assertEquals("102", sent.get(0).getString("identities"));
		// The attachment path stored on the approval must serve the file's bytes.
		String path = com.alibaba.fastjson.JSON.parseArray(sent.get(0).getString("configlist")).getJSONObject(0).getString("path");
		assertEquals("plan", new String(read(path), "UTF-8"));

		// Approver 102 sets status 0 on the approval through the backend.
		send("mobile/approval_operateApproval.json", "ids", "102", "approvalid", sent.get(0).getString("id"), "status", "0");
		ApprovalBaseFragment mine = fragment(build("ApprovalActivity", null), "MySendedApprovalFragment");
		waitFor(() -> mine.list.size() == 1);
		mine.listView.performItemClick(null, 1, 1);
		Activity detail = open(nextStarted("ApprovalDetailActivity"));
		// The detail's comment list must reach three rows before the edit button is used.
		waitFor(() -> ((AdapterView<?>) detail.findViewById(R.id.lv_approval_commment)).getCount() == 3);
		click(detail, R.id.bt_approval_edit);
		Activity edit = open(nextStarted("PublishApprovalActivity"));
		type(edit, R.id.approval_content_ed, "购买三台电脑");
		click(edit, R.id.public_button_right);
		// The edit updates the same approval in place: still one entry, the same approver, and the
		// old attachment path kept.
		waitFor(() -> sent.get(0).getString("content").equals("购买三台电脑"));
		assertEquals(1, sent.size());
		assertEquals("102", sent.get(0).getString("identities"));
		assertTrue(sent.get(0).getString("configlist").contains(path));
	}

	@Test
	public void aCameraPhotoWithItsDescriptionGoesIntoAChosenAlbum() throws Exception {
		PublishTasks.Folder album = folder("album");
		Activity pic = build("PublishPicActivity", null);
		grid(pic, R.id.publish_pic_list, 0);
		// Item 0 of the add-picture dialog opens the camera screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Activity camera = child(pic);
		// The capture request names an output URI. The test writes a PNG there and returns
		// RESULT_OK with no data, as a camera app may when it was given an output.
		Uri output = shadowOf(camera).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(output.getPath()).toPath(), png());
		giveResult(camera, Activity.RESULT_OK, null);
		type(camera, R.id.pic_desc, "合影");
		click(camera, R.id.public_button_right);
		giveResult(pic, camera);

		grid(pic, R.id.publish_pic_list, 0);
		Activity edit = child(pic);
		// The description typed on the camera screen shows again when the picture is reopened.
		assertEquals("合影", text(edit, R.id.pic_desc));
		type(edit, R.id.pic_desc, "全家合影");
		click(edit, R.id.public_button_right);
		giveResult(pic, edit);
		click(pic, R.id.publish_pic_lastalbum);
		Activity albums = child(pic);
		waitFor(() -> ((AdapterView<?>) albums.findViewById(R.id.ablums_list_lv)).getCount() == 1);
		grid(albums, R.id.ablums_list_lv, 0);
		giveResult(pic, albums);
		click(pic, R.id.public_button_right);
		assertEquals("全家合影", waitForPost("6").configlist.getJSONObject(0).getString("desc"));
		assertEquals(1, album.items.size());
		// opened by its id, as a notice opens it, the picture keeps its description
		Activity detail = build("NewsDetailActivity", new Intent().putExtra("from", 3).putExtra("absid", waitForPost("6").id));
		waitFor(() -> detail.findViewById(R.id.content_image) != null);
		detail.findViewById(R.id.content_image).performClick();
		assertEquals("全家合影", nextStarted("PicShowerActivity").getStringExtra("desc"));
	}

	@Test
	public void aMemberProfileBrowsesHisMusicFolders() throws Exception {
		PublishTasks.Folder folder = folder("music");
		// Owned by member 102, so his profile lists it.
		folder.ids = "102";
		Activity profile = build("UserInfo", new Intent().putExtra("userid", "102").putExtra("name", "李华"));
		click(profile, R.id.music);
		Activity folders = open(nextStarted("SelectFolderActivity"));
		waitFor(() -> ((AdapterView<?>) folders.findViewById(R.id.lv_folderlist)).getCount() == 1);
		grid(folders, R.id.lv_folderlist, 0);
		assertEquals(folder.id, nextStarted("MediaListActivity").getStringExtra("folderid"));
	}

	@Test
	public void aRememberedFileFolderGoneFromTheServerCountsAsNoFolder() throws Exception {
		// Preferences for list "10" and user "101", holding a last file folder with id 999 that
		// the backend does not have.
		com.pelmedex.util.SharedPrefHelper prefs = new com.pelmedex.util.SharedPrefHelper(RuntimeEnvironment.getApplication(), "10", "101", null);
		com.pelmedex.bean.FolderRec gone = new com.pelmedex.bean.FolderRec();
		gone.setId("999");
		gone.setFoldername("旧文件夹");
		prefs.saveLastFolder(gone, com.pelmedex.util.Commstr.FOLDER_TYPE_FILE, null);
		// the server now lists no folder at all
		build("SelectFolderActivity", new Intent().putExtra("foldertype", "file"));
		// Once the chooser has loaded an empty list, the remembered folder is reset to one with id
		// "0".
		waitFor(() -> "0".equals(((com.pelmedex.bean.FolderRec) prefs.getLastFolder(com.pelmedex.util.Commstr.FOLDER_TYPE_FILE, null)).getId()));
	}

	/**
	 * Back on the screen and "保存" in the draft prompt, then the draft box's newest draft: the screen
	 * it reopens.
	 */
	static Activity throughDraftBox(Activity screen) throws Exception {
		// Back must be handled and must raise the draft prompt; its left button saves.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
		// Lets the save and finish run before the draft box is read.
		idle();
		assertTrue(screen.isFinishing());
		Activity drafts = build("DraftActivity", null);
		// Row 0 is taken as the newest draft; the started intent is the screen it reopens.
		grid(drafts, R.id.location_list2, 0);
		return open(shadowOf(drafts).getNextStartedActivity());
	}

	/** The publish menu, opened by the write button of the feed the home screen shows. */
	Activity menuFromTheFeed() throws Exception {
		// The home tab is built first, then the feed, whose right button starts the publish menu.
		build("HomeTabActivity", home);
		click(build("NewsActivity", null), R.id.public_button_right);
		return open(nextStarted("PublishMainActivity"));
	}

	/** A file under the device's external storage. */
	static File file(String name, byte[] bytes) throws Exception {
		// Parent directories are created as needed, and an existing file is overwritten.
		File file = new File(Environment.getExternalStorageDirectory(), name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		return file;
	}

	/**
	 * A blank 16×16 ARGB bitmap compressed as PNG, giving a small valid image for the picture
	 * flows.
	 */
	static byte[] png() {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Adds one row for `file` to a media table, with path, name, size and a 1000 ms duration on
	 * every table. `key` and `value` add one more column, and `value` must be a Long or a String.
	 */
	static void media(Uri table, File file, String key, Object value) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
		values.put(MediaStore.MediaColumns.SIZE, file.length());
		values.put(MediaStore.Video.Media.DURATION, 1000L);
		if (value instanceof Long)
			values.put(key, (Long) value);
		else
			values.put(key, (String) value);
		RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
	}

	/** A folder of the signed-in identity, made through the backend as the folder screens do. */
	PublishTasks.Folder folder(String kind) {
		PublishTasks.Folder folder = new PublishTasks.Folder();
		folder.id = state.newId();
		folder.ids = "101";
		folder.listid = "10";
		folder.spaceid = "";
		folder.kind = kind;
		folder.name = "资料";
		PublishTasks.data(state).folders.add(folder);
		return folder;
	}

	/** Chooses the folder through the folder list the screen opens. */
	static void choose(Activity screen, String folderid) throws Exception {
		click(screen, R.id.rl_select_folder);
		Activity folders = child(screen);
		waitFor(() -> ((AdapterView<?>) folders.findViewById(R.id.lv_folderlist)).getCount() == 1);
		grid(folders, R.id.lv_folderlist, 0);
		giveResult(screen, folders);
	}

	/**
	 * Clicks the item at `position` with no view and the position as its id, then idles so the
	 * click's work runs.
	 */
	static void grid(Activity a, int id, int position) {
		AdapterView<?> view = (AdapterView<?>) a.findViewById(id);
		view.performItemClick(null, position, position);
		idle();
	}

	/** The screen a started for a result, set up. */
	static Activity child(Activity a) throws Exception {
		// Peeks, so the pending request stays for the later `giveResult` on `a`.
		return open(shadowOf(a).peekNextStartedActivityForResult().intent);
	}

	/** Hands the finished child's result to parent, under the request code it was started with. */
	static void giveResult(Activity parent, Activity child) {
		giveResult(parent, resultOf(child), shadowOf(child).getResultIntent());
	}

	static void giveResult(Activity parent, int code, Intent data) {
		// Consumes the parent's oldest pending start-for-result and replies with its request code;
		// `onActivityResult` is protected, so it is called by reflection.
		ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
		ReflectionHelpers.callInstanceMethod(Activity.class, parent, "onActivityResult",
				ClassParameter.from(int.class, started.requestCode),
				ClassParameter.from(int.class, code),
				ClassParameter.from(Intent.class, data));
		idle();
	}

	static int resultOf(Activity a) {
		return shadowOf(a).getResultCode();
	}

	/**
	 * Polls until a post with `apptype` exists, keeping the last match in list order. Reads are
	 * under the lock on `state`, and the array holds the result so the lambda can set it.
	 */
	State.Post waitForPost(String apptype) throws Exception {
		final State.Post[] found = new State.Post[1];
		waitFor(() -> {
			synchronized (state) {
				for (State.Post post : state.posts)
					if (apptype.equals(post.apptype))
						found[0] = post;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Fetches the whole body at `url`, as served by the backend replacement.
	 */
	static byte[] read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		byte[] bytes = in.readAllBytes();
		in.close();
		return bytes;
	}
}
