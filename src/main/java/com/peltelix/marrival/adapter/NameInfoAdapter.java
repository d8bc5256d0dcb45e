/*
 * Binds label/value rows. The value is either text, aligned by the item's gravity code, or an
 * image loaded from a URL held in the same info field. The adapter is raw-typed, so convert casts
 * each item to NameInfoItem, and any other item type throws ClassCastException. The protected
 * constructor passes layout id 0 to the base class and supplies no data.
 */
package com.peltelix.marrival.adapter;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.peltelix.marrival.R;
import com.peltelix.marrival.entity.NameInfoItem;

public class NameInfoAdapter extends BaseQuickAdapter {

    private Context context;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindNameInfo(helper, (NameInfoItem) item);
    }

    protected void bindNameInfo(BaseViewHolder helper, NameInfoItem nameInfoItem) {
        helper.setText(R.id.tv_name_item_nameinfo, nameInfoItem.getName());
        // The info text is set even for image rows, where the text view is then hidden. Gravity
        // codes other than 0 to 2 and type codes other than 0 and 1 change nothing, so a reused
        // row keeps its earlier alignment or visibility.
        helper.setText(R.id.tv_info_item_nameinfo, nameInfoItem.getInfo());

        // gravity: 0 = left, 1 = center, 2 = right
        if (nameInfoItem.getGravity() == 1) {
            ((TextView) helper.getView(R.id.tv_info_item_nameinfo)).setGravity(Gravity.CENTER);
        } else if (nameInfoItem.getGravity() == 0) {
            ((TextView) helper.getView(R.id.tv_info_item_nameinfo)).setGravity(Gravity.LEFT);
        } else if (nameInfoItem.getGravity() == 2) {
            ((TextView) helper.getView(R.id.tv_info_item_nameinfo)).setGravity(Gravity.RIGHT);
        }

        // type: 0 = text, 1 = image url
        if (nameInfoItem.getType() == 1) {
            // For each type exactly one of the image and text views is visible, and both are
            // switched on every bind.
            helper.setVisible(R.id.iv_info_item_nameinfo, true);
            helper.setVisible(R.id.tv_info_item_nameinfo, false);

            // The context comes from the row's view. A loading drawable shows until the URL
            // resolves, and a failure drawable replaces a failed load.
            Glide.with(helper.getConvertView().getContext())
                    .load(nameInfoItem.getInfo())
                    .asBitmap()
                    .error(R.drawable.ic_imgfailed)
                    .placeholder(R.drawable.ic_imgloading)
                    .into((ImageView) helper.getView(R.id.iv_info_item_nameinfo));
        } else if (nameInfoItem.getType() == 0) {
            helper.setVisible(R.id.iv_info_item_nameinfo, false);
            helper.setVisible(R.id.tv_info_item_nameinfo, true);
        }
    }

    protected NameInfoAdapter() {
        super(0);
    }
}
