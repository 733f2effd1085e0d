/*
 * Gathers the constants for building and reading Bluetooth data frames: header and tail markers in
 * hex text and single-byte form, frame lengths, and one-byte type codes for received and sent
 * data, plus color codes.
 */
package com.telvitor.lande.oupai_no_login.constants;

public class Data {
    /**
     * Bluetooth data construction
     */
    public static final String HEAD = "244c44";
    public static final String TAIL = "0d";
    public static final int TX_LEN = 12;
    public static final int TX_DATA_LEN = 4;
    public static final byte HEAD0 = '$';
    public static final byte HEAD1 = 'L';
    public static final byte HEAD2 = 'D';
    public static final byte TAIL0 = 13;

    public static final String EXTRA_MAC = "EXTRA_MAC";

    /**
     *收发数据类型
     */

    /** Receive **/
    public static final byte RX_VC = 'A';
    /**
     * Receive and transmit codes are separate sets, so one character can carry different meanings
     * by direction: 'a' serves both RX_PASSWORD and TX_PASSWORD, and 'Q' both BIND_FAILED and
     * TX_METER.
     */
    public static final byte RX_PASSWORD = 'a';
    public static final byte RX_NORMAL = '0';
    public static final byte RX_CONTROLER = '1';
    public static final byte RX_METER = '2';
    //回复绑定失败原因
    public static final byte BIND_FAILED = 'Q';
    /** Transmit **/
    public static final byte TX_PASSWORD = 'a';
    public static final byte TX_APP_INIT = '1';
    public static final byte TX_METER = 'Q';
    public static final byte TX_BURGLAR = '2';
    public static final byte TX_CONTROLER1 = 'A';
    public static final byte TX_CONTROLER2 = 'B';
    /**
     * Color codes run from 1 to 7, with no zero entry.
     */
    public static final int COLOR_CODE_RED = 1;
    public static final int COLOR_CODE_GREEN = 2;
    public static final int COLOR_CODE_BLUE = 3;
    public static final int COLOR_CODE_YELLOW = 4;
    public static final int COLOR_CODE_PURPLE = 5;
    public static final int COLOR_CODE_WATHET = 6;
    public static final int COLOR_CODE_WHITE = 7;
    public static final byte TX_KM_CALIBRATION = 'R';
}
