/*
 * Changes the login password. Three fields are validated locally, then the old and new passwords
 * are posted as HttpUtils.md5 values; on success the returned token is saved and the screen
 * closes.
 */
package com.peltelix.marrival.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.peltelix.marrival.R;
import com.peltelix.marrival.api.SellerApiUrls;
import com.peltelix.marrival.cusview.TitleBuilder;
import com.peltelix.marrival.entity.BaseEntity;
import com.peltelix.marrival.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码activity
 */
public class ChangePwdActivity extends BaseActivity {
    private EditText oldPwdEditText;
    private EditText newPwdEditText;
    private EditText confirmPwdEditText;
    private String oldPwd;
    private String newPwd;
    private String confirmPwd;
    private Button updateButton;

    public static void start(Context context) {
        Intent intent = new Intent(context, ChangePwdActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_changepwd;
    }

    @Override
    protected void initView() {
        new TitleBuilder(this)
                .setLeftImage(R.drawable.ic_back)
                .setTitleText("\u4fee\u6539\u5bc6\u7801")
                .build();
        oldPwdEditText = (EditText) findViewById(R.id.et_old_changepwd);
        newPwdEditText = (EditText) findViewById(R.id.et_new_changepwd);
        confirmPwdEditText = (EditText) findViewById(R.id.et_renew_changepwd);
        updateButton = (Button) findViewById(R.id.btn_update_changepwd);
    }

    @Override
    protected void initListeners() {
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the change-phone screen, input is validated before the network check, so
                // format errors are reported even offline.
                if (isClickAllowed()) {
                    if (validateInput()) {
                        if (isNetworkAvailable()) {
                            requestUpdatePwd();
                        }
                    }
                }
            }
        });
    }

    /**
     * 修改密码请求
     */
    private void requestUpdatePwd() {
        showProgress();
        Map<String, String> params = new HashMap<>();
        // Both values are hashed with HttpUtils.md5 before sending. confirmPwd is only compared
        // locally and is never sent.
        params.put("OldPassWord", HttpUtils.md5(oldPwd));
        params.put("NewPassWord", HttpUtils.md5(newPwd));
        HttpUtils.post(ChangePwdActivity.this, 707, SellerApiUrls.changePwdUrl(), params, this, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String json) {
                BaseEntity baseEntity = parseJson(json, BaseEntity.class);
                // A null parse result leaves the screen open. Success closes it without setting a
                // result.
                if (baseEntity != null) {
                    ChangePwdActivity.this.saveToken(baseEntity.getToken());
                    showMessage("\u4fee\u6539\u6210\u529f");
                    finish();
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
        // All three inputs are trimmed, so surrounding spaces neither count toward the length rule
        // nor make the confirmation differ.
        oldPwd = oldPwdEditText.getText().toString().trim();
        newPwd = newPwdEditText.getText().toString().trim();
        confirmPwd = confirmPwdEditText.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            showMessage("\u8bf7\u8f93\u5165\u65e7\u5bc6\u7801");
        } else if (TextUtils.isEmpty(newPwd)) {
            showMessage("\u8bf7\u8f93\u5165\u65b0\u5bc6\u7801");
        } else if (newPwd.length() < 6 || newPwd.length() > 12) {
            showMessage("\u65b0\u5bc6\u7801\u957f\u5ea6\u5e94\u4e3a6-12\u4f4d");
        } else if (TextUtils.isEmpty(confirmPwd)) {
            showMessage("\u8bf7\u8f93\u5165\u786e\u8ba4\u5bc6\u7801");
        } else if (!newPwd.equals(confirmPwd)) {
            showMessage("\u65b0\u5bc6\u7801\u4e0e\u786e\u8ba4\u5bc6\u7801\u4e0d\u4e00\u81f4\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
        } else {
            return true;
        }
        return false;
    }
}
