/*
 * Inflates a fixed row layout into this RelativeLayout and fills its left image, left text, right
 * text, right image and arrow from the LITRT styleable attributes. Any text or image attribute
 * left unset hides its view, and the arrow shows unless isArrowShow is false. The public setters
 * change one view after construction and first make it visible again if it was hidden, so a view
 * hidden at inflation can be brought back through its setter. setRightImg loads its image from a
 * URL through Glide rather than taking a drawable.
 */
package com.peltelix.marrival.cusview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.peltelix.marrival.R;

public class LITRTLayout extends RelativeLayout {

    TextView tv_left;//左边的文字
    TextView tv_right;//右边的文字
    ImageView iv;//左边的图片
    ImageView iv_arrow;//右边的箭头
    ImageView iv_right;
    /**
     * Defaults to true, so the arrow stays visible when the XML does not set isArrowShow.
     */
    private boolean isArrowShow = true;
    private Drawable img;
    private String leftText;
    private String rightText;
    private Drawable rightImg;

    public LITRTLayout(Context context) {
        // Delegates with a null AttributeSet, so only the attribute defaults apply when the view
        // is built from code.
        this(context, null);
    }

    public LITRTLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attributeSet) {
        // Passing this as root with attachToRoot true adds the inflated children directly to this
        // layout, which is why findViewById on this works right after.
        LayoutInflater.from(context).inflate(R.layout.view_litrt, this, true);//自动为该view设置父view,即它本身
        iv = (ImageView) findViewById(R.id.iv_leftimg);
        tv_left = (TextView) findViewById(R.id.tv_lefttext);
        tv_right = (TextView) findViewById(R.id.tv_righttext);
        iv_arrow = (ImageView) findViewById(R.id.iv_rightarrow);
        iv_right = (ImageView) findViewById(R.id.iv_right);

        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.LITRT);
        if (typedArray != null) {
            isArrowShow = typedArray.getBoolean(R.styleable.LITRT_isArrowShow, true);
            leftText = (String) typedArray.getText(R.styleable.LITRT_leftText);
            rightText = (String) typedArray.getText(R.styleable.LITRT_rightText);
            img = typedArray.getDrawable(R.styleable.LITRT_img);
            rightImg = typedArray.getDrawable(R.styleable.LITRT_right_img);
        }
        typedArray.recycle();

        // Inflation only ever switches views to GONE; the setters below are the way back to
        // VISIBLE.
        if (!isArrowShow) {
            iv_arrow.setVisibility(GONE);
        }
        if (leftText != null) {
            tv_left.setText(leftText);
        } else {
            tv_left.setVisibility(GONE);
        }
        if (rightText != null) {
            tv_right.setText(rightText);
        } else {
            tv_right.setVisibility(GONE);
        }
        if (img != null) {
            iv.setImageDrawable(img);
        } else {
            iv.setVisibility(GONE);
        }
        if (rightImg != null){
            iv_right.setImageDrawable(rightImg);
        }else {
            iv_right.setVisibility(GONE);
        }

    }

    public void setLeftImg(Drawable leftImg) {
        if (iv.getVisibility() == GONE) {
            iv.setVisibility(VISIBLE);
        }
        iv.setImageDrawable(leftImg);
    }

    public void setLeftText(String leftText) {
        if (tv_left.getVisibility() == GONE) {
            tv_left.setVisibility(VISIBLE);
        }
        tv_left.setText(leftText);
    }

    public void setRightText(String rightText) {
        if (tv_right.getVisibility() == GONE) {
            tv_right.setVisibility(VISIBLE);
        }
        tv_right.setText(rightText);
    }

    public void setRightImg(Context cxt,String url){
        if (iv_right.getVisibility() == GONE){
            iv_right.setVisibility(VISIBLE);
        }
        // Glide loads the URL asynchronously as a bitmap into the right image, and cxt ties the
        // request to that context's lifecycle.
        Glide.with(cxt).load(url).asBitmap().into(iv_right);
    }

    /**
     * Visibility changes only when it differs from the requested state, so repeated calls with the
     * same flag do nothing.
     */
    public void setRightArrow(boolean isShow) {
        if (isShow) {
            if (iv_arrow.getVisibility() == GONE) {
                iv_arrow.setVisibility(VISIBLE);
            }
        } else {
            if (iv_arrow.getVisibility() == VISIBLE) {
                iv_arrow.setVisibility(GONE);
            }
        }
    }
}
