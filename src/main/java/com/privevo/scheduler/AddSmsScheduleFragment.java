/*
 * Lets the user build one scheduled SMS. A contact picked from the contacts app supplies the name
 * and mobile number, and the time and date dialogs fill a shared Calendar and the on-screen
 * labels. The schedule button then checks the fields, sets an RTC_WAKEUP alarm that broadcasts the
 * number and message to MyBroadcastReceiver, records the schedule in sms_table of SchedulerDB and
 * leaves the screen. onCreateView must run first, because it creates calendar, binds the views,
 * opens the database and creates the table. onClick dispatches on the tapped view, and
 * onActivityResult completes the contact pick that onClick starts with request code 1.
 */
package com.privevo.scheduler;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.Calendar;

public class AddSmsScheduleFragment extends Fragment implements View.OnClickListener {

    TextView timeView, dateView, recipientView;
    RelativeLayout dateLayout, toRecipientLayout, timeLayout;
    /**
     * Holds the schedule moment. It is created as the current time in onCreateView, changed field
     * by field by the time and date dialogs, and read as epoch milliseconds for the alarm and the
     * sms_mili column.
     */
    Calendar calendar;
    ImageView backButton;
    Button setScheduleButton;
    SQLiteDatabase database;
    /**
     * Starting values for the dialogs, copied from calendar just before each one opens.
     */
    int hour, minute, year, month, day;
    private String contactId;
    String contactName = "";
    /**
     * Filled by loadContactName and loadContactNumber after a pick; an empty contactNumber blocks
     * scheduling.
     */
    String contactNumber = "";
    /**
     * Set true each time a picker opens and set false by the time dialog's Cancel button; the set
     * listeners act only while it is true.
     */
    Boolean pickerActive = true;
    private Uri contactUri;
    EditText messageBody;
    private AdView adView;

