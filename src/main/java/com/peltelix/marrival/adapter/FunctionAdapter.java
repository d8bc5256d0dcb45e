/*
 * Binds the main menu grid, where each Function item supplies an icon loaded through Glide and a
 * name. convert forwards each row to bindFunction. bindFunction edits the name view's existing
 * RelativeLayout parameters in place, so the name's top margin is shorter for longer names.
 */
package com.peltelix.marrival.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.peltelix.marrival.R;
import com.peltelix.marrival.util.ScreenUtils;
import com.peltelix.marrival.entity.Function;

import java.util.List;

public class FunctionAdapter extends BaseQuickAdapter<Function> {

    private Context context;

    public FunctionAdapter(Context context, @Nullable List<Function> data) {
        super(R.layout.item_rv_main, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Function item) {
        bindFunction(helper, item);
    }

    protected void bindFunction(BaseViewHolder helper, Function function) {
        // The icon's target view is looked up from the row's root view, not through
        // helper.getView.
        Glide.with(context)
                .load(function.getPic())
                .into((ImageView) helper.getConvertView().findViewById(R.id.iv_pic_function));
        helper.setText(R.id.tv_name_function, function.getName());
        // The cast requires the name view's layout parameters to be RelativeLayout ones, otherwise
        // a ClassCastException is thrown. The existing parameter object is changed, not replaced,
        // so one of the two margins is set on every bind and a reused row never keeps the other
        // case's value.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) helper.getView(R.id.tv_name_function).getLayoutParams();
        // longer names get a smaller top margin
        if (function.getName().length() > 4) {
            layoutParams.setMargins(0, ScreenUtils.dpToPx(context, 4), 0, 0);
        } else {
            layoutParams.setMargins(0, ScreenUtils.dpToPx(context, 8), 0, 0);
        }
    }
}
