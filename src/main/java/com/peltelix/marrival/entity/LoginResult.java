/*
 * Password-login reply: BaseEntity's shared fields, token included, plus one MessageJsonBean whose
 * only field is the SellerID.
 */
package com.peltelix.marrival.entity;

/**
 * 密码登录的返回
 */
public class LoginResult extends BaseEntity {

    private MessageJsonBean messageJson;

    public MessageJsonBean getMessageJson() {
        return messageJson;
    }

    public static class MessageJsonBean {
        private String SellerID;

        public String getSellerID() {
            return SellerID;
        }
    }
}
