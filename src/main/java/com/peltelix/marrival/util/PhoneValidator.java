/*
 * Static whole-string regex checks, so 13800000001 matches but the same number with a trailing
 * space does not.
 */
package com.peltelix.marrival.util;

import java.util.regex.Pattern;

/**
 * 手机号码与身份证号码校验
 */
public class PhoneValidator {

    /** 大陆手机号：1开头，第二位3-9，共11位数字 */
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern ID_CARD_15 = Pattern.compile("\\d{15}");
    /**
     * The 18th character may be a digit or an uppercase X only. These two checks throw on null,
     * unlike the phone check.
     */
    private static final Pattern ID_CARD_18 = Pattern.compile("\\d{17}[\\dX]");

    public static boolean isValidPhoneNumber(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    public static boolean isIdCard15(String number) {
        return ID_CARD_15.matcher(number).matches();
    }

    public static boolean isIdCard18(String number) {
        return ID_CARD_18.matcher(number).matches();
    }
}
