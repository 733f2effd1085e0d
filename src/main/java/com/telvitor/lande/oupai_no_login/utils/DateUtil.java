/*
 * Formats times as text with fixed patterns; a new SimpleDateFormat per call means the formatter,
 * which is not thread-safe, is never shared.
 */
package com.telvitor.lande.oupai_no_login.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static String getDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    public static String getCurrentYMD() {
        return new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(new Date());
    }
}
