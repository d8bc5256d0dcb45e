/*
 * Read-only name/info row; no constructor or setter assigns the fields, so unless they are filled
 * reflectively they stay null and 0, which means left-aligned text.
 */
package com.peltelix.marrival.entity;

/**
 * 名称-信息列表项。gravity：0居左，1居中，2居右；type：0文字，1图片地址
 */
public class NameInfoItem {

    private String name;
    private String info;
    private int gravity;
    private int type;

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public int getGravity() {
        return gravity;
    }

    public int getType() {
        return type;
    }
}
