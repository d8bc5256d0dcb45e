/*
 * Binds sales-total rows showing product name, approval number, company name and sale count. Each
 * text is a fixed label followed by the item's value. Unlike the detail rows, these show the
 * company and no seller code. The mode passed at construction only decides whether the
 * approval-number line is visible.
 */
package com.peltelix.marrival.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.peltelix.marrival.R;
import com.peltelix.marrival.entity.Total;

import java.util.List;

public class TotalAdapter extends BaseQuickAdapter<Total.MessageJsonBean> {

    /**
     * Set once in the constructor. 0 and 1 show the approval number and 2 hides it.
     */
    private int totalMode;

    public TotalAdapter(@Nullable List<Total.MessageJsonBean> data, int mode) {
        super(R.layout.item_rv_total, data);
        totalMode = mode;
    }

    @Override
    protected void convert(BaseViewHolder helper, Total.MessageJsonBean item) {
        bindTotal(helper, item);
    }

    protected void bindTotal(BaseViewHolder helper, Total.MessageJsonBean total) {
        helper.setText(R.id.tv_name_item_total, total.getProductName());
        helper.setText(R.id.tv_license_item_total, "批准文号：" + total.getApprovalNumber());
        helper.setText(R.id.tv_company_item_total, "产品公司：" + total.getCompanyName());
        helper.setText(R.id.tv_count_item_total, "销售数量：" + total.getSaleCount());

        // Other modes leave the line as the layout or a previous bind set it.
        if (totalMode == 0 || totalMode == 1) {
            helper.setVisible(R.id.tv_license_item_total, true);
        } else if (totalMode == 2) {
            helper.setVisible(R.id.tv_license_item_total, false);
        }
    }
}
