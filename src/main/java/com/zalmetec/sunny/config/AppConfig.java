package com.zalmetec.sunny.config;

/**
 * Server addresses and the default search values of the app.
 */
public class AppConfig {

    /**
     * Root of the backend API, with a trailing slash. It comes from the system property
     * "sunny.server"; request paths are appended to it.
     */
    public static final String BASE_URL = System.getProperty("sunny.server", "http://127.0.0.1:8080/");

    /**
     * Prefix of the image paths the server returns (photoPath, headImage, indexImage).
     */
    public static final String IMAGE_BASE_URL = BASE_URL + "images/";
    public static String imageBaseUrl = IMAGE_BASE_URL;
    public static final String PHOTO_URL_PREFIX = IMAGE_BASE_URL;

    /**
     * WeChat app id, registered with the WeChat API.
     */
    public static final String APP_ID = "wx0000000000000000";

    private static int searchRange = 5000;  //搜索范围(米)
    private static int cityCode = 0;        //城市编码, 0 为不限
    private static int chargeType = 0;      //充电类型, 0 为全部

    public static int getSearchRange() {
        return searchRange;
    }

    public static int getCityCode() {
        return cityCode;
    }

    public static int getChargeType() {
        return chargeType;
    }
}
