// Stand-in for Android-PickerView 3.x's TimePickerView (com.bigkoo.pickerview), which no registry serves:
// a framework date dialog within the given range; the listener gets the chosen date.
package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    private final Builder builder;

    private TimePickerView(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        Calendar date = builder.date;
        DatePickerDialog dialog = new DatePickerDialog(builder.context, (view, year, month, dayOfMonth) -> {
            Calendar chosen = Calendar.getInstance();
            chosen.set(year, month, dayOfMonth);
            builder.listener.onTimeSelect(chosen.getTime(), view);
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        if (builder.startDate != null) {
            dialog.getDatePicker().setMinDate(builder.startDate.getTimeInMillis());
            dialog.getDatePicker().setMaxDate(builder.endDate.getTimeInMillis());
        }
        dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, builder.submitText, dialog);
        dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, builder.cancelText, dialog);
        dialog.show();
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    /** Only days are picked; the colour, size and layout setters leave the framework dialog's own look. */
    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Calendar date = Calendar.getInstance();
        private Calendar startDate;
        private Calendar endDate;
        private String submitText = "确定";
        private String cancelText = "取消";

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder setSubmitText(String submitText) {
            this.submitText = submitText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setType(boolean[] type) {
            return this;
        }

        public Builder setContentSize(int size) {
            return this;
        }

        public Builder setTitleSize(int size) {
            return this;
        }

        /**
         * The title is dropped here, whereas the library shows it in the bar above the wheels.
         */
        public Builder setTitleText(String title) {
            return this;
        }

        public Builder setTitleColor(int color) {
            return this;
        }

        public Builder setDividerColor(int color) {
            return this;
        }

        public Builder setTextColorCenter(int color) {
            return this;
        }

        public Builder setLineSpacingMultiplier(float multiplier) {
            return this;
        }

        public Builder setTitleBgColor(int color) {
            return this;
        }

        public Builder setBgColor(int color) {
            return this;
        }

        public Builder setSubmitColor(int color) {
            return this;
        }

        public Builder setCancelColor(int color) {
            return this;
        }

        public Builder gravity(int gravity) {
            return this;
        }

        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
