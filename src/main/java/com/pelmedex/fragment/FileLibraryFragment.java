/*
 * Shows one level of a file library as a list of folders, files, folder links and file links,
 * loaded through FileLibraryHelper, with responses coming back to onNetSuccess or onNetError keyed
 * by the request's type string. Tapping a folder or folder link pushes a new instance of this
 * fragment onto the activity's back stack, and tapping anything else opens a preview screen. The
 * slide-out row actions either send rename or delete requests directly or start
 * FileLibraryActivity for a result as a folder picker for collect, copy and move. All instances
 * share one static arguments bundle: newInstance sets it, initialize reads it and then replaces it
 * with this level's request, and onResume puts that request back. The row tapped or acted on is
 * kept in currentItem and currentItemPositionOnOperation so the later response can update the
 * right row.
 */
package com.pelmedex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmedex.FileLibraryActivity;
import com.pelmedex.FilePreviewActivity;
import com.pelmedex.adapter.FileLibraryAdapter;
import com.pelmedex.bean.FileLibraryFile;
import com.pelmedex.bean.FileLibraryFileLink;
import com.pelmedex.bean.FileLibraryFolder;
import com.pelmedex.bean.FileLibraryFolderLink;
import com.pelmedex.bean.IFileLibrary;
import com.pelmedex.dialog.CustomDlg;
import com.pelmedex.fragment.base.IFragment;
import com.pelmedex.helper.FileLibraryHelper;
import com.pelmedex.helper.MsgCenter;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.util.DensityUtil;
import com.pelmedex.util.MsgSender;
import com.pelmedex.util.SharedPrefHelper;
import com.pelmedex.view.ActionSlideExpandableListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the net and message listener interfaces so that the helper's request results and the
 * click-position messages are delivered to this instance.
 */
