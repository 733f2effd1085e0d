package com.telvitor.lande.oupai_no_login;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The application: holds whether the bottom tabs may be switched (not while a vehicle check runs)
 * and counts the started activities, so that it can tell whether the app is in front.
 */
public class LocalApp extends Application implements Application.ActivityLifecycleCallbacks {
    private boolean mTabClickable = true;
    private int mStartedCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    public boolean isTabClickable() {
        return mTabClickable;
    }

    public void setTabClickable(boolean clickable) {
        mTabClickable = clickable;
    }

    /**
     * True while at least one of the app's activities is started.
     */
    public boolean isInFront() {
        return mStartedCount > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStartedCount--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
