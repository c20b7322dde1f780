/*
 * Collects a name and description for a new to-do list and posts them through
 * PelmedexApi.createTodoList, with this activity as the network listener. Account ids and an
 * optional "spaceid" extra are read in onCreate before the views are wired. The create button
 * validates the input and then sends it; success returns RESULT_OK and closes the screen, while
 * failure only shows a toast.
 */
package com.pelmedex.actvity.todo;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelmedex.ActivityBase;
import com.pelmedex.R;
import com.pelmedex.common.PelmedexApi;
import com.pelmedex.http.HttpHelperWraper;

public class CreteTodoListActivity extends ActivityBase implements View.OnClickListener, HttpHelperWraper.OnNetListener{

    private EditText nameEdit;
    private EditText descEdit;
    private Button createBtn;
    private String spaceid;
    private String listid;
    private String ids;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_todo_list_layout);
        initData();
        initView();
    }

    private void initData() {
        listid = getUserAccount().getCurSocial().getId();
        ids = getUserAccount().getCurSocial().getIdentity().getId();
        // spaceid stays null when the launching intent has no "spaceid" extra; onClick then sends
        // "0" and keeps that value for later clicks.
        spaceid = getIntent().getStringExtra("spaceid");
    }
    
    private void initView() {
        nameEdit = (EditText)findViewById(R.id.edit_todo_list_name);
        descEdit = (EditText)findViewById(R.id.edit_todo_list_desc);
        createBtn = (Button)findViewById(R.id.btn_create_todo_list);
        createBtn.setOnClickListener(this);
        
        initTitle(R.drawable.ico_back, 0, "创建列表", null, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        }, null, null);
    }
    
    @Override
    public void onClick(View v) {
        // Nothing is sent while the trimmed name is empty, so a name of only spaces is refused;
        // the description may be empty.
        if(checkInput()){
            String name = nameEdit.getText().toString().trim();
            String desc = descEdit.getText().toString().trim();
            if(spaceid == null)
                spaceid = "0";
            PelmedexApi.createTodoList(this, listid, ids, name, desc, spaceid, this);
        }
    }
    
    private boolean checkInput() {
        boolean ret = false;
        if(TextUtils.isEmpty(nameEdit.getText().toString().trim()))
            Toast.makeText(this, "名称不能为空！", Toast.LENGTH_SHORT).show();
        else
            ret = true;
        return ret;
    }

    @Override
    public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
        Toast.makeText(this, "创建任务列表成功！", Toast.LENGTH_SHORT).show();
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onNetError(HttpHelperWraper.HttpRequestParam param) {
        // The screen stays open on failure so the same input can be sent again.
        Toast.makeText(this, "创建任务列表失败！", Toast.LENGTH_SHORT).show();
    }
}
