/*
 * Sales-detail reply: BaseEntity's shared fields plus a list of rows, each naming the product, its
 * approval number, the sale count and a doctor code.
 */
package com.peltelix.marrival.entity;

import java.util.List;

/**
 * 销售明细
 */
public class Detail extends BaseEntity {

    private List<MessageJsonBean> messageJson;

    public List<MessageJsonBean> getMessageJson() {
        return messageJson;
    }

    public static class MessageJsonBean {
        private String ProductName;
        private String ApprovalNumber;
        /**
         * Kept as text, so any sum or comparison must parse it first.
         */
        private String SaleCount;
        private String DoctorCode;

        public String getProductName() {
            return ProductName;
        }

        public String getApprovalNumber() {
            return ApprovalNumber;
        }

        public String getSaleCount() {
            return SaleCount;
        }

        public String getDoctorCode() {
            return DoctorCode;
        }
    }
}
