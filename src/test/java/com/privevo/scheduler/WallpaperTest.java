/*
 * Drives the wallpaper screen through helpers inherited from ScreenTest and checks the alarms it
 * arms and the table rows it stores. One test adds, edits and deletes a wallpaper for a date.
 * Another picks a picture for every weekday, checks seven weekly alarms that each first fire at
 * their day's coming midnight, then reopens the screen and checks that only the day picked
 * changes. The last test picks Tuesday twice and checks that the armed alarm carries the newer
 * picture.
 */
package com.privevo.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.MediaStore;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class WallpaperTest extends ScreenTest {

    static final int[] DAY_BUTTONS = {R.id.mondaybtn, R.id.tuebtn, R.id.wedbtn, R.id.thurbtn,
            R.id.fribtn, R.id.satrbtn, R.id.sundaybtn};
    static final String[] DAY_EXTRAS = {"wallpapermon", "wallpapertue", "wallpaperwed", "wallpaperthur",
            "wallpaperfri", "wallpapersat", "wallpapersun"};
    /**
     * These codes match DAY_BUTTONS and DAY_EXTRAS by index, Monday first; the weekly test finds
     * an alarm's day by searching this table for the alarm's request code.
     */
    static final int[] REQUEST_CODES = {18, 27, 36, 45, 54, 63, 56};

    /**
     * JUnit makes a new instance for each test, so this captures the zone in force before that
     * test, and restoring it afterwards keeps the zone set below from leaking into other tests.
     */
    final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void addEditAndDeleteAWallpaperOnADate() throws Exception {
        // In the afternoon, so that a wallpaper armed for noon instead of midnight is seen.
        int afternoonOffset = 15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks a whole-hour GMT offset that makes local time 15:00. At 20:00 UTC the offset is
        // -5, giving GMT-05:00. At 00:00 UTC it would be +15, so 24 is taken off to give
        // GMT-09:00, which is still 15:00 local on the previous day. %+03d writes the sign and two
        // digits.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00",
                afternoonOffset > 14 ? afternoonOffset - 24 : afternoonOffset)));
        String picture = imageFile("easter.png");
        tap(R.id.linear_wallpaper);
        addWallpaperSchedule(1);
        tap(R.id.imagelin);
        answerPicker(MediaStore.AUTHORITY, row(MediaStore.Images.Media.DATA, picture));
        // Months are zero-based, so 3 is April, as the stored text "15  Apr" shows.
        pickDate(R.id.dateli, YEAR, 3, 15);
        type(R.id.etFestival, "Easter");
        tap(R.id.setWallpaper);

        ScheduledAlarm alarm = onlyAlarm("SELECTED_WALLPAPER");
        assertFiresAt(millis(YEAR, 3, 15, 0, 0), alarm);
        assertEquals(picture, intentOf(alarm).getStringExtra("picturePath"));
        String id = String.valueOf(requestCodeOf(alarm));
        // The single stored row holds the alarm's request code as its id, the picture path, the
        // date text with two spaces, the detail text and the trigger time.
        assertEquals(Arrays.asList(Arrays.asList(id, picture, "15  Apr " + YEAR, "Easter",
                String.valueOf(alarm.triggerAtTime))), rows("wallpaper_table"));
        loadList();
        assertEquals(1, list(R.id.listWallpaper).getCount());

        openRow(R.id.listWallpaper, 0);
        assertEquals("Easter", text(R.id.etFestival_u));
        pickDate(R.id.dateli, YEAR, 3, 16);
        tap(R.id.setWallpaper_u);

        alarm = onlyAlarm("SELECTED_WALLPAPER");
        assertFiresAt(millis(YEAR, 3, 16, 0, 0), alarm);
        assertEquals(picture, intentOf(alarm).getStringExtra("picturePath"));
        // Column 4 follows the new trigger time after the edit.
        assertEquals(String.valueOf(alarm.triggerAtTime), rows("wallpaper_table").get(0).get(4));

        // Edited again with only a new detail, it keeps its date.
        loadList();
        openRow(R.id.listWallpaper, 0);
        type(R.id.etFestival_u, "Easter Monday");
        tap(R.id.setWallpaper_u);
        assertFiresAt(millis(YEAR, 3, 16, 0, 0), onlyAlarm("SELECTED_WALLPAPER"));

        loadList();
        swipeDelete(R.id.listWallpaper, 0);
        assertTrue(alarms().isEmpty());
        assertTrue(rows("wallpaper_table").isEmpty());
    }

    @Test
    public void everyWeekdayGetsItsWallpaperFromItsComingMidnight() throws Exception {
        tap(R.id.linear_wallpaper);
        addWallpaperSchedule(0);
        List<String> pictures = new ArrayList<String>();
        for (int day = 0; day < 7; day++) {
            pictures.add(imageFile(DAY_EXTRAS[day] + ".png"));
            tap(DAY_BUTTONS[day]);
            answerPicker(MediaStore.AUTHORITY, row(MediaStore.Images.Media.DATA, pictures.get(day)));
        }
        tap(R.id.btnwallpaperschedule);

        Calendar today = Calendar.getInstance();
        long midnight = millis(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE), 0, 0);
        assertEquals(7, alarms().size());
        List<String> stored = rows("wallpaperdaily_table").get(0);
        assertEquals("1000", stored.get(0));
        for (ScheduledAlarm alarm : alarms()) {
            int day = 0;
            // Walks the table until the alarm's request code matches; a code not in the table
            // would run past the end and throw.
            while (REQUEST_CODES[day] != requestCodeOf(alarm)) {
                day++;
            }
            // The screen reuses one Intent for all days and Robolectric keeps that Intent, not a
            // copy, so each alarm's action reads as the last day's; its own extra is there.
            assertEquals(pictures.get(day), intentOf(alarm).getStringExtra(DAY_EXTRAS[day]));
            assertEquals(7L * 24 * 60 * 60 * 1000, alarm.interval);
            Calendar first = Calendar.getInstance();
            first.setTimeInMillis(alarm.triggerAtTime / 1000 * 1000);
            // Calendar numbers Sunday 1 to Saturday 7, so day index d maps to (d + 1) % 7 + 1.
            // Monday, index 0, gives 2, and Sunday, index 6, gives 7 % 7 + 1 = 1.
            assertEquals((day + 1) % 7 + 1, first.get(Calendar.DAY_OF_WEEK));
            // The time is first cut to whole seconds. All three fields are non-negative, so their
            // sum is zero only at exactly midnight.
            assertEquals(0, first.get(Calendar.HOUR_OF_DAY) + first.get(Calendar.MINUTE) + first.get(Calendar.SECOND));
            // Each first firing must fall within the seven days that start at today's midnight.
            assertTrue(first.getTimeInMillis() >= midnight && first.getTimeInMillis() < midnight + 7L * 24 * 60 * 60 * 1000);
            assertEquals(pictures.get(day), stored.get(1 + day));
            // The row keeps the pictures in columns 1 to 7 and the trigger times in columns 8 to
            // 14, Monday first.
            assertEquals(String.valueOf(alarm.triggerAtTime), stored.get(8 + day));
        }

        // Opened again, only Tuesday changes; the other days stay as stored.
        tap(R.id.btnback);
        addWallpaperSchedule(0);
        String tuesday = imageFile("new.png");
        tap(R.id.tuebtn);
        answerPicker(MediaStore.AUTHORITY, row(MediaStore.Images.Media.DATA, tuesday));
        tap(R.id.btnwallpaperschedule);
        pictures.set(1, tuesday);
        // subList(1, 8) covers the seven picture columns, and only index 1, Tuesday, has been
        // replaced.
        assertEquals(pictures, rows("wallpaperdaily_table").get(0).subList(1, 8));
    }

    @Test
    public void aWeekdayPickedAgainArmsItsNewPicture() throws Exception {
        tap(R.id.linear_wallpaper);
        for (String name : new String[] {"old.png", "new.png"}) {
            addWallpaperSchedule(0);
            String picture = imageFile(name);
            tap(R.id.tuebtn);
            answerPicker(MediaStore.AUTHORITY, row(MediaStore.Images.Media.DATA, picture));
            tap(R.id.btnwallpaperschedule);
            // Each round must arm the picture picked in that round, so the second pass shows
            // old.png replaced by new.png.
            assertEquals(picture, intentOf(onlyAlarm("TUESDAY_WALLPAPER")).getStringExtra("wallpapertue"));
            tap(R.id.btnback);
        }
    }
}
