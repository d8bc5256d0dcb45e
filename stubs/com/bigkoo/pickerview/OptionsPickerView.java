// Stand-in for Android-PickerView 3.x's OptionsPickerView (com.bigkoo.pickerview), which no registry serves:
// one column of options in a framework dialog; the listener gets the chosen index.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView {

    private final Builder builder;
    private List<String> options = new ArrayList<>();

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
    }

    public void setPicker(List<String> options) {
        this.options = options;
    }

    /** Shows the options with the selected one checked; 确定 hands the checked index on. */
    public void show() {
        final int[] checked = {builder.option1};
        new AlertDialog.Builder(builder.context)
                .setTitle(builder.title)
                .setSingleChoiceItems(options.toArray(new String[0]), checked[0], (dialog, which) -> checked[0] = which)
                .setPositiveButton("确定", (dialog, which) -> builder.listener.onOptionsSelect(checked[0], 0, 0, null))
                .setNegativeButton("取消", null)
                .show();
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3, View v);
    }

    /** The colour, size and label setters leave the framework dialog's own look. */
    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String title = "";
        private int option1;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        /**
         * option2 is ignored because only one column is shown, whereas the library also preselects
         * the second column.
         */
        public Builder setSelectOptions(int option1, int option2) {
            this.option1 = option1;
            return this;
        }

        public Builder setContentTextSize(int size) {
            return this;
        }

        public Builder setDividerColor(int color) {
            return this;
        }

        public Builder setBgColor(int color) {
            return this;
        }

        public Builder setTitleBgColor(int color) {
            return this;
        }

        public Builder setTitleColor(int color) {
            return this;
        }

        public Builder setCancelColor(int color) {
            return this;
        }

        public Builder setSubmitColor(int color) {
            return this;
        }

        public Builder setTextColorCenter(int color) {
            return this;
        }

        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public Builder setLabels(String label1, String label2, String label3) {
            return this;
        }

        public Builder setBackgroundId(int color) {
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
