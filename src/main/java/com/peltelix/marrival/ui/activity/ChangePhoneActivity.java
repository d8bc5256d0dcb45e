/*
 * Changes the account's bound phone number in two round trips: tapping the get-code text sends the
 * new number to the send-code endpoint, and tapping submit posts the number with the typed code. A
 * successful send-code response is stored through SharedPrefUtil as a MessageCodeLocal holding the
 * phone, an expiry five minutes ahead and the returned code, and a 60-second countdown then starts
 * on the get-code text. Before submitting, validateInput reloads that stored entry and checks the
 * typed phone and code against it locally. The newPhone field is shared: both clicks refresh it
 * from the input.
 */
package com.peltelix.marrival.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.peltelix.marrival.R;
import com.peltelix.marrival.api.SellerApiUrls;
import com.peltelix.marrival.cusview.MyCountDownTimer;
import com.peltelix.marrival.cusview.TitleBuilder;
import com.peltelix.marrival.entity.BaseEntity;
import com.peltelix.marrival.entity.MessageCode;
import com.peltelix.marrival.entity.MessageCodeLocal;
import com.peltelix.marrival.util.HttpUtils;
import com.peltelix.marrival.util.PhoneValidator;
import com.peltelix.marrival.util.SharedPrefUtil;
import com.peltelix.marrival.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 更改手机号码activity
 */
public class ChangePhoneActivity extends BaseActivity  implements View.OnClickListener {
    private EditText newPhoneEditText;
    private EditText codeEditText;
    private TextView getCodeTextView;
    private Button submitButton;

    private String newPhone;
    private String inputCode;

    MyCountDownTimer countDownTimer;
    /**
     * Lifetime of a fetched code in minutes; it is converted to milliseconds when the expiry is
     * stored.
     */
    private int validMinutes = 5;    //从获取验证到验证码消失的时间
    /**
     * Loaded by loadSavedMessageCode on each submit. It stays null when nothing was stored, which
     * validateInput reports as no code having been fetched.
     */
    MessageCodeLocal savedMessageCode; //本地保存的   的短信验证
    private String TAG = "ChangePhoneActivity";

