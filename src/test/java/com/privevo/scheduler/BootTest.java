/*
 * Checks that a boot broadcast arms alarms again from the schedule rows stored in SchedulerDB.
 * Each test lets store() boot once on empty tables and write rows with raw SQL, then boots again
 * and reads the armed alarms through armed(), keyed by request code and action. The first test
 * also fires every alarm and checks its effect on wifi, ringer, SMS, wallpaper and notifications.
 * The others check which repeat interval each row's flags give, and which rows whose time has
 * passed are skipped.
 */
package com.privevo.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.telephony.SmsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.HashMap;
import java.util.Map;

public class BootTest extends ScreenTest {

    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000; the L suffix makes the product a
     * long, matching the alarm times.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Computed when JUnit builds the test instance, so each test gets trigger times one day after
     * and one day before its own start.
     */
    final long future = System.currentTimeMillis() + DAY;
    final long past = System.currentTimeMillis() - DAY;

    /** The armed alarms by request code and action. */
    Map<String, ScheduledAlarm> armed() {
        Map<String, ScheduledAlarm> armed = new HashMap<String, ScheduledAlarm>();
        for (ScheduledAlarm alarm : alarms()) {
            // Keys join the request code with the action minus its package prefix, e.g. code 101
            // with com.privevo.scheduler.action.WIFI_ON_REBOOT gives "101 WIFI_ON_REBOOT"; two
            // alarms sharing a key would leave one entry, which the size checks would then catch.
            armed.put(requestCodeOf(alarm) + " " + intentOf(alarm).getAction().replace("com.privevo.scheduler.action.", ""), alarm);
        }
        return armed;
    }

    @Test
    public void bootArmsEveryStoredScheduleAgainAndEachDoesItsWork() throws Exception {
        // A real PNG on disk, so the wallpaper alarms fired later have an image they can decode.
        String picture = imageFile("festival.png");
        // store() boots once on empty tables before inserting, so only the boot below sees these
        // rows; the daily wallpaper row fills only its id, picture and Monday-time columns.
        store("INSERT INTO wifi_table VALUES (101, 'd', 't', " + future + ", 1, 0, 1)",
                "INSERT INTO audio_table VALUES (102, 'd', 't', " + future + ", 0, 1, 1)",
                "INSERT INTO sms_table VALUES (103, 'Ann<+15550100>', '+15550100', 'Hello', 't', 'd', " + future + ")",
                "INSERT INTO wallpaper_table VALUES (104, '" + picture + "', 'd', 'Easter', " + future + ")",
                "INSERT INTO wallpaperdaily_table (_IDwallpaperdaily, image_mo, mili_mon) VALUES (1000, '" + picture + "', " + future + ")",
                "INSERT INTO mail_table VALUES (105, 'ann@example.org', 'Rent', 'Pay', 't', 'd', " + future + ")");
        boot();

        Map<String, ScheduledAlarm> armed = armed();
        // The key set is the failure message, so a missing or extra alarm shows by name.
        assertEquals(armed.keySet().toString(), 6, armed.size());
        for (ScheduledAlarm alarm : armed.values()) {
            // Boot arms each row at its stored time exactly, with no truncation to the second.
            assertEquals(future, alarm.triggerAtTime);
        }
        assertEquals(0, armed.get("101 WIFI_ON_REBOOT").interval);
        assertEquals(AlarmManager.INTERVAL_DAY, armed.get("102 AUDIO_SILENT").interval);
        assertEquals("+15550100", intentOf(armed.get("103 SMS_SEND")).getStringExtra("phoneNo"));
        assertEquals("Hello", intentOf(armed.get("103 SMS_SEND")).getStringExtra("messageBody"));
        assertEquals(picture, intentOf(armed.get("104 SELECTED_WALLPAPER")).getStringExtra("picturePath"));
        assertEquals(picture, intentOf(armed.get("1000 MONDAY_WALLPAPER")).getStringExtra("wallpapermon"));
        assertEquals(105, intentOf(armed.get("105 EMAIL_NOTIFICATION")).getIntExtra("id", 0));

        // Wifi starts off so that the WIFI_ON_REBOOT firing shows as a change.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : armed.values()) {
            // Each firing is followed by idle() so its receiver and any work it posts to the main
            // looper finish before the next alarm fires.
            shadowOf(alarmManager).fireAlarm(alarm);
            idle();
        }
        assertTrue(wifi.isWifiEnabled());
        assertEquals(AudioManager.RINGER_MODE_SILENT, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
        // The SMS goes out through the multipart path, and its first part carries the whole short
        // body.
        assertEquals("Hello", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts().get(0));
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // All six firings together post exactly one notification.
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
    }

