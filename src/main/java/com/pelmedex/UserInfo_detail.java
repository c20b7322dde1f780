/*
 * A read-only profile screen. On creation it sets the form view to status 0 and requests
 * userinfo.json for the current social's identity. The JSON reply is parsed into a Form and passed
 * to that view. The left title button closes the screen, and the collect view opens AtMeActivity
 * with extra "from" set to 1.
 */
package com.pelmedex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelmedex.bean.form.Form;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.view.UserInfoFormView;

import java.util.HashMap;

public class UserInfo_detail extends ActivityBase implements View.OnClickListener,
        HttpHelperWraper.OnNetListener {
    UserInfoFormView mformview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userinfo_detail);
        initTitle(R.drawable.ico_back, 0, "资料", null, this, null, null);

        mformview = (UserInfoFormView) findViewById(R.id.userdetail_list);
        mformview.setFormStatus(0);
        requestNews(0, 0);
    }

    /**
     * The identity id goes out as "ids" and the social id as "listid"; the reply arrives in
     * onNetSuccess.
     */
    private void requestNews(int start, int count) {
        HttpHelperWraper http = new HttpHelperWraper();
        HttpHelperWraper.HttpRequestParam param = http.getParam();

        param.task = "userinfo.json";
        param.ctx = this;
        param.listener = this;
        HashMap<String, Object> requestparams = new HashMap<String, Object>();
        requestparams.put("ids", getUserAccount().getCurSocial().getIdentity().getId());
        requestparams.put("listid", getUserAccount().getCurSocial().getId());
        param.nodesrequest = requestparams;

        http.AsyncTask(param);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_button_left:
                finish();
                break;
            case R.id.collect:
                startActivity(new Intent(this, AtMeActivity.class).putExtra("from", 1));
                break;
        }
    }

    public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
        // fastjson maps the whole raw response string onto Form, which the view then renders.
        Form form = JSON.parseObject(param.jsonstr, Form.class);
        mformview.setFormData(form);
    }

    /**
     * On failure only the server message is shown, and the form keeps whatever it showed before.
     */
    public void onNetError(HttpHelperWraper.HttpRequestParam param) {
        Toast.makeText(this, param.rstmsg, 2000).show();
    }

}
