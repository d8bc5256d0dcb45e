/*
 * Password sign-in. After the click throttle, input check and network check, the phone, the MD5 of
 * the trimmed password and the stored phone code are posted. A parsed reply stores the phone,
 * token and seller ID as the current account, then opens MainActivity and closes this screen. The
 * message-login link replaces this screen with LoginActivity. Registration uses LoginActivity's
 * request code, so a successful sign-up also closes this screen. The same keyboard listener as in
 * LoginActivity keeps the login button visible while the keyboard is open.
 */
package com.peltelix.marrival.ui.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltelix.marrival.R;
import com.peltelix.marrival.api.SellerApiUrls;
import com.peltelix.marrival.util.HttpUtils;
import com.peltelix.marrival.util.PhoneValidator;
import com.peltelix.marrival.util.SharedPrefUtil;
import com.peltelix.marrival.entity.CurInfo;
import com.peltelix.marrival.entity.LoginResult;

import java.util.HashMap;
import java.util.Map;

public class LoginPwdActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout mainLayout;//最外层的容器
    private EditText phoneEdit, passwordEdit;
    private TextView loginByMessageView, forgetPwdView;
    private Button loginButton, registerButton;

    /**
     * Set only by checkLoginInput, so requestLogin and its callback always see the trimmed values
     * that passed validation.
     */
    private String phone, password;//登陆参数


    @Override
    protected int getLayoutId() {
        return R.layout.activity_loginpwd;
    }

    @Override
    protected void initView() {
        mainLayout = (LinearLayout) findViewById(R.id.ll_main);
        phoneEdit = (EditText) findViewById(R.id.et_phone_loginpwd);
        passwordEdit = (EditText) findViewById(R.id.et_password_loginpwd);
        loginByMessageView = (TextView) findViewById(R.id.tv_loginbymessage_loginpwd);
        forgetPwdView = (TextView) findViewById(R.id.tv_forgetpwd_loginpwd);
        loginButton = (Button) findViewById(R.id.btn_login_loginpwd);
        registerButton = (Button) findViewById(R.id.btn_register_loginpwd);
    }

    @Override
    protected void initListeners() {
        loginByMessageView.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs mainLayout and loginButton already assigned by initView inside super.onCreate.
        keepViewAboveKeyboard(mainLayout, loginButton);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_loginbymessage_loginpwd:
                // Finishing after the start makes the two login screens replace each other instead
                // of stacking up in the back stack.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            case R.id.tv_forgetpwd_loginpwd:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
            case R.id.btn_login_loginpwd:
                //防止快速重复点击
                if (isClickAllowed()) {
                    //输入检查
                    if (checkLoginInput()) {
                        //请求登入
                        if (isNetworkAvailable()) {
                            requestLogin();
                        }
                    }
                }
                break;
            case R.id.btn_register_loginpwd:
                // Reuses LoginActivity.registerRequestCode so onActivityResult below matches the
                // same value.
                startActivityForResult(new Intent(this, RegisterActivity.class), LoginActivity.registerRequestCode);
                break;
        }
    }

    /**
     * The progress dialog is shown here and dismissed in onComplete on both success and failure.
     * The password is sent only as its MD5 hash, never as plain text.
     */
    private void requestLogin() {
        showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("Phone", phone);
        params.put("PassWord", HttpUtils.md5(password));
        params.put("PhoneCode",SharedPrefUtil.getPhoneCode(this));
        HttpUtils.postWithoutAuth(this,704,SellerApiUrls.pwdLoginUrl(),
                params, this, new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String content) {
                        // A null parse result leaves the user on this screen with nothing stored;
                        // the dialog is still dismissed by onComplete.
                        LoginResult loginResult = parseJson(content, LoginResult.class);
                        if (loginResult != null) {
                            // Unlike SMS login, this path receives a seller ID from the server, so
                            // CurInfo gets all three fields.
                            SharedPrefUtil.saveCurInfo(LoginPwdActivity.this, new CurInfo(phone,
                                    loginResult.getToken(),
                                    loginResult.getMessageJson().getSellerID()));
                            MainActivity.start(LoginPwdActivity.this);
                            finish();
                        }
                    }

                    @Override
                    public void onComplete() {
                        dismissProgress();
                    }

                    @Override
                    public void onFailure(Exception e, int code) {
                    handleHttpError(e,code);
                    }
                });
    }

    /**
     * Stops at the first failed check and shows its message: empty phone, bad format, then empty
     * password; no length or strength rule is applied to the password.
     */
    private boolean checkLoginInput() {
        boolean valid = false;
        phone = phoneEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone))
            showMessage(getResources().getString(R.string.phone_null));
        else if (!PhoneValidator.isValidPhoneNumber(phone))
            showMessage(getResources().getString(R.string.phone_notformat));
        else if (TextUtils.isEmpty(password))
            showMessage("请输入登录密码");
        else
            valid = true;
        return valid;
    }

    /**
     * Closes this screen only when registration ends with RESULT_OK for the shared request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LoginActivity.registerRequestCode && resultCode == RESULT_OK)
            finish();
    }

    //软键盘弹出时，让登录按钮始终在键盘的上面
    public void keepViewAboveKeyboard(final View scrollView, final View needToVisibleView) {
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                scrollView.getWindowVisibleDisplayFrame(rect);
                // 获取屏幕的高度
                int screenHeight = scrollView.getRootView().getHeight();
                // 屏幕高度和窗口可视区域高度差
                int keypadHeight = screenHeight - rect.bottom;
                // A gap over 150 between the root height and the visible frame bottom is taken as
                // the keyboard being open; otherwise the container scrolls back to the top.
                if (keypadHeight > 150) {
                    // 得到目标view的左上角坐标
                    int[] location = new int[2];
                    needToVisibleView.getLocationInWindow(location);
                    int viewBottomY = location[1] + needToVisibleView.getHeight();
                    int keyboardY = rect.bottom;
                    int bottomMargin = ((LinearLayout.LayoutParams) needToVisibleView.getLayoutParams()).bottomMargin;
                    // Example: button bottom at 1500, visible bottom at 1200 and margin 16 give a
                    // scroll of 316. A negative result means the button is already visible, so no
                    // scroll happens. The layout params must be LinearLayout params for the cast.
                    int scrolly = viewBottomY - keyboardY + bottomMargin;

                    if (scrolly > 0) {
                        scrollView.scrollTo(0, scrolly);
                    }
                } else {
                    // 键盘隐藏
                    scrollView.scrollTo(0, 0);
                }
            }
        });

    }


}
