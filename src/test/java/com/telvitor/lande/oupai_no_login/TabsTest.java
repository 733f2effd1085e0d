/*
 * Exercises MainActivity's bottom tabs under Robolectric against one GATT connection per test.
 * Host.receive feeds frames built by Host.frame to the app, and Host.written returns the bytes the
 * app sent back. The click, text and list helpers act on views of the main activity. Tests cover
 * the meter values and voltage picking, the GPS sign-in round trip through GpsLoginActivity, the
 * vehicle check with its tab lock, fault bits and their saved copy in SharedPreferencesUtil, the
 * check's timeout and teardown, and the More rows that open other screens.
 */
package com.telvitor.lande.oupai_no_login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvitor.lande.oupai_no_login.obj.ArsTips;
import com.telvitor.lande.oupai_no_login.obj.ShiftLevel;
import com.telvitor.lande.oupai_no_login.obj.SysDevice;
import com.telvitor.lande.oupai_no_login.ui.GpsLoginActivity;
import com.telvitor.lande.oupai_no_login.ui.MainActivity;
import com.telvitor.lande.oupai_no_login.ui.ProductInfoActivity;
import com.telvitor.lande.oupai_no_login.ui.UserInfoActivity;
import com.telvitor.lande.oupai_no_login.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    /**
     * The app object is kept so tests can read the tab lock through isTabClickable.
     */
    private MainActivity main;
    private BluetoothGatt gatt;
    private LocalApp app;

    /**
     * Runs before every test, so each test starts with a new main activity, connection and app
     * reference.
     */
    @Before
    public void setUp() throws Exception {
        Host.setUp();
        main = Host.startMain(Host.MAC);
        gatt = Host.connect(Host.MAC);
        Host.bind(gatt);
        app = (LocalApp) main.getApplication();
    }

    /**
     * The listener runs at once inside performClick, but tab switches and other work the app posts
     * take effect only during the Host.idle call that follows.
     */
    private void click(int id) {
        main.findViewById(id).performClick();
        Host.idle();
    }

    /**
     * Throws a NullPointerException when the id is not in the current layout, because findViewById
     * then returns null.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private Adapter list(int id) {
        return ((ListView) main.findViewById(id)).getAdapter();
    }

    /** Each device i shows fault/normal as bit i of bits says, and is checked. */
    private void assertDevices(int bits) {
        Adapter a = list(R.id.lv_vc_sys_device);
        assertEquals(5, a.getCount());
        for (int i = 0; i < 5; i++) {
            SysDevice d = (SysDevice) a.getItem(i);
            boolean fault = (bits & (1 << i)) != 0;
            // Row order must match the order of ArsTips.FAULT_NAME_IDS.
            assertEquals(main.getString(ArsTips.FAULT_NAME_IDS[i]), d.getSysDeviceName());
            assertEquals(fault ? R.drawable.vc_status_fault : R.drawable.vc_status_normal, d.getSysDeviceStatusImageId());
            assertEquals(main.getString(fault ? R.string.vc_status_fault : R.string.vc_status_normal), d.getSysDeviceStatus());
            assertTrue(d.isHasChecked());
        }
    }

    @Test
    public void meterShowsFrameAndSendsPickedVoltage() {
        click(R.id.ll_bottom_tab_meter);
        Host.receive(gatt, Host.frame('2', 25, 60, 0x01, 0x95));
        assertEquals("25 km/h", text(R.id.tv_instrument_speed));
        assertEquals("60 V", text(R.id.tv_instrument_voltage));
        assertEquals("40.5 km", text(R.id.tv_instrument_trip));

        // A snapshot of the last bytes written, so the next steps can show that repopulating the
        // spinner writes nothing.
        byte[] before = Host.written(gatt);
        Host.receive(gatt, Host.frame('1', 2));
        Spinner sp = main.findViewById(R.id.sp_instrument_voltage);
        // After a '1' frame with value 2, the spinner holds two voltages, with 60 first.
        assertEquals(2, sp.getAdapter().getCount());
        assertEquals(60, sp.getAdapter().getItem(0));
        assertArrayEquals("layout and list changes send nothing", before, Host.written(gatt));
        // Spinner reports a new selection only during a later pass, so Host.idle is needed before
        // the write shows up. The second entry, 72, is sent in byte 4 with 'B' at index 3.
        sp.setSelection(1);
        Host.idle();
        byte[] w = Host.written(gatt);
        assertEquals('B', w[3]);
        assertEquals(72, w[4]);
    }

    /**
     * Model 3 gives the list {48, 60}, as the count, the selected 60 at index 1 and the later 48
     * write show. A '1' frame with 99, for which getVoltages gives null, must leave both the list
     * and the selection as they were.
     */
    @Test
    public void unknownControllerModelKeepsVoltageList() {
        assertNull(ShiftLevel.getVoltages(0));
        assertNull(ShiftLevel.getVoltages(99));
        click(R.id.ll_bottom_tab_meter);
        Host.receive(gatt, Host.frame('1', 3));
        Spinner sp = main.findViewById(R.id.sp_instrument_voltage);
        sp.setSelection(1);
        Host.idle();
        Host.receive(gatt, Host.frame('1', 99));
        assertEquals(2, sp.getAdapter().getCount());
        assertEquals(60, sp.getSelectedItem());
        sp.setSelection(0);
        Host.idle();
        assertEquals(48, Host.written(gatt)[4]);
    }

    @Test
    public void gpsSignInShowsId() {
        click(R.id.ll_bottom_tab_gps);
        View login = main.findViewById(R.id.btn_gps_login);
        // an accepted number and then a refused retry leave nobody signed in; then the accepted one alone
        String[][] tries = {{"13800138000", "138001"}, {"13800138000"}};
        // Each round checks that the login button is showing, catches the startActivityForResult
        // intent and builds GpsLoginActivity from it. It types and submits each number, then
        // returns that activity's result code and intent to main through receiveResult. At the
        // start of round two the visibility check shows that the refused retry left nobody signed
        // in.
        for (String[] numbers : tries) {
            assertEquals(View.VISIBLE, login.getVisibility());
            click(R.id.btn_gps_login);
            // getNextStartedActivityForResult gives null if the tap started nothing, and .intent
            // then throws a NullPointerException.
            Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(GpsLoginActivity.class.getName(), request.getComponent().getClassName());
            GpsLoginActivity gps = Robolectric.buildActivity(GpsLoginActivity.class, request).setup().get();
            for (String number : numbers) {
                ((EditText) gps.findViewById(R.id.login_edtId)).setText(number);
                gps.findViewById(R.id.login_btnLogin).performClick();
            }
            ShadowActivity sg = shadowOf(gps);
            shadowOf(main).receiveResult(request, sg.getResultCode(), sg.getResultIntent());
            Host.idle();
        }
        assertTrue(text(R.id.tv_gps_user).contains("13800138000"));
        assertEquals(View.GONE, login.getVisibility());
    }

    @Test
    public void vehicleCheckLocksTabsAndMarksFaults() {
        click(R.id.ll_bottom_tab_info);
        click(R.id.btn_vc_start);
        assertEquals('A', Host.written(gatt)[3]);
        assertFalse(app.isTabClickable());
        SysDevice d = (SysDevice) list(R.id.lv_vc_sys_device).getItem(0);
        assertFalse(d.isHasChecked());
        assertEquals(R.drawable.vc_status_checking, d.getSysDeviceStatusImageId());
        assertEquals(5, list(R.id.lv_vc_scanning).getCount());
        click(R.id.ll_bottom_tab_more);
        // Had the tab switched, the info fragment's views would be gone and this lookup would
        // return null.
        assertNotNull("tabs locked", main.findViewById(R.id.btn_vc_start));

        Host.receive(gatt, Host.frame('A', 0x05));
        assertTrue(app.isTabClickable());
        assertDevices(0x05);
        // The raw bits are saved unchanged: 0x05 is stored as 5.
        assertEquals(5, new SharedPreferencesUtil(main).getVcInfo());
    }

    @Test
    public void savedFaultBitsDecodeAndClear() {
        SharedPreferencesUtil spu = new SharedPreferencesUtil(main);
        click(R.id.ll_bottom_tab_info);
        click(R.id.btn_vc_start);
        Host.receive(gatt, Host.frame('A', 0x9A));
        assertEquals(0x9A, spu.getVcInfo());
        click(R.id.ll_bottom_tab_more);
        click(R.id.ll_bottom_tab_info);
        assertDevices(0x9A);
        spu.clearVcInfo();
        click(R.id.ll_bottom_tab_more);
        click(R.id.ll_bottom_tab_info);
        assertEquals(0, list(R.id.lv_vc_sys_device).getCount());
    }

    @Test
    public void checkEndsOnTimeoutOrDestroy() {
        SharedPreferencesUtil spu = new SharedPreferencesUtil(main);
        click(R.id.ll_bottom_tab_info);
        // the status icons' animation moves Robolectric's clock while idling, so count from t0
        long t0 = SystemClock.uptimeMillis();
        click(R.id.btn_vc_start);
        Host.idleFor(t0 + 4900 - SystemClock.uptimeMillis());
        assertFalse(app.isTabClickable());
        Host.idleFor(200);
        assertTrue(app.isTabClickable());
        assertEquals(0, list(R.id.lv_vc_sys_device).getCount());
        Host.receive(gatt, Host.frame('A', 0x01));
        assertEquals("late answer ignored", -1, spu.getVcInfo());

        click(R.id.btn_vc_start);
        assertFalse(app.isTabClickable());
        // Removing the fragment from frame_content directly must release the tab lock as well. The
        // commit is asynchronous, so Host.idle runs it.
        main.getSupportFragmentManager().beginTransaction()
                .remove(main.getSupportFragmentManager().findFragmentById(R.id.frame_content)).commit();
        Host.idle();
        assertTrue(app.isTabClickable());
    }

    @Test
    public void moreRowsOpenUserAndProductInfo() {
        click(R.id.ll_bottom_tab_more);
        ViewGroup rows = main.findViewById(R.id.more_slyt_set);
        String[] titles = {main.getString(R.string.user_info_title), main.getString(R.string.product_info_title)};
        Class<?>[] opens = {UserInfoActivity.class, ProductInfoActivity.class};
        for (int t = 0; t < 2; t++) {
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                if (row instanceof ViewGroup && titles[t].equals(((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString())) {
                    row.performClick();
                }
            }
            // getNextStartedActivity removes the intent it returns, so each round reads the
            // activity started by its own click.
            assertEquals(opens[t].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
