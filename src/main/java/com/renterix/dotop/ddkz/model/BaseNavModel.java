/*
 * Read-only navigation entry with a name, on and off icon addresses and a target url.
 */
package com.renterix.dotop.ddkz.model;

/**
 * 底部导航
 */
public class BaseNavModel {

    private String name;
    private String icon_on;
    private String icon_off;
    /**
     * Kept as a double; an unset value reads 0.0.
     */
    private double is_show;
    private String url;

    public String getName() {
        return name;
    }

    public String getIcon_on() {
        return icon_on;
    }

    public String getIcon_off() {
        return icon_off;
    }

    public double getIs_show() {
        return is_show;
    }

    public String getUrl() {
        return url;
    }
}
