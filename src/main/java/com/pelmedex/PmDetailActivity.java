/*
 * Shows the details of one project from the "pm_item" extra: logo, name, description, responsible
 * person, status, progress and dates. onCreate finds the views in initView before initListener and
 * fillData use them, then registers for project-quit messages through MsgSender, and onDestroy
 * removes that registration. The members button opens the member list for this project, and the
 * exit button asks SpaceHelper to change this project's status. When the quit message arrives, the
 * exit button is hidden.
 */
package com.pelmedex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmedex.bean.ProjectManagementItem;
import com.pelmedex.helper.MsgCenter;
import com.pelmedex.helper.SpaceHelper;
import com.pelmedex.util.MsgSender;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * 项目管理详情 界面
 */
public class PmDetailActivity extends ActivityBase implements View.OnClickListener, MsgCenter.OnMsgListener{

    private Button memberBTN;
    /**
     * Read once in onCreate; fillData shows nothing when it is null.
     */
    private ProjectManagementItem item;
    private TextView pmNameTV;
    private TextView pmSummaryTV;
    private ImageView pmLogoIMG;
    private TextView responseNameTV;
    private TextView statusTV;
    private TextView progressTV;
    private TextView startTimeTV;
    private TextView endTimeTV;
    private Button exitBTN;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm_detail_layout);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        item = (ProjectManagementItem) bundle.getSerializable("pm_item");
        initView();
        initListener();
        fillData();
        // Listens for only the project-quit message type, so onMsg does not need to check msg.
        MsgSender.setOnMsgListener(this, Arrays.asList(SpaceHelper.TYPE_PROJECT_QUIT_SPACE));
    }

    @Override
    protected void onDestroy() {
        // Removing the listener before teardown stops messages from reaching views that are being
        // destroyed.
        MsgSender.removeOnMsgListener(this);
        super.onDestroy();
    }

    // 退出成功，隐藏退出按钮
    @Override
    public void onMsg(MsgCenter.MsgData msg) {
        // Posting to the UI thread keeps the view change valid whatever thread delivers the
        // message.
        runOnUiThread(new Runnable() {
            public void run() {
                exitBTN.setVisibility(View.GONE);
            }
        });
    }

    

    private void fillData() {
        if(item != null){
            // Each text or image is set only when the value is non-empty, so the layout's default
            // text stays otherwise.
            if(item.getIcon() != null && !item.getIcon().equals("")){
                imageLoader.displayImage(item.getIcon(), pmLogoIMG, getPicImageOption());
            }
            if(item.getName() != null && !item.getName().equals("")){
                pmNameTV.setText("项目名称： "+item.getName());
            }
            if(item.getResponseperson() != null && !item.getResponseperson().equals("")){
                responseNameTV.setText(item.getResponseperson());
            }
            if(item.getDescr() != null && !item.getDescr().equals("")){
                pmSummaryTV.setText(item.getDescr());
            }
            // Status codes 0 to 4 map to fixed labels; any other code leaves the label as the
            // layout set it.
            if (item.getStatus() == 0) {
                statusTV.setText("进行中");
            } else if (item.getStatus() == 1) {
                statusTV.setText("已完成");
            } else if (item.getStatus() == 2){
                statusTV.setText("已暂停");
            } else if (item.getStatus() == 3){
                statusTV.setText("已取消");
            } else if (item.getStatus() == 4){
                statusTV.setText("已过期");
            }
            if(item.getPercent() != null && !item.getPercent().equals("")){
                progressTV.setText(item.getPercent());
            }
            // Times are passed to Date as milliseconds since the epoch and shown as
            // year-month-day; a value of 0 counts as unset and leaves the field blank.
            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            if (item.getStarttime() != 0) {
                startTimeTV.setText(mSimpleDateFormat.format(new Date(item.getStarttime())));
            }

            if (item.getEndtime() != 0) {
                endTimeTV.setText(mSimpleDateFormat.format(new Date(item.getEndtime())));
            }
        }
    }



    private void initListener() {
        exitBTN.setOnClickListener(this);
        memberBTN.setOnClickListener(this);
    }

    private void initView() {
        // Sets the title text and a back icon whose handler finishes the activity.
        initTitle(R.drawable.ico_back, 0, "项目详情",null, new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                finish(); 
            }
        }, null, null);
        exitBTN = (Button) findViewById(R.id.exit_btn);
        memberBTN = (Button) findViewById(R.id.member_btn);
        pmLogoIMG = (ImageView) findViewById(R.id.pm_logo_iv);
        pmNameTV = (TextView) findViewById(R.id.pm_name_tv);
        pmSummaryTV = (TextView) findViewById(R.id.pm_summary);
        statusTV = (TextView) findViewById(R.id.status_tv);
        progressTV = (TextView) findViewById(R.id.progress_tv);
        startTimeTV = (TextView) findViewById(R.id.start_time_tv);
        endTimeTV = (TextView) findViewById(R.id.end_time_tv);
        responseNameTV = (TextView) findViewById(R.id.response_name_tv);
    }



    @Override
    public void onClick(View v) {
        // One Intent is created for every click, but only the member branch uses it.
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.member_btn:
        {
            intent.setClass(PmDetailActivity.this, Members.class);
            intent.putExtra("from", "space");
            // The project id is sent as a string "spaceid" with type "project", so Members loads
            // this project's members.
            intent.putExtra("spaceid", String.valueOf(item.getId()));
            intent.putExtra("type", "project");
            startActivity(intent);
        }
            break;
        case R.id.exit_btn:
            // Only sends the request; the exit button hides later, when the quit message reaches
            // onMsg.
            new SpaceHelper(this).requestChangeStatus(SpaceHelper.STATUS_IN, (int) item.getId(), SpaceHelper.TYPE_PROJECT);
            break;

        default:
            break;
        }
    }

}