public class FileLibraryFragment extends Fragment implements IFragment, HttpHelperWraper.OnNetListener,
		MsgCenter.OnMsgListener {
	private FileLibraryActivity activity;
	private ActionSlideExpandableListView listView;
	private FrameLayout fl;
	private FileLibraryAdapter adapter;
	/**
	 * Combined rows handed to the adapter; callers change this list and then call refreshListView.
	 */
	private List<IFileLibrary> list;
	/**
	 * Per-kind lists from the last parsed response; isAlreadyExisted searches these, and they stay
	 * null until initList has run once.
	 */
	private List<FileLibraryFile> fileList;
	private List<FileLibraryFolder> folderList;
	private List<FileLibraryFileLink> fileLinkList;
	private List<FileLibraryFolderLink> folderLinkList;
	private FileLibraryHelper helper;
	private CheckBox check;
	/**
	 * Item last tapped or acted on; the rename confirm listener reads it to build its request.
	 */
	private IFileLibrary currentItem;
	/**
	 * Action menu view ids handed to setItemActionListener; MyItemActionClickListener switches on
	 * the same ids.
	 */
	private int[] buttonIds;
	/**
	 * Static, so every instance of this fragment reads and writes the same bundle; its content at
	 * any moment depends on which level last ran newInstance, initialize, onResume or an item
	 * click.
	 */
	public static Bundle arguments;
	private View v;
	private LayoutInflater inflater;

	private View dialogView;
	private CustomDlg dialog;
	private EditText input;

	/**
	 * Style values accepted by showCustomDialog to choose the rename or create-folder layout of
	 * the dialog.
	 */
	private final int renameStyle = 0;
	private final int createFolderStyle = 1;

	/**
	 * Kinds accepted by isAlreadyExisted to pick which per-kind list to search.
	 */
	private final int FILE_STYLE = 0;
	private final int FOLDER_STYLE = 1;
	private final int FILE_LINK_STYLE = 2;
	private final int FOLDER_LINK_STYLE = 3;

	/**
	 * Request codes passed to startActivityForResult, one each for the copy, collect and move
	 * picker screens, so the returning result can be told apart.
	 */
	private int copyRequestCode = 0;
	private int collectRequestCode = 1;
	private int moveRequestCode = 2;

	private SharedPrefHelper sharedHelper;
	/** This level's list request. */
	private Bundle requestArguments;

	/**
	 * Writes the bundle into the static field as well as setArguments; initialize reads the static
	 * field, not getArguments, when the fragment is attached.
	 */
	public static FileLibraryFragment newInstance(Bundle bundle) {
		FileLibraryFragment f = new FileLibraryFragment();
		arguments = bundle;
		f.setArguments(arguments);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Runs initialize at attach time, before onCreateView, so the adapter already exists when
	 * onCreateView hands it to the list view.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		initialize();
	}

	/**
	 * Initialize the context and some variable
	 */
	private void initialize() {
		// The host must be a FileLibraryActivity, or this cast throws.
		activity = (FileLibraryActivity) getActivity();
		String spaceid = arguments.getString("spaceid");
		// The preference helper is keyed by the list id, the identity id and the incoming spaceid.
		sharedHelper = new SharedPrefHelper(activity, getListId(), getIds(), spaceid);

		// 根据当前目录设置标题栏
		if (arguments != null) {
			// Title rule: a folder owned by the current identity, or a folder link whose
			// isInTospace is "1", gets the upload and create-folder action title; a folder link
			// otherwise gets the common one, and a folder owned by someone else only has its title
			// text changed.
			IFileLibrary item = (IFileLibrary) arguments.getSerializable("ifilelibrary");
			if (item instanceof FileLibraryFolder) {
				if (getIds().equals(String.valueOf(((FileLibraryFolder) item).getOwnerid()))) {
					activity.showUploadFileAndCreateFolderActionTitle();
				}
				activity.setTitleText(item.getName());

			} else if (item instanceof FileLibraryFolderLink) {
				if (((FileLibraryFolderLink) item).getIsInTospace().equals("1")) {
					activity.showUploadFileAndCreateFolderActionTitle();
					activity.setTitleText(item.getName());
				} else {
					activity.showCommonActionTitle();
					activity.setTitleText(item.getName());
				}
			}
		}

		// Order of the action menu ids as given to the list view.
		buttonIds = new int[] {
				com.pelmedex.R.id.menu_rename,
				com.pelmedex.R.id.menu_collect,
				com.pelmedex.R.id.menu_copy,
				com.pelmedex.R.id.menu_delete,
				com.pelmedex.R.id.menu_move };

		inflater = LayoutInflater.from(activity);
		helper = new FileLibraryHelper(activity, this);
		list = new ArrayList<IFileLibrary>();
		// The adapter receives the incoming bundle, before the static field is replaced on the
		// next line.
		adapter = new FileLibraryAdapter(activity, list, arguments);

		// Replaces the shared bundle with this level's request and keeps it in requestArguments,
		// so onResume can restore it and a created folder can reload this level.
		arguments = requestArguments = buildRequestFilesAndFoldersArguments();

		// Results arrive in onNetSuccess; a response marked isFromCache keeps the loading
		// indicator up, and the network response removes it.
		helper.requestFilesAndFoldersWithCache(arguments);

		List<String> types = new ArrayList<String>();
		types.add("msg_file_library_item_on_click_position");
		// Registers for click-position messages, which onMsg stores for
		// MyToggleButtonOnClickListener.
		MsgSender.setOnMsgListener(this, types);
	}

	/**
	 * The shared bundle holds the request of the level on screen again when this level comes back,
	 * e.g. after a picker screen has used it for its own levels.
	 */
	@Override
	public void onResume() {
		super.onResume();
		arguments = requestArguments;
	}

	@Override
	public void onMsg(MsgCenter.MsgData msg) {
		// The message carries two ints, stored as the clicked row position and the expand or
		// collapse type that the toggle listener checks.
		String type = msg.getType();
		if (type != null) {
			if (type.equals("msg_file_library_item_on_click_position")) {
				int[] data = (int[]) msg.getData();
				toggleButtonOnClickPosition = data[0];
				expandCollapseType = data[1];
			}
		}
	}

	public SharedPrefHelper getSharedPrefHelper() {
		return sharedHelper;
	}

	public FileLibraryHelper getFileLibraryHelper() {
		return helper;
	}

	public ActionSlideExpandableListView getListView() {
		return listView;
	}

	/**
	 * The activity's own bundle, read for spaceid, type, tids and show_folder_only_flag.
	 */
	private Bundle getArg() {
		return activity.getArg();
	}

	/**
	 * @return listId(A list is a subordinate attribute of social,like a
	 *         space.)
	 */
	public String getListId() {
		return activity.getUserAccount().getCurSocial().getId();
	}

	/**
	 * @return identity id.
	 */
	public String getIds() {
		return activity.getUserAccount().getCurSocial().getIdentity().getId();
	}

	/**
	 * Index in list of the row last tapped or acted on; onNetSuccess uses it to find the row to
	 * rename, delete or change permission on, so it must still point at the same row when the
	 * response arrives.
	 */
	private int currentItemPositionOnOperation;

	private int getCurrentItemPositionOnOperation() {
		return currentItemPositionOnOperation;
	}

	private void setCurrentItemPositionOnOperation(int position) {
		this.currentItemPositionOnOperation = position;
	}

	/**
	 * 初始化类型
	 */
	private void setType(Bundle arguments, int tospaceid, int toids) {
		if (tospaceid != 0 && tospaceid == Integer.valueOf(getListId())) {
			arguments.putString("type", "list");
			arguments.putString("from", "file_library_from_publiic_space");
		} else if (tospaceid != 0 && tospaceid != Integer.valueOf(getListId())) {
			arguments.putString("type", "space");
			arguments.putString("from", "file_library_from_publiic_space");
		} else if (tospaceid == 0 && toids == 0) {
			arguments.putString("type", "my");
			arguments.putString("from", "file_library_from_my");
		} else if (tospaceid == 0 && toids != 0) {
			arguments.putString("type", "user");
			arguments.putString("from", "file_library_from_others");
		}
		// tids and spaceid are always written as strings, "0" included.
		arguments.putString("tids", String.valueOf(toids));
		arguments.putString("spaceid", String.valueOf(tospaceid));
	}

	/**
	 * Reads action and ifilelibrary from the shared bundle, and type, spaceid and tids from the
	 * activity bundle, with missing spaceid and tids defaulting to "0". The top level gets
	 * parentfolderid "0" and no folderid; a folder or folder link overrides the type fields
	 * through setType and adds its own ids.
	 */
	public Bundle buildRequestFilesAndFoldersArguments() {

		IFileLibrary obj = (IFileLibrary) arguments.getSerializable("ifilelibrary");
		String action = arguments.getString("action");

		FileLibraryFolder folder = null;
		FileLibraryFolderLink folderLink = null;
		if (obj != null && obj instanceof FileLibraryFolder) {
			folder = (FileLibraryFolder) obj;
		} else if (obj != null && obj instanceof FileLibraryFolderLink) {
			folderLink = (FileLibraryFolderLink) obj;
		}

		Bundle args = getArg();
		String spaceid = args.getString("spaceid");
		String type = args.getString("type");
		String tids = args.getString("tids");
		if (spaceid == null) {
			spaceid = "0";
		}
		if (tids == null) {
			tids = "0";
		}

		Bundle arguments = new Bundle();
		arguments.putString("action", action);
		arguments.putString("type", type);
		arguments.putString("tids", tids);
		arguments.putString("parentfolderid", "0");

		// type must be present in the activity bundle, since equals is called on it. spaceid is
		// only kept for "list" and "space"; for example, type "my" with spaceid "9" sends "0".
		if ((!type.equals("list")) && (!type.equals("space"))) {
			arguments.putString("spaceid", "0");
		} else {
			arguments.putString("spaceid", spaceid);
		}

		if (folder != null) {
			int tospaceid = folder.getTospaceid();
			setType(arguments, tospaceid, folder.getToids());
			arguments.putString("folderid", String.valueOf(folder.getId()));
			arguments.putString("refoldertype", folder.getRefoldertype());
			arguments.putString("systemtype", String.valueOf(folder.getSystemtype()));
			// For a plain folder, folderid and parentfolderid both carry the folder's own id.
			arguments.putString("parentfolderid", String.valueOf(folder.getId()));
			arguments.putSerializable("ifilelibrary", folder);
		} else if (folderLink != null) {
			int tospaceid = folderLink.getTospaceid();
			setType(arguments, tospaceid, folderLink.getToids());
			arguments.putString("spaceid", String.valueOf(tospaceid));
			// For a folder link, folderid is the linked folder's cfolderid while parentfolderid is
			// the link's own id.
			arguments.putString("folderid", String.valueOf(folderLink.getCfolderid()));
			arguments.putString("parentfolderid", String.valueOf(folderLink.getId()));
			arguments.putSerializable("ifilelibrary", folderLink);
		}

		return arguments;
	}

	/**
	 * The key newname is what onNetSuccess reads back from param.nodesrequest to update the row
	 * after a successful rename.
	 */
	private Bundle buildRenameFolderActionArguments(FileLibraryFolder folder, String newName) {
		Bundle arg = new Bundle();
		arg.putString("folderid", String.valueOf(folder.getId()));
		arg.putString("type", "rename");
		arg.putString("newname", newName);
		return arg;
	}

	/**
	 * Deletes of anything that is not a folder use the key foderlinkid, spelled as here, with the
	 * item's common id.
	 */
	private Bundle buildDeleteFileActionArguments(IFileLibrary file) {
		Bundle arg = new Bundle();
		arg.putString("type", "delete");
		arg.putString("foderlinkid", String.valueOf(file.getCommonId()));
		return arg;
	}

	private Bundle buildDeleteFolderActionArguments(IFileLibrary folder) {
		Bundle arg = new Bundle();
		arg.putString("type", "delete");
		arg.putString("folderid", String.valueOf(folder.getCommonId()));
		return arg;
	}

	/**
	 * Copy, move and collect builders share one pattern: the item's common id under foderlinkid
	 * for files or folderid for folders, the operation in type, and targetfolderid set to "0" when
	 * there is no parent folder, otherwise to the parent's common id.
	 */
	public Bundle buildCopyFileActionArguments(IFileLibrary file, IFileLibrary parentFolder) {
		Bundle arg = new Bundle();
		arg.putString("foderlinkid", String.valueOf(file.getCommonId()));
		arg.putString("type", "copy");
		if (parentFolder instanceof FileLibraryFile || parentFolder instanceof FileLibraryFileLink) {
			Toast.makeText(activity, "请选择目标文件夹", Toast.LENGTH_SHORT).show();
		}
		if (parentFolder == null) {
			arg.putString("targetfolderid", "0");
		} else {
			arg.putString("targetfolderid", String.valueOf(parentFolder.getCommonId()));
		}
		return arg;
	}

	/**
	 * Folder variant of copy, keyed by folderid.
	 */
	public Bundle buildCopyFolderActionArguments(IFileLibrary folder, IFileLibrary parentFolder) {
		Bundle arg = new Bundle();
		arg.putString("folderid", String.valueOf(folder.getCommonId()));
		arg.putString("type", "copy");
		if (parentFolder instanceof FileLibraryFile) {
			Toast.makeText(activity, "请选择目标文件夹", Toast.LENGTH_SHORT).show();
		}
		if (parentFolder == null) {
			arg.putString("targetfolderid", "0");
		} else {
			arg.putString("targetfolderid", String.valueOf(parentFolder.getCommonId()));
		}
		return arg;
	}

	/**
	 * File variant of move, keyed by foderlinkid.
	 */
	public Bundle buildMoveFileActionArguments(IFileLibrary file, IFileLibrary parentFolder) {
		Bundle arg = new Bundle();
		arg.putString("foderlinkid", String.valueOf(file.getCommonId()));
		arg.putString("type", "move");
		if (parentFolder instanceof FileLibraryFile || parentFolder instanceof FileLibraryFileLink) {
			Toast.makeText(activity, "请选择目标文件夹", Toast.LENGTH_SHORT).show();
		}
		if (parentFolder == null) {
			arg.putString("targetfolderid", "0");
		} else {
			arg.putString("targetfolderid", String.valueOf(parentFolder.getCommonId()));
		}
		return arg;
	}

	/**
	 * Folder variant of move, keyed by folderid.
	 */
	public Bundle buildMoveFolderActionArguments(IFileLibrary folder, IFileLibrary parentFolder) {
		Bundle arg = new Bundle();
		arg.putString("type", "move");
		arg.putString("folderid", String.valueOf(folder.getCommonId()));
		if (parentFolder instanceof FileLibraryFile) {
			Toast.makeText(activity, "请选择目标文件夹", Toast.LENGTH_SHORT).show();
		}
		if (parentFolder == null) {
			arg.putString("targetfolderid", "0");
		} else {
			arg.putString("targetfolderid", String.valueOf(parentFolder.getCommonId()));
		}
		return arg;
	}

	/**
	 * File variant of collect, keyed by foderlinkid.
	 */
	public Bundle buildCollectFileActionArguments(IFileLibrary file, IFileLibrary parentFolder) {
		Bundle arg = new Bundle();
		arg.putString("type", "collect");
		arg.putString("foderlinkid", String.valueOf(file.getCommonId()));
		if (parentFolder instanceof FileLibraryFile) {
			Toast.makeText(activity, "请选择目标文件夹", Toast.LENGTH_SHORT).show();
		}
		if (parentFolder == null) {
			arg.putString("targetfolderid", "0");
		} else {
			arg.putString("targetfolderid", String.valueOf(parentFolder.getCommonId()));
		}
		return arg;
	}

	/**
	 * Folder variant of collect, keyed by folderid.
	 */
	public Bundle buildCollectFolderActionArguments(IFileLibrary folder, IFileLibrary parentFolder) {
		Bundle arg = new Bundle();
		arg.putString("type", "collect");
		arg.putString("folderid", String.valueOf(folder.getCommonId()));
		if (parentFolder instanceof FileLibraryFile) {
			Toast.makeText(activity, "请选择目标文件夹", Toast.LENGTH_SHORT).show();
		}
		if (parentFolder == null) {
			arg.putString("targetfolderid", "0");
		} else {
			arg.putString("targetfolderid", String.valueOf(parentFolder.getCommonId()));
		}
		return arg;
	}

	/**
	 * Wraps the inflated list layout in a FrameLayout that fills its parent; only the toggle
	 * listener is bound here, while item-click and action listeners are bound in initList once
	 * data has arrived.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		fl = new FrameLayout(getActivity());
		fl.setLayoutParams(params);
		v = inflater.inflate(com.pelmedex.R.layout.file_library_view, null);
		listView = (ActionSlideExpandableListView) v.findViewById(com.pelmedex.R.id.list);
		listView.setSelector(com.pelmedex.R.drawable.hide_listview_yellow_selector);
		listView.setAdapter(adapter, new MyToggleButtonOnClickListener());
		fl.addView(v);
		return fl;
	}

	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		// Every type except the list request drops the loading indicator first; the list request
		// decides by whether it came from cache.
		if (!param.type.equals("file_library_files_and_folders_list")) {
			helper.removeLoading();
		}
		if (param.type.equals("file_library_files_and_folders_list")) {
			if (param.isFromCache) {
				helper.showLoading();
			} else {
				helper.removeLoading();
			}
			list.clear();
			initList(param);
			refreshListView();

		} else if (param.type.equals("file_library_rename_folder")) {
			// The rename result is written into the row in place, using the stored position; the
			// row at that index must be a folder for this cast.
			int position = getCurrentItemPositionOnOperation();
			((FileLibraryFolder) list.get(position)).setFoldername((String) param.nodesrequest.get("newname"));
			refreshListView();
			Toast.makeText(activity, "重命名目录成功！", Toast.LENGTH_SHORT).show();
		} else if (param.type.equals("file_library_rename_file")) {
			int position = getCurrentItemPositionOnOperation();
			((FileLibraryFile) list.get(position)).setFilename((String) param.nodesrequest.get("newname"));
			refreshListView();
		} else if (param.type.equals("file_library_create_folder")) {
			// A created folder is not inserted locally; the whole level is reloaded with this
			// level's request so the new row comes from the server.
			helper.requestFilesAndFolders(requestArguments);
			helper.removeLoading();
			Toast.makeText(activity, "创建目录成功！", Toast.LENGTH_SHORT).show();
		} else if (param.type.equals("file_library_delete_folder")) {
			int position = getCurrentItemPositionOnOperation();
			// The row at the stored position is removed, then a new adapter is built over the same
			// list and set on the list view.
			list.remove(position);
			adapter = new FileLibraryAdapter(activity, list, arguments);
			listView.setAdapter(adapter, new MyToggleButtonOnClickListener());
			refreshListView();
			Toast.makeText(activity, "删除目录成功！", Toast.LENGTH_SHORT).show();
		} else if (param.type.equals("file_library_delete_file")) {
			int position = getCurrentItemPositionOnOperation();
			list.remove(position);
			adapter = new FileLibraryAdapter(activity, list, arguments);
			listView.setAdapter(adapter, new MyToggleButtonOnClickListener());
			refreshListView();
			Toast.makeText(activity, "删除文件成功！", Toast.LENGTH_SHORT).show();
		} else if (param.type.equals("file_library_copy_file")) {
			Toast.makeText(activity, "复制成功", Toast.LENGTH_SHORT).show();
		} else if (param.type.equals("file_library_copy_folder")) {
			Toast.makeText(activity, "复制成功", Toast.LENGTH_SHORT).show();
		} else if (param.type.equals("file_library_collect_folder")) {
			Toast.makeText(activity, "收藏成功", Toast.LENGTH_SHORT).show();
		} else if (param.type.equals("file_library_collect_file")) {
			Toast.makeText(activity, "收藏成功", Toast.LENGTH_SHORT).show();
		} else if (param.type.equals("file_library_move_file")) {
			Toast.makeText(activity, "移动成功", Toast.LENGTH_SHORT).show();
		} else if (param.type.equals("file_library_move_folder")) {
			Toast.makeText(activity, "移动成功", Toast.LENGTH_SHORT).show();
		} else if (param.type.equals("file_library_auth_folder")) {
			int position = getCurrentItemPositionOnOperation();
			FileLibraryFolder folder = (FileLibraryFolder) list.get(position);
			// Flips the permission value: 0 becomes 1 and any other value becomes 0, so 1 and 2
			// both end as 0.
			if (folder.getAuthvalue() == 0) {
				folder.setAuthvalue(1);
			} else {
				folder.setAuthvalue(0);
			}
			// Inserts the same object at position and removes the old entry now shifted to
			// position + 1, leaving the list length unchanged.
			list.add(position, folder);
			list.remove(position + 1);
			adapter = new FileLibraryAdapter(activity, list, arguments);
			listView.setAdapter(adapter, new MyToggleButtonOnClickListener());
			refreshListView();
		}
	}

	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		// The loading indicator is dropped for every failed request; types not matched below show
		// no toast, and rename of a file or folder shares one message.
		helper.removeLoading();
		if (param.type.equals("file_library_copy_folder")
			|| param.type.equals("file_library_copy_file")) {
			Toast.makeText(activity, "复制不成功！", Toast.LENGTH_SHORT).show();
		} else if (param.type.equals("file_library_move_file")
			|| param.type.equals("file_library_move_folder")) {
			Toast.makeText(activity, "移动不成功！", Toast.LENGTH_SHORT).show();
		} else if (param.type.equals("file_library_collect_file")
			|| param.type.equals("file_library_collect_folder")) {
			Toast.makeText(activity, "收藏不成功！", Toast.LENGTH_SHORT).show();
		} else if (param.type.equals("file_library_auth_folder")) {
			Toast.makeText(activity, "修改权限不成功！", Toast.LENGTH_SHORT).show();
		} else if (param.type.equals("file_library_create_folder")) {
			Toast.makeText(activity, "创建目录不成功！", Toast.LENGTH_SHORT).show();
		} else if (param.type.equals("file_library_delete_file")
			|| param.type.equals("file_library_delete_folder")) {
			Toast.makeText(activity, "删除不成功！", Toast.LENGTH_SHORT).show();
		} else if (param.type.equals("file_library_rename_file")
			|| param.type.equals("file_library_rename_folder")) {
			Toast.makeText(activity, "重命名目录不成功！", Toast.LENGTH_SHORT).show();
		} else if (param.type.equals("file_library_files_and_folders_list")) {
			Toast.makeText(activity, "未能获取数据列表！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取列表数据并显示
	 */
	private void initList(HttpHelperWraper.HttpRequestParam param) {

		// Row order is folders, with the named summary folder moved first, then files, folder
		// links and file links. When the activity bundle sets show_folder_only_flag, as the picker
		// screens do, only folders are listed; for example 2 folders, 3 files and 1 folder link
		// give 6 rows, or 2 in picker mode.
		list.clear();

		fileList = parseFileList(param);
		folderList = parseFolderList(param);
		fileLinkList = parseFileLinkList(param);
		folderLinkList = parseFolderLinkList(param);

		adjustFolderListPosition(folderList);

		list.addAll(folderList);

		if(!(getArg().getBoolean("show_folder_only_flag"))){
			list.addAll(fileList);
			list.addAll(folderLinkList);
			list.addAll(fileLinkList);	
		}
		
		// Listener binding is posted to the UI thread, whichever thread delivered the response.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listView.setAdapter(adapter, new MyToggleButtonOnClickListener());
				listView.setOnItemClickListener(new MyOnItemClickListener());
				listView.setItemActionListener(new MyItemActionClickListener(), buttonIds);
			}
		});

	}

	/**
	 * Moves the "应用内容汇总" folder to the top when it is the last folder of the list.
	 */
	private void adjustFolderListPosition(List<FileLibraryFolder> folderList) {

		// An empty list gives -1 and nothing moves; only the last folder is checked, so [A, B, X]
		// with X carrying that name becomes [X, A, B].
		int position = folderList.size() - 1;
		if (position >= 0) {
			FileLibraryFolder lastFolder = folderList.get(position);
			if (lastFolder.getFoldername().equals("应用内容汇总")) {
				FileLibraryFolder removeItem = folderList.remove(position);
				folderList.add(0, removeItem);
			}
		}
	}

	public FileLibraryAdapter getAdapter() {
		return adapter;
	}

	public List<IFileLibrary> getList() {
		return list;
	}

	/**
	 * Only tells the adapter that its data changed.
	 */
	public void refreshListView() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * 获取文件列表
	 */
	private List<FileLibraryFile> parseFileList(HttpHelperWraper.HttpRequestParam param) {
		// Each parser parses the whole response again and reads its own array; a missing array or
		// any exception leaves the empty list created here, so the level shows no rows of that
		// kind instead of crashing.
		List<FileLibraryFile> fileList = new ArrayList<FileLibraryFile>();
		try {
			com.alibaba.fastjson.JSONArray ja = null;
			com.alibaba.fastjson.JSONObject jo = com.alibaba.fastjson.JSON.parseObject(param.jsonstr);
			ja = jo.getJSONArray("filelist");
			if (ja != null) {
				fileList = com.alibaba.fastjson.JSON.parseArray(ja.toJSONString(), FileLibraryFile.class);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileList;
	}

	/**
	 * 获取文件夹列表
	 */
	private List<FileLibraryFolder> parseFolderList(HttpHelperWraper.HttpRequestParam param) {
		List<FileLibraryFolder> folderList = new ArrayList<FileLibraryFolder>();
		try {
			com.alibaba.fastjson.JSONArray ja = null;
			com.alibaba.fastjson.JSONObject jo = com.alibaba.fastjson.JSON.parseObject(param.jsonstr);

			ja = jo.getJSONArray("folderlist");
			if (ja != null) {
				folderList = com.alibaba.fastjson.JSON.parseArray(ja.toJSONString(), FileLibraryFolder.class);
				// Folder parsing also drops the app summary folder before the list is returned.
				filterAppFolder(folderList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return folderList;
	}

	/**
	 * 获取文件关联列表
	 */
	private List<FileLibraryFileLink> parseFileLinkList(HttpHelperWraper.HttpRequestParam param) {
		// Same parsing pattern, reading the filelinklist array.
		List<FileLibraryFileLink> fileLinkList = new ArrayList<FileLibraryFileLink>();
		try {
			com.alibaba.fastjson.JSONArray ja = null;
			com.alibaba.fastjson.JSONObject jo = com.alibaba.fastjson.JSON.parseObject(param.jsonstr);
			ja = jo.getJSONArray("filelinklist");
			if (ja != null) {
				fileLinkList = com.alibaba.fastjson.JSON.parseArray(ja.toJSONString(), FileLibraryFileLink.class);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileLinkList;
	}

	/**
	 * 获取文件夹关联列表
	 */
	private List<FileLibraryFolderLink> parseFolderLinkList(HttpHelperWraper.HttpRequestParam param) {
		// Same parsing pattern, reading the folderlinklist array.
		List<FileLibraryFolderLink> folderLinkList = new ArrayList<FileLibraryFolderLink>();
		try {
			com.alibaba.fastjson.JSONArray ja = null;
			com.alibaba.fastjson.JSONObject jo = com.alibaba.fastjson.JSON.parseObject(param.jsonstr);
			ja = jo.getJSONArray("folderlinklist");
			if (ja != null) {
				folderLinkList = com.alibaba.fastjson.JSON.parseArray(ja.toJSONString(), FileLibraryFolderLink.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return folderLinkList;
	}

	/**
	 * 过滤应用目录汇总文件夹
	 */
	private void filterAppFolder(List<FileLibraryFolder> folderList) {
		for (FileLibraryFolder folder : folderList) {
			// Compared exactly; this is a different string from the one adjustFolderListPosition
			// moves to the top.
			if (folder.getFoldername().equals("应用目录汇总")) {
				folderList.remove(folder);
				// The loop stops right after the removal, so iteration does not continue over the
				// changed list and only the first match is dropped.
				break;
			}
		}
	}

	/**
	 * Both fields are set only by onMsg.
	 */
	private int toggleButtonOnClickPosition;
	private int expandCollapseType;

	/**
	 * Reads the position and type last stored by onMsg. When that position is the last row and the
	 * type is 0, it scrolls 43dp over 330 ms; when the row is only the last visible one, it
	 * scrolls by twice the clicked view's measured height.
	 */
	public class MyToggleButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			if (toggleButtonOnClickPosition == list.size() - 1) {

				if (expandCollapseType == 0) {
					// dip2px turns 43dp into pixels for the current screen density.
					listView.smoothScrollBy(DensityUtil.dip2px(activity, 43),
						330);

				}
			} else if (toggleButtonOnClickPosition == listView.getLastVisiblePosition()) {
				listView.smoothScrollBy(view.getMeasuredHeight() * 2, 330);
			}
		}
	}

	public class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Stores the tapped item and position, then writes the item into the shared bundle,
			// which at this point holds this level's request, so the child level inherits its
			// action.
			currentItem = list.get(position);
			setCurrentItemPositionOnOperation(position);
			arguments.putSerializable("ifilelibrary", currentItem);
			int tospaceid;
			int toids;

			// Folders and folder links also update type, from, tids and spaceid in the shared
			// bundle from their own target ids.
			if (currentItem instanceof FileLibraryFolder) {

				tospaceid = ((FileLibraryFolder) currentItem).getTospaceid();
				toids = ((FileLibraryFolder) currentItem).getToids();
				setType(arguments, tospaceid, toids);
			} else if (currentItem instanceof FileLibraryFolderLink) {

				tospaceid = ((FileLibraryFolderLink) currentItem).getTospaceid();
				toids = ((FileLibraryFolderLink) currentItem).getToids();
				setType(arguments, tospaceid, toids);
			}

			// Files and file links open the preview screen with the item; folders and folder links
			// open a new instance of this fragment built from the shared bundle.
			if (!(currentItem instanceof FileLibraryFolder) && !(currentItem instanceof FileLibraryFolderLink)) {
				Intent it = new Intent(activity, FilePreviewActivity.class);
				it.putExtra("ifilelibrary", currentItem);
				activity.startActivity(it);
			} else {
				instantiateFragment(arguments);
			}
		}
	}

	/**
	 * @param args
	 *        传递参数
	 */
	private void instantiateFragment(Bundle args) {

		// Calls the activity in this order: add the fragment to its container list, raise the
		// container's maximum size, then push the fragment onto the back stack.
		Fragment f = newInstance(args);
		getFragmentsContainer().add(f);
		addFragmentContainerMaxSize();
		push2BackStack(f);
	}

	private void push2BackStack(Fragment f) {
		activity.push2BackStack(f);
	}

	private List<Fragment> getFragmentsContainer() {
		return activity.getFragmentsContainer();
	}

	private void addFragmentContainerMaxSize() {
		activity.addFragmentContainerMaxSize();
	}

	/**
	 * Rename opens the dialog, and delete sends a request at once. Collect, copy and move start
	 * FileLibraryActivity as a "my" library screen with show_folder_only_flag set so only folders
	 * are listed, passing the item under itemonoperation along with hint and button text resource
	 * ids.
	 */
	public class MyItemActionClickListener implements ActionSlideExpandableListView.OnActionClickListener {

		@Override
		public void onClick(View itemView, View clickedView, int position) {

			currentItem = list.get(position);
			setCurrentItemPositionOnOperation(position);

			Intent intent = new Intent();
			Bundle args = new Bundle();

			switch (clickedView.getId()) {

				case com.pelmedex.R.id.menu_rename:
					// showCustomDialog reads list.get(position) as a folder for the prefilled
					// name.
					showCustomDialog(renameStyle, position);
					break;
				case com.pelmedex.R.id.menu_collect:
					args.putString("action", "collect");
					args.putInt("hint_res_id", com.pelmedex.R.string.file_library_collect_hint);
					args.putInt("bottom_right_button_text_res_id",
						com.pelmedex.R.string.file_library_button_collect);
					args.putSerializable("itemonoperation", currentItem);
					args.putString("title", "我的资料库");
					args.putString("type", "my");
					args.putString("from", "file_library_from_my");
					args.putBoolean("show_folder_only_flag", true);
					intent.putExtra("args", args);
					intent.setClass(activity, FileLibraryActivity.class);
					activity.startActivityForResult(intent, collectRequestCode);
					break;
				case com.pelmedex.R.id.menu_copy:
					args.putString("action", "copy");
					args.putInt("hint_res_id", com.pelmedex.R.string.file_library_copy_hint);
					args.putInt("bottom_right_button_text_res_id",
						com.pelmedex.R.string.file_library_button_copy);
					args.putSerializable("itemonoperation", currentItem);
					args.putString("type", "my");
					args.putString("title", "我的资料库");
					args.putString("from", "file_library_from_my");
					args.putBoolean("show_folder_only_flag", true);
					intent.putExtra("args", args);
					intent.setClass(activity, FileLibraryActivity.class);
					activity.startActivityForResult(intent, copyRequestCode);
					break;
				case com.pelmedex.R.id.menu_move:
					args.putString("action", "move");
					args.putInt("hint_res_id", com.pelmedex.R.string.file_library_move_hint);
					args.putInt("bottom_right_button_text_res_id",
						com.pelmedex.R.string.file_library_button_move);
					args.putSerializable("itemonoperation", currentItem);
					args.putString("title", "我的资料库");
					args.putString("type", "my");
					args.putString("from", "file_library_from_my");
					// Only move also passes the row position to the picker.
					args.putInt("position", position);
					args.putBoolean("show_folder_only_flag", true);
					intent.putExtra("args", args);
					intent.setClass(activity, FileLibraryActivity.class);
					activity.startActivityForResult(intent, moveRequestCode);
					break;
				case com.pelmedex.R.id.menu_delete:
					// Anything that is not a FileLibraryFolder, folder links included, goes
					// through the file delete bundle keyed by foderlinkid.
					if (currentItem instanceof FileLibraryFolder) {
						Bundle arguments = buildDeleteFolderActionArguments(currentItem);
						helper.requestOperateOnFolder(arguments);
						helper.showLoading();
					} else {
						Bundle arguments = buildDeleteFileActionArguments(currentItem);
						helper.requestOperateOnFile(arguments);
						helper.showLoading();
					}
					break;
			}
		}
	}

	public class CancelButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Dismisses only if the dialog is still showing.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Check whether the name has existed.
	 * 
	 * @param name
	 * @param fileStyle
	 *        folder or file
	 */
	public boolean isAlreadyExisted(String name, int fileStyle) {

		// Exact, case-sensitive match against the per-kind list from the last parse, skipping null
		// names; for example, with a folder named "Docs", the name "Docs" returns true and "docs"
		// returns false. An unknown kind returns false. Call it only after a list response has
		// been parsed, since the per-kind lists are null until then.
		if (fileStyle == FOLDER_STYLE) {
			FileLibraryFolder folder = null;
			for (Iterator<FileLibraryFolder> iterator = folderList.iterator(); iterator.hasNext();) {
				folder = iterator.next();
				String foldername = folder.getFoldername();
				if (foldername != null && foldername.equals(name)) {
					return true;
				}
			}
		} else if (fileStyle == FILE_STYLE) {
			FileLibraryFile file = null;
			for (Iterator<FileLibraryFile> iterator = fileList.iterator(); iterator.hasNext();) {
				file = iterator.next();
				String filename = file.getFilename();
				if (filename != null && filename.equals(name)) {
					return true;
				}
			}
		} else if (fileStyle == FOLDER_LINK_STYLE) {
			FileLibraryFolderLink folderLink = null;
			for (Iterator<FileLibraryFolderLink> iterator = folderLinkList.iterator(); iterator.hasNext();) {
				folderLink = iterator.next();
				String folderLinkName = folderLink.getFoldername();
				if (folderLinkName != null && folderLinkName.equals(name)) {
					return true;
				}
			}
		} else if (fileStyle == FILE_LINK_STYLE) {
			FileLibraryFileLink fileLink = null;
			for (Iterator<FileLibraryFileLink> iterator = fileLinkList.iterator(); iterator.hasNext();) {
				fileLink = iterator.next();
				String filename = fileLink.getFilename();
				if (filename != null && filename.equals(name)) {
					return true;
				}
			}
		}
		return false;
	}

	public void showCustomDialog(final int style, final int pos) {
		// A new dialog is built on each call; the input and check fields are replaced too, and the
		// confirm listeners read them.
		dialog = new CustomDlg(activity, com.pelmedex.R.style.popDialog);
		dialogView = inflater.inflate(com.pelmedex.R.layout.file_library_releated_dialog, null);
		final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		TextView title = (TextView) dialogView.findViewById(com.pelmedex.R.id.title);
		input = (EditText) dialogView.findViewById(com.pelmedex.R.id.input);
		check = (CheckBox) dialogView.findViewById(com.pelmedex.R.id.check);
		TextView openPublic = (TextView) dialogView.findViewById(com.pelmedex.R.id.open_public);
		Button cancel = (Button) dialogView.findViewById(com.pelmedex.R.id.cancel);
		Button confirm = (Button) dialogView.findViewById(com.pelmedex.R.id.confirm);

		// Rename hides the public checkbox and prefills the current folder name; create folder
		// shows the checkbox and only a hint.
		if (style == renameStyle) {
			check.setVisibility(View.GONE);
			openPublic.setVisibility(View.GONE);
			title.setText(com.pelmedex.R.string.file_library_dialog_rename);
			input.setText(((FileLibraryFolder) list.get(pos)).getFoldername());
			cancel.setText(com.pelmedex.R.string.file_library_dialog_button_cancel);
			confirm.setText(com.pelmedex.R.string.file_library_dialog_button_confirm);
			confirm.setOnClickListener(new ConfirmRenameButtonOnClickListener());
		} else if (style == createFolderStyle) {
			check.setVisibility(View.VISIBLE);
			openPublic.setVisibility(View.VISIBLE);
			title.setText(com.pelmedex.R.string.file_library_dialog_create_folder);
			input.setHint(com.pelmedex.R.string.file_library_dialog_create_folder_hint);
			cancel.setText(com.pelmedex.R.string.file_library_dialog_button_cancel);
			confirm.setText(com.pelmedex.R.string.file_library_dialog_button_create);
			confirm.setOnClickListener(new ConfirmCreateFolderButtonOnClickListener());
		}
		cancel.setOnClickListener(new CancelButtonOnClickListener());
		dialog.setDisplayView(dialogView, imm);
		// 120dp in pixels, for example 240 at density 2.0, passed with 0 and 0.79 to
		// setPropertyTop.
		float bottomHeight = 120 * getResources().getDisplayMetrics().density;
		dialog.setPropertyTop(0, (int) bottomHeight, 0.79);
		dialog.show();
		// Asks for the soft keyboard to be shown once the dialog is up.
		imm.showSoftInputFromInputMethod(input.getWindowToken(), InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public class ConfirmRenameButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Leading and trailing spaces are trimmed, so "  Docs " is checked and sent as "Docs".
			String newName = input.getText().toString().trim();
			// An empty name or a duplicate folder name shows a toast and leaves the dialog open
			// for another try.
			if (TextUtils.isEmpty(newName)) {
				Toast.makeText(activity, "请输入新名称", Toast.LENGTH_SHORT).show();
			} else if (isAlreadyExisted(newName, FOLDER_STYLE)) {
				Toast.makeText(activity, "该目录中已包含文件夹\"" + newName + "\"，请重命名后再操作。", Toast.LENGTH_SHORT).show();
			} else {

				// A request is sent only when the current item is a folder, yet the dialog is
				// dismissed either way.
				if (currentItem != null) {
					if (currentItem instanceof FileLibraryFolder) {
						FileLibraryFolder folder = (FileLibraryFolder) currentItem;

						Bundle arguments = buildRenameFolderActionArguments(folder, newName);
						helper.requestOperateOnFolder(arguments);
						helper.showLoading();
					}
				}
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
	}

	public class ConfirmCreateFolderButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A checked box sends ispublic "0", and an unchecked one sends "1".
			boolean checked = check.isChecked();

			String ispublic;
			if (checked) {
				ispublic = "0";
			} else {
				ispublic = "1";
			}

			String newName = input.getText().toString().trim();

			// Works on a clone, so the type and parentfolderid changes below stay out of the
			// shared bundle.
			Bundle args = (Bundle) arguments.clone();
			IFileLibrary folder = (IFileLibrary) args.getSerializable("ifilelibrary");
			int tospaceid;

			// A folder link always maps to "list" or "space" and uses its cfolderid as the parent.
			// A folder uses its own id and maps tospaceid 0 to "my". With neither in the bundle,
			// type and parentfolderid stay as the bundle already has them.
			if (folder instanceof FileLibraryFolderLink) {
				tospaceid = ((FileLibraryFolderLink) folder).getTospaceid();
				if (tospaceid == Integer.valueOf(getListId())) {
					args.putString("type", "list");
				} else {
					args.putString("type", "space");

				}
				args.putString("parentfolderid",
					String.valueOf(((FileLibraryFolderLink) folder).getCfolderid()));
			} else if (folder instanceof FileLibraryFolder) {
				tospaceid = ((FileLibraryFolder) folder).getTospaceid();
				if (tospaceid == Integer.valueOf(getListId())) {
					args.putString("type", "list");
				} else if (tospaceid == 0 || tospaceid == Integer.valueOf(getListId())) {
					args.putString("type", "my");
				} else {
					args.putString("type", "space");
				}
				args.putString("parentfolderid",
					String.valueOf(((FileLibraryFolder) folder).getId()));
			}

			// Validation order: empty, then more than 20 characters after trimming (20 passes, 21
			// fails), then a duplicate folder name; each failure shows a toast and keeps the
			// dialog open.
			if (TextUtils.isEmpty(newName)) {
				Toast.makeText(activity, "请输入目录名称", Toast.LENGTH_SHORT).show();
			} else if (newName.length() > 20) {
				Toast.makeText(activity, "名称不能多于20个字", Toast.LENGTH_SHORT).show();
			} else if (isAlreadyExisted(newName, FOLDER_STYLE)) {
				Toast.makeText(activity, "目录名称不能重复", Toast.LENGTH_SHORT).show();
			} else {

				args.putString("name", newName);
				args.putString("ispublic", ispublic);
				// The result arrives in onNetSuccess as file_library_create_folder, which reloads
				// this level.
				helper.requestCreateFolder(args);
				helper.showLoading();

				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
	}
}
