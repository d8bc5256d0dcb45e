/*
 * Shows a fixed layout under a title bar with a back icon and the title passed to start; it wires
 * no listeners and loads nothing.
 */
package com.peltelix.marrival.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.peltelix.marrival.R;
import com.peltelix.marrival.cusview.TitleBuilder;

public class RelativeDownActivity extends BaseActivity {

    /**
     * initView reads the "title" extra back under the same key.
     */
    public static void start(Context context, String title) {
        Intent starter = new Intent(context, RelativeDownActivity.class);
        starter.putExtra("title", title);
        context.startActivity(starter);
    }

    private String TAG = "RelativeDown";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_relativedown;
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
}
