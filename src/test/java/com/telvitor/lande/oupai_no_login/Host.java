package com.telvitor.lande.oupai_no_login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.ble.ble.BleService;
import com.ble.ble.constants.BleUUIDS;
import com.telvitor.lande.oupai_no_login.ui.MainActivity;
import com.telvitor.lande.oupai_no_login.utils.AlarmUtil;
import com.telvitor.lande.oupai_no_login.utils.BindUtil;
import com.telvitor.lande.oupai_no_login.utils.BluetoothUtil;
import com.telvitor.lande.oupai_no_login.utils.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

/**
 * The host's part that Android does and Robolectric leaves to the caller, and the scooter's side of
 * the link. Shared by the tests and by StartApp.
 */
public final class Host {
    public static final String MAC = "44:A6:E5:00:00:01";
    public static final String IMEI = "860012345678901";
    /** Every frame the scooter sends is 20 bytes; its module hands them on as 17 bytes and the rest. */
    public static final int FRAME_LEN = 20;
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private Host() {
    }

    /**
     * Grants the manifest's permissions, marks BLE present, switches the adapter on, gives the phone
     * an IMEI and registers a fresh BleService for bindService. The process-wide state a real start
     * would not carry over from an earlier test is dropped first.
     */
    public static BleService setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");
        lbm.setAccessible(true);
        lbm.set(null, null);
        BindUtil.getInstance(app).stopBindTimer();
        BindUtil.getInstance(app).release();
        AlarmUtil.getIntance(app).release();
        BluetoothUtil.getInstance().reset();
        BluetoothUtil.getInstance().setMac(null);
        BluetoothUtil.bleService = null;
        MainActivity.bindsuccess = false;

        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);

        BleService service = Robolectric.setupService(BleService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
                service.onBind(new Intent(app, BleService.class)));
        return service;
    }

    /** MainActivity as the program starts it, with the address saved first when not null. */
    public static MainActivity startMain(String savedMac) {
        if (savedMac != null) {
            new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).saveMac(savedMac);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** The gatt that BleService opened for this address. */
    public static BluetoothGatt gatt(String mac) {
        return BluetoothUtil.bleService.getBluetoothGatt(mac);
    }

    /**
     * The scooter accepts the link: its primary service is discovered and, once MainActivity has
     * switched notifications on (after its own 500 ms timer), the link is reported connected and
     * the first bind frame is written.
     */
    public static BluetoothGatt connect(String mac) throws InterruptedException {
        BluetoothGatt gatt = gatt(mac);
        BluetoothGattService service = new BluetoothGattService(BleUUIDS.PRIMARY_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(BleUUIDS.CHARACTERS[0],
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BleUUIDS.CHARACTERS[1],
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(BleUUIDS.CHARACTERS[2],
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(mac);
        long end = System.currentTimeMillis() + 5000;
        while (!isBindFrame(written(gatt)) && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        return gatt;
    }

    private static boolean isBindFrame(byte[] bytes) {
        return bytes != null && bytes.length > 3 && bytes[0] == '$' && bytes[3] == 'a';
    }

    /** The scooter accepts the bind request; BIND_SUCESS follows. */
    public static void bind(BluetoothGatt gatt) {
        receive(gatt, frame('0'));
        idleFor(1000);
    }

    /**
     * A good 20-byte frame: '$' 'L' 'D', the type, the data (zero-padded), the checksum (low byte of
     * the sum of the bytes before it) and 0x0D.
     */
    public static byte[] frame(int type, int... data) {
        byte[] f = new byte[FRAME_LEN];
        f[0] = '$';
        f[1] = 'L';
        f[2] = 'D';
        f[3] = (byte) type;
        for (int i = 0; i < data.length; i++) {
            f[4 + i] = (byte) data[i];
        }
        int sum = 0;
        for (int i = 0; i < FRAME_LEN - 2; i++) {
            sum += f[i];
        }
        f[FRAME_LEN - 2] = (byte) sum;
        f[FRAME_LEN - 1] = 0x0D;
        return f;
    }

    /** The scooter sends a frame as its module does: the first 17 bytes, then the rest. */
    public static void receive(BluetoothGatt gatt, byte[] frame) {
        notify(gatt, Arrays.copyOf(frame, 17), Arrays.copyOfRange(frame, 17, frame.length));
    }

    /** Raw notifications on CHARACTERS[1], one per argument, then the main looper runs. */
    public static void notify(BluetoothGatt gatt, byte[]... pieces) {
        BluetoothGattCharacteristic c = gatt.getService(BleUUIDS.PRIMARY_SERVICE)
                .getCharacteristic(BleUUIDS.CHARACTERS[1]);
        for (byte[] piece : pieces) {
            c.setValue(piece);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        }
        idle();
    }

    /** The last bytes the app wrote to the scooter. */
    public static byte[] written(BluetoothGatt gatt) {
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
