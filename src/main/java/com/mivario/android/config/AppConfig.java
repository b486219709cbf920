/*
 * Holds app-wide constants: API and web addresses assembled from host strings, the trusted host
 * list, webview URL prefixes, and identifiers for third-party services.
 */
package com.mivario.android.config;

/**
 * App 全局配置常量
 */
public final class AppConfig {

    // App 名称
    public static final String APP_NAME = "MivaRio:Android";

    // app code 名
    public static final String CODE_NAME = "mivario";

    // API 地址
    public static final String API_BASE = "https://203.0.113.10:13322";
    // h5 服务的主机和端口
    public static final String WEB_SERVER_AND_PORT = "web.example:3001";
    /**
     * Public web host without a port, served over https, unlike the http address with port above.
     */
    public static final String WEB_SERVER_AND_PORT_PUBLIC = "web.example";
    // h5 地址
    public static final String WEB_BASE = "http://" + WEB_SERVER_AND_PORT;
    public static final String WEB_BASE_PUBLIC = "https://" + WEB_SERVER_AND_PORT_PUBLIC;
    // 服务端 HOST
    public static final String SERVER_HOST = "203.0.113.10";
    /**
     * Yields the same string as API_BASE, which is written out separately, so a host or port
     * change must be made in both.
     */
    public static final String SERVER_BASE = "https://" + SERVER_HOST + ":13322";

    /**
     * Literal copies of SERVER_HOST and WEB_SERVER_AND_PORT_PUBLIC, not derived from them, so
     * changing either host means updating this array too.
     */
    public static final String[] TRUSTED_HOSTS = new String[]{
            "203.0.113.10","web.example"
    };

    // 测试账号
    public static final String TEST_USER_MAIL = "";
    public static final String TEST_USER_PASS = "";

    // webview 页面 URL 前缀
    public static final String WEBVIEW_URL_PAGE_PREFIX = AppConfig.WEBVIEW_APP_SCHEMA + "://pages.example/";
    public static final String WEBVIEW_SCHEMA_PREFIX = "cn-";
    public static final String WEBVIEW_APP_SCHEMA = "mivario";
    
    // 腾讯云配置 QCloud
    public static final int QCLOUD_LIVE_APP_ID = 0;
    public static final int QCLOUD_LIVE_ACCOUNT_TYPE = 14698;

    // 七牛
    public static final String DEFAULT_QINIU_BASE_URL = "http://media.example" + "/";

    // 微信 APP ID
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    // fir.im 更新检测地址
    public static final String FIR_UPDATE_URL = "https://api.fir.im/apps/latest/YOUR_FIR_APP_ID?api_token=YOUR_FIR_API_TOKEN";

}