    public static void start(Context context) {
        Intent intent = new Intent(context, ChangePhoneActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_changephone;
    }

    @Override
    protected void initView() {
        new TitleBuilder(this)
                .setLeftImage(R.drawable.ic_back)
                .setTitleText("\u66f4\u6539\u7ed1\u5b9a\u624b\u673a\u53f7")
                .build();
        newPhoneEditText = (EditText) findViewById(R.id.et_newphone_changephone);
        codeEditText = (EditText) findViewById(R.id.et_code_changephone);
        getCodeTextView = (TextView) findViewById(R.id.tv_getmessage_changephone);
        submitButton = (Button) findViewById(R.id.btn_submit_changephone);

    }

    @Override
    protected void initListeners() {
        getCodeTextView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit_changephone: // 提交
                // Submit checks the network first and only then validates; no request is made if
                // either check fails.
                if (isNetworkAvailable()) {
                    if (validateInput()) {
                        requestChangePhone();
                    }
                }
                break;
            case R.id.tv_getmessage_changephone:   //获取验证码
                // Requesting a code is gated by isClickAllowed. The phone checks are repeated here
                // because validateInput only runs on submit.
                if (isClickAllowed()) {
                    newPhone = newPhoneEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(newPhone)) {
                        showMessage(getResources().getString(R.string.phone_null));
                    } else if (!PhoneValidator.isValidPhoneNumber(newPhone)) {
                        showMessage(getResources().getString(R.string.phone_notformat));
                    } else {
                        if (isNetworkAvailable()) {
                            requestSendCode();
                        }
                    }

                }
                break;
            default:
                break;
        }
    }


    /**
     * 请求修改手机号
     */
    private void requestChangePhone() {
        showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("NewPhone", newPhone);
        params.put("MessageCode", inputCode);
        // Sends NewPhone and MessageCode from the fields validateInput has just set, so this must
        // only run after validateInput returned true.
        HttpUtils.post(ChangePhoneActivity.this, 709, SellerApiUrls.changePhoneUrl(), params, this, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String json) {
                BaseEntity baseEntity = parseJson(json, BaseEntity.class);
                // A null parse result leaves the screen open with no message. Otherwise the new
                // token is saved and the stored phone is updated to newPhone before RESULT_OK is
                // returned.
                if (baseEntity != null) {
                    ChangePhoneActivity.this.saveToken(baseEntity.getToken());
                    SharedPrefUtil.setPhone(ChangePhoneActivity.this,newPhone);

                    showMessage("\u4fee\u6539\u6210\u529f");
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onComplete() {
                // The progress shown at the start of the request is dismissed in onComplete.
                dismissProgress();
            }

            @Override
            public void onFailure(Exception e, int statusCode) {
                handleHttpError(e, statusCode);
            }

        });
    }


    /**
     * 获取短信验证码请求
     */
    private void requestSendCode() {
        showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("Phone", newPhone);
        // This request skips HttpUtils' common parameters and instead sends the phone together
        // with the stored PhoneCode value.
        params.put("PhoneCode", SharedPrefUtil.getPhoneCode(this));
        HttpUtils.postWithoutCommonParams(ChangePhoneActivity.this, 708, SellerApiUrls.changePhoneMessageCodeUrl(), params, this, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String json) {
                MessageCode messageCode = parseJson(json, MessageCode.class);
                if (messageCode != null) {
                    ChangePhoneActivity.this.saveToken(messageCode.getToken());
                    showMessage(getResources().getString(R.string.message_success));
                    // 保存验证码,倒计时
                    MessageCodeLocal codeLocal = new MessageCodeLocal(newPhone, System.currentTimeMillis() + validMinutes * 60 * 1000, messageCode.getMessageJson());
                    SharedPrefUtil.saveChangePhoneCode(ChangePhoneActivity.this, codeLocal);
                    // The timer runs 60000 ms in 1000 ms ticks on the get-code text view; a new
                    // timer is created on every successful send.
                    countDownTimer = new MyCountDownTimer(60 * 1000, 1000, getCodeTextView);
                    countDownTimer.start();

                }
            }

            @Override
            public void onComplete() {
                dismissProgress();
            }

            @Override
            public void onFailure(Exception e, int statusCode) {
                handleHttpError(e, statusCode);
            }

        });
    }

    private boolean validateInput() {
        newPhone = newPhoneEditText.getText().toString().trim();
        inputCode = codeEditText.getText().toString().trim();
        loadSavedMessageCode();
        // The checks run in order and stop at the first failure, each with its own message: blank
        // phone, bad format, blank code, then the stored-code checks.
        if (StringUtils.isBlank(newPhone)) {
            showMessage(getResources().getString(R.string.phone_null));
        } else if (!PhoneValidator.isValidPhoneNumber(newPhone)) {
            showMessage(getResources().getString(R.string.phone_notformat));
        } else if (StringUtils.isBlank(inputCode)) {
            showMessage("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801");
        } else {
            // 有没有获取验证码
            if (savedMessageCode != null) {
                // A code fetched for one number can't be used with another, so changing the phone
                // field after fetching fails here.
                if (!savedMessageCode.getPhone().equals(newPhone)) {
                    showMessage("\u5f53\u524d\u624b\u673a\u53f7\u7801\u4e0e\u83b7\u53d6\u9a8c\u8bc1\u7801\u7684\u624b\u673a\u53f7\u7801\u4e0d\u540c\uff0c\u8bf7\u91cd\u8bd5");
                } else if (savedMessageCode.getEndtime() - System.currentTimeMillis() < 0) {
                    showMessage("\u9a8c\u8bc1\u7801\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u83b7\u53d6");
                } else if (!savedMessageCode.getMessage().equals(inputCode)) {
                    showMessage("\u9a8c\u8bc1\u7801\u9519\u8bef\uff0c\u8bf7\u91cd\u8bd5");
                } else {
                    return true;
                }
            } else {
                showMessage("\u8bf7\u5148\u83b7\u53d6\u9a8c\u8bc1\u7801");
            }
        }
        return false;
    }

    /**
     * 获取保存本地的验证码
     */
    private void loadSavedMessageCode() {
        savedMessageCode = SharedPrefUtil.getChangePhoneCode(ChangePhoneActivity.this);
    }

}
