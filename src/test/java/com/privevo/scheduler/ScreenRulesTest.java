package com.privevo.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.ContactsContract;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ScreenRulesTest extends ScreenTest {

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
        pickDate(R.id.relTo, YEAR, 1, 1);
        assertRefused(R.id.btnSetSchedule, "wifi_table");
        backToTiles();

        tap(R.id.linear_email);
        tap(R.id.ivAdd);
        type(R.id.recipient, "ann@example.org");
        pickDate(R.id.relDate, YEAR, 1, 1);
        pickTime(R.id.relTime, 9, 0);
        assertRefused(R.id.btnSetSchedule, "mail_table");
        backToTiles();

        tap(R.id.linear_wallpaper);
        addWallpaperSchedule(1);
        pickDate(R.id.dateli, YEAR, 1, 1);
        type(R.id.etFestival, "Carnival");
        assertRefused(R.id.setWallpaper, "wallpaper_table");
        backToTiles();

        tap(R.id.linear_sms);
        tap(R.id.ivAdd);
        tap(R.id.btnSetSchedule);
        assertEquals("Field cannot be left blank.", errorOf(R.id.toRecipient));
        tap(R.id.relTo);
        answerPicker(ContactsContract.AUTHORITY, row("_id", "7", "display_name", "Ann", "data1", "+15550100"));
        tap(R.id.btnSetSchedule);
        assertEquals("Field cannot be left blank.", errorOf(R.id.etmsgBody));
        assertTrue(alarms().isEmpty());
        type(R.id.etmsgBody, "Hello");
        pickDate(R.id.relDate, YEAR, 1, 1);
        pickTime(R.id.relTime, 9, 0);
        tap(R.id.btnSetSchedule);
        assertEquals(1, alarms().size());

        openRow(R.id.lv1_sms, 0);
        type(R.id.etmsgBody, "");
        ShadowToast.reset();
        tap(R.id.btnSave);
        assertEquals("Enter all feilds", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows("sms_table").size());
        assertEquals(1, alarms().size());
    }

    @Test
    public void timeLabelsReadHoursAndMinutesWithHalfOfTheDay() {
        tap(R.id.linear_email);
        tap(R.id.ivAdd);
        pickTime(R.id.relTime, 0, 30);
        assertEquals("12:30  AM", text(R.id.tvmailtime));
        pickTime(R.id.relTime, 12, 0);
        assertEquals("12:00  PM", text(R.id.tvmailtime));
        pickTime(R.id.relTime, 9, 7);
        assertEquals("09:07  AM", text(R.id.tvmailtime));
        backToTiles();

        tap(R.id.linear_wifi);
        tap(R.id.ivAdd);
        pickTime(R.id.relDate, 23, 59);
        assertEquals("11:59  PM", text(R.id.tvOntime));
        pickTime(R.id.relDate, 0, 5);
        assertEquals("00:05  AM", text(R.id.tvOntime));
        pickDate(R.id.relTo, YEAR, 1, 1);
        tap(R.id.btnSetSchedule);
        assertFiresAt(millis(YEAR, 1, 1, 0, 5), onlyAlarm("WIFI_ON"));
    }
}
