// 替身：代替 BLE 模块厂商库（无法获得）中的 com.ble.api.DataUtil，只有应用调用的两个方法。
package com.ble.api;

public class DataUtil {

    /**
     * 每个字节两位大写十六进制，空格分隔，例如 "24 4C 44"
     */
    public static String byteArrayToHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", data[i] & 0xff));
        }
        return sb.toString();
    }

    /**
     * 十六进制文本转字节，大小写均可，空格忽略
     */
    public static byte[] hexToByteArray(String hex) {
        String s = hex.replace(" ", "");
        byte[] data = new byte[s.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}
