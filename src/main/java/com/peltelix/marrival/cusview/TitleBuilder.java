/*
 * Configures the title bar views that the current layout must contain, through chained setters
 * that each return this. The image, the texts and the right listener take effect as soon as their
 * setter runs, but the left listener is only stored. So build must come last: a setLeftListener
 * after build changes nothing, and skipping build leaves the left area with no click handler.
 */
package com.peltelix.marrival.cusview;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltelix.marrival.R;

/**
 * 标题栏（layout_title）的设置。左侧区域rl_left_title点击时调用设置的监听，未设置时关闭页面
 */
public class TitleBuilder {

    private Activity activity;
    private View leftLayout;
    private ImageView leftImage;
    private TextView titleText;
    private TextView rightText;
    private View.OnClickListener leftListener;

    /**
     * Must run after the Activity's content view is set; before that findViewById returns null and
     * every setter would throw.
     */
    public TitleBuilder(Activity activity) {
        this.activity = activity;
        leftLayout = activity.findViewById(R.id.rl_left_title);
        leftImage = (ImageView) activity.findViewById(R.id.iv_left_title);
        titleText = (TextView) activity.findViewById(R.id.tv_title_title);
        rightText = (TextView) activity.findViewById(R.id.tv_right_title);
    }

    public TitleBuilder setLeftImage(int resId) {
        leftImage.setImageResource(resId);
        leftImage.setVisibility(View.VISIBLE);
        return this;
    }

    public TitleBuilder setLeftListener(View.OnClickListener listener) {
        leftListener = listener;
        return this;
    }

    public TitleBuilder setTitleText(String text) {
        titleText.setText(text);
        return this;
    }

    public TitleBuilder setRightText(String text) {
        rightText.setText(text);
        rightText.setVisibility(View.VISIBLE);
        return this;
    }

    public TitleBuilder setRightListener(View.OnClickListener listener) {
        rightText.setOnClickListener(listener);
        return this;
    }

    public void build() {
        if (leftListener != null) {
            leftLayout.setOnClickListener(leftListener);
        } else {
            leftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }
}
