/*
 * SMS-code reply: the shared fields plus the code as plain text.
 */
package com.peltelix.marrival.entity;

/**
 * messageJson为验证码
 */
public class MessageCode extends BaseEntity {

    private String messageJson;

    public String getMessageJson() {
        return messageJson;
    }
}
