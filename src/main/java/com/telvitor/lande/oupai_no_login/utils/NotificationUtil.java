/*
 * Builds the ongoing notification shown while the app runs in the background, from one
 * process-wide instance bound to the application context. getMainNotification registers the
 * channel where needed and returns the notification without posting it; cancelAll removes every
 * notification this app has posted.
 */
package com.telvitor.lande.oupai_no_login.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.telvitor.lande.oupai_no_login.R;
import com.telvitor.lande.oupai_no_login.ui.WelcomeActivity;

/**
 * 应用在后台运行时的常驻通知
 */
public class NotificationUtil {

    private static final String CHANNEL_ID = "main";

    private static NotificationUtil sInstance;

    private final Context mContext;
    private final NotificationManager mManager;

    private NotificationUtil(Context context) {
        mContext = context.getApplicationContext();
        mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static synchronized NotificationUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NotificationUtil(context);
        }
        return sInstance;
    }

    /**
     * “正在运行”通知，点击回到应用（已在运行的任务移到前台）
     */
    @SuppressWarnings("deprecation")
    public Notification getMainNotification() {
        Intent intent = new Intent(mContext, WelcomeActivity.class);
        // Action MAIN with the launcher category makes a tap resume the existing task the way a
        // launcher tap does, instead of stacking a new WelcomeActivity.
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 with UPDATE_CURRENT means every call reuses one PendingIntent; recent
        // Android versions require a mutability flag such as FLAG_IMMUTABLE.
        PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder;
        // From Android O a notification must name a channel, so the channel is created before the
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            mManager.createNotificationChannel(channel);
            builder = new Notification.Builder(mContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(mContext);
        }
        return builder.setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(mContext.getString(R.string.notification_running))
                .setContentIntent(pi)
                .setOngoing(true)
                .build();
    }

    public void cancelAll() {
        mManager.cancelAll();
    }
}
