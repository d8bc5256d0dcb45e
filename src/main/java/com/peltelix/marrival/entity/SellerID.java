/*
 * Seller-ID reply: the shared fields plus the ID as plain text.
 */
package com.peltelix.marrival.entity;

/**
 * messageJson为销售人员ID
 */
public class SellerID extends BaseEntity {

    private String messageJson;

    public String getMessageJson() {
        return messageJson;
    }
}
