// 替身：代替 BLE 模块厂商库（无法获得）中的 com.ble.ble.constants.BleUUIDS，模块的主服务和特征值。
package com.ble.ble.constants;

import java.util.UUID;

public class BleUUIDS {

    public static final UUID PRIMARY_SERVICE = UUID.fromString("4c440000-a1d7-4b8a-9f2e-3d6b8e0c4a10");

    /**
     * 0 写数据，1 通知数据，2 模块测得的RSSI
     */
    public static final UUID[] CHARACTERS = {
            UUID.fromString("4c440001-a1d7-4b8a-9f2e-3d6b8e0c4a10"),
            UUID.fromString("4c440002-a1d7-4b8a-9f2e-3d6b8e0c4a10"),
            UUID.fromString("4c440003-a1d7-4b8a-9f2e-3d6b8e0c4a10")
    };
}
