/*
 * Maps a controller model code to the voltages the user may choose, returning a new array on each
 * call so callers may change it.
 */
package com.telvitor.lande.oupai_no_login.obj;

/**
 * 控制器型号与可选电压档位的对照表
 */
public class ShiftLevel {

    /**
     * 该型号（控制器帧第4字节）可选的电压（V），未知型号返回null
     */
    public static int[] getVoltages(int modelCode) {
        switch (modelCode) {
            case 1:
                return new int[]{48, 60, 72};
            case 2:
                return new int[]{60, 72};
            case 3:
                return new int[]{48, 60};
            default:
                return null;
        }
    }
}
