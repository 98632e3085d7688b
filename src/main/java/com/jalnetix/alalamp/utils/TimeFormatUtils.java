package com.jalnetix.alalamp.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeFormatUtils {

    /**
     * The current time as yyyyMMddHHmmss, used in file names.
     */
    public static String getDateNumber() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
    }
}
