/*
 * Robolectric tests of how vehicle status frames open the alert tips screen and fill its lists.
 * Each test starts MainActivity with a known address, connects and binds through Host, then sends
 * status frames whose third Host.frame argument is a fault bit mask; going by the expected lists,
 * bit 0 is the motor, bit 1 the controller, bit 2 the brake and bit 4 the battery. The tests check
 * that each fault is reported once per bind, that history lists the newest first, and that turning
 * alerts off opens nothing.
 */
package com.telvitor.lande.oupai_no_login;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvitor.lande.oupai_no_login.fragment.ArsTipsFragment;
import com.telvitor.lande.oupai_no_login.obj.ArsTips;
import com.telvitor.lande.oupai_no_login.ui.ArsActivity;
import com.telvitor.lande.oupai_no_login.ui.MainActivity;
import com.telvitor.lande.oupai_no_login.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArsTest {
    private MainActivity main;
    private BluetoothGatt gatt;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        main = Host.startMain(Host.MAC);
        gatt = Host.connect(Host.MAC);
        Host.bind(gatt);
    }

    /** A status frame with these fault bits; the activity MainActivity opened for it, or null. */
    private Intent status(int faults) {
        Host.receive(gatt, Host.frame('0', 0, faults));
        return shadowOf(main).getNextStartedActivity();
    }

    private static ActivityController<ArsActivity> open(Intent intent) {
        // Fails early if the started activity is not ArsActivity.
        assertEquals(ArsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ArsActivity.class, intent).setup();
    }

    /** The rows a list shows, each "name date". */
    private static List<String> rows(Activity a, int listId) {
        ListView list = a.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.ars_txt_name);
            // The date view is looked up beside the name view, in the same parent.
            TextView date = ((View) name.getParent()).findViewById(R.id.ars_txt_date);
            rows.add(name.getText() + " " + date.getText());
        }
        return rows;
    }

    private static List<String> names(Activity a, int listId) {
        List<String> names = new ArrayList<>();
        for (String row : rows(a, listId)) {
            // Takes the text before the first space, so a name must not contain one.
            names.add(row.split(" ")[0]);
        }
        return names;
    }

    @Test
    public void faultFrameOpensTipsOncePerBind() throws Exception {
        // 0x05 has bits 0 and 2 set, giving the motor then the brake.
        ActivityController<ArsActivity> ars = open(status(0x05));
        assertEquals(asList("电机", "刹车"), names(ars.get(), R.id.ars_tips_listview));
        // 提示页打开时，新故障列在页上，不再打开第二个
        assertNull(status(0x15));
        assertEquals(asList("电机", "刹车", "电池"), names(ars.get(), R.id.ars_tips_listview));
        ars.pause().stop().destroy();
        // Even with the tips screen gone, faults already reported in this bind open nothing.
        assertNull(status(0x15));

        shadowOf(gatt).notifyDisconnection(Host.MAC);
        Host.idle();
        gatt = Host.connect(Host.MAC);
        Host.bind(gatt);
        // After a disconnect and a new bind the reported set starts empty, so 0x04 opens the tips
        // again with only the brake.
        assertEquals(asList("刹车"), names(open(status(0x04)).get(), R.id.ars_tips_listview));
    }

    @Test
    public void historyListsNewestFirstAndRadioFollowsPages() {
        ArsActivity ars = open(status(0x01)).get();
        // Puts 2000 ms between the two frames, more than the one-second resolution of the date
        // text.
        Host.idleFor(2000);
        status(0x11);
        ars.findViewById(R.id.ars_radio_history).performClick();
        ViewPager pager = ars.findViewById(R.id.ars_viewpager);
        assertEquals(1, pager.getCurrentItem());
        List<String> rows = rows(ars, R.id.ars_history_listview);
        // 0x11 adds the battery, which is listed above the earlier motor entry.
        assertEquals(asList("电池", "电机"), names(ars, R.id.ars_history_listview));
        for (String row : rows) {
            // Each date has the yyyy-MM-dd HH:mm:ss shape that DateUtil.getDate produces.
            assertTrue(row, row.matches("\\S+ \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        }
        pager.setCurrentItem(0);
        // Moving the pager back also moves the radio selection, so the two follow each other both
        // ways.
        assertEquals(R.id.ars_radio_tips, ((RadioGroup) ars.findViewById(R.id.ars_radioGroup)).getCheckedRadioButtonId());
    }

    @Test
    public void filterSkipsReportedAndAbsentFaults() {
        Context app = main.getApplicationContext();
        assertTrue(ArsTipsFragment.getArsDevicesByByteArrayWithFilter(app, Host.frame('0', 0, 0)).isEmpty());
        // 故障表以外的位不算
        assertTrue(ArsTipsFragment.getArsDevicesByByteArrayWithFilter(app, Host.frame('0', 0, 0xE0)).isEmpty());
        open(status(0x01)).pause().stop().destroy();
        // The motor was reported above, so of bits 0 and 1 only the controller remains.
        List<ArsTips> left = ArsTipsFragment.getArsDevicesByByteArrayWithFilter(app, Host.frame('0', 0, 0x03));
        assertEquals(1, left.size());
        assertEquals(R.string.fault_controller, left.get(0).getArsTipsNameId());
        // The motor alone, already reported, opens nothing.
        assertNull(status(0x01));
    }

    @Test
    public void alertsTurnedOffOpenNothing() {
        // Writes the flag straight into the preferences file that SharedPreferencesUtil reads.
        main.getSharedPreferences(SharedPreferencesUtil.FILE_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(SharedPreferencesUtil.KEY_ARS_ENABLED, false).commit();
        // 0x1F sets bits 0 to 4, yet nothing opens.
        assertNull(status(0x1F));
    }
}
