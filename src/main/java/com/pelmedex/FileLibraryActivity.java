/*
 * Browses a file library as a stack of FileLibraryFragment folders. It starts from a root folder
 * built from the intent's "args" Bundle. fragmentsContainer mirrors the navigation path, and
 * push2BackStack swaps each folder into the container. When the Bundle carries an "action", a
 * bottom bar appears, and confirm copies, moves or collects the "itemonoperation" item into the
 * folder of the top fragment. Upload and create-folder buttons are offered only when isJoined. A
 * finished upload or a "publish_file.json" message from MsgCenter reloads the top fragment.
 */
package com.pelmedex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmedex.adapter.FileLibraryAdapter;
import com.pelmedex.bean.FileLibraryFolder;
import com.pelmedex.bean.FileLibraryFolderLink;
import com.pelmedex.bean.FolderRec;
import com.pelmedex.bean.IFileLibrary;
import com.pelmedex.fragment.FileLibraryFragment;
import com.pelmedex.helper.FileLibraryHelper;
import com.pelmedex.helper.MsgCenter;
import com.pelmedex.util.Commstr;
import com.pelmedex.util.SharedPrefHelper;
import com.pelmedex.view.ActionSlideExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class FileLibraryActivity extends ActivityBase implements MsgCenter.OnMsgListener {

	
	private FileLibraryFragment libraryFragment;
	/**
	 * Navigation path with the root first; the last entry is the folder on screen, and onKeyDown
	 * depends on this order.
	 */
	private List<Fragment> fragmentsContainer;
	private Bundle arguments;
	private Intent arg;
	private RelativeLayout bottomButtonGroup;
	private Button cancel, confirm;
	private String action;
	private String title;
	private String spaceid;
	private boolean isJoined;
	private FileLibraryHelper helper;
	
	/**
	 * Incremented through addFragmentContainerMaxSize, once for the root in initData, so it is 1
	 * after creation.
	 */
	private int fragmentContainerMaxSize = 0;
	
	/**
	 * Request codes that onActivityResult uses to tell upload results from move results.
	 */
	private final int uploadRequestCode = 3;
	private final int moveRequestCode = 2;
	private String toIds;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_library_layout);
        initialize();
    }
    
	private void initialize() {
		// initData must run first, because initView reads arguments, isJoined and title.
		initData();
		initView();
	}

	private void initData() {
		arg = getIntent();
        arguments = arg.getBundleExtra("args");
        // Stored in a static field shared by every instance of this activity; update() later
        // removes this index from the top list.
        position = arguments.getInt("position");
        isJoined = arguments.getBoolean("isJoined");
        title = arguments.getString("title");
        action = arguments.getString("action");
        spaceid = arguments.getString("spaceid");
        toIds = arguments.getString("tids");
        
        fragmentsContainer = new ArrayList<Fragment>();
        // The root folder is stored under "ifilelibrary" in the same Bundle given to the fragment,
        // and the copy, move, collect and upload code reads the current folder back from fragment
        // arguments under this key.
        arguments.putSerializable("ifilelibrary", createRootFolder());
        libraryFragment = FileLibraryFragment.newInstance(arguments);
        helper = new FileLibraryHelper(this, null);
        
        fragmentsContainer.add(libraryFragment);
        addFragmentContainerMaxSize();
        push2BackStack(libraryFragment);
        
        MsgCenter msgCenter = MsgCenter.getInstance();
        List<String> types = new ArrayList<String>();
        types.add("publish_file.json");
        // Subscribes to "publish_file.json" messages, which arrive in onMsg.
        msgCenter.setOnMsgListener(this, types);
	}
	
	/**
	 * The root has id 0. Its owner id is the current social identity's id when joined, otherwise
	 * 0. Integer.valueOf throws NumberFormatException if "spaceid" or "tids" is present but not a
	 * number.
	 */
	private FileLibraryFolder createRootFolder() {
		FileLibraryFolder folder = new FileLibraryFolder();
		folder.setFoldername(title);
		folder.setId(0);
		folder.setRefoldertype("");
		folder.setSystemtype(0);
		folder.setOwnerid(isJoined ? Integer.valueOf(getUserAccount().getCurSocial().getIdentity().getId()) : 0);
		if(spaceid != null) {
			folder.setTospaceid(Integer.valueOf(spaceid));
		}
		if(toIds != null) {
			folder.setToids(Integer.valueOf(toIds));
		}
		
		return folder;
	}
	
	@Override
	public void setTitleText(String title) {
		super.setTitleText(title);
	}

	public List<Fragment> getFragmentsContainer() {
		return fragmentsContainer;
	}

	public void addFragmentContainerMaxSize() {
		this.fragmentContainerMaxSize++;
	}

	public int getFragmentContainerMaxSize() {
		return fragmentContainerMaxSize;
	}

	/**
	 * replace swaps the shown folder, and addToBackStack records a back stack entry. commit only
	 * schedules the transaction, so getFragments may not list the new fragment right away.
	 */
	public void push2BackStack(Fragment f) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		int id = R.id.ll_container;
		transaction.replace(id, f);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	/**
	 * Title bar with back, upload and create-folder buttons, used when the user has joined.
	 */
	public void showUploadFileAndCreateFolderActionTitle() {
		initTitle(R.drawable.ico_back, R.drawable.upload, R.drawable.ico_write,
				title, null,
				new LeftButtonOnClickListener(),
				new UploadButtonOnClickListener(),
				new CreateFolderButtonOnClickListener(),
				null);
	}
	
	/**
	 * Title bar with only the back button.
	 */
	public void showCommonActionTitle() {
		initTitle(R.drawable.ico_back, 0, title, null,
				new LeftButtonOnClickListener(),
				null,
				null);
	}
	
	private void initView() {
		// Both resource ids default to 0 and are applied only when an action is present.
		int hintResId = arguments.getInt("hint_res_id", 0);
		int bottomRightButtonTextResId = arguments.getInt("bottom_right_button_text_res_id", 0);
		
		TextView hint = (TextView) findViewById(R.id.hint);
		
		bottomButtonGroup = (RelativeLayout) findViewById(R.id.rl_buttons_container);
		bottomButtonGroup.setVisibility(View.GONE);
		hint.setVisibility(View.GONE);
		if(isJoined) {
			showUploadFileAndCreateFolderActionTitle();
		} else {
			showCommonActionTitle();
		}
		
		// Without an action, cancel and confirm stay null and get no listeners, so the bottom
		// bar's handlers can't run.
		if(action != null && !TextUtils.isEmpty(action)) {
			bottomButtonGroup.setVisibility(View.VISIBLE);
			
			cancel = (Button) bottomButtonGroup.findViewById(R.id.cancel);
			confirm = (Button) bottomButtonGroup.findViewById(R.id.confirm);

			hint.setVisibility(View.VISIBLE);
			hint.setText(hintResId);
			
			cancel.setOnClickListener(new BottomCancelButtonOnClickListener());
			confirm.setOnClickListener(new BottomConfirmButtonOnClickListener());
			confirm.setText(bottomRightButtonTextResId);
		}
	}
	
	public Bundle getArg() {
		return arguments;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only BACK is consumed here; other keys go to the default handling. For
		// example, with [root, A, B], B is dropped, then A is replaced by a new fragment built
		// from A's arguments and pushed. The parent is rebuilt and reloaded rather than restored.
		// With only [root], the activity finishes.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Fragment fragment = null;
			if(fragmentsContainer.size() > 0) {
				fragment = fragmentsContainer.remove(fragmentsContainer.size() - 1);
				if(fragmentsContainer.size() > 0) {
					fragment = fragmentsContainer.remove(fragmentsContainer.size() - 1);
					Bundle arguments = fragment.getArguments();
					FileLibraryFragment f = FileLibraryFragment.newInstance(arguments);
					fragmentsContainer.add(f);
					push2BackStack(f);
				} else {
					finish();
				}
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public void onMsg(MsgCenter.MsgData msg) {
		String msgType = msg.getType();
		// Checks the type again, since onMsg is the single entry point for MsgCenter messages.
		if(msgType!=null && msgType.equals("publish_file.json")){
			notifyFecthNewData();
		}
		
	}

	public class LeftButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Reuses the BACK path; the null event is harmless because the BACK branch never reads
			// it.
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
		
	}
	
	public class UploadButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// The target folder is the top fragment's "ifilelibrary". A common id of 0 (the root)
			// gets the fixed root label instead of its name, and the record id comes from the
			// folder link id.
			Intent it = new Intent(FileLibraryActivity.this,PublishFileActivity.class);
			FileLibraryFragment fragment = getTopFragment();
			parentFolder = (IFileLibrary)fragment.getArguments().getSerializable("ifilelibrary");
			String spaceid = fragment.getArguments().getString("spaceid");
			FolderRec folderRec = new FolderRec();
			if(parentFolder.getCommonId()==0){
				folderRec.setFoldername("根目录");
			}else{
				folderRec.setFoldername(parentFolder.getName());
			}
			folderRec.setId(String.valueOf(parentFolder.getFolderLinkId()));
			// Plain folders take the space id from the fragment arguments, while folder links use
			// their own tospaceid.
			if(parentFolder instanceof FileLibraryFolder){
				it.putExtra("spaceid", spaceid);
			}else{
				spaceid = String.valueOf(((FileLibraryFolderLink)parentFolder).getTospaceid());
				it.putExtra("spaceid", spaceid);
			}
			// The folder is saved as the last folder, keyed by list id, ids and space id, before
			// PublishFileActivity starts; a RESULT_OK from it reloads the list.
			SharedPrefHelper helper = new SharedPrefHelper(FileLibraryActivity.this,fragment.getListId(),fragment.getIds(),spaceid);
			helper.saveLastFolder(folderRec, Commstr.FOLDER_TYPE_FILE, null);
			it.putExtra("from", "filelibrary");
			startActivityForResult(it, uploadRequestCode); 
		}
	}
	
	public class CreateFolderButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			getTopFragment().showCustomDialog(1, 0);
		}
		
	}
	
	public class BottomCancelButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Leaves without setting a result.
			finish();
		}
		
	}
	
	public class BottomConfirmButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The item comes from the activity's arguments, and the target is the fragment added
			// last. The confirm label picks the operation: "复制" copies, "移动" moves and "收藏"
			// collects. Any other label does nothing.
			IFileLibrary itemOnOperation = (IFileLibrary) arguments.getSerializable("itemonoperation");
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			FileLibraryFragment fragment = (FileLibraryFragment)fragments.get(fragments.size() - 1);
			
			String confirmButtonText = confirm.getText().toString().trim();
			if(confirmButtonText.equals("复制")) {
				performClickCopy(itemOnOperation, fragment);
			} else if (confirmButtonText.equals("移动")) {
				performClickMove(itemOnOperation, fragment);
			} else if (confirmButtonText.equals("收藏")) {
				performClickCollect(itemOnOperation, fragment);
			}
		}
	}
	
	private static int position;

	/**
	 * Set by the upload click to the folder being uploaded into.
	 */
	private IFileLibrary parentFolder;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful move removes the moved entry locally, while a successful upload refetches
		// the whole folder.
		switch (requestCode) {
		case moveRequestCode:
			if(resultCode == RESULT_OK) {
				update();
			}
			break;
		case uploadRequestCode:
			if(resultCode == RESULT_OK) {
				notifyFecthNewData();
			}
			break;
		}
	}

	/**
	 * Removes the entry at the static position from the top fragment's list and binds a new
	 * adapter. For example, with 5 items and position 2, 4 items remain. position must be a valid
	 * index in that list.
	 */
	private void update() {
		FileLibraryFragment topFragment = getTopFragment();
		List<IFileLibrary> list = topFragment.getList();
		list.remove(position);
		FileLibraryAdapter adapter = new FileLibraryAdapter(this, list, 
				topFragment.getArguments());
		ActionSlideExpandableListView listView = topFragment.getListView();
		listView.setAdapter(adapter, topFragment.new MyToggleButtonOnClickListener());
		adapter.notifyDataSetChanged();
	}
	/**
	 * runOnUiThread runs the request at once on the UI thread, or posts it from any other thread.
	 * Nothing happens when no fragment is attached.
	 */
	private void notifyFecthNewData() {
		final FileLibraryFragment topFragment = getTopFragment();
		// Reloads with the static FileLibraryFragment.arguments, which the top fragment set back to
		// its own request when it resumed.
		final Bundle args = FileLibraryFragment.arguments;
		if(topFragment != null){
			this.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					topFragment.getFileLibraryHelper().requestFilesAndFolders(args);
				}});
		}
	}
	
	/**
	 * Returns the fragment added last, or null when none is attached. Every attached fragment is
	 * assumed to be a FileLibraryFragment.
	 */
	private FileLibraryFragment getTopFragment(){
		FileLibraryFragment fileLibraryFragment = null;
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if(fragments.size()>0){
			fileLibraryFragment = (FileLibraryFragment)fragments.get(fragments.size() - 1);
		}
		return fileLibraryFragment;
	}
	
	/**
	 * Folders and file links go through separate requests, chosen with instanceof. The activity
	 * removes the loading view and finishes right after sending, without waiting for the reply.
	 */
	private void performClickCopy(IFileLibrary itemOnOperation, FileLibraryFragment fragment) {
		if(itemOnOperation instanceof FileLibraryFolder) {
			sendCopyFolderRequest(itemOnOperation, fragment);
		} else {
			sendCopyFileLinkStyleRequest(itemOnOperation, fragment);
		}
		helper.removeLoading();
		finish();
	}

	/**
	 * Same dispatch as copy. RESULT_OK is set only inside the send methods, when the request is
	 * actually sent.
	 */
	private void performClickMove(IFileLibrary itemOnOperation, FileLibraryFragment fragment) {
		if(itemOnOperation instanceof FileLibraryFolder) {
			sendMoveFolderRequest(itemOnOperation, fragment);
		} else {
			sendMoveFileLinkStyleRequest(itemOnOperation, fragment);
		}
		helper.removeLoading();
		finish();
	}
	
	/**
	 * Same dispatch, but it does not call removeLoading.
	 */
	private void performClickCollect(IFileLibrary itemOnOperation, FileLibraryFragment fragment) {
		if(itemOnOperation instanceof FileLibraryFolder) {
			sendCollectFolderRequest(itemOnOperation, fragment);
		} else {
			sendCollectFileLinkStyleRequest(itemOnOperation, fragment);
		}
		
		finish();
	}
	
	/**
	 * Tells the user that the target folder already contains an item with this name and that it
	 * must be renamed first.
	 */
	private void popToastAndFinish(String name) {
		Toast.makeText(this, "该目录已包含" + name + "，请重命名后再操作", Toast.LENGTH_SHORT).show();
	}

	private void sendCopyFileLinkStyleRequest(IFileLibrary itemOnOperation, FileLibraryFragment fragment) {
		FileLibraryHelper helper = fragment.getFileLibraryHelper();
		IFileLibrary parentFolder = (IFileLibrary) fragment.getArguments().getSerializable("ifilelibrary");
		String spaceid = fragment.getArguments().getString("spaceid");
		// A duplicate is matched by name and file style within the target fragment's list; a match
		// sends nothing.
		boolean alreadyExisted = fragment.isAlreadyExisted(itemOnOperation.getName(), itemOnOperation.getFileStyle());
		if(alreadyExisted) {
			popToastAndFinish(itemOnOperation.getName());
		} else {
			Bundle arguments = fragment.buildCopyFileActionArguments(itemOnOperation, parentFolder);
			// Copies carry the target space as "tospaceid", while move requests do not.
			arguments.putString("tospaceid", spaceid);
			helper.requestOperateOnFile(arguments);
		}
	}
	
	private void sendCopyFolderRequest(IFileLibrary itemOnOperation, FileLibraryFragment fragment) {
		FileLibraryHelper helper = fragment.getFileLibraryHelper();
		IFileLibrary parentFolder = (IFileLibrary) fragment.getArguments().getSerializable("ifilelibrary");
		String spaceid = fragment.getArguments().getString("spaceid");
		
		boolean alreadyExisted = fragment.isAlreadyExisted(itemOnOperation.getName(), itemOnOperation.getFileStyle());
		if(alreadyExisted) {
			popToastAndFinish(itemOnOperation.getName());
		} else {
			Bundle arguments = fragment.buildCopyFolderActionArguments(itemOnOperation, parentFolder);
			arguments.putString("tospaceid", spaceid);
			helper.requestOperateOnFolder(arguments);
		}
	}
	
	private void sendMoveFileLinkStyleRequest(IFileLibrary itemOnOperation, FileLibraryFragment fragment) {
		FileLibraryHelper helper = fragment.getFileLibraryHelper();
		IFileLibrary parentFolder = (IFileLibrary) fragment.getArguments().getSerializable("ifilelibrary");
		
		boolean alreadyExisted = fragment.isAlreadyExisted(itemOnOperation.getName(), itemOnOperation.getFileStyle());
		if(alreadyExisted) {
			popToastAndFinish(itemOnOperation.getName());
		} else {
			// Sends no "tospaceid". RESULT_OK lets an activity that started this one for a result
			// drop the moved entry.
			Bundle arguments = fragment.buildMoveFileActionArguments(itemOnOperation, parentFolder);
			helper.requestOperateOnFile(arguments);
			setResult(RESULT_OK);
		}
	}
	
	private void sendMoveFolderRequest(IFileLibrary itemOnOperation, FileLibraryFragment fragment) {
		FileLibraryHelper helper = fragment.getFileLibraryHelper();
		IFileLibrary parentFolder = (IFileLibrary) fragment.getArguments().getSerializable("ifilelibrary");
		
		boolean alreadyExisted = fragment.isAlreadyExisted(itemOnOperation.getName(), itemOnOperation.getFileStyle());
		if(alreadyExisted) {
			popToastAndFinish(itemOnOperation.getName());
		} else {
			// Same as the file-link move, but it goes through the folder request.
			Bundle arguments = fragment.buildMoveFolderActionArguments(itemOnOperation, parentFolder);
			helper.requestOperateOnFolder(arguments);
			setResult(RESULT_OK);
		}
	}
	
	private void sendCollectFileLinkStyleRequest(IFileLibrary itemOnOperation, FileLibraryFragment fragment) {
		FileLibraryHelper helper = fragment.getFileLibraryHelper();
		IFileLibrary parentFolder = (IFileLibrary) fragment.getArguments().getSerializable("ifilelibrary");
		boolean alreadyExisted = fragment.isAlreadyExisted(itemOnOperation.getName(), itemOnOperation.getFileStyle());
		if(alreadyExisted) {
			popToastAndFinish(itemOnOperation.getName());
		} else {
			// Collect requests carry no space id and set no result.
			Bundle arguments = fragment.buildCollectFileActionArguments(itemOnOperation, parentFolder);
			helper.requestOperateOnFile(arguments);
		}
	}
	
	private void sendCollectFolderRequest(IFileLibrary itemOnOperation, FileLibraryFragment fragment) {
		FileLibraryHelper helper = fragment.getFileLibraryHelper();
		IFileLibrary parentFolder = (IFileLibrary) fragment.getArguments().getSerializable("ifilelibrary");
		boolean alreadyExisted = fragment.isAlreadyExisted(itemOnOperation.getName(), itemOnOperation.getFileStyle());
		if(alreadyExisted) {
			popToastAndFinish(itemOnOperation.getName());
		} else {
			Bundle arguments = fragment.buildCollectFolderActionArguments(itemOnOperation, parentFolder);
			helper.requestOperateOnFolder(arguments);
		}
	}
}
