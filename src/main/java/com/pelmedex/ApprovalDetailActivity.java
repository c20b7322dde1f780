/*
 * Shows one approval passed in the launching intent: its initiator, title, content, source, time,
 * up to five attachments and a paged list of approval comments, with approve, decline or edit
 * buttons. Comments load first through a cached request, then through network requests made by
 * ApprovalHelper. Results come back in onNetSuccess, which parses them, merges them into list and
 * redraws the buttons according to the "bundle_data_from" extra. The static slot
 * ApprovalHelper.start[2] holds the comment paging offset. It is set to 0 by the first response,
 * after an approve or decline, and in onDestroy, and grows by 20 with each later response.
 */
package com.pelmedex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.pelmedex.adapter.ApprovalCommentAdapter;
import com.pelmedex.bean.Approval;
import com.pelmedex.bean.ApprovalComment;
import com.pelmedex.bean.FileConfig;
import com.pelmedex.database.Member;
import com.pelmedex.dialog.CustomDlg;
import com.pelmedex.helper.ApprovalHelper;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.util.NestedScrollViewUtil;
import com.pelmedex.util.TextUtil;
import com.pelmedex.util.TimeUtils;
import com.pelmedex.view.PullRefreshHitMoreListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**---------------------------
*审批的详细内容展示页面
*
---------------------------*/

public class ApprovalDetailActivity extends ActivityBase implements HttpHelperWraper.OnNetListener,View.OnClickListener {


	private ApprovalHelper helper ;//请求帮助类
	
	private Approval approval ;//当前审批单
	private Member initator;//当前审批单创建人

	private List<ApprovalComment> list ;//审批评论列表
	private List<ApprovalComment> cacheList ;//缓存审批评论列表
	
	private PullRefreshHitMoreListView listView ;
	private ApprovalCommentAdapter adapter ;
	/**
	 * True until the first response is handled; that first response is treated as the cached one.
	 */
	private boolean isFromCache = true ;
	/**
	 * Set as a side effect of search to the current user's own comment, and read afterwards by
	 * isGranted.
	 */
	private ApprovalComment comment ;

	private ImageView headImage ;
	private RelativeLayout initatorView ;
	private RelativeLayout attachFilesView ;
	private TextView initatorName ;
	private TextView approvalTitle ;//内容标题
	private TextView from ;
	private TextView time ;
	private TextView approvalContent ;//内容
	private CustomDlg customDialog ;
	private String attachFilePath ;
	private TextView attachFile1 ;
	private TextView attachFile2 ;
	private TextView attachFile3 ;
	private TextView attachFile4 ;//文件
	private TextView attachFile5 ;//文件
	
	private Button agree ;
	private Button disagree ;
	private Button edit ;
	private LinearLayout buttons ;
	private EditText remark ;//审批理由
	private InputMethodManager inputMethodManager ;
	
	
	
