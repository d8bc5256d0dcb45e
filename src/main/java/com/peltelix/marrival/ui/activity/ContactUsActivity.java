/*
 * Displays a static page whose title text is supplied by the caller.
 */
package com.peltelix.marrival.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.peltelix.marrival.R;
import com.peltelix.marrival.cusview.TitleBuilder;

public class ContactUsActivity extends BaseActivity {
    private String tag = "ContactUsActivity";

    /**
     * The title must be passed here under the "title" extra, which initView reads back. A missing
     * extra would hand null to setTitleText.
     */
    public static void start(Context context, String title) {
        Intent intent = new Intent(context, ContactUsActivity.class);
        intent.putExtra("title",title);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contactus;
    }

    @Override
    protected void initView() {
        new TitleBuilder(this)
                .setLeftImage(R.drawable.ic_back)
                .setTitleText(getIntent().getStringExtra("title"))
                .build();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Adds nothing beyond the superclass call.
        super.onCreate(savedInstanceState);
    }
}
