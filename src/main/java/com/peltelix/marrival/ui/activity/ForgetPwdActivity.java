/*
 * Resets a forgotten password with two server calls: one requests an SMS code for a phone number,
 * the other submits the new password together with that code. After a successful code request, the
 * phone, the code from the response and an expiry five minutes ahead are cached in shared
 * preferences, and the button starts a 60-second countdown. Submitting first checks the input
 * against that cached entry (same phone, not expired, matching code) and against the password
 * rules, then sends an MD5 of the new password. On success the cache is cleared and the screen
 * closes, and a layout listener keeps the submit button above the soft keyboard.
 */
package com.peltelix.marrival.ui.activity;

import android.graphics.Rect;
import android.os.Bundle;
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
import com.peltelix.marrival.entity.BaseEntity;
import com.peltelix.marrival.entity.MessageCode;
import com.peltelix.marrival.entity.MessageCodeLocal;
import com.peltelix.marrival.util.HttpUtils;
import com.peltelix.marrival.util.PhoneValidator;
import com.peltelix.marrival.util.SharedPrefUtil;

import java.util.HashMap;
import java.util.Map;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener{
    //主布局
    LinearLayout mainLayout;
    //返回按钮
    LinearLayout backLayout;
    //手机号输入框
    EditText phoneEdit;
    //验证码输入框
    EditText messageCodeEdit;
    //密码输入框
    EditText newPwdEdit;
    //再次输入密码的输入框
    EditText rePwdEdit;
    //获取验证码按钮
    TextView getMessageView;
    //提交按钮
    Button submitButton;

    //倒计时工具
    MyCountDownTimer countDownTimer;

    //手机号
    private String phone;
    //验证码
    private String messageCode;
    //新密码
    private String newPwd;
    //再次输入的密码
    private String rePwd;


    //本地的验证码缓存
    private MessageCodeLocal localMessageCode;
    private String TAG = "ForgetPwdActivity";

    //验证码有效时长（分钟）
    private int expireMinutes = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mainLayout and submitButton must already be assigned by super.onCreate, because the
        // listener reads their positions.
        keepViewAboveKeyboard(mainLayout, submitButton);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forgetpwd;
    }

    @Override
    protected void initView() {
        mainLayout = (LinearLayout)findViewById(R.id.ll_main);
        backLayout = (LinearLayout)findViewById(R.id.ll_back_forgetpwd);
        phoneEdit = (EditText)findViewById(R.id.et_phone_forgetpwd);
        messageCodeEdit = (EditText)findViewById(R.id.et_message_forgetpwd);
        newPwdEdit = (EditText)findViewById(R.id.et_pwd_forgetpwd);
        rePwdEdit = (EditText)findViewById(R.id.et_repwd_forgetpwd);
        getMessageView = (TextView)findViewById(R.id.tv_getmessage_forgetpwd);
        submitButton = (Button)findViewById(R.id.btn_submit_forgetpwd);

        // Click listeners are attached here, so initListeners has nothing left to do.
        backLayout.setOnClickListener(this);
        getMessageView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_back_forgetpwd://返回
                finish();
                break;
            case R.id.tv_getmessage_forgetpwd://获取验证码
                if(isClickAllowed()){
                    // Stored in the field so requestMessageCode and the cached entry use the
                    // number that was checked.
                    phone = phoneEdit.getText().toString();
                    if(phone == null || phone.equals("")){

                        showMessage(getResources().getString(R.string.phone_null));
                    }else if(!PhoneValidator.isValidPhoneNumber(phone)){

                        showMessage(getResources().getString(R.string.phone_notformat));
                    }else{
                        if (isNetworkAvailable()) {
                            requestMessageCode();
                        }
                    }
                }
                break;
            case R.id.btn_submit_forgetpwd://提交
                if(isClickAllowed()){
                    if(validateInput()){
                        if(isNetworkAvailable()){
                            requestPwdReset();
                        }
                    }
                }
                break;
        }
    }

    /**
     * 请求找回密码重置密码接口
     */
    private void requestPwdReset() {
        showProgress();

        Map<String, String> params = new HashMap<>();
        params.put("Phone", phone);
        // The same stored PhoneCode value goes with both the code request and the reset request.
        params.put("PhoneCode", SharedPrefUtil.getPhoneCode(this));
        // Only the HttpUtils.md5 digest of the password is put in the parameters.
        params.put("NewPassWord", HttpUtils.md5(newPwd));
        params.put("MessageCode", messageCode);

        HttpUtils.postWithoutAuth(this, 706, SellerApiUrls.findPwdResetPwdUrl(), params, this, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String json) {
                BaseEntity baseEntity = parseJson(json, BaseEntity.class);

                if(baseEntity != null){
                    saveToken(baseEntity.getToken());

                    // Clearing the cached code means a later submit fails validation until a new
                    // code is requested.
                    SharedPrefUtil.clearForgetPwdCode(ForgetPwdActivity.this);

                    showMessage("密码重置成功");
                    finish();
                }
            }

            @Override
            public void onComplete() {
                dismissProgress();
            }

            @Override
            public void onFailure(Exception e, int errorCode) {
                handleHttpError(e, errorCode);
            }
        });
    }

    /**
     * 请求接口，获取验证码
     */
    private void requestMessageCode(){
        showProgress();

        Map<String, String> params = new HashMap<>();

        params.put("Phone", phone);
        params.put("PhoneCode", SharedPrefUtil.getPhoneCode(this));

        HttpUtils.postWithoutAuth(this, 705, SellerApiUrls.findPwdMessageCodeUrl(),params,this,  new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String json) {
                MessageCode messageCode = parseJson(json, MessageCode.class);

                if (messageCode != null){
                    saveToken(messageCode.getToken());

                    showMessage(getResources().getString(R.string.message_success));

                    //手机号、过期时间与验证码保存至本地
                    MessageCodeLocal messageCodeLocal = new MessageCodeLocal(phone,
                            System.currentTimeMillis() + expireMinutes * 60 * 1000,
                            messageCode.getMessageJson());
                    //验证码缓存
                    SharedPrefUtil.saveForgetPwdCode(ForgetPwdActivity.this, messageCodeLocal);

                    //倒计时显示
                    countDownTimer = new MyCountDownTimer(60000, 1000, getMessageView);
                    countDownTimer.start();
                }
            }

            @Override
            public void onComplete() {
                dismissProgress();
            }

            @Override
            public void onFailure(Exception e, int errorCode) {

                handleHttpError(e, errorCode);
            }
        });
    }

    /**
     * 读取本地的验证码存储
     */
    private void loadLocalMessageCode(){
        // Null when nothing is cached; validateInput turns that into a prompt to request a code
        // first.
        localMessageCode = SharedPrefUtil.getForgetPwdCode(this);
    }

    /**
     * 校验用户输入
     * @return
     */
    private boolean validateInput(){
        boolean result = false;

        // Reading the inputs again here replaces the phone stored by the get-code click with the
        // trimmed current value.
        phone = phoneEdit.getText().toString().trim();
        messageCode = messageCodeEdit.getText().toString().trim();
        newPwd = newPwdEdit.getText().toString().trim();
        rePwd = rePwdEdit.getText().toString().trim();

        //缓存在本地的验证码
        loadLocalMessageCode();

        // The checks run in order and only the first failure is shown. Every check against the
        // cached code comes before the password rules.
        if(phone == null || phone.equals("")){
            showMessage(getResources().getString(R.string.phone_null));
        }else if(!PhoneValidator.isValidPhoneNumber(phone)){
            showMessage(getResources().getString(R.string.phone_notformat));
        }else if(messageCode == null || messageCode.equals("")){
            showMessage("请输入短信验证码");
        }else if(localMessageCode == null){
            showMessage("请先获取短信验证码");
        }else if(!localMessageCode.getPhone().equals(phone)){
            showMessage("当前手机号码与获取验证码的手机号码不同，请重试");
        }else if(localMessageCode.getEndtime() - System.currentTimeMillis() < 0){//过期时间-现在的时间 <0表示过期
            showMessage("验证码失效，请重新获取");
        }else if(!localMessageCode.getMessage().equals(messageCode)){
            showMessage("验证码错误，请重试");
        }else if(TextUtils.isEmpty(newPwd)){
            showMessage("请输入新密码");
        }else if(!(newPwd.length() >= 6 && newPwd.length() <= 12)){
            showMessage("密码长度应为6-12位");
        }else if(TextUtils.isEmpty(rePwd)){
            showMessage("请再次输入新密码");
        }else if(!newPwd.equals(rePwd)){
            showMessage("两次输入的密码不一致");
        }else{
            result = true;
        }

        return result;
    }



    /**
     * On every layout pass, compares the visible window frame with the root height to tell whether
     * the keyboard is shown. When it is, scrolls contentView up just far enough for inputView's
     * bottom edge and bottom margin to be visible, and otherwise scrolls back to the top.
     */
    public void keepViewAboveKeyboard(final View contentView, final View inputView){

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                contentView.getWindowVisibleDisplayFrame(rect);

                // The root height minus the bottom of the visible frame is the height hidden at
                // the bottom; more than 150 pixels is taken as the keyboard being open.
                int keypadHeight = contentView.getRootView().getHeight() - rect.bottom;

                //键盘的高度超过了150，说明键盘显示出来了
                if (keypadHeight > 150){
                    //获取输入控件底部在窗口中的位置
                    int[] contentLocation = new int[2];
                    inputView.getLocationInWindow(contentLocation);
                    // The input's bottom edge, in window coordinates comparable with rect.bottom.
                    int editTextScreenBottom = contentLocation[1] + inputView.getHeight();

                    //获取输入控件的底部外边距
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputView.getLayoutParams();
                    int margin = params.bottomMargin;

                    //控件底部（含外边距）超出可见区域的距离
                    int difference = editTextScreenBottom + margin - rect.bottom;

                    //控件被键盘遮挡时向上滚动
                    if(difference > 0){
                        // scrollTo sets an absolute offset, so repeated layout passes do not add
                        // up.
                        contentView.scrollTo(0, difference);
                    }

                }else{//键盘消失
                    contentView.scrollTo(0, 0);
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null when no code was ever requested. Cancelling stops ticks from updating the view
        // after the activity ends.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
