/*
 * Drives MainActivity over a simulated BLE link through Host. Each test starts the activity, lets
 * Host accept the connection and answer the bind request, then feeds in scooter frames or user
 * input. It then checks broadcasts, written bytes, saved preferences and views. Broadcasts are
 * recorded in arrival order in got, by receivers registered in start or in the test itself.
 * Written bytes are compared as lowercase hex, either as literals or as built by cmd with the
 * frames' checksum rule. Every test relies on Host.setUp having reset the shared singletons and
 * registered a fresh BleService first.
 */
package com.telvitor.lande.oupai_no_login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.ble.ble.BleService;
import com.telvitor.lande.oupai_no_login.constants.Actions;
import com.telvitor.lande.oupai_no_login.db.ArsTipsDBManager;
import com.telvitor.lande.oupai_no_login.ui.MainActivity;
import com.telvitor.lande.oupai_no_login.utils.AlarmUtil;
import com.telvitor.lande.oupai_no_login.utils.BluetoothUtil;
import com.telvitor.lande.oupai_no_login.utils.Conversion;
import com.telvitor.lande.oupai_no_login.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {
    private static final String MAC = Host.MAC;
    /**
     * The BleService that Host.setUp registered for binding; the foreground test reads its
     * notification state.
     */
    private BleService service;
    private Application app;
    private SharedPreferencesUtil spu;
    private ActivityController<MainActivity> ctl;
    private MainActivity main;
    /**
     * Actions of recorded broadcasts in arrival order; framesJoinedCheckedAndBroadcast also
     * appends the hex of the frame type and first data byte.
     */
    private final List<String> got = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        service = Host.setUp();
        app = RuntimeEnvironment.getApplication();
        spu = new SharedPreferencesUtil(app);
    }

    /** MainActivity as the program starts it; every listed broadcast is recorded. */
    private void start(String mac, String... actions) {
        // Saving before setup lets the activity find the address when it starts; with null nothing
        // is saved.
        if (mac != null) spu.saveMac(mac);
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        main = ctl.get();
        IntentFilter f = new IntentFilter();
        for (String a : actions) f.addAction(a);
        // The receiver is registered before the first looper run, so broadcasts posted while the
        // activity starts are still recorded. With no actions listed, its filter matches no
        // intent.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                got.add(i.getAction());
            }
        }, f);
        Host.idle();
    }


    /**
     * Saved address, accepted link, then accepted bind, in that order: Host.connect needs the gatt
     * the activity opened for the saved address, and Host.bind answers the bind frame that connect
     * waits for.
     */
    private BluetoothGatt bound() throws Exception {
        start(MAC);
        BluetoothGatt gatt = Host.connect(MAC);
        Host.bind(gatt);
        return gatt;
    }

    /**
     * Hex of a command frame of any length: '$' 'L' 'D', the given bytes, the low byte of the sum
     * of all bytes before it, then 0x0D, with no padding to 20 bytes as in Host.frame. For
     * cmd(0x32, 0x30, 0, 0, 0, 0, 0) the sum is 0xB4 + 0x32 + 0x30 = 0x116, so the 12-byte frame
     * ends in 16 0d.
     */
    private static String cmd(int... d) {
        int[] f = new int[d.length + 5];
        f[0] = '$'; f[1] = 'L'; f[2] = 'D';
        System.arraycopy(d, 0, f, 3, d.length);
        // The checksum accumulates in an int slot over values 0 to 255 and is cut to its low byte
        // by the cast below.
        for (int i = 0; i < d.length + 3; i++) f[d.length + 3] += f[i];
        f[d.length + 4] = 0x0D;
        byte[] b = new byte[f.length];
        for (int i = 0; i < f.length; i++) b[i] = (byte) f[i];
        return Conversion.byteArrayToHex(b);
    }

    private static String written(BluetoothGatt gatt) {
        return Conversion.byteArrayToHex(Host.written(gatt));
    }

    /**
     * Sends the system adapter-state broadcast with the given state, then runs the looper so the
     * broadcast is delivered.
     */
    private void adapter(int state) {
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        Host.idle();
    }

    /**
     * The resource id the ImageView's drawable was created from, so a test can tell which icon is
     * showing.
     */
    private int ctrlImage(int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startConnectsSavedAddressAndFollowsAdapter() throws Exception {
        start(MAC);
        // With a saved address, the gatt exists right after start, before any connection is
        // accepted.
        BluetoothGatt first = Host.gatt(MAC);
        assertNotNull(first);
        Host.bind(Host.connect(MAC));
        assertTrue(MainActivity.bindsuccess);
        // Turning the adapter off clears both the bind flag and the connected state.
        adapter(BluetoothAdapter.STATE_TURNING_OFF);
        assertFalse(MainActivity.bindsuccess);
        assertFalse(BluetoothUtil.getInstance().isConnected());
        adapter(BluetoothAdapter.STATE_ON);
        // Switching the adapter back on opens a new gatt object rather than reusing the first one.
        assertNotSame(first, Host.gatt(MAC));
        Host.connect(MAC);
        assertTrue(BluetoothUtil.getInstance().isConnected());
    }

    @Test
    public void bindAnswered() throws Exception {
        // Induction is switched on before start; after binding, the test expects exactly one
        // sensor listener.
        spu.saveInductionEnabled(true);
        start(null);
        // No address is saved, so the connection is started by hand.
        BluetoothUtil.getInstance().connect(MAC);
        BluetoothGatt gatt = Host.connect(MAC);
        // The RSSI is set before the bind, so the text read at the end shows -70.
        shadowOf(gatt).setRssi(-70);
        byte[] first = Host.written(gatt);
        // The bind request carries 'a' and the last eleven digits of Host.IMEI: 860012345678901
        // ends in 12345678901.
        assertEquals(cmd('a', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '1'), written(gatt));
        // A second later, with no answer yet, the app writes again; assertNotSame only shows that
        // a new array was recorded, not that its bytes differ.
        Host.idleFor(1000);
        assertNotSame(first, Host.written(gatt));
        Host.bind(gatt);
        assertTrue(MainActivity.bindsuccess);
        // A successful bind saves the address, which start(null) had left empty.
        assertEquals(MAC, spu.getMac());
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE)).getListeners().size());
        ArsTipsDBManager ars = new ArsTipsDBManager(app);
        assertTrue(ars.getDbCount() > 0);
        ars.close();
        assertEquals("M:-70:::::3.5", ((TextView) main.findViewById(R.id.txt_rssi)).getText().toString());
    }

    @Test
    public void bindUnansweredThenRefused() throws Exception {
        // Only the two bind outcomes are recorded in this test.
        start(MAC, Actions.BIND_TIMEOUT, Actions.BIND_FAILED);
        BluetoothGatt gatt = Host.connect(MAC);
        // With the bind frame unanswered, nothing is broadcast by 9.9 s of looper time, and
        // BIND_TIMEOUT arrives by 10.1 s.
        Host.idleFor(9900);
        assertTrue(got.isEmpty());
        Host.idleFor(200);
        assertEquals(Arrays.asList(Actions.BIND_TIMEOUT), got);
        // The timeout drops the gatt and opens a new one for the same address.
        assertNotSame(gatt, Host.gatt(MAC));
        gatt = Host.connect(MAC);
        // A 'Q' status frame answers the bind as a refusal; the result is awaited with a real
        // sleep, not looper time, before the looper runs.
        Host.receive(gatt, Host.frame('Q'));
        Thread.sleep(3500);
        Host.idle();
        assertEquals(Arrays.asList(Actions.BIND_TIMEOUT, Actions.BIND_FAILED), got);
        assertFalse(MainActivity.bindsuccess);
        // After the refusal, no gatt is left and an alert dialog is showing.
        assertNull(Host.gatt(MAC));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void framesJoinedCheckedAndBroadcast() throws Exception {
        // bound() already consumed the '0' bind answer before this receiver existed, so that frame
        // is not recorded.
        BluetoothGatt gatt = bound();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                // substring(6, 10) is the hex of bytes 3 and 4, the frame type and its first data
                // byte: frame('2', 30) gives 321e.
                got.add(i.getAction() + Conversion.byteArrayToHex(i.getByteArrayExtra(Actions.EXTRA_DATA)).substring(6, 10));
            }
        }, filter(Actions.DATA_NORMAL, Actions.DATA_CONTROLER, Actions.DATA_METER, Actions.DATA_PASSWORD, Actions.DATA_VC));
        byte[] meter = Host.frame('2', 30), vc = Host.frame('A', 3), bad = Host.frame('1', 5);
        // The increment spoils the checksum at index 18, so "3105" from this '1' frame with data 5
        // is absent from the expected list.
        bad[18]++;
        // A 17-byte notification holding the meter frame's last 3 bytes and the VC frame's first
        // 14, so frames arrive straddling notification borders.
        byte[] split = new byte[17];
        System.arraycopy(meter, 17, split, 0, 3);
        System.arraycopy(vc, 0, split, 3, 14);
        // Sent in order: the meter frame's first 17 bytes, the straddling piece, the VC frame's
        // last 6 bytes, then a 3-byte piece that is no frame. Both frames still come out whole,
        // and the later frames are still broadcast.
        Host.notify(gatt, Arrays.copyOf(meter, 17), split, Arrays.copyOfRange(vc, 14, 20), new byte[]{1, 2, 3});
        Host.receive(gatt, bad);
        Host.receive(gatt, Host.frame('1', 7));
        Host.receive(gatt, Host.frame('a'));
        Host.receive(gatt, Host.frame('0'));
        // The order follows arrival, the bad frame is missing, and each of the five frame types
        // goes to its own action.
        assertEquals(Arrays.asList(Actions.DATA_METER + "321e", Actions.DATA_VC + "4103",
                Actions.DATA_CONTROLER + "3107", Actions.DATA_PASSWORD + "6100", Actions.DATA_NORMAL + "3000"), got);
    }

    private static IntentFilter filter(String... actions) {
        IntentFilter f = new IntentFilter();
        for (String a : actions) f.addAction(a);
        return f;
    }

    @Test
    public void statusFrameSetsTabButtonAndRange() throws Exception {
        BluetoothGatt gatt = bound();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                got.add(i.getAction());
            }
        }, filter(Actions.INDUCTION_RANGE_CHANGED));
        // Each row holds the first data byte of a '0' frame, the control button then selected and
        // the version then saved; the rows are checked one frame at a time, in this order.
        int[][] flagsIndexVersion = {{0x01, R.id.control_iv_close, 0}, {0x00, R.id.control_iv_open, 0},
                {0xC8, R.id.control_iv_lighting, 0}, {0x49, R.id.control_iv_lighting, 1}, {0x42, R.id.control_iv_lighting, 1}};
        for (int[] f : flagsIndexVersion) {
            Host.receive(gatt, Host.frame('0', f[0]));
            assertEquals(f[1], main.getCtrlSelectedIndexBtn());
            assertEquals(f[2], spu.getCurrentVersion());
        }
        // After the last row, the lighting button shows its lit drawable, and it keeps it when the
        // user leaves the control tab and comes back.
        assertEquals(R.drawable.btn_control_lighting_w, ctrlImage(R.id.control_iv_lighting));
        main.findViewById(R.id.ll_bottom_tab_meter).performClick();
        main.findViewById(R.id.ll_bottom_tab_ctrl).performClick();
        Host.idle();
        assertEquals(R.drawable.btn_control_lighting_w, ctrlImage(R.id.control_iv_lighting));
        // The GPS tab's label is read after the activity is paused and resumed.
        ctl.pause().resume();
        assertEquals("导航", ((TextView) main.findViewById(R.id.tv_bottom_tab_gps)).getText().toString());

        // None of the status frames above caused a range broadcast.
        assertTrue(got.isEmpty());
        // Data bytes 7 and 8 set to 1 and 4 switch induction on with far range 4 and send one
        // broadcast; the identical frame sent again at the end adds none.
        Host.receive(gatt, Host.frame('0', 0, 0, 0, 0, 0, 0, 1, 4));
        assertEquals(Arrays.asList(Actions.INDUCTION_RANGE_CHANGED), got);
        assertTrue(spu.isInductionEnabled());
        assertEquals(4, spu.getFarRange());
        Host.receive(gatt, Host.frame('0', 0, 0, 0, 0, 0, 0, 1, 4));
        assertEquals(1, got.size());
    }

    @Test
    public void commandsOnlyWhenBound() throws Exception {
        start(MAC);
        BluetoothGatt gatt = Host.connect(MAC);
        // Before the bind, the bind frame stays the last write; the clicks and the volume key
        // below must not change it.
        String bindFrame = written(gatt);
        int[] buttons = {R.id.control_iv_close, R.id.control_iv_open, R.id.control_iv_alarm, R.id.control_iv_lighting};
        for (int b : buttons) main.findViewById(b).performClick();
        main.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(bindFrame, written(gatt));

        Host.bind(gatt);
        main.findViewById(R.id.control_iv_close).performClick();
        // Close spelled out: '2' (0x32), 0x31, five zeros, then the checksum 0xB4 + 0x32 + 0x31 =
        // 0x117 cut to 0x17, then 0x0d.
        assertEquals("244c4432310000000000170d", written(gatt));
        // Command bytes for open, alarm and lighting, matching buttons[1] to buttons[3].
        int[] codes = {0x30, 0x3a, 0x32};
        for (int i = 0; i < 3; i++) {
            main.findViewById(buttons[i + 1]).performClick();
            assertEquals(cmd(0x32, codes[i], 0, 0, 0, 0, 0), written(gatt));
        }
        main.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(cmd(0x32, 0x3e, 0, 0, 0, 0, 0), written(gatt));
        main.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(cmd(0x32, 0x3f, 0, 0, 0, 0, 0), written(gatt));
        // An accelerometer reading of 20, 20, 9.8 makes the app write type 50 with byte 51, that
        // is 0x32 0x33.
        shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                        .setValues(new float[]{20, 20, 9.8f}).build());
        assertEquals(cmd(50, 51, 0, 0, 0, 0, 0), written(gatt));
        // Screen off is a system broadcast, so it goes through app.sendBroadcast and then a looper
        // run.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle();
        assertEquals(cmd(0x32, 0x3d, 0, 0, 0, 0, 0), written(gatt));
    }

    @Test
    public void dropTearsDownAndReconnects() throws Exception {
        // An activity that is only created receives a drop before its control tab has a view. The
        // test goes on only if handling it throws nothing, and the activity is destroyed before
        // the real run.
        ActivityController<MainActivity> early = Robolectric.buildActivity(MainActivity.class).create();
        Host.idle(); // the control tab is created, its view not yet
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(Actions.GATT_DISCONNECTED));
        Host.idle();
        early.destroy();
        BluetoothGatt gatt = bound();
        assertEquals(R.drawable.ble_on, ctrlImage(R.id.img_bt));
        // The sound pool is private to AlarmUtil and is read by reflection; clearing it forgets
        // earlier plays, so only the drop's sound is checked.
        Field pool = AlarmUtil.class.getDeclaredField("mSoundPool");
        pool.setAccessible(true);
        SoundPool sounds = (SoundPool) pool.get(AlarmUtil.getIntance(app));
        shadowOf(sounds).clearPlayed();
        // A link drop shows a toast, plays the disconnect sound, clears the bind and connection
        // flags, switches the icon off and opens a new gatt for the same address.
        shadowOf(gatt).notifyDisconnection(MAC);
        Host.idle();
        assertEquals("连接已断开", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.disconnected));
        assertFalse(MainActivity.bindsuccess);
        assertFalse(BluetoothUtil.getInstance().isConnected());
        assertEquals(R.drawable.ble_off, ctrlImage(R.id.img_bt));
        assertNotSame(gatt, Host.gatt(MAC));
    }

    @Test
    public void leavingPutsServiceInForeground() throws Exception {
        start(MAC);
        // Stopping the activity puts the service in the foreground with notification id 1, whose
        // tap intent targets this app's package; restarting and resuming takes it out again.
        ctl.pause().stop();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        Notification n = shadowOf(service).getLastForegroundNotification();
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(app.getPackageName(), open.getComponent().getPackageName());
        assertFalse(shadowOf(service).isForegroundStopped());
        ctl.restart().resume();
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
