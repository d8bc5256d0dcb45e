/*
 * Builds full URLs for the seller web API's endpoints. Each URL joins a configurable host, the
 * fixed path /webapi/Seller/ and an endpoint name. Every getter calls base afresh, so a change to
 * the system property applies from the next call on and is not fixed when the class loads. Nothing
 * here sends a request; callers only get strings back.
 */
package com.peltelix.marrival.api;

public class SellerApiUrls {

    /**
     * The seller API's host, http://203.0.113.10:8010 unless the system property seller.api.host
     * names another, such as http://127.0.0.1:8010.
     */
    private static String base() {
        // The property value is used unchecked, so it must include the scheme and must not end in
        // a slash. A host H makes registerUrl return H/webapi/Seller/Register, and a trailing
        // slash on H would double the slash.
        return System.getProperty("seller.api.host", "http://203.0.113.10:8010") + "/webapi/Seller/";
    }

    /**
     * Registration, password recovery and phone change each have a message-code endpoint separate
     * from their action endpoint. Login has a message-code endpoint beside the password-login one.
     */
    public static String registerMessageCodeUrl() {
        return base() + "RegisterMessageCode";
    }

    public static String registerUrl() {
        return base() + "Register";
    }

    public static String loginMessageCodeUrl() {
        return base() + "LoginMessageCode";
    }

    public static String pwdLoginUrl() {
        return base() + "PwdLogin";
    }

    public static String findPwdMessageCodeUrl() {
        return base() + "FindPwdMessageCode";
    }

    public static String findPwdResetPwdUrl() {
        return base() + "FindPwdResetPwd";
    }

    public static String changePwdUrl() {
        return base() + "ChangePwd";
    }

    public static String changePhoneMessageCodeUrl() {
        return base() + "ChangePhoneMessageCode";
    }

    public static String changePhoneUrl() {
        return base() + "ChangePhone";
    }

    public static String getSellerIdUrl() {
        return base() + "GetSellerID";
    }

    public static String getVersionUrl() {
        return base() + "GetVersion";
    }

    public static String getAdImageTextUrl() {
        return base() + "GetAdImageText";
    }

    public static String getNewsUrl() {
        return base() + "GetNews";
    }

    public static String getControlTextUrl() {
        return base() + "GetControlText";
    }

    /**
     * Medicine, instrument and gene each have a statistics endpoint and a sale-data endpoint. The
     * URLs differ only in the endpoint name.
     */
    public static String getMedicineStatisticsUrl() {
        return base() + "GetMedicineStatistics";
    }

    public static String getInstrumentStatisticsUrl() {
        return base() + "GetInstrumentStatistics";
    }

    public static String getGeneStatisticsUrl() {
        return base() + "GetGeneStatistics";
    }

    public static String getMedicineSaleDataUrl() {
        return base() + "GetMedicineSaleData";
    }

    public static String getInstrumentSaleDataUrl() {
        return base() + "GetInstrumentSaleData";
    }

    public static String getGeneSaleDataUrl() {
        return base() + "GetGeneSaleData";
    }
}
