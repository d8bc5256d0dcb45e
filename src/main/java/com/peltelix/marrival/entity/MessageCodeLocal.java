/*
 * Immutable cached SMS code, checked against the phone it was sent to; endtime is an absolute
 * epoch-millisecond deadline, which AccountTest expires by saving System.currentTimeMillis() - 1.
 */
package com.peltelix.marrival.entity;

/**
 * 本地缓存的短信验证码：对应的手机号、失效时间（毫秒）和验证码
 */
public class MessageCodeLocal {

    private String phone;
    private long endtime;
    private String message;

    public MessageCodeLocal(String phone, long endtime, String message) {
        this.phone = phone;
        this.endtime = endtime;
        this.message = message;
    }

    public String getPhone() {
        return phone;
    }

    public long getEndtime() {
        return endtime;
    }

    public String getMessage() {
        return message;
    }
}
