/*
 * Walks one email schedule through add, send now, save, edit and delete on the email screen. Each
 * step is checked against the chooser intent the home activity starts, the single
 * EMAIL_NOTIFICATION alarm and the mail_table row. The empty-list label tvData hides once a row
 * exists.
 */
package com.privevo.scheduler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Arrays;

public class EmailTest extends ScreenTest {

    @Test
    public void addSendEditAndDeleteAnEmailSchedule() {
        tap(R.id.linear_email);
        assertEquals(View.VISIBLE, view(R.id.tvData).getVisibility());

        tap(R.id.ivAdd);
        type(R.id.recipient, "ann@example.org");
        type(R.id.subject, "Rent");
        type(R.id.body, "Pay the rent");
        pickTime(R.id.relTime, 12, 10);
        // Calendar months count from 0, so month 10 is November; the row stores it as "30  Nov"
        // and 12:10 as "12:10  PM", each with two spaces.
        pickDate(R.id.relDate, YEAR, 10, 30);
        // Send now starts a chooser wrapping an ACTION_SEND intent with recipient, subject and
        // body.
        tap(R.id.btnSendnow);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"ann@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Rent", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Pay the rent", mail.getStringExtra(Intent.EXTRA_TEXT));
        tap(R.id.btnSetSchedule);

        ScheduledAlarm alarm = onlyAlarm("EMAIL_NOTIFICATION");
        assertFiresAt(millis(YEAR, 10, 30, 12, 10), alarm);
        // The alarm's request code is the row id, and it is also passed as the id extra.
        int id = requestCodeOf(alarm);
        assertEquals(id, intentOf(alarm).getIntExtra("id", 0));
        assertEquals(Arrays.asList(Arrays.asList(String.valueOf(id), "ann@example.org", "Rent", "Pay the rent",
                "12:10  PM", "30  Nov " + YEAR, String.valueOf(alarm.triggerAtTime))), rows("mail_table"));
        assertEquals(View.GONE, view(R.id.tvData).getVisibility());

        // Changing only subject and date replaces the alarm rather than adding a second one, as
        // onlyAlarm checks.
        openRow(R.id.lv1_mail, 0);
        assertEquals("ann@example.org", text(R.id.recipient));
        type(R.id.subject, "Rent due");
        pickDate(R.id.relDate, YEAR, 11, 1);
        tap(R.id.btnSetSchedule);

        alarm = onlyAlarm("EMAIL_NOTIFICATION");
        assertFiresAt(millis(YEAR, 11, 1, 12, 10), alarm);
        assertEquals("Rent due", rows("mail_table").get(0).get(2));

        swipeDelete(R.id.lv1_mail, 0);
        assertTrue(alarms().isEmpty());
        assertTrue(rows("mail_table").isEmpty());
    }
}