    @Test
    public void onOffAndOnceDailyFlagsOfEachTableComeBack() {
        // Each table gets rows with both on/off settings and both last-column values, so both
        // actions and both interval cases come back.
        store("INSERT INTO wifi_table VALUES (201, 'd', 't', " + future + ", 1, 0, 1)",
                "INSERT INTO wifi_table VALUES (202, 'd', 't', " + future + ", 0, 1, 0)",
                "INSERT INTO audio_table VALUES (203, 'd', 't', " + future + ", 1, 0, 0)",
                "INSERT INTO audio_table VALUES (204, 'd', 't', " + future + ", 0, 1, 1)");
        boot();

        Map<String, ScheduledAlarm> armed = armed();
        assertEquals(armed.keySet().toString(), 4, armed.size());
        assertEquals(0, armed.get("201 WIFI_ON_REBOOT").interval);
        // The wifi rows are expected to arm once when the last column is 1 and daily when it is 0,
        // while the audio rows below expect the opposite.
        assertEquals(AlarmManager.INTERVAL_DAY, armed.get("202 WIFI_OFF_REBOOT").interval);
        assertEquals(0, armed.get("203 AUDIO_GENRAL").interval);
        assertEquals(AlarmManager.INTERVAL_DAY, armed.get("204 AUDIO_SILENT").interval);
    }

    @Test
    public void passedRowsComeBackOnlyWhenDaily() {
        // Every row lies a day in the past; only the two rows flagged daily, one wifi and one
        // audio, are expected back.
        store("INSERT INTO wifi_table VALUES (301, 'd', 't', " + past + ", 1, 0, 1)",
                "INSERT INTO wifi_table VALUES (302, 'd', 't', " + past + ", 0, 1, 0)",
                "INSERT INTO audio_table VALUES (303, 'd', 't', " + past + ", 0, 1, 0)",
                "INSERT INTO audio_table VALUES (304, 'd', 't', " + past + ", 1, 0, 1)",
                "INSERT INTO sms_table VALUES (305, 'Ann', '+15550100', 'Hello', 't', 'd', " + past + ")",
                "INSERT INTO wallpaper_table VALUES (306, '/a.png', 'd', 'Easter', " + past + ")",
                "INSERT INTO mail_table VALUES (307, 'ann@example.org', 'Rent', 'Pay', 't', 'd', " + past + ")");
        boot();

        Map<String, ScheduledAlarm> armed = armed();
        assertEquals(armed.keySet().toString(), 2, armed.size());
        // The daily row keeps its passed trigger time rather than being moved to the next day.
        assertEquals(past, armed.get("302 WIFI_OFF_REBOOT").triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY, armed.get("302 WIFI_OFF_REBOOT").interval);
        assertEquals(AlarmManager.INTERVAL_DAY, armed.get("304 AUDIO_GENRAL").interval);
        // A passed one-time wifi row is not armed, nor are the passed SMS, wallpaper and mail
        // rows, which leaves the count at 2.
        assertFalse(armed.containsKey("301 WIFI_ON_REBOOT"));
    }
}
