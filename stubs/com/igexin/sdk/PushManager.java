// Stand-in for the cloud push service SDK (com.igexin.sdk), which cannot be had here.
// The app only starts it; without a push server there is nothing to do.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }
}
