/*
 * Static helpers for frame bytes: hex text, 16-bit values from byte pairs, frame validation, and a
 * distance estimate from RSSI with one-decimal rounding.
 */
package com.telvitor.lande.oupai_no_login.utils;

import com.telvitor.lande.oupai_no_login.constants.Data;

import java.math.BigDecimal;

/**
 * 帧数据的转换与校验
 */
public class Conversion {

    /** 1米处的RSSI绝对值 */
    private static final double RSSI_AT_1M = 59;
    /** 环境衰减因子 */
    private static final double PATH_LOSS = 2.0;

    /**
     * 小写十六进制，无空格，例如 "244c44"
     */
    public static String byteArrayToHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Masking keeps negative bytes to two digits, e.g. (byte) 0x80 prints as 80.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * 高低两个字节合成无符号16位数
     */
    public static int buildUnit16(byte high, byte low) {
        // Example: high 0x12 and low 0xFF give 0x12FF = 4863; without the masks the low byte would
        // sign-extend and set every upper bit.
        return ((high & 0xff) << 8) | (low & 0xff);
    }

    /**
     * 由RSSI估算距离（米）：d = 10 ^ ((|rssi| - A) / (10 * n))
     */
    public static double calcDistByRSSI(int rssi) {
        // Example: -79 dBm gives 10^((79-59)/20) = 10 m, and -59 dBm gives 1 m.
        return Math.pow(10, (Math.abs(rssi) - RSSI_AT_1M) / (10 * PATH_LOSS));
    }

    /**
     * 四舍五入保留一位小数
     */
    public static double keep1Dec(double value) {
        return new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 帧头 "$LD"、帧尾 0x0D，倒数第二字节是之前所有字节之和的低字节
     */
    public static boolean check(byte[] data) {
        if (data == null || data.length < 5) {
            return false;
        }
        int len = data.length;
        if (data[0] != Data.HEAD0 || data[1] != Data.HEAD1 || data[2] != Data.HEAD2
                || data[len - 1] != Data.TAIL0) {
            return false;
        }
        int sum = 0;
        // Example: a 7-byte frame adds indices 0 to 4 and compares the low byte of the sum with
        // index 5.
        for (int i = 0; i < len - 2; i++) {
            sum += data[i];
        }
        return (byte) sum == data[len - 2];
    }
}
