/*
 * Converts dp to whole pixels, rounding to the nearest: 3 dp at density 1.5 gives 5.
 */
package com.telvitor.lande.oupai_no_login.utils;

import android.content.Context;

public class DimensionUtils {
    public static int dpToPixels(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }
}
