/*
 * Checks the rules the screens apply beyond the plain add path. Incomplete forms are refused with
 * a toast or field errors and neither store a row nor arm an alarm. Ad rows in each list neither
 * delete nor open. The home activity opened with an id extra shows no screen and stops its timer
 * once destroyed. Time labels read in twelve-hour form.
 */
package com.privevo.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ScreenRulesTest extends ScreenTest {

    /**
     * A contact whose row has the data1 column the phone query asks for, so the picker finds a
     * number.
     */
    static final Map<String, Object> ANN = row("_id", "7", "display_name", "Ann", "data1", "+15550100");
    /** A contact with no mobile number: the phone query finds no row. */
    static final Map<String, Object> BOB = row("_id", "8", "display_name", "Bob");

    /**
     * A refused save shows this toast and leaves no alarm and no row in the given table; resetting
     * first keeps an older toast from matching.
     */
    void assertRefused(int saveButton, String table) {
        ShadowToast.reset();
        tap(saveButton);
        assertEquals("Enter all feilds", ShadowToast.getTextOfLatestToast());
        assertTrue(alarms().isEmpty());
        assertTrue(rows(table).isEmpty());
    }

    /** Back from an add screen through its list to the tiles. */
    void backToTiles() {
        home.onBackPressed();
        home.onBackPressed();
        idle();
    }

    CharSequence errorOf(int id) {
        return ((TextView) view(id)).getError();
    }

    @Test
    public void blankFieldsAreRefused() {
        tap(R.id.linear_wifi);
        tap(R.id.ivAdd);
        // Only a date is picked, with no time, so the wifi form is incomplete.
        pickDate(R.id.relTo, YEAR, 1, 1);
        assertRefused(R.id.btnSetSchedule, "wifi_table");
        backToTiles();

        tap(R.id.linear_email);
        tap(R.id.ivAdd);
        // Recipient, date and time are set but subject and body stay empty.
        type(R.id.recipient, "ann@example.org");
        pickDate(R.id.relDate, YEAR, 1, 1);
        pickTime(R.id.relTime, 9, 0);
        assertRefused(R.id.btnSetSchedule, "mail_table");
        backToTiles();

        tap(R.id.linear_wallpaper);
        addWallpaperSchedule(1);
        // A selected-day schedule with a date and festival name but no picture.
        pickDate(R.id.dateli, YEAR, 1, 1);
        type(R.id.etFestival, "Carnival");
        assertRefused(R.id.setWallpaper, "wallpaper_table");
        backToTiles();

        tap(R.id.linear_sms);
        tap(R.id.ivAdd);
        tap(R.id.btnSetSchedule);
        // The SMS screen marks blank fields with an error on the view, one field per tap:
        // recipient first, then body.
        assertEquals("Field cannot be left blank.", errorOf(R.id.toRecipient));
        tap(R.id.relTo);
        answerPicker(ContactsContract.AUTHORITY, ANN);
        tap(R.id.btnSetSchedule);
        assertEquals("Field cannot be left blank.", errorOf(R.id.etmsgBody));
        assertTrue(alarms().isEmpty());
        type(R.id.etmsgBody, "Hello");
        pickDate(R.id.relDate, YEAR, 1, 1);
        pickTime(R.id.relTime, 9, 0);
        // A contact with no mobile number, picked after Ann, is refused.
        tap(R.id.relTo);
        answerPicker(ContactsContract.AUTHORITY, BOB);
        tap(R.id.btnSetSchedule);
        assertTrue(alarms().isEmpty());
        // Picking a contact with a number again lets the same form save.
        tap(R.id.relTo);
        answerPicker(ContactsContract.AUTHORITY, ANN);
        tap(R.id.btnSetSchedule);
        assertEquals(1, alarms().size());

        openRow(R.id.lv1_sms, 0);
        // On an opened row, clearing the body is refused and the stored row and its alarm stay.
        type(R.id.etmsgBody, "");
        ShadowToast.reset();
        tap(R.id.btnSave);
        assertEquals("Enter all feilds", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows("sms_table").size());
        assertEquals(1, alarms().size());
        type(R.id.etmsgBody, "Hello");
        // A number-less pick during an edit is refused too, and the number column keeps the
        // earlier number.
        tap(R.id.relTo);
        answerPicker(ContactsContract.AUTHORITY, BOB);
        ShadowToast.reset();
        tap(R.id.btnSave);
        assertEquals("Enter all feilds", ShadowToast.getTextOfLatestToast());
        assertEquals("+15550100", rows("sms_table").get(0).get(2));
        assertEquals(1, alarms().size());
    }

    @Test
    public void adRowsOfTheListsAreNeitherDeletedNorOpened() {
        // Four schedules in a list put an ad row at position 3.
        List<String> inserts = new ArrayList<String>();
        for (int id = 1; id <= 4; id++) {
            // One value tail serves both wifi_table and audio_table, which share their column
            // layout.
            String onOff = id + ", '1  Jan 2000', '09:00  AM', 0, 1, 0, 1)";
            inserts.add("INSERT INTO wifi_table VALUES (" + onOff);
            inserts.add("INSERT INTO audio_table VALUES (" + onOff);
            inserts.add("INSERT INTO sms_table VALUES (" + id + ", 'Ann', '+15550100', 'Hi', '09:00  AM', '1  Jan 2000', 0)");
            inserts.add("INSERT INTO mail_table VALUES (" + id + ", 'ann@example.org', 'Hi', 'Hi', '09:00  AM', '1  Jan 2000', 0)");
            inserts.add("INSERT INTO wallpaper_table VALUES (" + id + ", 'p.png', '1  Jan 2000', 'Hi', 0)");
        }
        store(inserts.toArray(new String[0]));
        int[][] lists = {{R.id.linear_wifi, R.id.lv1_wifi}, {R.id.linear_profile, R.id.lv1_audio},
                {R.id.linear_sms, R.id.lv1_sms}, {R.id.linear_email, R.id.lv1_mail},
                {R.id.linear_wallpaper, R.id.listWallpaper}};
        for (int[] list : lists) {
            tap(list[0]);
            // Every list gets a second of looper time, which the wallpaper list needs before its
            // rows appear.
            loadList();
            Fragment screen = home.getSupportFragmentManager().findFragmentById(R.id.container_main);
            // The stand-in ad row is blank and flat, so its delete item is tapped without a swipe.
            ListView rows = list(list[1]);
            // Building position 3 through the adapter gives the ad row directly; its second child
            // holds the delete item.
            ViewGroup adRow = (ViewGroup) rows.getAdapter().getView(3, null, rows);
            ((ViewGroup) adRow.getChildAt(1)).getChildAt(0).performClick();
            idle();
            // No confirmation dialog means the delete tap was ignored.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            openRow(list[1], 3);
            // The same fragment stays in the container, so the ad row opened nothing.
            assertSame(screen, home.getSupportFragmentManager().findFragmentById(R.id.container_main));
            home.onBackPressed();
            idle();
        }
    }

    @Test
    public void homeScreenOpensTheMenuForOtherExtrasAndStopsItsAdTimerWhenClosed() {
        // An id extra of 7 starts the home activity with no screen in its container.
        ActivityController<HomeScreen> opened = Robolectric.buildActivity(HomeScreen.class,
                new Intent(app, HomeScreen.class).putExtra("id", 7)).setup();
        idle();
        assertNull(opened.get().getSupportFragmentManager().findFragmentById(R.id.container_main));
        // The timer is read before destroy; afterwards Timer.schedule with a fresh task throws
        // IllegalStateException only if the timer was cancelled or its thread ended.
        Timer timer = opened.get().timer;
        opened.pause().stop().destroy();
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void timeLabelsReadHoursAndMinutesWithHalfOfTheDay() {
        tap(R.id.linear_email);
        tap(R.id.ivAdd);
        // Hour 0 reads as 12 AM and hour 12 as 12 PM; single-digit hours get a leading zero, so
        // 9:07 becomes "09:07  AM".
        pickTime(R.id.relTime, 0, 30);
        assertEquals("12:30  AM", text(R.id.tvmailtime));
        pickTime(R.id.relTime, 12, 0);
        assertEquals("12:00  PM", text(R.id.tvmailtime));
        pickTime(R.id.relTime, 9, 7);
        assertEquals("09:07  AM", text(R.id.tvmailtime));
        backToTiles();

        tap(R.id.linear_wifi);
        tap(R.id.ivAdd);
        // On the wifi screen relDate picks the time and fills tvOntime; the last pick is the one
        // saved.
        pickTime(R.id.relDate, 23, 59);
        assertEquals("11:59  PM", text(R.id.tvOntime));
        pickTime(R.id.relDate, 0, 5);
        assertEquals("12:05  AM", text(R.id.tvOntime));
        pickDate(R.id.relTo, YEAR, 1, 1);
        tap(R.id.btnSetSchedule);
        // Month 1 is February, so the alarm fires on 1 February at 00:05, the last time picked.
        assertFiresAt(millis(YEAR, 1, 1, 0, 5), onlyAlarm("WIFI_ON"));
    }
}
