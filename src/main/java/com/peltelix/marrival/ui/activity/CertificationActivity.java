/*
 * Shows the user's real-name certification: the name, a masked ID number, the city and the review
 * status from personalInfo. Editing is allowed only for status "0" or "2". Name and ID are edited
 * in child screens started for request codes 0 and 1, and their values return in the "bean" extra.
 * onActivityResult updates the fields and sets changed-flags, which make the back tap ask before
 * discarding. Submission checks clicks, input and network, in that order.
 */
package com.peltelix.marrival.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.peltelix.marrival.R;
import com.peltelix.marrival.cusview.LITRTLayout;
import com.peltelix.marrival.cusview.TitleBuilder;
import com.peltelix.marrival.entity.PersonalInfo;
import com.peltelix.marrival.util.DialogUtils;

public class CertificationActivity extends BaseActivity implements View.OnClickListener {
    private TextView statusText;
    private LinearLayout reasonLayout;
    private View reasonDivider;
    private TextView reasonText;
    private LITRTLayout nameItem;
    private LITRTLayout idCardItem;
    private LITRTLayout addressItem;
    private Button submitButton;

    private OptionsPickerView addressPicker;

    private PersonalInfo.MessageJsonBean personalInfo;

    /**
     * Kept as a string, so the branches and isEditable compare against "0", "1" and "2".
     */
    private String status;
    private String realName;
    private String idCard;
    private String provinceId;
    private String cityId;
    private String cityAddress;

    /**
     * Set in onActivityResult; if any of these is true, the back tap asks for confirmation before
     * closing.
     */
    private boolean nameChanged = false;
    private boolean idCardChanged = false;
    private boolean addressChanged = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_certification;
    }

    @Override
    protected void initView() {
        // setLeftListener(this) sends the back tap to onClick, where it is handled by the
        // rl_left_title case.
        new TitleBuilder(this).setLeftImage(R.drawable.ic_back).setLeftListener(this).setTitleText("实名认证").build();
        statusText = (TextView) findViewById(R.id.tv_state_certification);
        reasonLayout = (LinearLayout) findViewById(R.id.ll_reason_certification);
        reasonDivider = findViewById(R.id.v_reason);
        reasonText = (TextView) findViewById(R.id.tv_reason_certification);
        nameItem = (LITRTLayout) findViewById(R.id.litrt_name_certification);
        idCardItem = (LITRTLayout) findViewById(R.id.litrt_idcard_certification);
        addressItem = (LITRTLayout) findViewById(R.id.litrt_address_certification);
        submitButton = (Button) findViewById(R.id.btn_update_certification);
    }

    @Override
    protected void initListeners() {

        nameItem.setOnClickListener(this);
        idCardItem.setOnClickListener(this);
        addressItem.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        if (personalInfo != null) {
            // Turned into a string so the same comparisons work whatever type the bean returns.
            status = personalInfo.getStatus()+"";
            realName = personalInfo.getRealName();
            nameItem.setRightText(realName);
            idCard = personalInfo.getIdCard();
            if (!TextUtils.isEmpty(idCard)) {
                // mask the middle digits of the ID number
                StringBuffer sb = new StringBuffer();
                // This keeps the first 5 and last 4 characters and stars out length - 8 in
                // between. An 18-character ID shows 5 + 10 stars + 4. The field keeps the full
                // number; only the display is masked. The code assumes at least 5 characters.
                for (int i = 0; i < idCard.length() - 8; i++) {
                    sb.append("*");
                }
                idCardItem.setRightText(idCard.substring(0, 5) + sb + idCard.substring(idCard.length() - 4, idCard.length()));
            }
            provinceId = personalInfo.getProvinceId();
            cityId = personalInfo.getCityId();
            cityAddress = personalInfo.getCityAddress();
            addressItem.setRightText(cityAddress);

            // "1" (reviewed) locks every row and hides submit; "0" only shows the label; "2"
            // (rejected) also reveals the reason row. Any other value leaves the status text
            // unchanged.
            if (status.equals("1")) {
                statusText.setText("已审核");
                nameItem.setRightArrow(false);
                idCardItem.setRightArrow(false);
                addressItem.setRightArrow(false);
                submitButton.setVisibility(View.GONE);
            } else if (status.equals("0")) {
                statusText.setText("未审核");
            } else if (status.equals("2")) {
                statusText.setText("已拒绝");
                reasonLayout.setVisibility(View.VISIBLE);
                reasonDivider.setVisibility(View.VISIBLE);
            }
        }


    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    // This runs after super.onCreate, which has already called initView and initListeners.
    init();
    }
    @Override
    public void onClick(View view) {
        // One intent is built up front; only the name and ID cases set a target on it.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.rl_left_title:
                // The positive button dismisses and closes the screen; the negative button only
                // dismisses and stays.
                if (nameChanged || idCardChanged || addressChanged) {
                    DialogUtils.createDialog(this
                            , "提示"
                            , "当前页面未进行上传的信息将会丢失\n是否确认关闭此页面？"
                            , "确定"
                            , "取消"
                            , true
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                } else {
                    finish();
                }
                break;
            case R.id.litrt_name_certification:
                if (isEditable()) {
                    intent.setClass(CertificationActivity.this, CertificationNameActivity.class);
                    // Passes the current value so the child screen can prefill it; an empty value
                    // sends no extra.
                    putBean(realName, intent);
                    // Request code 0 is matched in onActivityResult to update the name.
                    startActivityForResult(intent, 0);
                }

                break;
            case R.id.litrt_idcard_certification:
                if (isEditable()) {
                    intent.setClass(CertificationActivity.this, CertificationIDNumberActivity.class);
                    putBean(idCard, intent);
                    // Request code 1 is matched in onActivityResult to update the ID number.
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.litrt_address_certification:
                if (isEditable()) {
                    addressPicker.show();
                }
                break;
            case R.id.btn_update_certification:
                // The checks short-circuit in order, so a double tap is dropped before any toast.
                // The network toast appears only once the input is valid.
                if (isClickAllowed() && validateInput() && isNetworkAvailable()) {
                    submit();
                }
                break;

        }
    }

    private void init() {
    }


    private boolean isEditable() {
        // Editable for status "0" and "2". Status "1", any other value and no status (no personal
        // data loaded) are read-only.
        return "0".equals(status) || "2".equals(status);
    }

    /**
     * Null and empty values are both left out, so the child sees no "bean" extra at all.
     */
    private void putBean(String value, Intent intent) {
        if (value != null && !value.equals("")) {
            intent.putExtra("bean", value);
        }
    }

    private void submit() {
    }

    /**
     * Only the first missing field is reported: name, then ID, then city. The city counts as set
     * only when both province and city ids are present.
     */
    private boolean validateInput() {
        boolean result = false;
        if (realName == null || realName.equals("")) {
            showMessage("请填写真实姓名");
        } else if (idCard == null || idCard.equals("")) {
            showMessage("请填写身份证号");
        } else if (TextUtils.isEmpty(provinceId) || TextUtils.isEmpty(cityId)) {
            showMessage("请选择所在城市");
        } else {
            result = true;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK changes anything, so a cancelled child leaves the value and its flag
        // untouched.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                nameChanged = true;
                // With RESULT_OK the child is expected to return data carrying "bean".
                realName = data.getStringExtra("bean");

                nameItem.setRightText(realName);
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                idCardChanged = true;
                idCard = data.getStringExtra("bean");

                // A newly entered ID is shown as returned, without the masking applied at load.
                idCardItem.setRightText(idCard);
            }
        }
    }
}
