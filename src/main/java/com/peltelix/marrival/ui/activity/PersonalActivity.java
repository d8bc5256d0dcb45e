/*
 * Shows the personal-centre menu, whose rows open the change-phone, change-password and about-us
 * screens, and whose logout button asks whether to log out or quit the app. initView binds the
 * three rows and the button, initListeners routes all four clicks to this activity, and onClick
 * dispatches on the clicked view's id.
 */
package com.peltelix.marrival.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.peltelix.marrival.R;
import com.peltelix.marrival.cusview.LITRTLayout;
import com.peltelix.marrival.cusview.TitleBuilder;
import com.peltelix.marrival.util.ActivityManager;

public class PersonalActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Each LITRTLayout field is one menu row, and all three share the single onClick below.
     */
    private LITRTLayout changePwdLayout;        //修改密码
    private LITRTLayout changePhoneLayout;        //修改手机
    private LITRTLayout aboutUsLayout;          //关于我们
    private Button logoutButton;

    /**
     * Takes no extras; the title text is fixed in initView.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, PersonalActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal;
    }

    @Override
    protected void initView() {
        new TitleBuilder(this).setLeftImage(R.drawable.ic_back).setTitleText("个人中心").build();
        changePwdLayout = (LITRTLayout) findViewById(R.id.c_changepwd_personal);
        changePhoneLayout = (LITRTLayout) findViewById(R.id.c_changephone_personal);
        aboutUsLayout = (LITRTLayout) findViewById(R.id.c_aboutus_personal);
        logoutButton = (Button) findViewById(R.id.btn_logout_personal);
    }

    @Override
    protected void initListeners() {
        changePwdLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        changePhoneLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click wired in initListeners lands here; an id not listed falls to default and
        // does nothing.
        switch (v.getId()) {
            //修改手机
            case R.id.c_changephone_personal:
                ChangePhoneActivity.start(this);
                break;
            //修改密码
            case R.id.c_changepwd_personal:
                ChangePwdActivity.start(this);
                break;
            //关于我们
            case R.id.c_aboutus_personal:
                AboutUsActivity.start(this);
                break;
            //退出登录
            case R.id.btn_logout_personal:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The item index decides the action: 0 (退出登录) calls logout with this activity, and
                // 1 (退出程序) calls finishAllActivities.
                builder.setItems(new String[]{"退出登录", "退出程序"}, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before acting, so it is already closed if the
                        // chosen action finishes this activity.
                        dialog.dismiss();
                        if (which == 0) {
                            ActivityManager.getInstance().logout(PersonalActivity.this);

                        } else if (which == 1) {
                            ActivityManager.getInstance().finishAllActivities();
                        }
                    }
                });
                builder.create().show();
                break;

            default:
                break;
        }
    }
}
