package com.lorrotix.jingling.bean;

/**
 * 当前位置（EventBus 事件）：地址与经纬度
 */
public class MyPoiInfo {
    private final String address;
    private final double latitude;
    private final double longitude;

    public MyPoiInfo(String address, double latitude, double longitude) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
