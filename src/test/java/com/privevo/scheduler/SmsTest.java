/*
 * Walks one SMS schedule through add, edit and delete on the SMS screen. The recipient comes from
 * the contacts picker, answered by a provider row with a name and number. Each step is checked
 * against the single SMS_SEND alarm, its phoneNo and messageBody extras, and the sms_table row.
 * The edit shows that cancelling the picker keeps the stored number.
 */
package com.privevo.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Arrays;

public class SmsTest extends ScreenTest {

    @Test
    public void addEditAndDeleteAnSmsSchedule() {
        tap(R.id.linear_sms);
        assertEquals(View.VISIBLE, view(R.id.tvData).getVisibility());

        tap(R.id.ivAdd);
        tap(R.id.relTo);
        // The picker targets the contacts list itself, not a list of phone numbers.
        assertEquals(ContactsContract.Contacts.CONTENT_URI, shadowOf(home).peekNextStartedActivityForResult().intent.getData());
        answerPicker(ContactsContract.AUTHORITY, row("_id", "7", "display_name", "Ann", "data1", "+15550100"));
        // The label joins the contact's name with the number in angle brackets.
        assertEquals("Ann<+15550100>", text(R.id.toRecipient));
        pickTime(R.id.relTime, 18, 45);
        // 18:45 shows as "06:45  PM"; month 0 is January, and the day stays unpadded, as in "9
        // Jan".
        pickDate(R.id.relDate, YEAR, 0, 9);
        type(R.id.etmsgBody, "Happy birthday");
        tap(R.id.btnSetSchedule);

        ScheduledAlarm alarm = onlyAlarm("SMS_SEND");
        assertFiresAt(millis(YEAR, 0, 9, 18, 45), alarm);
        Intent sms = intentOf(alarm);
        assertEquals("+15550100", sms.getStringExtra("phoneNo"));
        assertEquals("Happy birthday", sms.getStringExtra("messageBody"));
        String id = String.valueOf(requestCodeOf(alarm));
        // Columns in order: id, label, number, body, time label, date label and trigger
        // milliseconds.
        assertEquals(Arrays.asList(Arrays.asList(id, "Ann<+15550100>", "+15550100", "Happy birthday",
                "06:45  PM", "9  Jan " + YEAR, String.valueOf(alarm.triggerAtTime))), rows("sms_table"));
        assertEquals(View.GONE, view(R.id.tvData).getVisibility());

        openRow(R.id.lv1_sms, 0);
        assertEquals("Happy birthday", text(R.id.etmsgBody));
        type(R.id.etmsgBody, "See you");
        pickTime(R.id.relTime, 8, 15);
        // The contact picker left without a choice keeps the stored number.
        tap(R.id.relTo);
        shadowOf(home).receiveResult(shadowOf(home).peekNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
        // An opened row saves with btnSave, not btnSetSchedule, leaving one alarm at the new time
        // on the same date.
        tap(R.id.btnSave);

        alarm = onlyAlarm("SMS_SEND");
        assertFiresAt(millis(YEAR, 0, 9, 8, 15), alarm);
        assertEquals("+15550100", intentOf(alarm).getStringExtra("phoneNo"));
        assertEquals("See you", intentOf(alarm).getStringExtra("messageBody"));
        assertEquals("See you", rows("sms_table").get(0).get(3));

        swipeDelete(R.id.lv1_sms, 0);
        assertTrue(alarms().isEmpty());
        assertTrue(rows("sms_table").isEmpty());
    }
}
