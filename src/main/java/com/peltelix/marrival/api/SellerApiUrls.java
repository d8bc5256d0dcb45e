package com.peltelix.marrival.api;

public class SellerApiUrls {

    public static String registerMessageCodeUrl() {
        return "http://203.0.113.10:8010/webapi/Seller/RegisterMessageCode";
    }

    public static String registerUrl() {
        return "http://203.0.113.10:8010/webapi/Seller/Register";
    }

    public static String loginMessageCodeUrl() {
        return "http://203.0.113.10:8010/webapi/Seller/LoginMessageCode";
    }

    public static String pwdLoginUrl() {
        return "http://203.0.113.10:8010/webapi/Seller/PwdLogin";
    }

    public static String findPwdMessageCodeUrl() {
        return "http://203.0.113.10:8010/webapi/Seller/FindPwdMessageCode";
    }

    public static String findPwdResetPwdUrl() {
        return "http://203.0.113.10:8010/webapi/Seller/FindPwdResetPwd";
    }

    public static String changePwdUrl() {
        return "http://203.0.113.10:8010/webapi/Seller/ChangePwd";
    }

    public static String changePhoneMessageCodeUrl() {
        return "http://203.0.113.10:8010/webapi/Seller/ChangePhoneMessageCode";
    }

    public static String changePhoneUrl() {
        return "http://203.0.113.10:8010/webapi/Seller/ChangePhone";
    }

    public static String getSellerIdUrl() {
        return "http://203.0.113.10:8010/webapi/Seller/GetSellerID";
    }

    public static String getVersionUrl() {
        return "http://203.0.113.10:8010/webapi/Seller/GetVersion";
    }

    public static String getAdImageTextUrl() {
        return "http://203.0.113.10:8010/webapi/Seller/GetAdImageText";
    }

    public static String getNewsUrl() {
        return "http://203.0.113.10:8010/webapi/Seller/GetNews";
    }

    public static String getControlTextUrl() {
        return "http://203.0.113.10:8010/webapi/Seller/GetControlText";
    }

    public static String getMedicineStatisticsUrl() {
        return "http://203.0.113.10:8010/webapi/Seller/GetMedicineStatistics";
    }

    public static String getInstrumentStatisticsUrl() {
        return "http://203.0.113.10:8010/webapi/Seller/GetInstrumentStatistics";
    }

    public static String getGeneStatisticsUrl() {
        return "http://203.0.113.10:8010/webapi/Seller/GetGeneStatistics";
    }

    public static String getMedicineSaleDataUrl() {
        return "http://203.0.113.10:8010/webapi/Seller/GetMedicineSaleData";
    }

    public static String getInstrumentSaleDataUrl() {
        return "http://203.0.113.10:8010/webapi/Seller/GetInstrumentSaleData";
    }

    public static String getGeneSaleDataUrl() {
        return "http://203.0.113.10:8010/webapi/Seller/GetGeneSaleData";
    }
}
