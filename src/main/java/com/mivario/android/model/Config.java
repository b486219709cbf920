/*
 * Plain data holder for app configuration: banners, messages, a media base URL, recharge methods
 * and live-stream settings, with defaults kept unless parsed data replaces them.
 */
package com.mivario.android.model;

public class Config {
    public static final String RECHARGE_METHOD_WEIXIN = "weixin";
    public static final String RECHARGE_METHOD_ALIPAY = "alipay";

    public Banner[] Banners;
    public String WelcomeMessage;
    public String CopyrightMessage;
    public String QiniuBaseUrlstring = "http://media-cdn.example/";
    public String[] RechargeMethods;
    public boolean WsLiveDisabled = true;
    public int WsLiveConnectionTimeout = 1500;
}