	private int grantNumber ;
	private int declineNumber ;
	/**
	 * The launching intent, kept so onNetSuccess can read "bundle_data_from" again.
	 */
	private Intent data ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_approval_detail);
		init() ;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy() ;
		// Resets the comment offset so the next detail page starts from the first page.
		ApprovalHelper.start[2] = 0 ;
	}
	private void init(){
		initView() ;
		initData() ;
		// Runs after initData, which creates helper and reads approval.
		requestApprovalCommentsWithCache() ;//有缓存
	}
	
	private void initView() {
		this.initTitle(R.drawable.ico_back, R.drawable.icon_home , "审批详情", null, this, this,null) ;
		
		initatorView = (RelativeLayout) findViewById(R.id.view_initator) ;
		attachFilesView = (RelativeLayout) findViewById(R.id.fujian_layout) ;
		
		headImage = (ImageView)findViewById(R.id.iv_head) ;
		initatorName = (TextView)findViewById(R.id.tv_username) ;
		approvalTitle = (TextView)findViewById(R.id.content_title) ;
		approvalContent = (TextView)findViewById(R.id.content) ;
		from = (TextView)findViewById(R.id.from_one) ;
		time = (TextView)findViewById(R.id.time) ;
		attachFile1 = (TextView)findViewById(R.id.fujian_1) ;
		attachFile2 = (TextView)findViewById(R.id.fujian_2) ;
		attachFile3 = (TextView)findViewById(R.id.fujian_3) ;
		attachFile4 = (TextView)findViewById(R.id.fujian_4) ;
		attachFile5 = (TextView)findViewById(R.id.fujian_5) ;
		
		listView = (PullRefreshHitMoreListView)findViewById(R.id.lv_approval_commment) ;
		buttons = (LinearLayout)findViewById(R.id.ll_buttons) ;
		agree = (Button)findViewById(R.id.bt_approval_yes) ;
		disagree = (Button)findViewById(R.id.bt_approval_no) ;
		edit = (Button)findViewById(R.id.bt_approval_edit) ;
		
		initatorView.setOnClickListener(this); //点击审批创建人头像的点击事件
		approvalContent.setOnClickListener(this);
		listView.setOnItemClickListener(new CommentOnItemClickListener()) ;
		
		agree.setOnClickListener(this);
		disagree.setOnClickListener(this);
		edit.setOnClickListener(this);
	}

	private void initData() {
		data = getIntent() ;
		helper = new ApprovalHelper(this,null) ;
		list = new ArrayList<ApprovalComment>() ;
		cacheList = new ArrayList<ApprovalComment>() ;
		approval = (Approval) data.getSerializableExtra("bundle_data_approval") ;
		// The intent extra must hold an Approval with an initiator, because both are used without
		// a null check.
		initator = approval.getInitator() ;
		
		List<FileConfig> attachFiles = approval.getAttachFiles();	
		inputMethodManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE) ;
		
		//审批创建人信息初始化
		imageLoader.displayImage(initator.getUserhead(), headImage,getHeadImageOption(),new ImageLoadingListener_Local(this, headImage)); 
		initatorName.setText(initator.getName()) ;
		
		//内容初始化
		approvalTitle.setText(approval.getTitle()) ;
		if(approval.getContent()!=null){
			
			approvalContent.setText(TextUtil.contentFilter(approval.getContent(),this)) ;
		}
		// The tag keeps the raw, unfiltered content, which a click on the content passes to the
		// article page.
		approvalContent.setTag(approval.getContent()) ;
		// Only sources 0, 1 and 2 set a text; any other value leaves the view as the layout
		// defines it.
		if(approval.getFrom() == 0){
			from.setText("来自网页版") ;
		}else if(approval.getFrom() == 1){
			from.setText("来自Anroid客户端") ;
		}else if(approval.getFrom() == 2){
			from.setText("来自iPhone客户端") ;
		}
		time.setText(TimeUtils.getTimeMinute(approval.getTime())) ;
		//附件
		showAttachFiles(attachFiles) ;
		
		adapter = new ApprovalCommentAdapter(this,list) ;
		listView.setAdapter(adapter) ;
		
		// Runs while list is still empty, so an approver first sees counts of 0; they are redrawn
		// when comments arrive.
		showButtons() ;
	}
	/**
	 * 从缓存中取评论数据
	 */	
	private void requestApprovalCommentsWithCache(){
		helper.requestApprovalCommentsWithCache("get_approval_comment", String.valueOf(approval.getId())) ;
	}
	/**
	 * 请求评论数据
	 */
	private void requestApprovalComments(){
		helper.requestApprovalComments("get_approval_comment", String.valueOf(approval.getId())) ;
	}
    //附件的名称及下载地址——Path ，附件TextView
	private void showAttachFiles(List<FileConfig> attachFiles) {
		TextView [] attachFilesText = {attachFile1 ,attachFile2 ,attachFile3 ,attachFile4 ,attachFile5 } ;
		if((attachFiles==null)||(attachFiles.size()==0)){
			attachFilesView.setVisibility(View.GONE) ;
		}else{
			attachFilesView.setVisibility(View.VISIBLE) ;
			
			// At most five attachments are shown, and any beyond the fifth are ignored. Each
			// view's tag holds the download path.
			for(int i = 0;i<attachFiles.size()&&i<5;i++){
				
				attachFilesText[i].setVisibility(View.VISIBLE) ;
				//显示序号从1开始
				attachFilesText[i].setText((i+1)+"."+attachFiles.get(i).getName()) ;
				attachFilesText[i].setTag(attachFiles.get(i).getPath()) ;
				attachFilesText[i].setOnClickListener(new AttachFileOnClickListener()) ;
				
				// Hides every view after index i. With two files, i=0 hides views 1 to 4 and i=1
				// hides views 2 to 4, so views 0 and 1 stay visible.
				for(int j = 0;j<5;j++){
					//附件下标超过了附件数，则不显示
					if(j>i){
						attachFilesText[j].setVisibility(View.GONE) ;
					}
				}
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.view_initator : //查看审批创建人的用户信息页面
			gotoUserInfoPage(this.initator) ;
			break ;
		case R.id.bt_approval_yes : 
		// Approve and decline share one dialog; the button id decides which request type its
		// commit button sends.
		case R.id.bt_approval_no : 
			showApprovalCommentDialog(v.getId()) ;
			break ;
		case R.id.bt_approval_edit :
			gotoPublishApprovalDetailPage() ;//编辑
			break ;
		case R.id.content : 
			gotoArticleDetailPage((String)v.getTag()) ;
			break ;
		case R.id.public_button_left :
			this.finish() ;
			break ;
			//到首页
		case R.id.public_button_right :
			Intent it = new Intent(this,HomeTabActivity.class) ;
			startActivity(it);
			finish() ;
			break ;
		}
	}
	
	private void showDownloadAttachFileDialog() {
		customDialog = new CustomDlg(this,R.style.popDialog) ; // 皮肤
		customDialog.setDisplayView(null, "确定下载该附件", "确定", "取消") ;//弹出的提示框
		customDialog.setLBtnListner(new LeftButtonClickListener()) ;//定义<确定>的点击事件（转到下载链接）
		customDialog.setRBtnListner(new RightButtonClickListener()) ;//定义<取消>的点击事件（消除提示框）
		customDialog.show();
	}
	
	private class LeftButtonClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// attachFilePath was set from the tapped attachment's tag just before this dialog was
			// opened.
			Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(attachFilePath)) ;
			startActivity(it) ;
			customDialog.cancel() ;
		}
	}
	private class RightButtonClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			customDialog.cancel() ;
		}
	}

	private void showApprovalCommentDialog(int buttonId){
		customDialog = new CustomDlg(this,R.style.popDialog); //皮肤
		View view = LayoutInflater.from(this).inflate(R.layout.approval_comment_request_dialog, null) ;//拿到这个布局的View
		remark = (EditText)view.findViewById(R.id.input) ;
		Button commit = (Button)view.findViewById(R.id.ok) ;
		Button cancel = (Button)view.findViewById(R.id.cancel) ;
		
		remark.requestFocus();//请求焦点
		if(buttonId==R.id.bt_approval_yes){
			commit.setOnClickListener(new CommitButtonClickListener("operate_approval_grant"));
		}else if(buttonId==R.id.bt_approval_no){
			commit.setOnClickListener(new CommitButtonClickListener("operate_approval_not_grant"));
		}
		cancel.setOnClickListener(new CancelButtonClickListener());
		
		customDialog.setDisplayView(view, inputMethodManager);//弹出输入界面
		float uiDensity =  getResources().getDisplayMetrics().density;
		// The top offset is 120 dp turned into pixels; at density 2.0 that gives 240.
		customDialog.setPropertyTop(0, (int)(120*uiDensity), 0.79) ;
		customDialog.show() ;
		
		//弹出软键盘
		inputMethodManager.showSoftInputFromInputMethod(remark.getWindowToken(), InputMethodManager.SHOW_FORCED) ;
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS) ;
		
	}
	
	private class CancelButtonClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			customDialog.dismiss() ;
		}
	}
	private class CommitButtonClickListener implements View.OnClickListener{
		private String type ;
		public CommitButtonClickListener(String type){
			this.type = type ;
		}
		@Override
		public void onClick(View v) {
			String content = remark.getText().toString().trim() ;//拿到了审批意见（理由）
			String approvalId = getApprovalId() ;
			// type becomes the request type, and onNetSuccess later matches on it to refetch
			// comments.
			requestCommit(this.type,approvalId,content) ;
			customDialog.dismiss() ;
		}
	}
	

	/**
	 * 显示三个按钮的逻辑
	 */
	private void showButtons(){
		String from = data.getStringExtra("bundle_data_from") ;
		// "my_received_approval" and "6" give the approver buttons; "my_sended_approval", "7" and
		// "8" give the initiator button. A null or other value leaves the layout's defaults.
		if(from!=null&&from.equals("my_received_approval")){
			showApproverRelatedButtons() ;
		}else if(from!=null&&from.equals("my_sended_approval")){
			showInitatorRelatedButtons() ;
		}else if(from!=null&&from.equals("6")){
			showApproverRelatedButtons() ;
		}else if(from!=null&&from.equals("7")){
			showInitatorRelatedButtons() ;
		}else if(from!=null&&from.equals("8")){
			showInitatorRelatedButtons() ;
		}
	}
	
	private void showApproverRelatedButtons(){
		boolean isApprovered ;
		String id = super.getUserAccount().getCurSocial().getIdentity().getId() ;
		// The user counts as having approved when some comment's approver id equals the current
		// identity id; search also stores that comment in this.comment.
		isApprovered = isApprovedByMe(id) ;
		if(!isApprovered){
			grantNumber = 0 ;
			declineNumber = 0 ;
			// Status 0 counts as a decline and status 1 as a grant. Statuses [1,1,0] give "同意(2)"
			// and "拒绝(1)"; other statuses are not counted.
			for(ApprovalComment comment : list){
				if(comment.getStatus() == 0){
					declineNumber++ ;
				}else if(comment.getStatus() == 1){
					grantNumber++ ;
				}
			}
			setButtonVisibility(edit, View.GONE) ;
			setButtonVisibility(buttons, View.VISIBLE) ;
			setButtonText(agree, "同意("+grantNumber+")") ;
			setButtonText(disagree, "拒绝("+declineNumber+")") ;

			setButtonClickAble(agree, true) ;
			setButtonClickAble(disagree, true) ;
		}else{
			setButtonVisibility(edit, View.VISIBLE) ;
			setButtonVisibility(buttons, View.GONE) ;
			setButtonClickAble(edit, false) ;
			// this.comment is the user's own comment, found by the isApprovedByMe call above.
			if(isGranted(this.comment)){
				setButtonText(edit, "已同意") ;//审批不可点
			}else{
				setButtonText(edit, "已拒绝") ;
			}

		}
	}
	
	private void showInitatorRelatedButtons(){
		
		setButtonVisibility(buttons, View.GONE) ;//中间两个按钮不可见
		setButtonVisibility(edit, View.VISIBLE) ;
		// Status 1 enables editing and status 0 disables it; any other status keeps the button's
		// earlier clickability.
		if(approval.getStatus()==1){
			setButtonClickAble(edit, true) ;
		}else if(approval.getStatus()==0){
			setButtonClickAble(edit, false) ;
		}
	}
	
	/**
	 * 判断该审批意见是否为同意
	 */
	private boolean isGranted(ApprovalComment comment){
		boolean isGranted = false ;
		// Only status 1 counts as granted.
		if(comment.getStatus()==1){
			isGranted = true ;
		}else if(comment.getStatus()==0){
			isGranted = false ;
		}
		return isGranted ;
	}
	
	private void setButtonText(Button bt,String str){
		bt.setText(str) ;
	}
	
	private void setButtonVisibility(View view,int status){
		view.setVisibility(status) ;
	}

	private void setButtonClickAble(View view,boolean able){
		view.setClickable(able) ;
		// Only disabling changes the background; enabling leaves the current background in place.
		if(!able){
			view.setBackgroundResource(R.color.slide_filler);//不可点击时背景置灰
		}
	}
	/**
	 * 获取审批单的ID
	 */
	private String getApprovalId(){
		// Returns an empty string when there is no approval.
		return approval!=null?String.valueOf(approval.getId()):"";
	}
	
	/**---------------
	 * 审批相关的点击事件
	 *-----------------*/
	private void gotoUserInfoPage(Member initator) {
		Intent it = new Intent(this,UserInfo.class) ;
		it.putExtra("member",initator) ;
		it.putExtra("userid",String.valueOf(initator.getId())) ;
		it.putExtra("name",initator.getName()) ;
		it.putExtra("userhead150",initator.getUserhead150()) ;
		it.putExtra("userhead", initator.getUserhead()) ;
		startActivity(it) ;
	}
	
	private void gotoPublishApprovalDetailPage(){//含有原有的数据
		Intent it = new Intent(this,PublishApprovalActivity.class) ;
		Bundle bundle = new Bundle() ;
		bundle.putSerializable("bundle_edit_data_approval", this.approval) ;
		// list is always created as an ArrayList, so the cast succeeds; the page gets the approval
		// and its current comments.
		bundle.putSerializable("bundle_edit_data_approvers", (Serializable) list) ;

		it.putExtras(bundle) ;
		it.putExtra("from", "edit") ;
		startActivity(it) ;
	}
	
	private void gotoArticleDetailPage(String content) {
		Intent it = new Intent(this,ArticleDetailActivity.class) ;
		it.putExtra("content",content) ;
		startActivity(it) ;
	}

	private void requestCommit(String type,String approvalId,String content){
		helper.requestApprovalOperate(type,approvalId,content) ;
	}
	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		String type = param.type ;
		// The request type decides the handling. A comment page is merged and the buttons are
		// redrawn, while a finished approve or decline resets the offset and refetches from the
		// first page.
		if(type!=null&&type.equals("get_approval_comment")){
			List<ApprovalComment> templist = parseList(param) ;
			updateList(type,templist) ;
			
			//评论数据一经更新，则重新判断按钮是否可用
			String from = data.getStringExtra("bundle_data_from") ;
			if(from.equals("my_received_approval")||from.equals("6")){
				showApproverRelatedButtons() ;
			}else if(from.equals("7")||from.equals("8")){
				showInitatorRelatedButtons() ;
			}
			refreshListView() ;
		}else if(type!=null&&type.equals("operate_approval_grant")){
			// With start[2] at 0, the refetched page replaces the list in updateList instead of
			// being appended.
			ApprovalHelper.start[2] = 0 ;
			requestApprovalComments() ;
		}else if(type!=null&&type.equals("operate_approval_not_grant")){
			ApprovalHelper.start[2] = 0 ;
			requestApprovalComments() ;
		}
		// Runs for every type, so the loading indicator is removed even for types not handled
		// above.
		helper.removeLoading() ;
	}
	

	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		// Ends any pull refresh and sets the footer from the whole current list, because an error
		// response has no page.
		updateHeadView(false);
		updateFooterView(list) ;
		refreshListView() ;
		helper.removeLoading() ;
	}

	private List<ApprovalComment> parseList(HttpHelperWraper.HttpRequestParam param) {
		List<ApprovalComment> approvalCommentList = new ArrayList<ApprovalComment>() ;
		try{
			// Expects a "list" array in the response. Each comment's identity field is itself a
			// JSON string, and it is parsed again into a Member to become that comment's approver.
			JSONArray ja = JSON.parseObject(param.jsonstr).getJSONArray("list") ;
			approvalCommentList = JSON.parseArray(ja.toJSONString(),ApprovalComment.class) ;
			for(int i = 0;approvalCommentList!=null&&i<approvalCommentList.size();i++){
				String identityJsonString = approvalCommentList.get(i).getIdentity() ;
			    Member approver = JSON.parseObject(identityJsonString, Member.class) ;
			    approvalCommentList.get(i).setApprover(approver) ;
			}
		}catch(Exception e){
			e.printStackTrace() ;
		}
		return approvalCommentList ;
	}
	
	private void refreshListView(){
		adapter.notifyDataSetChanged() ;
		listView.setFooterBackgroundResource(R.color.foreground_item_grey) ;
		// Runs after notifyDataSetChanged, so the height is taken from the updated rows.
		NestedScrollViewUtil.setListViewHeightBasedOnChildren(listView) ;
	}
	
	/**--------------------------------------
	 * 作用：更新评论列表
	 * @param type
	 * @param templist
	 *---------------------------------------*/
	private void updateList(String type, List<ApprovalComment> templist) {
		// The first response fills cacheList, sets the offset to 0 and is appended to list, which
		// is still empty at that point.
		if(isFromCache){
			cacheList.clear() ;
			cacheList.addAll(templist) ;
			setStartPosition(type,true);//更新start标记值
			isFromCache = false ;
		}else{
			// Every later response advances start[2] by 20; a first page (start[2] still 0) replaces
			// the list's contents, a further one is added to them.
			if(ApprovalHelper.start[2]==0){
				list.clear() ;
			}
			updateHeadView(false);
			setStartPosition(type,false);//更新start标志值
		}
		// A null page adds nothing to list.
		if((templist!=null)&&(list!=null)){
			this.list.addAll(templist) ;
			adapter.updateList(list) ;
		}
		updateFooterView(templist) ;
	}

	/**
	 * 重置下拉刷新控件状态值
	 * @param isOnRefresh true：切换为刷新中；false：结束下拉刷新
	 */
	private void updateHeadView(boolean isOnRefresh) {
		if(isOnRefresh){
			listView.changeToOnRefresh() ;
		}else{
			listView.onPullRefreshEnd();
		}
	}

	/**
	 * 重设尾部控件状态
	 * @param list
	 */
	private void updateFooterView(List<?> list) {
		// this.list is everything shown so far, while the parameter is the page just received, or
		// the whole list after an error.
		if(this.list.size()==0){//当前数据列表为空
			listView.onFooterVisible() ;
			listView.resetFooterText("没有审批内容") ;
			listView.setFooterBackgroundResource(R.color.white) ;//背景颜色变成白色.
		}else if(list.size()%20>0||list.size()==0){//不是20的整数倍或者获取网络数据为0，没有更多数据
			listView.onFooterHide() ;
		}else{
			listView.onFooterVisible();
			listView.setFooterBackgroundResource(0);
			listView.resetFooterText("点击加载更多");
		}
	}
	/**
	 * 更新start在下拉刷新时为0，在底部刷新时+20
	 * @param type
	 * @param isZero
	 */
	private void setStartPosition(String type,boolean isZero){
		// Only the comment request type moves the offset.
		if(type.equals("get_approval_comment")){
			ApprovalHelper.start[2] = isZero?0:ApprovalHelper.start[2]+20 ;
		}
	}
	

	/**
	 * 判断当前用户是否已审批过该审批单
	 */
	private boolean isApprovedByMe(String id){
		boolean isApprovedByMe = false ;
		ApprovalComment targetComment ;
		if(list!=null){
			targetComment = search(id,list) ;
			if(targetComment!=null){
				isApprovedByMe = true ;
			}
		}
		return isApprovedByMe ;
	}
	
	private ApprovalComment search(String id,List<ApprovalComment> list){
		for(ApprovalComment comment : list){
			Member approver = comment.getApprover() ;
			// The first matching approver wins. Every comment must carry an approver, because its
			// id is read without a null check.
			if(approver.getId().equals(id)){
				this.comment = comment ;
				return this.comment ;
			}
		}
		return null;
	}
	
	private class CommentOnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// A tap on the last row loads the next page only while comments exist, the footer is
			// visible and onFooterRefreshBegin accepts the start.
			if(position==parent.getCount()-1&&list.size()>0&&listView.getFooterVisibility()==View.VISIBLE&&listView.onFooterRefreshBegin()){
				requestApprovalComments() ;
			}else if(list.size()>0&&position<=list.size()){
				ApprovalComment approvalComment = list.get(position-1) ;
				Member approver = approvalComment.getApprover() ;
			}
		}
		
	}
	private class AttachFileOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Saves the tapped attachment's path for the confirm button of the download dialog.
			ApprovalDetailActivity.this.attachFilePath = (String)v.getTag() ;
			showDownloadAttachFileDialog() ;
		}
	}
}
