/*
 * Edits the user's real name. A prefilled value arrives in the "bean" extra, and saving returns
 * the edited text under the same key with RESULT_OK.
 */
package com.peltelix.marrival.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.peltelix.marrival.R;
import com.peltelix.marrival.cusview.TitleBuilder;

public class CertificationNameActivity extends BaseActivity {
    private String initialName;  // 外界传入的  名字
    private EditText nameEditText;  // 输入的名字

    @Override
    protected int getLayoutId() {
        return R.layout.activity_certificationname;
    }

    @Override
    protected void initView() {
        new TitleBuilder(this)
                .setLeftImage(R.drawable.ic_back)
                .setTitleText("\u771f\u5b9e\u59d3\u540d")
                .setRightText("\u4fdd\u5b58")
                .setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only an exactly empty string is rejected; the text is not trimmed before
                        // checking or returning.
                        if (nameEditText.getText().toString().equals("")) {
                            showMessage("\u8bf7\u8f93\u5165\u60a8\u7684\u771f\u5b9e\u59d3\u540d");
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("bean",nameEditText.getText().toString());
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                    }
                })
                .build();

        nameEditText = (EditText) findViewById(R.id.et_name_certificationname);
    }

    @Override
    protected void initListeners() {
        // Reading the extra here needs nameEditText, which initView assigns, so initView has to
        // run first.
        initialName = getIntent().getStringExtra("bean");
        if (initialName != null && !initialName.equals("")) {
            nameEditText.setText(initialName);
            // This puts the cursor after the last character, e.g. index 4 for a four-character
            // name, so typing appends to it.
            nameEditText.setSelection(initialName.length());
        }
    }
}
