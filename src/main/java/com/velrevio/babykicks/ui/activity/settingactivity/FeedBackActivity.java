/*
 * Lets the user write a feedback message and hand it to any app that accepts shared plain text.
 * initAds binds the views and wires back and send to onClick. onResume fills an empty message box
 * with device model, OS version, app version and a prompt, then puts the cursor at the end. A
 * global layout listener resizes the root layout so it ends where the visible window frame ends
 * when the soft keyboard opens or closes.
 */
package com.velrevio.babykicks.ui.activity.settingactivity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrevio.babykicks.MyAppLication;
import com.velrevio.babykicks.R;
import com.velrevio.babykicks.ui.activity.BaseActivity;
import com.velrevio.babykicks.util.AppUtils;
import com.velrevio.babykicks.util.KeyboardHelper;

public class FeedBackActivity extends BaseActivity {

    EditText bugEt;
    TextView backTv;
    TextView sendTv;
    TextView titleTv;
    LinearLayout rootLayout;
    LinearLayout statusLayout;
    /**
     * Last seen bottom edge of the visible window frame, in pixels; it starts at 0, so the first
     * layout pass always resizes rootLayout.
     */
    int visibleBottom;

    private void adjustLayoutForKeyboard() {
        // Runs only on API 21 and later; on older devices neither the fullscreen flags nor the
        // resize listener are installed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 获取根视图（配置窗口模式）
            final View decorView = getWindow().getDecorView();
            // 设置全屏布局与浅色状态栏
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // 监听键盘弹出
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    decorView.getWindowVisibleDisplayFrame(r);
                    // Layout params are set only when the frame bottom changes; setting them on
                    // every pass would request another layout and fire this listener again.
                    // Example: with rootLayout top at 0 and bottom at 1920, height becomes 1920; a
                    // keyboard covering 800 px moves bottom to 1120, and height drops to 1120.
                    if (visibleBottom != r.bottom) {
                        visibleBottom = r.bottom;
                        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
                        params.height = r.bottom - rootLayout.getTop();
                        rootLayout.setLayoutParams(params);
                    }
                }
            });
        }
    }

    @Override
    public void initAds() {
        super.initAds();

        //region Assign view
        bugEt = findViewById(R.id.bug_et);
        backTv = findViewById(R.id.back_tv);
        sendTv = findViewById(R.id.send_tv);
        titleTv = findViewById(R.id.title_tv);
        rootLayout = findViewById(R.id.root_layout);
        statusLayout = findViewById(R.id.feedactstatus_layout);
        //endregion

        //region Setup view
        titleTv.setSelected(true);
        backTv.setOnClickListener(this);
        sendTv.setOnClickListener(this);
        applyStatusBarPadding(statusLayout);
        adjustLayoutForKeyboard();
        //endregion
    }

    @Override
    public int getLayoutId() {
        return R.layout.feedbacklayout;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.back_tv:
                finish();
                break;

            case R.id.send_tv:
                // Hides the keyboard before the chooser opens. The body is the whole text box,
                // including the prefilled device lines unless the user deleted them.
                KeyboardHelper.hideKeyboard(bugEt,getBaseContext());
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.Feedback));
                sendIntent.putExtra(Intent.EXTRA_TEXT, bugEt.getText().toString());
                startActivity(Intent.createChooser(sendIntent, getString(R.string.SendFeedback)));
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                // Application-wide flag raised while the chooser is in front; onResume lowers it
                // again when this screen comes back.
                MyAppLication.skipAutolock = true;
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Filled with device details and the prompt only while empty, so text the user typed
        // stays when the screen resumes.
        if (bugEt.length() == 0) {
            bugEt.setText(getString(R.string.Model)+ AppUtils.getModel()+"\n"+
                            getString(R.string.Version)+AppUtils.getOsVersion()+"\n"+
                            getString(R.string.App)+AppUtils.getVersionName(getBaseContext())+"\n"+getString(R.string.Feedbackhere));
        }

        bugEt.requestFocus();

        // Moves the cursor after the last character, so typing continues below the prompt.
        bugEt.setSelection(bugEt.getText().length());

        if (MyAppLication.skipAutolock) {
            MyAppLication.skipAutolock = false;
        }

    }

}
