/*
 * Binds sale-detail rows showing product name, approval number, sale count and seller code. Each
 * text is a fixed label followed by the item's value. The mode given at construction only decides
 * whether the approval-number line is shown.
 */
package com.peltelix.marrival.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.peltelix.marrival.R;
import com.peltelix.marrival.entity.Detail;

import java.util.List;

public class DetailAdapter extends BaseQuickAdapter<Detail.MessageJsonBean> {

    /**
     * Set once in the constructor. 0 and 1 show the approval number and 2 hides it.
     */
    private int detailMode;

    public DetailAdapter(@Nullable List<Detail.MessageJsonBean> data, int mode) {
        super(R.layout.item_rv_detail, data);
        detailMode = mode;
    }

    @Override
    protected void convert(BaseViewHolder helper, Detail.MessageJsonBean item) {
        bindDetail(helper, item);
    }

    protected void bindDetail(BaseViewHolder helper, Detail.MessageJsonBean detail) {
        helper.setText(R.id.tv_name_item_detail, detail.getProductName());
        // String concatenation turns a null value into the text "null" instead of throwing.
        helper.setText(R.id.tv_license_item_detail, "批准文号：" + detail.getApprovalNumber());
        helper.setText(R.id.tv_count_item_detail, "销售数量：" + detail.getSaleCount());
        helper.setText(R.id.tv_peopleid_item_detail, "销售人员ID：" + detail.getDoctorCode());

        // Any other mode changes nothing here, so the line keeps the visibility its layout or an
        // earlier bind gave it.
        if (detailMode == 0 || detailMode == 1) {
            helper.setVisible(R.id.tv_license_item_detail, true);
        } else if (detailMode == 2) {
            helper.setVisible(R.id.tv_license_item_detail, false);
        }
    }
}
