/*
 * Registers a new account with a phone number, an SMS code and a password. The get-code text
 * validates the phone and asks the server for a code; the response's messageJson is saved locally
 * as the code, together with the phone and an end time five minutes ahead, while the text counts
 * down sixty seconds. The register button re-reads that saved code and checks the form against it
 * before posting the phone, the stored phone code, the password's MD5 and the typed code. On
 * success the new token and grand code are saved as the current login, MainActivity starts and
 * this screen finishes with RESULT_OK.
 */
package com.peltelix.marrival.ui.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltelix.marrival.R;
import com.peltelix.marrival.api.SellerApiUrls;
import com.peltelix.marrival.cusview.MyCountDownTimer;
import com.peltelix.marrival.entity.CurInfo;
import com.peltelix.marrival.entity.MessageCode;
import com.peltelix.marrival.entity.MessageCodeLocal;
import com.peltelix.marrival.entity.RegisterResult;
import com.peltelix.marrival.util.HttpUtils;
import com.peltelix.marrival.util.PhoneValidator;
import com.peltelix.marrival.util.SharedPrefUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册页
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{

    private String TAG = "RegisterActivity";
    private LinearLayout mainLayout;
    private LinearLayout backLayout;    //返回
    private EditText phoneEdit;         //手机号输入框
    private EditText messageEdit;       //短信验证码输入框
    private EditText passwordEdit;      //密码输入框
    private EditText rePasswordEdit;    //重复输入密码
    private TextView getMessageText;    //获取短信验证码
    private Button registerButton;      //注册按钮

    private String phone;
    private String messageCode;
    private String password;
    private String rePassword;

    /**
     * Lifetime of a fetched code in minutes; requestMessageCode turns it into an absolute end
     * time, so 5 gives now plus 300000 ms.
     */
    private int expireMinutes = 5;      //短信验证码过期时间
    /**
     * Re-read from SharedPrefUtil on each validateInput instead of being kept from the request
     * callback.
     */
    private MessageCodeLocal localMessageCode;      //本地保存的短信验证码

    /**
     * Created only after a code is sent; onDestroy cancels it so it stops updating the text after
     * the screen closes.
     */
    MyCountDownTimer countDownTimer;       //倒计时

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs mainLayout and registerButton already bound, so it follows super.onCreate.
        adjustForKeyboard(mainLayout, registerButton);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        mainLayout = (LinearLayout) findViewById(R.id.ll_main);
        backLayout = (LinearLayout) findViewById(R.id.ll_back_register);
        phoneEdit = (EditText) findViewById(R.id.et_phone_register);
        messageEdit = (EditText) findViewById(R.id.et_message_register);
        passwordEdit = (EditText) findViewById(R.id.et_pwd_register);
        rePasswordEdit = (EditText) findViewById(R.id.et_repwd_register);
        getMessageText = (TextView) findViewById(R.id.tv_getmessage_register);
        registerButton = (Button) findViewById(R.id.btn_register_register);
    }

    @Override
    protected void initListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getMessageText.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The whole switch is gated by isClickAllowed, so a refused click does nothing at all.
        if (isClickAllowed()){
            switch (v.getId()){
                //获取短信验证码
                case R.id.tv_getmessage_register:
                    // Sets the phone field that requestMessageCode sends and later stores with the
                    // code.
                    phone = phoneEdit.getText().toString();
                    if (phone == null || phone.equals("")) {
                        showMessage(getResources().getString(R.string.phone_null));
                        return;
                    }

                    if (!PhoneValidator.isValidPhoneNumber(phone)){
                        showMessage(getResources().getString(R.string.phone_notformat));
                        return;
                    }

                    if(isNetworkAvailable()){
                        requestMessageCode();
                    }
                    break;

                //注册
                case R.id.btn_register_register:
                    if (validateInput() && isNetworkAvailable()){
                        register();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /*
     * 注册
     */
    private void register(){
        showProgress();
        // The keys are the request's parameter names; the password is sent only as its MD5 hash,
        // and PhoneCode comes from preferences rather than from the form.
        Map<String, String> params = new HashMap<>();
        params.put("Phone", phone);
        params.put("PhoneCode", SharedPrefUtil.getPhoneCode(this));
        params.put("PassWord", HttpUtils.md5(password));
        params.put("MessageCode", messageCode);

        HttpUtils.postWithoutAuth(this, 702,
                SellerApiUrls.registerUrl(),
                params,
                this, new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        RegisterResult registerResult = parseJson(result, RegisterResult.class);

                        // A null parse result leaves the user on this screen; otherwise the phone,
                        // token and the GrandCode from messageJson become the current login before
                        // MainActivity starts, and RESULT_OK tells the caller that registration
                        // succeeded.
                        if (registerResult != null){
                            //更新保存当前登录信息
                            CurInfo curInfo = new CurInfo(phone, registerResult.getToken(), registerResult.getMessageJson().getGrandCode());
                            SharedPrefUtil.saveCurInfo(RegisterActivity.this, curInfo);
                            MainActivity.start(RegisterActivity.this);
                            setResult(RESULT_OK);
                            finish();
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

    /*
     * 获取短信验证码
     */
    private void requestMessageCode(){
        showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("Phone", phone);
        params.put("PhoneCode", SharedPrefUtil.getPhoneCode(this));

        HttpUtils.postWithoutAuth(this, 701,
                SellerApiUrls.registerMessageCodeUrl(),
                params,
                RegisterActivity.this, new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // This local shadows the messageCode field; the field, which holds the
                        // typed code, is not changed here.
                        MessageCode messageCode = parseJson(result, MessageCode.class);

                        if (messageCode != null) {
                            saveToken(messageCode.getToken());
                            showMessage(getResources().getString(R.string.message_success));
                            //保存短信验证码
                            MessageCodeLocal messageCodeLocal =
                                    new MessageCodeLocal(phone,
                                            System.currentTimeMillis() + (expireMinutes * 60 * 1000),
                                            messageCode.getMessageJson());
                            // Stores the code with the phone it was sent to and its end time, e.g.
                            // a response at t ms stores t + 5*60*1000 = t + 300000; validateInput
                            // checks all three.
                            SharedPrefUtil.saveRegisterMessageCode(RegisterActivity.this, messageCodeLocal);
                            //开始倒计时
                            countDownTimer = new MyCountDownTimer(60000L, 1000L,
                                    getMessageText);
                            // The timer runs 60 s in 1 s ticks on getMessageText and is separate
                            // from the five-minute expiry of the code.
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

    /*
     * 读取本地保存的短信验证码
     */
    private void loadLocalMessageCode(){
        // A null result is handled in validateInput by asking the user to fetch a code first.
        localMessageCode = SharedPrefUtil.getRegisterMessageCode(this);
    }

    /*
     * 检查数据是否合法
     */
    private boolean validateInput(){
        // flag becomes true only on the last branch, so every failed check shows exactly one
        // message and returns false, and later checks are skipped.
        boolean flag = false;
        phone = phoneEdit.getText().toString().trim();
        messageCode = messageEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        rePassword = rePasswordEdit.getText().toString().trim();

        loadLocalMessageCode();

        //检查手机号码是否为空
        if (TextUtils.isEmpty(phone)){
            showMessage(getResources().getString(R.string.phone_null));
        //检查手机号码是否合法
        }else if (!PhoneValidator.isValidPhoneNumber(phone)){
            showMessage(getResources().getString(R.string.phone_notformat));
        //检查密码是否为空
        }else if (TextUtils.isEmpty(password)){
            showMessage("请输入登录密码");
        //检查密码长度是否合法
        }else if (password.length() < 6 || password.length() > 12){
            showMessage("密码长度应为6-12位");
        //检查是否再次输入密码
        }else if (TextUtils.isEmpty(rePassword)){
            showMessage("请再次输入登录密码");
        //两次输入密码是否一致
        }else if (!password.equals(rePassword)){
            showMessage("两次输入的登录密码不一致");
        //检查有无输入验证码
        }else if(TextUtils.isEmpty(messageCode)){
            showMessage("请输入短信验证码");
        //验证验证码
        }else if(localMessageCode != null){
            if (!localMessageCode.getPhone().equals(phone)){
                showMessage("当前手机号码与获取验证码的手机号码不同，请重试");
            }else if(localMessageCode.getEndtime() - System.currentTimeMillis() < 0){
                showMessage("验证码失效，请重新获取");
            }else if(!localMessageCode.getMessage().equals(messageCode)){
                showMessage("验证码错误，请重试");
            }else {
                flag = true;
            }
        }else {
            showMessage("请先获取短信验证码");
        }

        return flag;
    }

    /*
     * 软键盘弹出时，调整主页面滑动高度
     */
    public void adjustForKeyboard(final View mainView, final View button) {
        // Runs on every layout pass, so the scroll is recomputed each time the visible frame
        // changes.
        mainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mainView.getWindowVisibleDisplayFrame(r);
                int screenHeight = mainView.getRootView().getHeight();
                // Height hidden below the visible frame's bottom; more than 150 px is taken as the
                // keyboard being shown.
                int heightDifference = screenHeight - r.bottom;

                if (heightDifference > 150) {
                    int[] position = new int[2];
                    button.getLocationInWindow(position);
                    // The button's bottom plus its bottom margin, minus the visible bottom, is how
                    // far it sits under the keyboard; e.g. bottom 1700, margin 40 and visible
                    // bottom 1200 scroll by 540.
                    int bottom = position[1] + button.getHeight();
                    // The cast requires the button's parent to be a RelativeLayout.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) button.getLayoutParams();
                    int margin = layoutParams.bottomMargin;
                    int difference = bottom + margin - r.bottom;
                    if (difference > 0) {
                        mainView.scrollTo(0, difference);
                    }
                } else {
                    // With a gap of 150 px or less the main view returns to its unscrolled
                    // position.
                    mainView.scrollTo(0, 0);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null when no code was requested on this screen.
        if (countDownTimer != null){
            countDownTimer.cancel();
        }
    }
}
