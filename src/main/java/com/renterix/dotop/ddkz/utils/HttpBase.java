/*
 * Holds the server root, the GET and POST endpoints built from it, page links, app identifiers and
 * signing keys, and the service names sent to the API, plus a bank-card number check. Every URL
 * here is built by plain concatenation onto BASE_IP, so the server value must end with a slash, as
 * the default does.
 */
package com.renterix.dotop.ddkz.utils;

import android.graphics.Bitmap;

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

    /**
     * This page sits under the same server root, so it follows the configured server.
     */
    public static final String userAgreement1 = BASE_IP + "h5/privacy.html";
    //服务费规则
    public static final String serviceChargeRule = BASE_IP + "h5/service_charge_rule.html";
    //图片上传前缀
    public static final String base64 = "data:image/jpeg;base64,";
    /**
     * Application identifiers and secrets are compile-time constants; Common.genAppSign appends
     * WxKey last before hashing.
     */
    public static final String MAppid = "1100000000";
    public static final String WxAppid = "wx0000000000000000";
    public static final String WxSecret = "00000000000000000000000000000000";
    public static final String WxKey = "00000000000000000000000000000000";

    /**
     * Each service name's value equals its field name, and the GET form appends it to BASE_URL, so
     * BASE_URL + GetTime ends in ?service=GetTime. The values are sent exactly as written, so the
     * lowercase initial of getGasstationDetailAndLastOrder must stay as it is.
     */
    public static final String GetUpdate = "GetUpdate";
    public static final String GetBasicData = "GetBasicData";
    public static final String FreeLogin = "FreeLogin";
    public static final String LoginByMobile = "LoginByMobile";
    public static final String GetBasiceInfo = "GetBasiceInfo";
    public static final String GetCiticPacket = "GetCiticPacket";
    public static final String UpdateUserWechatInfo = "UpdateUserWechatInfo";
    public static final String UserLogin = "UserLogin";
    public static final String SendCaptcha = "SendCaptcha";
    public static final String GetTime = "GetTime";
    public static final String GetCouponInfo = "GetCouponInfo";
    public static final String GetOrderListEx = "GetOrderListEx";
    public static final String GetOrderList = "GetOrderList";
    public static final String GetGasstationList = "GetGasstationList";
    public static final String GetMyWallet = "GetMyWallet";
    public static final String GetGasolinemodelList = "GetGasolinemodelList";
    public static final String GetCMBAppPayReqInfo = "GetCMBAppPayReqInfo";
    public static final String CreateGreaseOrder = "CreateGreaseOrder";
    public static final String AddUserDevice = "AddUserDevice";
    public static final String getGasstationDetailAndLastOrder = "getGasstationDetailAndLastOrder";
    public static final String UserInvite = "UserInvite";
    public static final String UserFeedBack = "UserFeedBack";
    public static final String UploadCardData = "UploadCardData";
    public static final String UploadBankData = "UploadBankData";
    public static final String UpdateWork = "UpdateWork";
    public static final String UpdateUserCity = "UpdateUserCity";
    public static final String UpdateInvoice = "UpdateInvoice";
    public static final String UpdateHeaderPic = "UpdateHeaderPic";
    public static final String UpdateCarSticker = "UpdateCarSticker";
    public static final String Refund = "Refund";
    public static final String Recharge = "Recharge";
    public static final String QueryAcpOrder = "QueryAcpOrder";
    public static final String PayTip = "PayTip";
    public static final String PayIndex = "PayIndex";
    public static final String NotifyMsg = "NotifyMsg";
    public static final String ModifyCarStickerImg = "ModifyCarStickerImg";
    public static final String GreaseOrderList = "GreaseOrderList";
    public static final String GetOrderReview = "GetOrderReview";
    public static final String GetOrderInfo = "GetOrderInfo";
    public static final String GetOrderDevice = "GetOrderDevice";
    public static final String GetOrderDetail = "GetOrderDetail";
    public static final String GetOilDetailById = "GetOilDetailById";
    public static final String GetNavigationBar = "GetNavigationBar";
    public static final String GetMessage = "GetMessage";
    public static final String GetDrawMoneyList = "GetDrawMoneyList";
    public static final String GetDrawMoney = "GetDrawMoney";
    public static final String GetDiscount = "GetDiscount";
    public static final String GetDeviceList = "GetDeviceList";
    public static final String GetDeviceDetail = "GetDeviceDetail";
    public static final String GetCarPhoto = "GetCarPhoto";
    public static final String GetBankInfo = "GetBankInfo";
    public static final String GetBalanceDetailList = "GetBalanceDetailList";
    public static final String GetAdPicture = "GetAdPicture";
    public static final String GetActivity = "GetActivity";
    public static final String Gasstationpay = "Gasstationpay";
    public static final String Gasstationinvoice_Sel = "Gasstationinvoice_Sel";
    public static final String DeviceSuccess = "DeviceSuccess";
    public static final String DeleteInvoice = "DeleteInvoice";
    public static final String DeleteCollection = "DeleteCollection";
    public static final String CreateOrder = "CreateOrder";
    public static final String CreateInvoice = "CreateInvoice";
    public static final String CollectionList = "CollectionList";
    public static final String CheckIsMember = "CheckIsMember";
    public static final String AddOrderAssess = "AddOrderAssess";
    public static final String GetBanner = "GetBanner";
    //车主抢单
    public static final String GrabOrder = "GrabOrder";

    /**
     * Delegates so that callers of this class get the same JPEG quality and Base64 form as Common.
     */
    public static String convertBitmapToString(Bitmap bitmap) {
        return Common.convertBitmapToString(bitmap);
    }

    /**
     * 银行卡号校验 (Luhn)
     */
    public static boolean checkBankCard(String cardId) {
        // Only 15 to 19 ASCII digits pass this check; null input, spaces or dashes return false
        // before the checksum runs.
        if (cardId == null || !cardId.matches("\\d{15,19}")) {
            return false;
        }
        int sum = 0;
        // n counts digit positions from the right starting at 0, so the check digit is never
        // doubled and every second digit to its left is.
        for (int i = cardId.length() - 1, n = 0; i >= 0; i--, n++) {
            int k = cardId.charAt(i) - '0';
            if (n % 2 == 1) {
                k *= 2;
                // A doubled digit above 9 is reduced to its digit sum: 7 doubles to 14, and 14 - 9
                // = 5 = 1 + 4.
                if (k > 9) {
                    k -= 9;
                }
            }
            sum += k;
        }
        // For 4111111111111111, the eight undoubled 1s add 8, seven doubled 1s add 14, and the
        // leading 4 doubles to 8, for a total of 30, which passes.
        return sum % 10 == 0;
    }
}
