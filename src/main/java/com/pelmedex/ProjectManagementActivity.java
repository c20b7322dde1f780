/*
 * Shows the project management screen, whose title text opens a popup of five status filters.
 * Picking a filter stores its code from 0 to 4 in status, posts that code as "status_change"
 * through MsgSender and closes the popup; getStatusCode returns the stored value. The popup is
 * inflated on first use and kept for later shows. Any touch outside the title closes an open popup
 * before the touch is handled as usual. The content fragment is added to rl_container only when
 * none is attached there yet.
 */
package com.pelmedex;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmedex.fragment.base.ProjectMangementFragment;
import com.pelmedex.util.DensityUtil;
import com.pelmedex.util.MsgSender;
import com.pelmedex.view.PublicTopView;

/**
 * 处理项目管理模块
 */

public class ProjectManagementActivity extends ActivityBase implements
        View.OnClickListener {

    private PublicTopView topView;
    private PopupWindow popWindow;
    private View popView;
    private TextView mTitleFilter;
    /**
     * Code of the chosen filter, read by getStatusCode. It starts at 0, the same code that the
     * tv_in_progress row sets.
     */
    public int status = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_layout_without_tabs);
        initViews();
    }

    private void initViews() {
        initTitle(R.drawable.ico_back, 0, null, null, this, null, null);
        topView = (PublicTopView) findViewById(R.id.head);
        mTitleFilter = topView.getTitleText();
        mTitleFilter.setOnClickListener(this);
        // The title gets new layout params: wrap its text in width, fill the bar's height, and sit
        // centered in the bar.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mTitleFilter.setLayoutParams(params);
        mTitleFilter.setText("项目管理");
        mTitleFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pull, 0);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // After a recreation the FragmentManager restores the fragment it held before, so this
        // check keeps a second fragment from being stacked on top of it.
        if (fm.findFragmentById(R.id.rl_container) == null)
            ft.add(R.id.rl_container, new ProjectMangementFragment()).commit();

    }

    public int getStatusCode() {
        return status;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The filter rows map to codes as follows: in progress 0, finished 1, pause 2, cancel
            // 3, expire 4. Each case stores its code, posts it, then closes the popup.
            case R.id.tv_in_progress:
                status = 0;
                MsgSender.postMsg("status_change", status);
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                }
                break;

            case R.id.tv_finished:
                status = 1;
                MsgSender.postMsg("status_change", status);
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                }
                break;

            case R.id.tv_pause:
                status = 2;
                MsgSender.postMsg("status_change", status);
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                }
                break;

            case R.id.tv_cancel:
                status = 3;
                MsgSender.postMsg("status_change", status);
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                }
                break;

            case R.id.tv_expire:
                status = 4;
                MsgSender.postMsg("status_change", status);
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                }
                break;

            case R.id.public_button_left:
                finish();
                break;

            // A click here toggles the popup: an open popup is dismissed, and a closed or
            // never-created one is shown.
            case R.id.public_text:
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                } else {
                    showPopupwindow();
                }

                break;
        }
    }

    /**
     * Any touch on the activity window outside the title closes the popup first and is then
     * handled as usual; touches on the title are left to its toggle.
     * Touches inside the popup go to the popup's own window, not through here.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getGlobalVisibleRect returns false when the title has no visible area, and in that case
        // any touch closes the popup.
        if (popWindow != null && popWindow.isShowing()) {
            Rect titleRect = new Rect();
            if (!mTitleFilter.getGlobalVisibleRect(titleRect)
                    || !titleRect.contains((int) ev.getX(), (int) ev.getY())) {
                popWindow.dismiss();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Creates the popup only on the first call, then shows it pinned to the top of the screen,
     * moved down by 70dp converted to pixels. The row click listeners are set again on every show,
     * which leaves the same listener in place each time.
     */
    private void showPopupwindow() {
        if (popWindow == null) {
            inflatePopWindow();
        }
        popWindow.showAtLocation(popView, Gravity.TOP, 0, DensityUtil.dip2px(this, 70));

        TextView inProgress = (TextView) popView.findViewById(R.id.tv_in_progress);
        TextView finished = (TextView) popView.findViewById(R.id.tv_finished);
        TextView pause = (TextView) popView.findViewById(R.id.tv_pause);
        TextView cancel = (TextView) popView.findViewById(R.id.tv_cancel);
        TextView expire = (TextView) popView.findViewById(R.id.tv_expire);

        inProgress.setOnClickListener(this);
        finished.setOnClickListener(this);
        pause.setOnClickListener(this);
        cancel.setOnClickListener(this);
        expire.setOnClickListener(this);
    }

    private void inflatePopWindow() {
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent, so the popup is sized to wrap its content.
        popView = inflater.inflate(R.layout.filter_status_view, null);
        popWindow = new PopupWindow(popView, RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
    }
}
