/*
 * Collects an ID-card number and returns it to the caller under the "bean" extra with RESULT_OK
 * when the title's right-hand save action accepts it.
 */
package com.peltelix.marrival.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.peltelix.marrival.R;
import com.peltelix.marrival.cusview.TitleBuilder;
import com.peltelix.marrival.util.PhoneValidator;

public class CertificationIDNumberActivity extends BaseActivity {
    private EditText numberEditText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_certificationidcardnumber;
    }

    @Override
    protected void initView() {
        new TitleBuilder(this)
                .setLeftImage(R.drawable.ic_back)
                .setTitleText("\u8eab\u4efd\u8bc1\u53f7")
                .setRightText("\u4fdd\u5b58")
                .setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener reads numberEditText only when tapped, so the field is
                        // already assigned even though its lookup comes after build(). The text is
                        // not trimmed.
                        String number = numberEditText.getText().toString();
                        if (number.equals("")) {
                            showMessage("\u8bf7\u8f93\u5165\u8eab\u4efd\u8bc1\u53f7");
                        }else if(PhoneValidator.isIdCard15(number) || PhoneValidator.isIdCard18(number)){
                            Intent intent = new Intent();
                            intent.putExtra("bean",numberEditText.getText().toString());
                            setResult(RESULT_OK,intent);
                            finish();
                        }else {
                            showMessage("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u8eab\u4efd\u8bc1\u53f7");
                        }
                    }
                })
                .build();
        numberEditText = (EditText) findViewById(R.id.et_idcardnumber_certificationidcardnumber);

    }

    @Override
    protected void initListeners() {

    }
}
