/*
 * Holds fixed values shared across the app, such as a signal read period, a layout scale and
 * version codes.
 */
package com.telvitor.lande.oupai_no_login.constants;

public class Constants {
    public static final String PACKAGE_NAME =
            "com.telvitor.lande.oupai_no_login";

    public static final int CURRENT_LOGO = 10;

    public static final int RSSI_READ_PERIOD = 1000;

    // 联系客服电话号码
    public static final String CUSTOMER_SERVICE_PHONE_NUMBER = "tel:00000000000";

    public static final float TOP_IMAGE_HEIGHT_SCALE = 0.16620499F;

    /**
     * Two distinct codes, 0 and 1, so a single int tells the two versions apart.
     */
    public static final int VERSION_WITH_VCU = 0;
    public static final int VERSION_WITHOUT_VCU = 1;
}
