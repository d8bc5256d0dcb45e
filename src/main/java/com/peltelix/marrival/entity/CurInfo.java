/*
 * Mutable holder for the logged-in account's phone, token and seller ID, all set together by the
 * constructor and one at a time by the setters, with no check on any value.
 */
package com.peltelix.marrival.entity;

/**
 * 当前登录的账号信息
 */
public class CurInfo {

    private String phone;
    private String token;
    private String sellerID;

    public CurInfo(String phone, String token, String sellerID) {
        this.phone = phone;
        this.token = token;
        this.sellerID = sellerID;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSellerID() {
        return sellerID;
    }

    public void setSellerID(String sellerID) {
        this.sellerID = sellerID;
    }
}
