/*
 * Binds file-library entries to rows of one shared layout. Each row holds both a folder block and
 * a file block, and only one of them is shown. getView inflates a row and caches its child views
 * in a ViewHolder only when no recycled row is passed in. It then calls setContent, which picks
 * one of four binders by the entry's runtime type. Each binder sets the icon and text, and decides
 * which menu items and the expand toggle show, based on the list source 'from', the selection flag
 * 'action' and, for some types, whether ids matches the entry's creator or owner.
 */
package com.pelmedex.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmedex.FileLibraryActivity;
import com.pelmedex.R;
import com.pelmedex.bean.FileLibraryFile;
import com.pelmedex.bean.FileLibraryFileLink;
import com.pelmedex.bean.FileLibraryFolder;
import com.pelmedex.bean.FileLibraryFolderLink;
import com.pelmedex.bean.IFileLibrary;
import com.pelmedex.util.FileSizeCaculator;
import com.pelmedex.util.TimeUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件库列表适配器
 * 
 * 
 */
public class FileLibraryAdapter extends BaseAdapter {

	// 当前二级菜单所包含的条目
	private List<IFileLibrary> list;

	/**
	 * Built once from the activity in the constructor and reused for every row inflation.
	 */
	private LayoutInflater inflater;

	// 来自哪个列表
	private String from;

	/**
	 * Selection-mode flag from the Bundle. When it is non-empty every binder first hides the
	 * expand toggle; in initFileView and initFileLinkView the source branches that follow set it
	 * visible again.
	 */
	private String action;

	/**
	 * Current user's ids, fixed at construction. It is compared as text with file creator ids and
	 * parsed with Integer.valueOf for the link owner checks. A null or non-numeric value there
	 * throws NumberFormatException, which getView does not catch.
	 */
	private String ids;

	/**
	 * Reads 'from' and 'action' once. Every binder compares 'from' with equals, so a Bundle
	 * without it makes binding throw NullPointerException, which getView catches and logs.
	 */
	public FileLibraryAdapter(FileLibraryActivity activity, List<IFileLibrary> list, Bundle data) {

		this.list = list;
		this.inflater = LayoutInflater.from(activity);
		this.from = data.getString("from");
		this.action = data.getString("action");
		this.ids = activity.getUserAccount().getCurSocial().getIds();

	}

	/**
	 * Only swaps the reference and does not call notifyDataSetChanged, so the ListView shows the
	 * new list only after the caller notifies it.
	 */
	public void updateList(List<IFileLibrary> list) {
		this.list = list;
	}

