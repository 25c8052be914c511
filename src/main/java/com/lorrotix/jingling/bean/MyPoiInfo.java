/*
 * Immutable event holding one address string, stored exactly as given.
 */
package com.lorrotix.jingling.bean;

/**
 * 当前位置（EventBus 事件）：地址
 */
public class MyPoiInfo {
    private final String address;

    public MyPoiInfo(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
