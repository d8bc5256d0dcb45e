/*
 * Registration reply: the shared fields plus one MessageJsonBean whose GrandCode carries the new
 * seller ID.
 */
package com.peltelix.marrival.entity;

/**
 * 注册的返回，GrandCode为新的销售人员ID
 */
public class RegisterResult extends BaseEntity {

    private MessageJsonBean messageJson;

    public MessageJsonBean getMessageJson() {
        return messageJson;
    }

    public static class MessageJsonBean {
        private String GrandCode;

        public String getGrandCode() {
            return GrandCode;
        }
    }
}
