/*
 * A two-part row: a left label and, on the right, either a tappable text area with an arrow or an
 * EditText, chosen at inflation from the selectable attribute. initView reads the attributes once
 * to pick the mode, hint, texts and sizes; afterwards setModel can switch between the four MODEL_
 * constants. The text setters and getRightText write to or read from whichever right-hand view is
 * visible at the time. They decide by the visibility of rl rather than by the model field.
 */
package com.peltelix.marrival.cusview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltelix.marrival.R;

public class LeftTextRightTvEt extends RelativeLayout {
    TextView tv_left;
    TextView tv_right;
    RelativeLayout rl;
    ImageView iv_arrow;
    EditText et;
    private String leftText;
    /**
     * Last right-hand value stored by setRightText or read by getRightText; setRightGrayText does
     * not update it.
     */
    private String text;
    private boolean isEtSingleLine;
    private float leftTextSize;
    private float rightTextSize;

    private int model;//当前是哪种模式

    private boolean selectable;
    private String rightHint;
    private String rightText;

    public static final  int MODEL_TEXTVIEW_WITHOUTARROW = 0;
    public static final int MODEL_TEXTVIEW_WITHARROW = 1;
    public static final int MODEL_EDITTEXT_SINGLE = 2;
    public static final int MODEL_EDITTEXT_MULT = 3;

    public LeftTextRightTvEt(Context context) {
        this(context, null);
    }

    public LeftTextRightTvEt(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    private void initView(Context context,AttributeSet attrs) {
        // inflate with a root and no attachToRoot flag attaches the layout to this view and
        // returns this layout itself, so the lookups search its new children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_lefttextrighttvet,this);
        tv_left = (TextView) view.findViewById(R.id.tv_left);
        tv_right = (TextView) view.findViewById(R.id.tv_righttext);
        rl = (RelativeLayout) view.findViewById(R.id.rl_choose);
        et = (EditText) view.findViewById(R.id.et_input);
        iv_arrow = (ImageView) view.findViewById(R.id.iv_right);

        // Defaults are not selectable, multi-line input, and both text sizes 14sp. The sizes are
        // read in pixels and set in pixels.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.LeftTextRightTvEt);
        // 14sp converted to pixels with the current display metrics; for example, at a scaled
        // density of 2.0 this is 28px.
        float defaultTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14.0f, getResources().getDisplayMetrics());
        if (typedArray != null){
            selectable = typedArray.getBoolean(R.styleable.LeftTextRightTvEt_selectable,false);//默认是不可点击的
            leftText = (String) typedArray.getText(R.styleable.LeftTextRightTvEt_leftText);
            rightText = (String) typedArray.getText(R.styleable.LeftTextRightTvEt_rightText);
            rightHint = (String) typedArray.getText(R.styleable.LeftTextRightTvEt_rightHintText);
            leftTextSize = typedArray.getDimension(R.styleable.LeftTextRightTvEt_leftTextSize,defaultTextSize);
            rightTextSize = typedArray.getDimension(R.styleable.LeftTextRightTvEt_rightTextSize,defaultTextSize);
            isEtSingleLine = typedArray.getBoolean(R.styleable.LeftTextRightTvEt_isEtSingleLine,false);//默认输入框是多行的
        }
        typedArray.recycle();

        // The left size is applied only when a left text is given; otherwise the label keeps the
        // text and size from the layout file.
        if (leftText != null){
            tv_left.setText(leftText);
            tv_left.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
        }

        // Selectable rows hide the EditText and show the text area. The text is set gray here, and
        // setRightText later turns it black.
        if (selectable){//可点击的
            et.setVisibility(GONE);
            rl.setVisibility(VISIBLE);
            model = MODEL_TEXTVIEW_WITHARROW;
            if (rightText != null){
                text = rightText;
                tv_right.setText(rightText);
            }
            // The size is applied even without rightText, so text set later uses it.
            tv_right.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
            tv_right.setTextColor(getResources().getColor(R.color.gray_font));
        }else {//不可点击的,是输入框
            et.setVisibility(VISIBLE);
            rl.setVisibility(GONE);
            // The input mode uses rightHint, not rightText, so a rightText attribute has no effect
            // on the EditText.
            if (rightHint!=null){
                et.setHint(rightHint);
            }
            et.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);

            if (isEtSingleLine){//单行的
                et.setMaxLines(1);
                et.setSingleLine();
                model = MODEL_EDITTEXT_SINGLE;

            }else {//多行的
                // Multi-line input is pinned to the top of the field.
                et.setGravity(Gravity.TOP);
                model = MODEL_EDITTEXT_MULT;
            }
        }
    }

    /**
     * Writes to whichever right-hand view is visible, checking rl first, and turns its colour
     * black; if neither is visible, only the stored text changes.
     */
    public void setRightText(String text){
        this.text = text;
        if (rl.getVisibility() == VISIBLE){
            tv_right.setText(this.text);
            tv_right.setTextColor(getResources().getColor(R.color.black));
        }else if (et.getVisibility() == VISIBLE){
            et.setText(this.text);
            et.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Routes the text the same way as setRightText but uses the gray colour and leaves the stored
     * text unchanged.
     */
    public void setRightGrayText(String text){
        if (rl.getVisibility() == VISIBLE){
            tv_right.setText(text);
            tv_right.setTextColor(getResources().getColor(R.color.gray_font));
        }else if (et.getVisibility() == VISIBLE){
            et.setText(text);
            et.setTextColor(getResources().getColor(R.color.gray_font));
        }
    }

    public String getRightTextFromTextview(){
        return tv_right.getText().toString();
    }

    /**
     * Unlike getRightTextFromTextview, this trims surrounding whitespace, so "  abc " becomes
     * "abc".
     */
    public String getRightTextFromEdittext(){
        return et.getText().toString().trim();
    }

    public void setEtFocusChangeListener(OnFocusChangeListener listener){
        et.setOnFocusChangeListener(listener);
    }

    /**
     * Switches views only, not sizes or hint; a value other than the four constants leaves
     * everything unchanged.
     */
    public void setModel(int model){
        if (model == MODEL_TEXTVIEW_WITHARROW){
            this.model = model;
            et.setVisibility(GONE);
            rl.setVisibility(VISIBLE);
            iv_arrow.setVisibility(VISIBLE);
        }else if (model == MODEL_TEXTVIEW_WITHOUTARROW){
            et.setVisibility(GONE);
            rl.setVisibility(VISIBLE);
            iv_arrow.setVisibility(GONE);
        }else if (model == MODEL_EDITTEXT_MULT){
            et.setVisibility(VISIBLE);
            rl.setVisibility(GONE);
            // setSingleLine(false) undoes an earlier setSingleLine() so the field can wrap again
            // after leaving the single-line mode.
            et.setSingleLine(false);
            et.setGravity(Gravity.TOP);
        }else if (model == MODEL_EDITTEXT_SINGLE){
            et.setVisibility(VISIBLE);
            rl.setVisibility(GONE);
            et.setMaxLines(1);
            et.setSingleLine();
        }
    }

    /**
     * Reads from the text area when rl is visible, otherwise from the EditText with whitespace
     * trimmed, and caches the result in text.
     */
    public String getRightText() {
        if (rl.getVisibility() == VISIBLE){
            text = tv_right.getText().toString();
        }else {
            text = et.getText().toString().trim();
        }
        return text;
    }
}
