/*
 * Notice reply: the shared fields plus the notice page address as text.
 */
package com.peltelix.marrival.entity;

/**
 * messageJson为通知页面的地址
 */
public class Notice extends BaseEntity {

    private String messageJson;

    public String getMessageJson() {
        return messageJson;
    }
}
