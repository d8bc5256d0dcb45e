/*
 * Static About screen: start launches it, and initView sets a back-arrow title bar whose left area
 * finishes the screen because no left listener is given.
 */
package com.peltelix.marrival.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.peltelix.marrival.R;
import com.peltelix.marrival.cusview.TitleBuilder;

public class AboutUsActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutUsActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_aboutus;
    }

    @Override
    protected void initView() {
        new TitleBuilder(this)
                .setLeftImage(R.drawable.ic_back)
                .setTitleText("关于我们")
                .build();
    }

    @Override
    protected void initListeners() {

    }
}
