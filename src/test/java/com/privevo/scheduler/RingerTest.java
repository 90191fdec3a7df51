/*
 * Walks one ringer schedule through add, edit and delete on the profile screen, checking the
 * single alarm and the audio_table row after each step.
 */
package com.privevo.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Arrays;

public class RingerTest extends ScreenTest {

    @Test
    public void addEditAndDeleteARingerSchedule() {
        tap(R.id.linear_profile);
        assertEquals(View.VISIBLE, view(R.id.tvData).getVisibility());

        tap(R.id.ivAdd);
        // Month 6 is July since Calendar months count from 0; on this screen relTo picks the date
        // and relDate the time.
        pickDate(R.id.relTo, YEAR, 6, 20);
        pickTime(R.id.relDate, 7, 0);
        // With this toggle the row stores flags 0, 1, 1 and arms AUDIO_SILENT with a daily repeat.
        tap(R.id.iv_wifi_on);
        tap(R.id.btnSetSchedule);

        ScheduledAlarm alarm = onlyAlarm("AUDIO_SILENT");
        assertFiresAt(millis(YEAR, 6, 20, 7, 0), alarm);
        assertEquals(24 * 60 * 60 * 1000, alarm.interval);
        String id = String.valueOf(requestCodeOf(alarm));
        assertEquals(Arrays.asList(Arrays.asList(id, "20  Jul " + YEAR, "07:00  AM",
                String.valueOf(alarm.triggerAtTime), "0", "1", "1")), rows("audio_table"));
        assertEquals(View.GONE, view(R.id.tvData).getVisibility());

        openRow(R.id.lv1_audio, 0);
        assertEquals("07:00  AM", text(R.id.tvOntime));
        // Flipping both toggles stores 1, 0, 0 in the last three columns and arms AUDIO_GENRAL
        // once, with no interval.
        tap(R.id.iv_wifi_off);
        tap(R.id.iv_audio_reapit_off_u);
        pickDate(R.id.relTo, YEAR, 6, 21);
        tap(R.id.btnSetSchedule);

        alarm = onlyAlarm("AUDIO_GENRAL");
        assertFiresAt(millis(YEAR, 6, 21, 7, 0), alarm);
        assertEquals(0, alarm.interval);
        assertEquals(Arrays.asList("1", "0", "0"), rows("audio_table").get(0).subList(4, 7));

        swipeDelete(R.id.lv1_audio, 0);
        assertTrue(alarms().isEmpty());
        assertTrue(rows("audio_table").isEmpty());
    }
}
