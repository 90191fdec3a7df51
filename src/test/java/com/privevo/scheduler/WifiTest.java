/*
 * Adds, edits and deletes one wifi schedule through the inherited ScreenTest helpers. After each
 * step it checks the armed alarm, its repeat interval and the stored wifi_table row.
 */
package com.privevo.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Arrays;

public class WifiTest extends ScreenTest {

    @Test
    public void addEditAndDeleteAWifiSchedule() {
        tap(R.id.linear_wifi);
        assertEquals(View.VISIBLE, view(R.id.tvData).getVisibility());

        tap(R.id.ivAdd);
        // Months are zero-based, so 2 is March, which the row shows as "5  Mar".
        pickDate(R.id.relTo, YEAR, 2, 5);
        pickTime(R.id.relDate, 14, 5);
        tap(R.id.iv_wifi_on);
        tap(R.id.iv_wifi_reapit_off);
        // With these taps the armed action is WIFI_OFF, repeating daily, and the row's last three
        // columns read "0", "1", "0".
        tap(R.id.btnSetSchedule);

        ScheduledAlarm alarm = onlyAlarm("WIFI_OFF");
        assertFiresAt(millis(YEAR, 2, 5, 14, 5), alarm);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        String id = String.valueOf(requestCodeOf(alarm));
        assertEquals(Arrays.asList(Arrays.asList(id, "5  Mar " + YEAR, "02:05  PM",
                String.valueOf(alarm.triggerAtTime), "0", "1", "0")), rows("wifi_table"));
        // The empty-list message shows until a schedule exists, then hides.
        assertEquals(View.GONE, view(R.id.tvData).getVisibility());
        assertEquals(1, list(R.id.lv1_wifi).getCount());

        openRow(R.id.lv1_wifi, 0);
        assertEquals("02:05  PM", text(R.id.tvOntime));
        tap(R.id.iv_wifi_off);
        tap(R.id.iv_wifi_reapit_on_u);
        pickTime(R.id.relDate, 9, 30);
        tap(R.id.btnSetSchedule);

        alarm = onlyAlarm("WIFI_ON");
        // The date stays 5 March while the time moves to 09:30. The new toggles make the action
        // WIFI_ON, one-shot with interval 0, and turn columns 4 and 6 to "1".
        assertFiresAt(millis(YEAR, 2, 5, 9, 30), alarm);
        assertEquals(0, alarm.interval);
        assertEquals("1", rows("wifi_table").get(0).get(4));
        assertEquals("1", rows("wifi_table").get(0).get(6));

        swipeDelete(R.id.lv1_wifi, 0);
        assertTrue(alarms().isEmpty());
        assertTrue(rows("wifi_table").isEmpty());
    }
}
