/*
 * Process-wide player for the two connection sounds: getIntance builds one instance on the
 * application context, play looks up the loaded sound for a raw resource id, and release frees the
 * pool and clears the singleton so the next getIntance loads the sounds again.
 */
package com.telvitor.lande.oupai_no_login.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.telvitor.lande.oupai_no_login.R;

/**
 * 连接/断开提示音，两段声音在创建时载入
 */
public class AlarmUtil {

    private static AlarmUtil sInstance;

    private final SoundPool mSoundPool;
    /** raw 资源 id -> SoundPool 声音 id */
    private final SparseIntArray mSoundIds = new SparseIntArray();

    @SuppressWarnings("deprecation")
    private AlarmUtil(Context context) {
        // Up to two sounds may play at the same time.
        mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        mSoundIds.put(R.raw.connected, mSoundPool.load(context, R.raw.connected, 1));
        mSoundIds.put(R.raw.disconnected, mSoundPool.load(context, R.raw.disconnected, 1));
    }

    public static synchronized AlarmUtil getIntance(Context context) {
        if (sInstance == null) {
            sInstance = new AlarmUtil(context.getApplicationContext());
        }
        return sInstance;
    }

    public void play(int rawId) {
        // A raw id not loaded here gives the SparseIntArray default of 0 for a missing key, so
        // nothing is played for it.
        int soundId = mSoundIds.get(rawId);
        if (soundId != 0) {
            // Full volume on both channels, priority 1, no loop, normal rate.
            mSoundPool.play(soundId, 1, 1, 1, 0, 1);
        }
    }

    public void release() {
        mSoundPool.release();
        synchronized (AlarmUtil.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}
