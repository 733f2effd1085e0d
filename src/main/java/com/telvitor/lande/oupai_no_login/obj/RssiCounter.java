/*
 * Turns a stream of RSSI readings into leave and return events that need a run of readings, not
 * one: the threshold comes from the saved induction settings, and a state flips only after three
 * readings in a row on the other side of it. Build it, set a listener, then pass every reading to
 * checkRssi; call update after the settings change.
 */
package com.telvitor.lande.oupai_no_login.obj;

import android.content.Context;

import com.telvitor.lande.oupai_no_login.utils.SharedPreferencesUtil;

/**
 * 感应：按保存的感应档位得出RSSI门限，连续3次读数低于门限算离开范围，之后连续3次不低于门限算回到范围
 */
public class RssiCounter {

    public interface OnRangeChangedListener {
        void onOutOfRange();

        void onEnterIntoRange();
    }

    private static final int TIMES = 3;
    /** 0档的门限，每高一档远 5 dBm */
    private static final int BASE_RSSI = -60;
    private static final int STEP_RSSI = 5;

    private final SharedPreferencesUtil mSpu;
    private OnRangeChangedListener mListener;
    private boolean mEnabled;
    private int mThreshold;
    private boolean mOutOfRange;
    private int mOutCount;
    private int mInCount;

    public RssiCounter(Context context) {
        mSpu = new SharedPreferencesUtil(context.getApplicationContext());
        update();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        mListener = listener;
    }

    /**
     * 重新读取感应开关和档位
     */
    public void update() {
        mEnabled = mSpu.isInductionEnabled();
        // Example: far range 2 gives -60 - 5*2 = -70 dBm, so a reading of -71 counts toward out of
        // range and -70 counts toward in range.
        mThreshold = BASE_RSSI - STEP_RSSI * mSpu.getFarRange();
        // New settings drop any partly counted run and the out-of-range flag without calling the
        // listener.
        reset();
    }

    public void reset() {
        mOutOfRange = false;
        mOutCount = 0;
        mInCount = 0;
    }

    public void checkRssi(int rssi) {
        // While induction is off, readings are dropped and the counters keep their values.
        if (!mEnabled) {
            return;
        }
        if (rssi < mThreshold) {
            mInCount = 0;
            if (!mOutOfRange && ++mOutCount >= TIMES) {
                mOutOfRange = true;
                mOutCount = 0;
                if (mListener != null) {
                    mListener.onOutOfRange();
                }
            }
        } else {
            mOutCount = 0;
            if (mOutOfRange && ++mInCount >= TIMES) {
                mOutOfRange = false;
                mInCount = 0;
                if (mListener != null) {
                    mListener.onEnterIntoRange();
                }
            }
        }
    }
}
