package com.telvitor.lande.oupai_no_login.obj;

import com.telvitor.lande.oupai_no_login.R;

/**
 * 一条故障提示：故障名称的字符串id和发生时间
 */
public class ArsTips {
    /**
     * 故障位表，ARS和车辆体检共用：下标即状态帧故障字节中的位号
     */
    public static final int[] FAULT_NAME_IDS = {
            R.string.fault_motor,
            R.string.fault_controller,
            R.string.fault_brake,
            R.string.fault_throttle,
            R.string.fault_battery
    };

    private final int mArsTipsNameId;
    private final long mArsTipsDate;

    public ArsTips(int arsTipsNameId, long arsTipsDate) {
        mArsTipsNameId = arsTipsNameId;
        mArsTipsDate = arsTipsDate;
    }

    public int getArsTipsNameId() {
        return mArsTipsNameId;
    }

    public long getArsTipsDate() {
        return mArsTipsDate;
    }
}
