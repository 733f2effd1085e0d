// Stand-in for the GPS platform's sign-in SDK (com.bdconnect.sgt), which cannot be had here.
// Keeps the SDK's values in its own SharedPreferences; a key never set reads "".
package com.bdconnect.sgt;

import android.content.Context;

public class Bd_ApplicationUtil {
    private static final String FILE_NAME = "bd_sgt";

    public static void setSPValue(String key, String value, Context context) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getSPValue(String key, Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
