package com.renterix.dotop.ddkz.utils;

/**
 * 接口地址与服务名
 * The server address comes from the system property "ddkz.server" (this machine by default).
 */
public class HttpBase {
    //网页根地址
    public static final String BASE_IP = System.getProperty("ddkz.server", "http://127.0.0.1:8089/");
    //GET 接口, 后接服务名
    public static final String BASE_URL = BASE_IP + "api/?service=";
    //POST 接口
    public static final String BASE_POST_URL = BASE_IP + "api/";
    //签名密钥
    public static final String URL_KEY = "ddkz2019sign";

    public static final String userAgreement1 = BASE_IP + "h5/privacy.html";
    public static final String MAppid = "1100000000";
    public static final String WxAppid = "wx0000000000000000";
    public static final String WxSecret = "00000000000000000000000000000000";
    public static final String WxKey = "00000000000000000000000000000000";

    public static final String GetUpdate = "GetUpdate";
    public static final String GetBasicData = "GetBasicData";
    public static final String FreeLogin = "FreeLogin";
    public static final String LoginByMobile = "LoginByMobile";
    public static final String GetBasiceInfo = "GetBasiceInfo";
    public static final String GetCiticPacket = "GetCiticPacket";
    public static final String UpdateUserWechatInfo = "UpdateUserWechatInfo";
    public static final String UserLogin = "UserLogin";
    public static final String SendCaptcha = "SendCaptcha";
}
