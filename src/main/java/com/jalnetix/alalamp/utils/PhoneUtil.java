/*
 * Checks whether a string is an 11-digit mainland mobile number by matching the whole string
 * against one precompiled pattern.
 */
package com.jalnetix.alalamp.utils;

import java.util.regex.Pattern;

/**
 * 手机号校验
 */
public class PhoneUtil {
    /** 大陆手机号:1开头,第二位3-9,共11位 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isPhoneNumber(String phone) {
        // A null phone throws from matcher.
        return MOBILE.matcher(phone).matches();
    }
}