	/**
	 * Inflates the shared row without attaching it, since the ListView attaches rows itself, and
	 * stores every child view in a ViewHolder tag so recycled rows skip findViewById. On
	 * InflateException null is returned, and setContent's getTag call then throws the
	 * NullPointerException that getView catches.
	 */
	private View initView(ViewGroup parent, Object content) {
		View view = null;
		try {
			view = inflater.inflate(R.layout.file_library_expandable_list_item, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.folderItemView = view.findViewById(R.id.folder_item);
			holder.fileItemView = view.findViewById(R.id.file_item);
			holder.toggleArea = view.findViewById(R.id.expandable_toggle_button);

			holder.menuCollect = view.findViewById(R.id.menu_collect);
			holder.menuCopy = view.findViewById(R.id.menu_copy);
			holder.menuDelete = view.findViewById(R.id.menu_delete);
			holder.menuMove = view.findViewById(R.id.menu_move);
			holder.menuRename = view.findViewById(R.id.menu_rename);

			holder.folderTitle = (TextView) view.findViewById(R.id.folder_title);
			holder.folderTypePic = (ImageView) view.findViewById(R.id.iv_folder);

			holder.fileName = (TextView) view.findViewById(R.id.file_name);
			holder.fileTypePic = (ImageView) view.findViewById(R.id.iv_file);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.fileSize = (TextView) view.findViewById(R.id.size);

			view.setTag(holder);
		} catch (InflateException e) {
		}
		return view;
	}

	/**
	 * 初始化文件库列表中文件夹类型
	 * 
	 * @param holder
	 * @param folder
	 */
	private void initFolderView(ViewHolder holder, FileLibraryFolder folder) {
		// Both blocks are set on every bind because a recycled row may last have shown a file.
		holder.fileItemView.setVisibility(View.GONE);
		holder.folderItemView.setVisibility(View.VISIBLE);
		holder.folderTypePic.setImageResource(R.drawable.folder);

		// Only the folder named 桌面目录 loses the expand toggle. Thanks to trim, a name with
		// surrounding spaces matches too, and a null name throws here.
		if (folder.getFoldername().trim().equals("桌面目录")) {
			holder.toggleArea.setVisibility(View.GONE);
		} else {
			holder.toggleArea.setVisibility(View.VISIBLE);
		}

		// Runs after the name check, so in selection mode every folder hides the toggle; the
		// source branches below never touch it.
		if (action != null && !TextUtils.isEmpty(action)) {
			// 如果是选择文件
			holder.toggleArea.setVisibility(View.GONE);
		}

		// Only these three source values set the menus. Any other value leaves each menu item as
		// the recycled row last had it.
		if (from.equals("file_library_from_publiic_space")) {
			holder.menuCopy.setVisibility(View.VISIBLE);
			holder.menuCollect.setVisibility(View.VISIBLE);

			holder.menuDelete.setVisibility(View.GONE);
			holder.menuMove.setVisibility(View.GONE);
			holder.menuRename.setVisibility(View.GONE);
		} else if (from.equals("file_library_from_my")) {
			holder.menuCopy.setVisibility(View.VISIBLE);
			holder.menuDelete.setVisibility(View.VISIBLE);
			holder.menuMove.setVisibility(View.VISIBLE);
			holder.menuRename.setVisibility(View.VISIBLE);

			holder.menuCollect.setVisibility(View.GONE);
		} else if (from.equals("file_library_from_others")) {
			holder.menuCopy.setVisibility(View.VISIBLE);
			holder.menuCollect.setVisibility(View.VISIBLE);

			holder.menuDelete.setVisibility(View.GONE);
			holder.menuMove.setVisibility(View.GONE);
			holder.menuRename.setVisibility(View.GONE);
		}

		holder.folderTitle.setText(folder.getFoldername());
	}

	private void initFileView(ViewHolder holder, FileLibraryFile file) {
		holder.folderItemView.setVisibility(View.GONE);
		holder.fileItemView.setVisibility(View.VISIBLE);

		holder.fileTypePic.setImageResource(R.drawable.file_library_file);
		// Converted to text so it can be compared with the string ids below.
		String createrId = String.valueOf(file.getCreatorid());

		if (action != null && !TextUtils.isEmpty(action)) {
			// 如果是选择文件
			holder.toggleArea.setVisibility(View.GONE);
		}

		// In the public space, delete and move show only on files the current user created. For
		// example, ids "42" and creator id 42 give "42".equals("42"), so both show.
		if (from.equals("file_library_from_publiic_space")) {
			holder.menuCopy.setVisibility(View.VISIBLE);
			holder.menuCollect.setVisibility(View.VISIBLE);

			if (ids != null && createrId != null && ids.equals(createrId)) {
				holder.menuDelete.setVisibility(View.VISIBLE);
				holder.menuMove.setVisibility(View.VISIBLE);
			} else {
				holder.menuDelete.setVisibility(View.GONE);
				holder.menuMove.setVisibility(View.GONE);
			}

			holder.menuRename.setVisibility(View.GONE);

			// Set after the action check, so in this branch and the two below the toggle shows
			// even in selection mode.
			holder.toggleArea.setVisibility(View.VISIBLE);
		} else if (from.equals("file_library_from_my")) {
			holder.menuCopy.setVisibility(View.VISIBLE);
			holder.menuDelete.setVisibility(View.VISIBLE);
			holder.menuMove.setVisibility(View.VISIBLE);
			holder.menuRename.setVisibility(View.GONE);
			holder.menuCollect.setVisibility(View.VISIBLE);
			holder.toggleArea.setVisibility(View.VISIBLE);
		} else if (from.equals("file_library_from_others")) {
			holder.menuCopy.setVisibility(View.VISIBLE);
			holder.menuCollect.setVisibility(View.VISIBLE);

			holder.menuDelete.setVisibility(View.GONE);
			holder.menuMove.setVisibility(View.GONE);
			holder.menuRename.setVisibility(View.GONE);

			holder.toggleArea.setVisibility(View.VISIBLE);
		}

		holder.fileName.setText(file.getFilename());
		holder.time.setText(TimeUtils.getTimeMinute(file.getCreateTime()));
		String size = file.getFilesize();

		// Only an all-digit string passes. Null, empty, "12.5" or "-3" all fall back to "0".
		Pattern pattern = Pattern.compile("^\\d+$");
		Matcher matcher = pattern.matcher(size == null ? "" : size);
		boolean isDigits = matcher.matches();

		if (null == size || !isDigits) {
			size = "0";
		}
		// A digit string too long for a long (over 19 digits) still makes parseLong throw. The
		// exception is swallowed and the size label keeps the recycled row's text.
		try {
			holder.fileSize.setText(FileSizeCaculator.getFileSize(Long.parseLong(size)));
		} catch (Exception e) {

		}
	}

	/**
	 * 初始化文件库文件夹连接类型view
	 * 
	 */
	private void initFolderLinkView(ViewHolder holder, FileLibraryFolderLink folderLink) {
		holder.fileItemView.setVisibility(View.GONE);
		holder.folderItemView.setVisibility(View.VISIBLE);
		holder.folderTypePic.setImageResource(R.drawable.folder_link);
		// Trimmed once and used as the title; a null folder name throws NullPointerException here.
		String folderName = folderLink.getFoldername().trim();
		if (action != null && !TextUtils.isEmpty(action)) {
			// 如果是选择文件
			holder.toggleArea.setVisibility(View.GONE);
		} else {
			holder.toggleArea.setVisibility(View.VISIBLE);
		}
		// These branches never set the toggle, so the visibility chosen just above stands.
		if (from.equals("file_library_from_publiic_space")) {
			holder.menuCopy.setVisibility(View.VISIBLE);
			holder.menuCollect.setVisibility(View.VISIBLE);

			holder.menuDelete.setVisibility(View.GONE);
			holder.menuMove.setVisibility(View.GONE);
			holder.menuRename.setVisibility(View.GONE);
		} else if (from.equals("file_library_from_my")) {
			// In the user's own list, collect is hidden on folder links the user owns and shown on
			// the rest.
			if (folderLink.getOwnerid() == Integer.valueOf(ids)) {// 自己不能收藏自己的文件夹
				holder.menuCollect.setVisibility(View.GONE);
			} else {
				holder.menuCollect.setVisibility(View.VISIBLE);
			}

			holder.menuCopy.setVisibility(View.VISIBLE);
			holder.menuDelete.setVisibility(View.VISIBLE);
			holder.menuMove.setVisibility(View.VISIBLE);
			holder.menuRename.setVisibility(View.GONE);
		} else if (from.equals("file_library_from_others")) {
			holder.menuCopy.setVisibility(View.VISIBLE);
			holder.menuCollect.setVisibility(View.VISIBLE);

			holder.menuDelete.setVisibility(View.GONE);
			holder.menuMove.setVisibility(View.GONE);
			holder.menuRename.setVisibility(View.GONE);
		}
		holder.folderTitle.setText(folderName);
	}

	/**
	 * 初始化文件库文件连接类型view
	 * 
	 */
	private void initFileLinkView(ViewHolder holder, FileLibraryFileLink fileLink) {
		holder.folderItemView.setVisibility(View.GONE);
		holder.fileItemView.setVisibility(View.VISIBLE);
		holder.fileTypePic.setImageResource(R.drawable.file_link);

		if (action != null && !TextUtils.isEmpty(action)) {
			// 如果是选择文件
			holder.toggleArea.setVisibility(View.GONE);
		} else {
			holder.toggleArea.setVisibility(View.VISIBLE);
		}
		if (from.equals("file_library_from_publiic_space")) {
			holder.menuCopy.setVisibility(View.VISIBLE);
			holder.menuCollect.setVisibility(View.VISIBLE);

			holder.menuDelete.setVisibility(View.GONE);
			holder.menuMove.setVisibility(View.GONE);
			holder.menuRename.setVisibility(View.GONE);

			holder.toggleArea.setVisibility(View.VISIBLE);
		} else if (from.equals("file_library_from_my")) {
			// Same rule as for folder links, but keyed on the link's creator id rather than an
			// owner id.
			if (fileLink.getCreatorid() == Integer.valueOf(ids)) {// 自己不能收藏自己的文件连接
				holder.menuCollect.setVisibility(View.GONE);
			} else {
				holder.menuCollect.setVisibility(View.VISIBLE);
			}
			holder.menuCopy.setVisibility(View.VISIBLE);
			holder.menuDelete.setVisibility(View.VISIBLE);
			holder.menuMove.setVisibility(View.VISIBLE);
			holder.menuRename.setVisibility(View.GONE);
			holder.toggleArea.setVisibility(View.VISIBLE);
		} else if (from.equals("file_library_from_others")) {
			holder.menuCopy.setVisibility(View.VISIBLE);
			holder.menuCollect.setVisibility(View.VISIBLE);

			holder.menuDelete.setVisibility(View.GONE);
			holder.menuMove.setVisibility(View.GONE);
			holder.menuRename.setVisibility(View.GONE);

			holder.toggleArea.setVisibility(View.VISIBLE);
		}
		holder.fileName.setText(fileLink.getFilename());
		holder.time.setText(TimeUtils.getTimeMinute(fileLink.getCreateTime()));
		String size = fileLink.getFilesize();

		// Same digit check and "0" fallback as initFileView, applied to the link's size string.
		Pattern pattern = Pattern.compile("^\\d+$");
		Matcher matcher = pattern.matcher(size == null ? "" : size);
		boolean isDigits = matcher.matches();

		if (null == size || !isDigits) {
			size = "0";
		}
		try {
			holder.fileSize.setText(FileSizeCaculator.getFileSize(Long.parseLong(size)));
		} catch (Exception e) {

		}
	}

	/**
	 * Type checks run in this order and the first match binds. A null entry or any other
	 * IFileLibrary type binds nothing, so the recycled row keeps its old content.
	 */
	private void setContent(View retV, Object content, int pos) {

		ViewHolder holder = (ViewHolder) retV.getTag();
		IFileLibrary item = (IFileLibrary) content;
		if (null != item && item instanceof FileLibraryFolder) {
			initFolderView(holder, (FileLibraryFolder) item);
		} else if (null != item && item instanceof FileLibraryFile) {
			initFileView(holder, (FileLibraryFile) item);
		} else if (null != item && item instanceof FileLibraryFolderLink) {
			initFolderLinkView(holder, (FileLibraryFolderLink) item);
		} else if (null != item && item instanceof FileLibraryFileLink) {
			initFileLinkView(holder, (FileLibraryFileLink) item);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids change when the list is swapped or reordered.
		return position;
	}

	/**
	 * Inflates only when the ListView passes no recycled row; otherwise the passed row is rebound
	 * in place. Only NullPointerException is caught. The row then returns as far as it was bound,
	 * or null if inflation failed.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View retV = convertView;
		try {
			if (retV == null) {
				retV = initView(parent, list.get(position));
			}
			setContent(retV, list.get(position), position);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return retV;
	}

	/**
	 * Cached child views of one inflated row, set as the row's tag by initView and read back by
	 * setContent.
	 */
	class ViewHolder {
		View folderItemView;
		View fileItemView;

		View toggleArea;

		View menuCopy;
		View menuDelete;
		View menuMove;
		View menuRename;
		View menuCollect;

		TextView folderTitle;
		ImageView folderTypePic;

		TextView time;
		TextView fileName;
		TextView fileSize;
		ImageView fileTypePic;
	}
}