    /**
     * Finds the picked contact's _ID, then the number of its first phone of type TYPE_MOBILE. With
     * no mobile number, contactNumber is left empty and the schedule is refused.
     */
    private void loadContactNumber() {
        // Cleared first, so a number from an earlier pick cannot survive a new pick of a contact
        // without a mobile number.
        contactNumber = "";
        Cursor mCursor = getActivity().getContentResolver().query(contactUri,
                new String[]{ContactsContract.Contacts._ID}, null, null, null);
        // If the contact URI yields no row, contactId keeps its value from an earlier pick.
        if (mCursor.moveToFirst()) {
            contactId = mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts._ID));
        }
        mCursor.close();

        mCursor = getActivity().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = " +
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
                new String[]{contactId},
                null);

        if (mCursor.moveToFirst()) {
            contactNumber = mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        }
        mCursor.close();
    }


    /**
     * Queries all columns of the picked contact and reads DISPLAY_NAME; with no row, contactName
     * keeps its previous value.
     */
    private void loadContactName() {
        Cursor mCursor = getActivity().getContentResolver()
                .query(contactUri, null, null, null, null);
        if (mCursor.moveToFirst()) {
            contactName = mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        }
        mCursor.close();
    }

    /**
     * Acts only on request code 1 with RESULT_OK, which is the contact pick started from the
     * recipient row in onClick; a cancelled pick leaves every field as it was.
     */
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case (1):
                if (resultCode == Activity.RESULT_OK) {
                    contactUri = data.getData();
                    // Both lookups read contactUri, so it has to be set just above first.
                    loadContactName();
                    loadContactNumber();
                    // The recipient field is non-empty after any successful pick, even with an
                    // empty number, so the check on submit also looks at the number.
                    recipientView.setText(contactName + "<" + contactNumber + ">");
                }
                break;
        }
    }

    /**
     * Each tap runs at most one of the four branches, chosen by comparing the view with the fields
     * bound in onCreateView.
     */
    public void onClick(View view) {

        if (view == timeLayout) {
            pickerActive = true;
            // The dialog opens at the time calendar currently holds.
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
            TimePickerDialog time = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute1) {
                    if (pickerActive) {
                        // Seconds are zeroed so the alarm fires at the start of the picked minute.
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MINUTE, minute1);
                        // Lenient Calendar combines HOUR with the AM set next into the real hour.
                        // For example, hourOfDay 14 gives 14:xx, which reads back below as HOUR 2
                        // and PM.
                        calendar.set(Calendar.HOUR, hourOfDay);
                        calendar.set(Calendar.AM_PM, Calendar.AM);
                        String ampm;
                        if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
                            ampm = "AM";
                        } else {
                            ampm = "PM";
                        }
                        String hour;
                        String minute;
                        // Pads the 12-hour value to two digits. Hour 0 (midnight or noon) becomes
                        // "00" and is shown as "12"; 14:05 is shown as "02:05  PM".
                        if (calendar.get(Calendar.HOUR) > 9) {
                            hour = String.valueOf(calendar.get(Calendar.HOUR));
                        } else {
                            hour = "0" + String.valueOf(calendar.get(Calendar.HOUR));
                        }

                        if (minute1 > 9) {
                            minute = String.valueOf(minute1);
                        } else {
                            minute = "0" + String.valueOf(minute1);
                        }
                        if (hour.equalsIgnoreCase("00")) {
                            hour = "12";
                        }
                        String s = hour + ":" + minute;
                        s += "  " + ampm;
                        SpannableString spannableString = new SpannableString(s);
                        // Enlarges the first five characters, the "hh:mm" part, which the padding
                        // keeps at exactly five.
                        spannableString.setSpan(new RelativeSizeSpan(1.5f), 0, 5, 0);
                        timeView.setText(spannableString);
                    }
                }
            }, hour, minute, false);
            time.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            // Back presses and outside taps cannot close the dialog, so it ends only through its
            // buttons.
            time.setCancelable(false);
            // Replaces the negative button. Clearing pickerActive makes any later onTimeSet call
            // leave calendar and the label unchanged.
            time.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    pickerActive = false;
                    dialog.cancel();
                }
            });
            time.show();
        }

        if (view == dateLayout) {
            pickerActive = true;
            // The date dialog opens on the date calendar currently holds.
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dateDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year1, int monthOfYear,
                                      int dayOfMonth) {
                    if (pickerActive) {
                        calendar.add(Calendar.DATE, 0);
                        // monthOfYear is zero-based, like this array, so 0 gives "Jan".
                        final String[] months = {"Jan", "Feb", "Mar",
                                "Apr", "May", "Jun", "Jul", "Aug", "Sep",
                                "Oct", "Nov", "Dec"};

                        String s = "";
                        s = dayOfMonth + "  ";
                        s += months[monthOfYear] + " " + year1;
                        SpannableString spannableString = new SpannableString(s);
                        // Enlarges the first two characters. For days 10 and up these are both
                        // digits; for days 1 to 9 they are the digit and a space, as in "5  Mar".
                        spannableString.setSpan(new RelativeSizeSpan(1.5f), 0, 2, 0);
                        dateView.setText(spannableString);
                        // Only the date fields change, so a time picked earlier is kept.
                        calendar.set(Calendar.YEAR, year1);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DATE, dayOfMonth);
                    }
                }
            }, year, month, day);
            dateDialog.show();
        }

        if (view == setScheduleButton) {
            // Recipient errors come first; the message is checked only once a contact with a
            // mobile number is set.
            if (recipientView.getText().length() == 0 || contactNumber.length() == 0) {
                recipientView.setError("Field cannot be left blank.");
            } else if (messageBody.getText().length() == 0) {
                messageBody.setError("Field cannot be left blank.");
            } else {
                String no = contactNumber;
                String msg = messageBody.getText().toString();
                Bundle bundle = new Bundle();
                bundle.putString("phoneNo", no);
                bundle.putString("messageBody", msg);
                // The alarm later delivers this intent to MyBroadcastReceiver, with the number and
                // text as extras.
                Intent intentMyBroadcast = new Intent(getActivity(), MyBroadcastReceiver.class);
                intentMyBroadcast.putExtras(bundle);
                intentMyBroadcast.setAction("com.privevo.scheduler.action.SMS_SEND");
                // Extras take no part in PendingIntent matching, so this changing request code
                // keeps the schedule from reusing an earlier schedule's PendingIntent. The same
                // value also becomes the row's _ID below.
                int mili = (int) System.currentTimeMillis();
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), mili, intentMyBroadcast, 0);
                AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                // Without a picked time or date, calendar still holds the moment onCreateView ran.
                // A time already past makes the alarm fire at once.
                am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                Toast.makeText(getActivity(), "Scheduled", Toast.LENGTH_LONG).show();

                // The row keeps the displayed recipient, time and date strings for listing, plus
                // sms_mili as the exact epoch time.
                ContentValues cv = new ContentValues();
                cv.put("_ID", mili);
                cv.put("ContactName", recipientView.getText().toString());
                cv.put("ContactNumber", no);
                cv.put("msg", messageBody.getText().toString());
                cv.put("Time", timeView.getText().toString());
                cv.put("Date", dateView.getText().toString());
                cv.put("sms_mili", calendar.getTimeInMillis());
                database.insert("sms_table", null, cv);
                database.close();
                getActivity().onBackPressed();
            }
        }

        if (view == toRecipientLayout) {
            // Opens the contacts picker; its result comes back to onActivityResult under request
            // code 1.
            Intent i = new Intent(
                    Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(i, 1);
        }
    }

    public android.view.View onCreateView(android.view.LayoutInflater inflater,
                                          android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_sms_schedule, container, false);
        LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.adView);
        adView = new AdView(getContext(), getContext().getResources().getString(R.string.banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);
        adContainer.addView(adView);
        adView.loadAd();

        // calendar must exist before any picker or the schedule button is used, since all of them
        // read it.
        calendar = Calendar.getInstance();
        timeView = (TextView) view.findViewById(R.id.tvSMStime);
        dateView = (TextView) view.findViewById(R.id.tvSMSDate);
        dateLayout = (RelativeLayout) view.findViewById(R.id.relDate);
        toRecipientLayout = (RelativeLayout) view.findViewById(R.id.relTo);
        timeLayout = (RelativeLayout) view.findViewById(R.id.relTime);
        backButton = (ImageView) view.findViewById(R.id.btnback);
        setScheduleButton = (Button) view.findViewById(R.id.btnSetSchedule);
        recipientView = (TextView) view.findViewById(R.id.toRecipient);
        messageBody = (EditText) view.findViewById(R.id.etmsgBody);
        dateLayout.setOnClickListener(this);
        toRecipientLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        setScheduleButton.setOnClickListener(this);

        // The table is created only if absent, so the first insert works on a new database.
        database = getActivity().openOrCreateDatabase("SchedulerDB", Context.MODE_PRIVATE, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS sms_table(_ID INTEGER PRIMARY KEY,ContactName VARCHAR,ContactNumber VARCHAR,msg VARCHAR,Time VARCHAR,Date VARCHAR,sms_mili INTEGER);");

        // Back removes the fragment registered under the tag Addsmschedule with a slide animation,
        // then pops the back stack.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(com.privevo.scheduler.R.anim.back_slide_in, com.privevo.scheduler.R.anim.back_slide_out);
                fragmentTransaction.remove(getFragmentManager().findFragmentByTag("Addsmschedule"));
                fragmentTransaction.commit();
                getFragmentManager().popBackStack();
            }
        });

        return view;
    }
}
