/*
 * Walks the app's screens under Robolectric: welcome pages, bottom tabs, device scanning with its
 * connect and bind outcomes, the user and product forms, and the GPS sign-in. Robolectric only
 * records started activities, so next pops each recorded intent and checks its target class, and
 * the test builds the activity from that intent. Rows in the settings lists are reached at index
 * times two, and dialogs are picked up as the latest one shown. Host supplies the BLE link and
 * resets shared state before each test.
 */
package com.telvitor.lande.oupai_no_login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.bluetooth.*;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.bdconnect.sgt.Bd_ApplicationUtil;
import com.google.zxing.client.android.CaptureActivity;
import com.telvitor.lande.oupai_no_login.db.ArsTipsHistoryDBManager;
import com.telvitor.lande.oupai_no_login.fragment.*;
import com.telvitor.lande.oupai_no_login.ui.*;
import com.telvitor.lande.oupai_no_login.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The same application the screens use, so values they save can be read back directly through
     * spu.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferencesUtil spu = new SharedPreferencesUtil(app);

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /**
     * Pops the next activity start recorded by the shadow application and fails when it targets
     * any other class.
     */
    private Intent next(Class<?> c) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Starts MainActivity with no saved address, opens the More tab and clicks row moreRow. Rows
     * sit at every second child, so row 1 is child 2. The new screen is built from the intent that
     * click recorded.
     */
    private <T extends Activity> T open(int moreRow, Class<T> c) {
        MainActivity m = Host.startMain(null);
        m.findViewById(R.id.ll_bottom_tab_more).performClick();
        Host.idle();
        ((ViewGroup) m.findViewById(R.id.more_slyt_set)).getChildAt(moreRow * 2).performClick();
        return Robolectric.buildActivity(c, next(c)).setup().get();
    }

    /**
     * Clicks a row of the user-info list, indexed as in open, and returns the latest dialog, which
     * the click is expected to have shown.
     */
    private static Dialog tap(Activity a, int row) {
        ((ViewGroup) a.findViewById(R.id.user_info_slyt_set)).getChildAt(row * 2).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Text of the row's second child, where the row shows its current value.
     */
    private static String content(Activity a, int row) {
        ViewGroup r = (ViewGroup) ((ViewGroup) a.findViewById(R.id.user_info_slyt_set)).getChildAt(row * 2);
        return ((TextView) r.getChildAt(1)).getText().toString();
    }

    /**
     * Types into the dialog's text field and presses OK; the caller checks whether the dialog
     * closed.
     */
    private static void ok(Dialog d, String text) {
        ((EditText) d.findViewById(R.id.dialog_et)).setText(text);
        d.findViewById(R.id.dialog_btn_ok).performClick();
    }

    @Test
    public void welcomePagesRunThenMainOpensScan() {
        // With a saved address, the welcome screen passes straight to MainActivity and finishes.
        // getBooleanExtra defaults to true here, so false shows the flag was set to false.
        spu.saveMac(Host.MAC);
        Activity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertFalse(next(MainActivity.class).getBooleanExtra(WelcomeActivity.FROM_WELCOME, true));
        assertTrue(w.isFinishing());

        spu.clearMac();
        w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager vp = w.findViewById(R.id.vp_tips);
        // {ms, page}: page 0 stays 2 s, page 1 1 s, page 2 5 s, then page 0 again
        for (int[] step : new int[][]{{1900, 0}, {200, 1}, {1000, 2}, {4800, 2}, {200, 0}}) {
            // Looper time accumulates, so the checks fall at 1.9, 2.1, 3.1, 7.9 and 8.1 s.
            Host.idleFor(step[0]);
            assertEquals(step[1], vp.getCurrentItem());
        }
        // OK leads to MainActivity, built from the recorded intent so its extras arrive; with no
        // saved address it goes on to the scan screen.
        w.findViewById(R.id.btn_welcome_ok).performClick();
        Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup();
        Host.idle();
        next(DeviceScanActivity.class);
    }

    @Test
    public void tabsSwitchFragmentsAndMarks() {
        MainActivity m = Host.startMain(null);
        int[] tabs = {R.id.ll_bottom_tab_meter, R.id.ll_bottom_tab_gps, R.id.ll_bottom_tab_info,
                R.id.ll_bottom_tab_more, R.id.ll_bottom_tab_ctrl};
        int[] marks = {R.id.v_bottom_tab_meter, R.id.v_bottom_tab_gps, R.id.v_bottom_tab_info,
                R.id.v_bottom_tab_more, R.id.v_bottom_tab_ctrl};
        Class<?>[] frags = {InstrumentFragment.class, GpsFragment.class, VcBaseFragment.class,
                MoreFragment.class, ControlFragment.class};
        // Each tab shows its own fragment and mark, and the mark of the tab clicked before it, at
        // (i + 4) % 5, is hidden.
        for (int i = 0; i < 5; i++) {
            m.findViewById(tabs[i]).performClick();
            Host.idle();
            assertEquals(frags[i], m.getSupportFragmentManager().findFragmentById(R.id.frame_content).getClass());
            assertEquals(View.VISIBLE, m.findViewById(marks[i]).getVisibility());
            assertEquals(View.INVISIBLE, m.findViewById(marks[(i + 4) % 5]).getVisibility());
        }
        ((LocalApp) app).setTabClickable(false);
        // With tabs made unclickable through the application, a click only shows a toast, and the
        // control fragment from the last loop step stays.
        m.findViewById(R.id.ll_bottom_tab_meter).performClick();
        Host.idle();
        assertEquals(app.getString(R.string.vc_examine_now), ShadowToast.getTextOfLatestToast());
        assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof ControlFragment);

        // Back is consumed and moves the task behind others instead of finishing the activity.
        assertTrue(m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(m).isTaskMovedToBack());
        assertFalse(m.isFinishing());
    }

    @Test
    public void scanListsFiltersConnectsAndBinds() throws Exception {
        // FROM_WELCOME set to true makes MainActivity open the scan screen at once.
        Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra(WelcomeActivity.FROM_WELCOME, true)).setup();
        Host.idle();
        DeviceScanActivity s = Robolectric.buildActivity(DeviceScanActivity.class, next(DeviceScanActivity.class)).setup().get();
        BluetoothAdapter ba = app.getSystemService(BluetoothManager.class).getAdapter();
        // The single registered scan callback is kept and called directly, also after the restarts
        // below.
        BluetoothAdapter.LeScanCallback cb = shadowOf(ba).getSingleLeScanCallback();
        ListView list = s.findViewById(R.id.device_list);
        View empty = s.findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Three reports, one address twice and another once, leave one list entry: repeats merge,
        // and the other address is not listed.
        for (String mac : new String[]{Host.MAC, "11:22:33:44:55:66", Host.MAC}) {
            cb.onLeScan(ba.getRemoteDevice(mac), -50, new byte[0]);
        }
        assertEquals(1, list.getCount());
        assertEquals(View.GONE, empty.getVisibility());

        // Scanning stops on its own by 5 s of looper time. txt_scan restarts it and empties the
        // list, and tBtn_scan toggles it off and on.
        Host.idleFor(5000);
        assertTrue(shadowOf(ba).getLeScanCallbacks().isEmpty());
        s.findViewById(R.id.txt_scan).performClick();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(1, shadowOf(ba).getLeScanCallbacks().size());
        s.findViewById(R.id.tBtn_scan).performClick();
        assertTrue(shadowOf(ba).getLeScanCallbacks().isEmpty());
        s.findViewById(R.id.tBtn_scan).performClick();
        assertEquals(1, shadowOf(ba).getLeScanCallbacks().size());

        cb.onLeScan(ba.getRemoteDevice(Host.MAC), -50, new byte[0]);
        // Clicking the entry shows a connecting progress dialog; with no connection accepted, it
        // closes at 6 s and shows the timeout toast.
        list.performItemClick(null, 0, 0);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(app.getString(R.string.connecting),
                ((TextView) progress.findViewById(R.id.textView1)).getText().toString());
        Host.idleFor(6000);
        assertFalse(progress.isShowing());
        assertEquals(app.getString(R.string.connect_timeout), ShadowToast.getTextOfLatestToast());

        // On a second attempt the gatt still exists 10 s later; accepting the link and the bind
        // then closes the dialog and finishes the scan screen.
        list.performItemClick(null, 0, 0);
        Host.idleFor(10000);
        assertNotNull("the first attempt's timeout leaves the second alone", Host.gatt(Host.MAC));
        BluetoothGatt gatt = Host.connect(Host.MAC);
        Host.bind(gatt);
        assertTrue(MainActivity.bindsuccess);
        assertFalse(progress.isShowing());
        assertTrue(s.isFinishing());
    }

    @Test
    public void scanShowsDialogWhenBindTimesOutOrIsRefused() throws Exception {
        Host.startMain(null);
        ActivityController<DeviceScanActivity> c = Robolectric.buildActivity(DeviceScanActivity.class).setup();
        DeviceScanActivity s = c.get();
        BluetoothAdapter ba = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(ba).getSingleLeScanCallback().onLeScan(ba.getRemoteDevice(Host.MAC), -50, new byte[0]);
        ListView list = s.findViewById(R.id.device_list);
        list.performItemClick(null, 0, 0);
        Host.connect(Host.MAC);
        // The bind is left unanswered past 10 s, so an alert opens on the scan screen itself
        // rather than on MainActivity, and the gatt is gone.
        Host.idleFor(10100);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertSame(s, ((ContextWrapper) d.getContext()).getBaseContext());
        assertNull("no link attempt stays open", Host.gatt(Host.MAC));
        // After a refusal, the same dialog object is shown again; the wait is real time, up to 100
        // rounds of 50 ms, each followed by a looper run.
        d.dismiss();
        list.performItemClick(null, 0, 0);
        Host.receive(Host.connect(Host.MAC), Host.frame('Q'));
        for (int i = 0; i < 100 && !d.isShowing(); i++) {
            Thread.sleep(50);
            Host.idle();
        }
        assertTrue(d.isShowing());
        assertNull(Host.gatt(Host.MAC));
        // A refusal keeps the scan screen open for another try.
        assertFalse(s.isFinishing());
        // A third attempt is started and the screen is destroyed; unlike the timeout above, this
        // leaves the gatt in place 15 s later.
        list.performItemClick(null, 0, 0);
        c.destroy();
        Host.idleFor(15000);
        assertNotNull("a closed scan screen leaves the link alone", Host.gatt(Host.MAC));
    }

    @Test
    public void bleIconForgetsSavedScooter() {
        // Tapping the Bluetooth icon and confirming clears the saved address and opens scanning.
        MainActivity m = Host.startMain(Host.MAC);
        m.findViewById(R.id.img_bt).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertNull(spu.getMac());
        next(DeviceScanActivity.class);
    }

    @Test
    public void userInfoEditsAndClearsAll() {
        // Row 0 is the nickname: an empty entry is rejected with a toast, and the dialog stays
        // open until a name is saved.
        UserInfoActivity u = open(0, UserInfoActivity.class);
        Dialog d = tap(u, 0);
        ok(d, "");
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        ok(d, "小明");
        assertFalse(d.isShowing());
        assertEquals("小明", spu.getUname());
        assertEquals("小明", content(u, 0));

        // Row 1 is sex: choosing female closes the dialog at once, saves 0 and shows its label.
        d = tap(u, 1);
        d.findViewById(R.id.rbtn_female).performClick();
        assertFalse(d.isShowing());
        assertEquals(0, spu.getUsex());
        assertEquals("女", content(u, 1));

        // Row 3 is the phone: a five-digit entry is refused with a toast, and an eleven-digit one
        // is saved and shown.
        d = tap(u, 3);
        ok(d, "12345");
        assertEquals("手机号无效", ShadowToast.getTextOfLatestToast());
        ok(d, "13812345678");
        assertEquals("13812345678", spu.getUphone());
        assertEquals("13812345678", content(u, 3));

        // A history row is inserted so that clearing can be seen to empty that table too.
        ArsTipsHistoryDBManager db = new ArsTipsHistoryDBManager(app);
        db.insert(0, 1000L);
        // Row 4 clears everything after confirmation: the nickname goes blank, history empties,
        // the welcome screen starts as ACTION_MAIN and this screen finishes.
        tap(u, 4);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("", spu.getUname());
        assertTrue(db.queryAll().isEmpty());
        db.close();
        assertEquals(Intent.ACTION_MAIN, next(WelcomeActivity.class).getAction());
        assertTrue(u.isFinishing());
    }

    @Test
    public void birthDateRoundTrip() {
        UserInfoActivity u = open(0, UserInfoActivity.class);
        Dialog d = tap(u, 2);
        assertEquals("", spu.getUbirth());
        ((DatePicker) d.findViewById(R.id.dp_birth)).updateDate(1990, 2, 5);
        // DatePicker months count from 0, so month 2 is March; the date is saved and shown as
        // yyyy.MM.dd with zero padding as soon as it changes, with no OK press.
        assertEquals("1990.03.05", spu.getUbirth());
        assertEquals("1990.03.05", content(u, 2));
        d.dismiss();
        // Reopening the dialog sets the picker back to the saved date, with the month again
        // 0-based.
        DatePicker dp = tap(u, 2).findViewById(R.id.dp_birth);
        assertEquals(1990, dp.getYear());
        assertEquals(2, dp.getMonth());
        assertEquals(5, dp.getDayOfMonth());
    }

    @Test
    public void mobileNumberRule() {
        // Spaces around an otherwise valid number still pass.
        for (String ok : new String[]{"13812345678", "15912345678", " 18012345678 "}) {
            assertTrue(ok, UserInfoActivity.isMobileNO(ok));
        }
        // Blank input, a 148 start, a leading 2, 10 or 12 digits, and a letter all fail, so not
        // every eleven-digit string starting with 1 is valid.
        for (String bad : new String[]{"", "  ", "14812345678", "23812345678", "1381234567",
                "138123456789", "1381234567a"}) {
            assertFalse(bad, UserInfoActivity.isMobileNO(bad));
        }
    }

    @Test
    public void gpsSignInThroughStandIn() {
        MainActivity m = Host.startMain(null);
        m.findViewById(R.id.ll_bottom_tab_gps).performClick();
        Host.idle();
        // The GPS tab's login button opens GpsLoginActivity, built from the recorded intent.
        m.findViewById(R.id.btn_gps_login).performClick();
        Activity g = Robolectric.buildActivity(GpsLoginActivity.class, next(GpsLoginActivity.class)).setup().get();
        EditText id = g.findViewById(R.id.login_edtId);
        id.setText("13812345678");
        g.findViewById(R.id.login_btnLogin).performClick();
        // A valid number is stored under CID, SBIDS and LOGUSER, and the bd_sgt preferences gain
        // the three alarm keys.
        for (String k : new String[]{"CID", "SBIDS", "LOGUSER"}) {
            assertEquals("13812345678", Bd_ApplicationUtil.getSPValue(k, app));
        }
        assertTrue(app.getSharedPreferences("bd_sgt", 0).getAll().keySet().containsAll(
                Arrays.asList("LONGALARM", "SHORTALARM", "CONTROLALARM")));
        // The login returns RESULT_OK with the number as the CID extra and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
        assertEquals("13812345678", shadowOf(g).getResultIntent().getStringExtra("CID"));
        assertTrue(g.isFinishing());

        // A seven-digit number is refused with a toast: the screen stays open, LOGUSER and SBIDS
        // become empty, and CID keeps the earlier number.
        g = Robolectric.buildActivity(GpsLoginActivity.class).setup().get();
        id = g.findViewById(R.id.login_edtId);
        id.setText("1381234");
        g.findViewById(R.id.login_btnLogin).performClick();
        assertFalse(g.isFinishing());
        assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
        assertEquals("", Bd_ApplicationUtil.getSPValue("LOGUSER", app));
        assertEquals("", Bd_ApplicationUtil.getSPValue("SBIDS", app));
        assertEquals("13812345678", Bd_ApplicationUtil.getSPValue("CID", app));
    }

    @Test
    public void productInfoShowsLabelsAndOpensScanner() {
        ProductInfoActivity p = open(1, ProductInfoActivity.class);
        // The form is the grandparent of the VIN field; each of its first 11 rows needs a
        // non-empty label and a value view with an id.
        ViewGroup form = (ViewGroup) p.findViewById(R.id.txt_vin_no).getParent().getParent();
        for (int i = 0; i < 11; i++) {
            ViewGroup row = (ViewGroup) form.getChildAt(i);
            assertTrue(((TextView) row.getChildAt(0)).getText().length() > 0);
            assertTrue(row.getChildAt(1).getId() != View.NO_ID);
        }
        p.findViewById(R.id.btn_scan_bar_code).performClick();
        // The scan button starts the barcode CaptureActivity for a result, with request code 3.
        ShadowActivity.IntentForResult r = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(3, r.requestCode);
    }
}
