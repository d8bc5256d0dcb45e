/*
 * Creates option and date pickers from the pickerview library with the app's shared colours and
 * sizes. createOptionsPicker returns a styled builder, showGenderPicker builds one with a fixed
 * two-item list, and createTimePicker returns a date-only builder limited to 2017 through 2037.
 * Nothing here displays a picker.
 */
package com.peltelix.marrival.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.peltelix.marrival.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Picker帮助类
 *
 */
public class PickerUtils {
    public static String TAG = "PickerHelper";

    /**
     * 创建性别选择的OptionsPicker
     *
     * @param parent 上下文环境
     * @param listener 选择后回调接口
     * @return 构造完成的OptionsPickerView
     */
    public static OptionsPickerView showGenderPicker(Context parent, OptionsPickerView.OnOptionsSelectListener listener) {

        // The order of these entries fixes their positions in the picker column.
        List<String> dataList = new ArrayList<>();
        dataList.add("男");
        dataList.add("女");

        //创建OptionPickerView，并设置属性
        OptionsPickerView pv = createOptionsPicker(parent, "性别选择", listener).build();

        // The builder's setSelectOptions(0, 1) starts this single column on its first entry.
        pv.setPicker(dataList);

        // The view is returned without being shown; the caller decides when to call show().
        return pv;
    }

    /**
     * 创建OptionsPicker的Builder，并设置基本属性
     *
     * @param parent 上下文环境
     * @param title 标题
     * @param onOptionsSelectListener Picker选择的回调接口
     * @return 构造完成的OptionsPickerView.Builder
     */
    public static OptionsPickerView.Builder createOptionsPicker(Context parent, String title, OptionsPickerView.OnOptionsSelectListener onOptionsSelectListener){
        // The returned builder can still be changed before build(). setSelectOptions(0, 1)
        // preselects index 0 in the first column and index 1 in the second, and the empty labels
        // put no unit text after any column. The mask colour 0x66000000 is ARGB black with alpha
        // 0x66 (102 of 255), about 40% opaque.
        return new OptionsPickerView.Builder(parent, onOptionsSelectListener)
                .setTitleText(title)
                .setContentTextSize(20)
                .setDividerColor(parent.getResources().getColor(R.color.maincolor))
                .setSelectOptions(0, 1)
                .setBgColor(Color.WHITE)
                .setTitleBgColor(Color.WHITE)
                .setTitleColor(Color.BLACK)
                .setCancelColor(parent.getResources().getColor(R.color.gray_font))
                .setSubmitColor(parent.getResources().getColor(R.color.maincolor))
                .setTextColorCenter(Color.BLACK)
                .isCenterLabel(false)
                .setLabels("", "", "")
                .setBackgroundId(0x66000000); //设置外部遮罩颜色
    }

    /**
     * 创建TimePicker的Builder，并设置基本属性
     *
     * @param parent 上下文环境
     * @param listener Picker选择的回调接口
     * @return 构造完成的TimePickerView.Builder
     */
    public static TimePickerView.Builder createTimePicker(Context parent, TimePickerView.OnTimeSelectListener listener){
        // Only year, month and day are set; the time fields keep the current time.
        Calendar startDate = Calendar.getInstance();
        // Calendar months start at 0, so the Calendar.JANUARY and Calendar.DECEMBER constants are
        // used rather than 1 and 12.
        startDate.set(2017,Calendar.JANUARY, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2037,Calendar.DECEMBER,31);

        // Today is preselected within the range above. The six setType flags enable the year,
        // month and day columns and hide the hour, minute and second columns.
        return new TimePickerView.Builder(parent, listener)
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentSize(18)
                .setTitleSize(20)
                .setTitleText("")
                .setTitleColor(Color.BLACK)
                .setDividerColor(parent.getResources().getColor(R.color.maincolor))
                .setTextColorCenter(Color.BLACK)//设置选中项的颜色
                .setLineSpacingMultiplier(1.6f)
                .setTitleBgColor(Color.WHITE)
                .setBgColor(Color.WHITE)
                .setSubmitColor(parent.getResources().getColor(R.color.maincolor))//确定按钮文字颜色
                .setCancelColor(parent.getResources().getColor(R.color.gray_font))//取消按钮文字颜色
                .gravity(Gravity.RIGHT)
                .setDate(Calendar.getInstance())
                .setRangDate(startDate, endDate)
                .setType(new boolean[]{true, true, true, false, false, false})
                .isCenterLabel(false);
    }
}
