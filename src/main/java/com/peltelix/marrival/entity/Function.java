/*
 * Immutable home-grid entry pairing an icon's resource id with its display name, both fixed at
 * construction.
 */
package com.peltelix.marrival.entity;

/**
 * 首页功能项：图标资源和名称
 */
public class Function {

    private int pic;
    private String name;

    public Function(int pic, String name) {
        this.pic = pic;
        this.name = name;
    }

    public int getPic() {
        return pic;
    }

    public String getName() {
        return name;
    }
}
