/*
 * Runs the binding handshake as a timed loop on the main thread: startBindTimer resets the counter
 * and posts mBindRunnable, which sends one frame per second through BluetoothUtil until setSuccess
 * stops it or the try limit is reached. Either ending is sent as a local broadcast carrying the id
 * that was used. mNeedBindAuth stays true from the start until a timeout or setNeedBindAuth clears
 * it, while mRunning only tracks whether the loop is live.
 */
package com.telvitor.lande.oupai_no_login.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.telvitor.lande.oupai_no_login.constants.Actions;
import com.telvitor.lande.oupai_no_login.constants.Data;

/**
 * 绑定认证：每秒发送一次绑定帧 {'a', id...}，车辆应答成功后广播 BIND_SUCESS，
 * 10 秒内没有应答广播 BIND_TIMEOUT。
 */
public class BindUtil {

    public static final String EXTRA_PHONENUBER = "com.telvitor.lande.electrocar.util.BindUtil.EXTRA_PHONENUBER";
    private static final long PERIOD = 1000;
    private static final int MAX_TIMES = 10;

    private static BindUtil sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mNeedBindAuth;
    private volatile boolean mRunning;
    private String mId;
    private int mTimes;

    private final Runnable mBindRunnable = new Runnable() {
        @Override
        public void run() {
            // Checked before sending, so frames go out at 0 to 9 s (mTimes 1 to 10) and the run at
            // 10 s reports the timeout instead of sending an eleventh frame.
            if (mTimes >= MAX_TIMES) {
                mRunning = false;
                mNeedBindAuth = false;
                broadcast(Actions.BIND_TIMEOUT);
                return;
            }
            // One slot for the command byte plus one per character of the id; send later narrows
            // each value to a byte.
            int[] data = new int[mId.length() + 1];
            data[0] = Data.TX_PASSWORD;
            for (int i = 0; i < mId.length(); i++) {
                data[i + 1] = mId.charAt(i);
            }
            BluetoothUtil.getInstance().send(data);
            mTimes++;
            mHandler.postDelayed(this, PERIOD);
        }
    };

    private BindUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized BindUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BindUtil(context);
        }
        return sInstance;
    }

    /**
     * 开始绑定认证：立即发送第一帧，之后每秒一次
     */
    public void startBindTimer(String id) {
        // Clears any loop or pending success broadcast from an earlier call, so two loops cannot
        // overlap.
        mHandler.removeCallbacksAndMessages(null);
        mId = id;
        mTimes = 0;
        mNeedBindAuth = true;
        mRunning = true;
        mHandler.post(mBindRunnable);
    }

    public void stopBindTimer() {
        mRunning = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    public void release() {
        stopBindTimer();
        synchronized (BindUtil.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    public boolean isNeedBindAuth() {
        return mNeedBindAuth;
    }

    public void setNeedBindAuth(boolean needBindAuth) {
        mNeedBindAuth = needBindAuth;
    }

    /**
     * 车辆应答绑定成功时，停止发送并广播 BIND_SUCESS
     */
    public void setSuccess(boolean success) {
        // The mRunning check makes repeated success replies broadcast only once, and ignores
        // replies after a timeout or stop.
        if (success && mRunning) {
            stopBindTimer();
            // Posted after stopBindTimer, so that cleanup does not remove this broadcast.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    broadcast(Actions.BIND_SUCESS);
                }
            });
        }
    }

    private void broadcast(String action) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_PHONENUBER, mId);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
