/*
 * Sales-summary reply: BaseEntity's shared fields plus one row per product with its name, approval
 * number, company name and sale count.
 */
package com.peltelix.marrival.entity;

import java.util.List;

/**
 * 销售汇总，每个产品一行
 */
public class Total extends BaseEntity {

    private List<MessageJsonBean> messageJson;

    public List<MessageJsonBean> getMessageJson() {
        return messageJson;
    }

    public static class MessageJsonBean {
        private String ProductName;
        private String ApprovalNumber;
        private String CompanyName;
        /**
         * Text, not a number, so any total needs parsing first; it stays null when unset.
         */
        private String SaleCount;

        public String getProductName() {
            return ProductName;
        }

        public String getApprovalNumber() {
            return ApprovalNumber;
        }

        public String getCompanyName() {
            return CompanyName;
        }

        public String getSaleCount() {
            return SaleCount;
        }
    }
}
