/*
 * Shared base of every reply entity, carrying status, message and token.
 */
package com.peltelix.marrival.entity;

/**
 * 接口返回的公共字段：status为1表示成功，否则message为提示信息；token为当前设备的token
 */
public class BaseEntity {

    private int status;
    private String message;
    private String token;

    public String getToken() {
        return token;
    }
}
