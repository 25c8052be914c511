package com.lorrotix.jingling.bean;

/**
 * 行政区划变化事件（仅作为 EventBus 事件类型）
 */
public class EB_AddressLevel {
}
