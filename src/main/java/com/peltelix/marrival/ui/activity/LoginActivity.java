/*
 * Runs phone and SMS-code sign-in. The get-code link checks the phone and posts it with the stored
 * phone code; a successful reply's code is cached through SharedPrefUtil with an expiry five
 * minutes ahead, and a 60-second countdown starts on the link. The login button then checks the
 * typed phone and code against that cached entry locally, stores the current account and opens
 * MainActivity. Other links switch to password login, which replaces this screen, or to password
 * recovery. A layout listener scrolls the outer container so the login button stays above the soft
 * keyboard.
 */
package com.peltelix.marrival.ui.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.peltelix.marrival.cusview.MyCountDownTimer;
import com.peltelix.marrival.entity.CurInfo;
import com.peltelix.marrival.entity.MessageCode;
import com.peltelix.marrival.entity.MessageCodeLocal;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code shared with LoginPwdActivity, so both screens start RegisterActivity with 0 and
     * close themselves on the same RESULT_OK reply.
     */
    public static int registerRequestCode = 0;


    /*控件*/
    private LinearLayout mainLayout;//最外层的容器
    private TextView loginByPwdView, forgetPwdView;
    private EditText phoneEdit, codeEdit;
    private TextView getCodeView;
    private Button loginButton, registerButton;


    /*参数*/
    private String phone, code;//登陆参数
    /**
     * Filled only by loadLocalMessageCode, so it reflects what is stored at the moment the login
     * button is checked, not what this instance last requested.
     */
    MessageCodeLocal localMessageCode;//当前本地缓存的验证码
    MyCountDownTimer countDownTimer;
    /**
     * Read when the code is cached, e.g. 5 × 60 × 1000 = 300000 ms is added to the current time to
     * make the stored end time.
     */
    private int validMinutes = 5;//获取验证码的有效分钟数

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate because mainLayout and loginButton must already be assigned by
        // initView by then; otherwise the listener would be attached to null.
        keepViewAboveKeyboard(mainLayout, loginButton);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        mainLayout = (LinearLayout) findViewById(R.id.ll_main);
        loginByPwdView = (TextView) findViewById(R.id.tv_loginbypwd_login);
        forgetPwdView = (TextView) findViewById(R.id.tv_forgetpwd_login);
        phoneEdit = (EditText) findViewById(R.id.et_phone_login);
        codeEdit = (EditText) findViewById(R.id.et_message_login);
        getCodeView = (TextView) findViewById(R.id.tv_getmessage_login);
        loginButton = (Button) findViewById(R.id.btn_login_login);
        registerButton = (Button) findViewById(R.id.btn_register_login);
    }

    @Override
    protected void initListeners() {
        loginByPwdView.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_loginbypwd_login:
                startActivity(new Intent(this, LoginPwdActivity.class));
                finish();
                break;
            case R.id.tv_forgetpwd_login:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
            case R.id.tv_getmessage_login:
                // The phone is validated here before any request, so requestMessageCode always
                // sends a non-empty, well-formed number; without a network nothing is sent and no
                // message is shown from this branch.
                if (isClickAllowed()) {
                    phone = phoneEdit.getText().toString();
                    if (TextUtils.isEmpty(phone)) {
                        showMessage(getResources().getString(R.string.phone_null));
                    } else if (!PhoneValidator.isValidPhoneNumber(phone)) {
                        showMessage(getResources().getString(R.string.phone_notformat));
                    } else {
                        if (isNetworkAvailable()) {
                            requestMessageCode();
                        }
                    }
                }

                break;
            case R.id.btn_login_login:
                //验证码校验通过后直接登入
                if (isClickAllowed()) {
                    if (checkLoginInput()) {
                        if (isNetworkAvailable()) {
                            // The phone is the trimmed value checkLoginInput just set; the token
                            // is whatever is stored, and the third CurInfo field is empty because
                            // this path gets no seller ID from a server.
                            SharedPrefUtil.saveCurInfo(this, new CurInfo(phone, SharedPrefUtil.getToken(this), ""));//存入当前账号信息
                            goToMain();
                        }
                    }
                }
                break;
            case R.id.btn_register_login:
                goToRegister();
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each showing its own message:
     * empty phone, bad format, empty code, no cached code, phone differs from the cached one, code
     * expired, code mismatch. Only when every check passes does it return true.
     */
    private boolean checkLoginInput() {
        boolean valid = false;
        phone = phoneEdit.getText().toString().trim();
        code = codeEdit.getText().toString().trim();

        // Reloaded on every attempt so a code fetched earlier, even by a previous instance, is
        // still found until it expires or is cleared.
        loadLocalMessageCode();
        if (phone == null || phone.equals("")) {
            showMessage(getResources().getString(R.string.phone_null));
        } else if (!PhoneValidator.isValidPhoneNumber(phone)) {
            showMessage(getResources().getString(R.string.phone_notformat));
        } else if (code == null || code.equals("")) {
            showMessage("请输入短信验证码");
        } else {
            if (localMessageCode != null) {
                // The phone must match the one the code was requested for, so changing the number
                // after fetching a code fails here before the expiry and code checks.
                if (!localMessageCode.getPhone().equals(phone))
                    showMessage("当前手机号码与获取验证码的手机号码不同，请重试");
                else if (localMessageCode.getEndtime() - System.currentTimeMillis() < 0)
                    showMessage("验证码失效，请重新获取");
                else if (!localMessageCode.getMessage().equals(code))
                    showMessage("验证码错误，请重试");
                else
                    valid = true;

            } else
                showMessage("请先获取短信验证码");
        }
        return valid;
    }

    private void loadLocalMessageCode() {
        localMessageCode = SharedPrefUtil.getLoginMessageCode(this);
    }


    /**
     * Shows the progress dialog, which onComplete dismisses whether the request succeeds or fails;
     * request-side errors go to handleHttpError.
     */
    private void requestMessageCode() {
        showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("Phone", phone);
        params.put("PhoneCode", SharedPrefUtil.getPhoneCode(this));
        HttpUtils.postWithoutAuth(this, 703, SellerApiUrls.loginMessageCodeUrl(),
                params, this, new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String content) {
                        MessageCode messageCode = parseJson(content, MessageCode.class);
                        if (messageCode != null) {
                            // The token from this reply is kept so the login button can later
                            // store it in CurInfo.
                            saveToken(messageCode.getToken());
                            showMessage(getResources().getString(R.string.message_success));
                            //缓存验证码
                            MessageCodeLocal messageCodeLocal =
                                    new MessageCodeLocal(phone,//对应的手机号
                                            System.currentTimeMillis() + validMinutes * 60 * 1000,//有效时间
                                            messageCode.getMessageJson());//验证码
                            // Overwrites any earlier cached code, so only the newest code and its
                            // own phone and expiry count at login.
                            SharedPrefUtil.saveLoginMessageCode(LoginActivity.this, messageCodeLocal);

                            //获取验证码按钮的倒计时
                            countDownTimer = new MyCountDownTimer(60 * 1000, 1000, getCodeView);
                            // Counts 60 s in 1 s steps on the get-code link; the cached code stays
                            // valid for five minutes, longer than the countdown.
                            countDownTimer.start();
                        }
                    }

                    @Override
                    public void onComplete() {
                        dismissProgress();
                    }

                    @Override
                    public void onFailure(Exception e, int code) {
                        handleHttpError(e, code);
                    }
                });
    }


    /*每次登入前清除缓存的验证码*/
    private void goToMain() {
        // Clearing before leaving means the same code cannot be reused for another login from this
        // screen.
        SharedPrefUtil.clearLoginMessageCode(this);//清空本地验证码
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void goToRegister() {
        // Only a RESULT_OK reply carrying this request code closes the login screen; see
        // onActivityResult.
        startActivityForResult(new Intent(this, RegisterActivity.class), registerRequestCode);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A finished registration leaves no login screen under the next one in the back stack.
        if (requestCode == registerRequestCode && resultCode == RESULT_OK)
            finish();
    }

    //软键盘弹出时，让登录按钮始终在键盘的上面
    public void keepViewAboveKeyboard(final View scrollView, final View needToVisibleView) {
        // Fires on every global layout, so the scroll is recomputed each time the keyboard opens,
        // closes or resizes the window.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                scrollView.getWindowVisibleDisplayFrame(rect);
                // 获取屏幕的高度
                int screenHeight = scrollView.getRootView().getHeight();
                // 屏幕高度和窗口可视区域高度差
                int keypadHeight = screenHeight - rect.bottom;
                // A gap over 150 between the root view height and the visible frame bottom is
                // taken as the keyboard being shown; anything smaller scrolls back to the top.
                if (keypadHeight > 150) {
                    // 得到目标view的左上角坐标
                    int[] location = new int[2];
                    needToVisibleView.getLocationInWindow(location);
                    int viewBottomY = location[1] + needToVisibleView.getHeight();
                    int keyboardY = rect.bottom;
                    int bottomMargin = ((LinearLayout.LayoutParams) needToVisibleView.getLayoutParams()).bottomMargin;
                    // Overlap of the button's bottom, plus its bottom margin, below the visible
                    // bottom; e.g. button bottom 1300, frame bottom 1100, margin 20 gives a scroll
                    // of 220. The cast needs the button's layout params to be LinearLayout params.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it no longer updates getCodeView after the screen is gone; null
        // when no code was requested.
        if (countDownTimer!=null)
            countDownTimer.cancel();
    }
}
