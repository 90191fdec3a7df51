/*
 * Edits one saved Wi-Fi schedule: the entry list and the entry's index arrive in the fragment
 * arguments, and onCreateView fills the date, time, on/off and repeat controls from that entry and
 * seeds scheduleCalendar with its stored time. The date and time pickers change scheduleCalendar
 * and the shown text, while icon clicks flip isOnMode and repeatEnabled. Saving does not update
 * the row in place: it deletes the old row and cancels both of its possible alarms, then registers
 * a new alarm under a fresh id, inserts a new row with that id and leaves the screen. One number,
 * the id, serves as both the row key and the alarm request code.
 */
package com.privevo.scheduler;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.model.WifiItem;

import java.util.ArrayList;
import java.util.Calendar;

public class WifiUpdateFragment extends Fragment implements View.OnClickListener {
    private AdView adView;
    ImageView backButton,wifiOnIcon,wifiOffIcon,repeatOnIcon,repeatOffIcon;
    RelativeLayout timeLayout;
    TextView dateText, timeText,timeLabel;
    Button setScheduleButton;
    SQLiteDatabase database;
    /**
     * Source of the pickers' starting values; set at creation and reset to the current time
     * whenever a date is chosen, so the pickers open on the present rather than on the saved
     * schedule.
     */
    Calendar nowCalendar;
    /**
     * Index into scheduleList of the entry being edited, read from the "data1" argument.
     */
    int entryPosition;
    /**
     * The moment that gets scheduled and saved; it starts at the entry's stored millis, and each
     * picker replaces only its own fields, so changing just the time keeps the saved date.
     */
    Calendar scheduleCalendar;
    String entryId;
    int boolOn=0, boolOff=0, boolRepeatOff=0;
    int pickedYear, pickedMonth, pickedDay, pickedHour, pickedMinute;
    /**
     * Cleared by the time picker's Cancel button and set again each time a picker opens; both
     * picker callbacks do nothing while it is false.
     */
    Boolean pickerEnabled = true;
    ArrayList<WifiItem> scheduleList = new ArrayList<WifiItem>();
    Boolean dateChanged = false;
    /**
     * true schedules the WIFI_ON action and saves bool_on 1; false schedules WIFI_OFF and saves
     * bool_off 1.
     */
    Boolean isOnMode=true;
    Boolean pendingFlag=false;
    /**
     * true makes a daily repeating alarm on save, false a one-shot alarm.
     */
    Boolean repeatEnabled = true;
    RelativeLayout dateLayout;

    /**
     * One handler serves every clickable view on the screen; each icon pair works as a toggle,
     * with the visible icon hiding itself and showing its partner.
     */
    @Override
    public void onClick(View view) {
        if (view == dateLayout) {
            dateChanged = true;
            pickerEnabled = true;
            // The date dialog opens on nowCalendar's date, not on the schedule's date.
            pickedYear = nowCalendar.get(Calendar.YEAR);
            pickedMonth = nowCalendar.get(Calendar.MONTH);
            pickedDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dateDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    if (pickerEnabled) {
                        scheduleCalendar.add(Calendar.DAY_OF_MONTH, 0);
                        String[] months = new String[]{"Jan", "Feb", "Mar", "Apr",
                                "May", "Jun", "Jul", "Aug", "Sep", "Oct",
                                "Nov", "Dec"};
                        // Text is day, two spaces, short month name, space, year; monthOfYear runs
                        // 0 to 11, which matches the array. The span enlarges the first two
                        // characters: the whole day for two-digit days, and the digit plus a space
                        // for days 1 to 9.
                        String selectedDate = dayOfMonth + "  " + months[monthOfYear]
                                + " " + year;
                        SpannableString spanString = new SpannableString(
                                selectedDate);
                        spanString.setSpan(new RelativeSizeSpan(1.5f), 0, 2, 0);
                        dateText.setText(spanString);
                        // Refreshed so the next picker starts from the present time.
                        nowCalendar.setTimeInMillis(System.currentTimeMillis());
                        // Only year, month and day change here; the hour and minute already in
                        // scheduleCalendar are kept.
                        scheduleCalendar.set(Calendar.YEAR, year);
                        scheduleCalendar.set(Calendar.MONTH, monthOfYear);
                        scheduleCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    }
                }
            }, pickedYear, pickedMonth, pickedDay);
            dateDialog.show();
        }else if(view == repeatOffIcon){
            repeatOffIcon.setVisibility(View.GONE);
            repeatOnIcon.setVisibility(View.VISIBLE);
            repeatEnabled = true;
        }else if(view == repeatOnIcon){
            repeatOffIcon.setVisibility(View.VISIBLE);
            repeatOnIcon.setVisibility(View.GONE);
            repeatEnabled = false;
        }else if(view == wifiOnIcon){
            // Tapping the shown on icon switches to off mode and relabels the time prompt; the off
            // icon below does the reverse.
            isOnMode=false;
            wifiOffIcon.setVisibility(View.VISIBLE);
            wifiOnIcon.setVisibility(View.GONE);
            timeLabel.setText("Select Off Time");
        }else if(view == wifiOffIcon){
            isOnMode=true;
            wifiOnIcon.setVisibility(View.VISIBLE);
            wifiOffIcon.setVisibility(View.GONE);
            timeLabel.setText("Select On Time");
        }else if (view == timeLayout) {
            dateChanged = true;
            pickerEnabled = true;
            pickedHour = nowCalendar.get(Calendar.HOUR_OF_DAY);
            pickedMinute = nowCalendar.get(Calendar.MINUTE);
            TimePickerDialog timePicker = new TimePickerDialog(getActivity(),
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay,
                                              int minute) {
                            if (pickerEnabled) {
                                scheduleCalendar.set(Calendar.SECOND, 0);
                                scheduleCalendar.set(Calendar.MINUTE, minute);
                                // HOUR is given the 0 to 23 value with AM forced; a lenient
                                // Calendar normalises this, so hourOfDay 14 reads back as HOUR 2
                                // with AM_PM PM, and the AM_PM check on the next line sees that
                                // result.
                                scheduleCalendar.set(Calendar.HOUR, hourOfDay);
                                scheduleCalendar.set(Calendar.AM_PM, Calendar.AM);
                                String selectedTime = scheduleCalendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
                                String hour;
                                // HOUR is 0 to 11, so noon and midnight read "00" and show as 12.
                                if (scheduleCalendar.get(Calendar.HOUR) > 9)
                                    hour = String.valueOf(scheduleCalendar
                                            .get(Calendar.HOUR));
                                else
                                    hour = "0"
                                            + String.valueOf(scheduleCalendar
                                            .get(Calendar.HOUR));
                                if (hour.equals("00"))
                                    hour = "12";
                                String min;
                                // Minutes are zero-padded like the hour, so the text always begins
                                // with the five characters hh:mm that the span below enlarges; for
                                // example 9:05 in the evening shows as "09:05  PM".
                                if (minute > 9)
                                    min = String.valueOf(minute);
                                else
                                    min = "0" + String.valueOf(minute);
                                selectedTime = hour + ":" + min + "  "
                                        + selectedTime;
                                SpannableString spanString = new SpannableString(
                                        selectedTime);
                                spanString.setSpan(new RelativeSizeSpan(1.5f), 0,
                                        5, 0);
                                timeText.setText(spanString);
                            }
                        }
                    }, pickedHour, pickedMinute, false);
            timePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                }
            });
            // Not cancelable, so back and outside taps do not close it; it closes only through its
            // buttons, and Cancel clears pickerEnabled before closing.
            timePicker.setCancelable(false);
            timePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    pickerEnabled = false;
                    dialogInterface.cancel();
                }
            });
            timePicker.show();
        } else if (view == backButton) {
            // Leaves without saving: removes the fragment tagged "UpdateWifiScreen", then pops the
            // back stack.
            FragmentTransaction transaction= getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.back_slide_in,R.anim.back_slide_out);
            transaction.remove(getFragmentManager().findFragmentByTag("UpdateWifiScreen"));
            transaction.commit();
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.wifi_fragment_update, container, false);
        LinearLayout ad_frame = (LinearLayout) rootView.findViewById(R.id.adView);
        adView = new AdView(this.getContext(), getContext().getResources().getString(R.string.banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);
        ad_frame.addView(adView);
        adView.loadAd();
        wifiOnIcon = (ImageView) rootView.findViewById(R.id.iv_wifi_on);
        wifiOffIcon = (ImageView) rootView.findViewById(R.id.iv_wifi_off);
        repeatOnIcon = (ImageView) rootView.findViewById(R.id.iv_wifi_reapit_on_u);
        repeatOffIcon = (ImageView) rootView.findViewById(R.id.iv_wifi_reapit_off_u);
        scheduleCalendar = Calendar.getInstance();
        backButton = (ImageView) rootView.findViewById(R.id.btnback);
        timeLayout = (RelativeLayout) rootView.findViewById(R.id.relDate);
        timeLabel = (TextView) rootView.findViewById(R.id.btntimeon);
        dateLayout = (RelativeLayout) rootView.findViewById(R.id.relTo);
        nowCalendar = Calendar.getInstance();
        database = getActivity().openOrCreateDatabase("SchedulerDB",
                Context.MODE_PRIVATE, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS wifi_table(_IDwifi INTEGER PRIMARY KEY,Datewifi VARCHAR,Timeon VARCHAR,wifi_on_mili INTEGER,bool_on INTEGER,bool_off INTEGER,bool_rptoff INTEGER );");
        dateText = (TextView) rootView.findViewById(R.id.tvdate);
        timeText = (TextView) rootView.findViewById(R.id.tvOntime);
        setScheduleButton = (Button) rootView.findViewById(R.id.btnSetSchedule);
        // Requires arguments holding "data" (the list) and "data1" (the index); with no arguments
        // the next line throws NullPointerException, and an index outside the list throws when the
        // entry is read.
        Bundle activityBundle = this.getArguments();
        entryPosition = activityBundle.getInt("data1");
        scheduleList = (ArrayList<WifiItem>) activityBundle.getSerializable("data");
        entryId = scheduleList.get(entryPosition).id;
        String[] months = new String[]{"Jan", "Feb", "Mar", "Apr", "May",
                "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        String dateValue = scheduleList.get(entryPosition).date;
        SpannableString spanString = new SpannableString(dateValue);
        // Enlarges the first two characters, as onDateSet does for newly picked dates.
        spanString.setSpan(new RelativeSizeSpan(1.5f), 0, 2, 0);
        dateText.setText(spanString);
        String timeValue = scheduleList.get(entryPosition).time;
        SpannableString sp = new SpannableString(timeValue);
        // As in onTimeSet, the first five characters (hh:mm) are enlarged; a stored time text
        // shorter than five characters would make setSpan throw.
        sp.setSpan(new RelativeSizeSpan(1.5f), 0, 5, 0);
        timeText.setText(sp);
        boolOn = scheduleList.get(entryPosition).boolOn;
        boolOff = scheduleList.get(entryPosition).boolOff;
        boolRepeatOff = scheduleList.get(entryPosition).boolRepeatOff;
        // Only the off case changes the icons; otherwise the layout's initial visibility and the
        // default isOnMode of true are kept.
        if(boolOff == 1){
            isOnMode = false;
            wifiOffIcon.setVisibility(View.VISIBLE);
            wifiOnIcon.setVisibility(View.GONE);
            timeLabel.setText("Select Off Time");
        }
        // repeatEnabled is shown and toggled, and saving stores it as boolRepeatOff: 0 for daily,
        // 1 for once.
        if(boolRepeatOff == 1){
            repeatOffIcon.setVisibility(View.VISIBLE);
            repeatOnIcon.setVisibility(View.GONE);
            repeatEnabled = false;
        }else{
            repeatOnIcon.setVisibility(View.VISIBLE);
            repeatOffIcon.setVisibility(View.GONE);
            repeatEnabled = true;
        }
        // Seeds the calendar with the saved moment so a save without any picker use reschedules
        // the same time.
        scheduleCalendar.setTimeInMillis(scheduleList.get(entryPosition).millis);
        wifiOnIcon.setOnClickListener(this);
        wifiOffIcon.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        repeatOnIcon.setOnClickListener(this);
        repeatOffIcon.setOnClickListener(this);
        setScheduleButton.setOnClickListener(new View.OnClickListener() {

            // Removes the stored entry and cancels its pending on/off alarms
            private void cancelWifiAlarms(){
                String[] whereArgs = new String[] { scheduleList.get(entryPosition).id };
                // The id parses to the request code the alarms were registered with. Both actions
                // are cancelled because the entry may be of either kind, and a cancel matches only
                // the same action, receiver and request code.
                int _idItem = Integer.parseInt(whereArgs[0]);
                database.delete("wifi_table", "_IDwifi=?", whereArgs);
                AlarmManager alarmManager = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(getActivity(), MyBroadcastReceiver.class);
                intent.setAction("com.privevo.scheduler.action.WIFI_ON");
                alarmManager.cancel(PendingIntent.getBroadcast(getActivity(), _idItem,
                        intent, 0));
                AlarmManager alarmManager2 =  (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
                intent.setAction("com.privevo.scheduler.action.WIFI_OFF");
                alarmManager2.cancel(PendingIntent.getBroadcast(getActivity(), _idItem,
                        intent, 0));
            }
            @Override
            public void onClick(View v) {
                // Both texts are filled from the stored entry in onCreateView, and the pickers
                // only replace them with non-empty text.
                if (dateText.getText().toString().length() != 0
                        && timeText.getText().toString().length() != 0) {
                    // Runs first because it reads the old id; the save then always inserts a new
                    // row rather than updating the old one.
                    cancelWifiAlarms();
                    // Current time in milliseconds cut to its low 32 bits, so the value can be
                    // negative; it is both the new row's _IDwifi and the alarm request code, which
                    // keeps the two matched for a later cancel.
                    int _id =  (int) System.currentTimeMillis();
                    boolRepeatOff = repeatEnabled ? 0 : 1;
                    Intent intent = new Intent(getActivity(), MyBroadcastReceiver.class);
                    if(isOnMode){
                        boolOn = 1;
                        boolOff = 0;
                        intent.setAction("com.privevo.scheduler.action.WIFI_ON");
                        // Request code _id ties this alarm to the row inserted below.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), _id,
                                intent, 0);
                        // A daily alarm first fires at the chosen moment and then every
                        // INTERVAL_DAY; otherwise a single alarm fires at that moment.
                        if (repeatEnabled)
                            ((AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
                                    scheduleCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
                        else
                            ((AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
                                    scheduleCalendar.getTimeInMillis(), pendingIntent);
                        Toast.makeText(getActivity(), "Scheduled", Toast.LENGTH_LONG).show();
                        ContentValues values = new ContentValues();
                        values.put("_IDwifi", _id);
                        values.put("Datewifi", dateText.getText().toString());
                        values.put("Timeon", timeText.getText().toString());
                        // The full chosen moment is saved so the next edit can seed
                        // scheduleCalendar from it.
                        values.put("wifi_on_mili", scheduleCalendar.getTimeInMillis());
                        values.put("bool_on", boolOn);
                        values.put("bool_off", boolOff);
                        values.put("bool_rptoff", boolRepeatOff);
                        database.insert("wifi_table", null, values);
                    }else{
                        // Same steps as the on branch, except for the WIFI_OFF action and the
                        // flags bool_off 1 and bool_on 0.
                        boolOff = 1;
                        boolOn = 0;
                        intent.setAction("com.privevo.scheduler.action.WIFI_OFF");
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), _id,
                                intent, 0);
                        if (repeatEnabled)
                            ((AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
                                    scheduleCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
                        else
                            ((AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
                                    scheduleCalendar.getTimeInMillis(), pendingIntent);
                        Toast.makeText(getActivity(), "Scheduled", Toast.LENGTH_LONG).show();
                        ContentValues values = new ContentValues();
                        values.put("_IDwifi", _id);
                        values.put("Datewifi", dateText.getText().toString());
                        values.put("Timeon", timeText.getText().toString());
                        values.put("wifi_on_mili", scheduleCalendar.getTimeInMillis());
                        values.put("bool_on", boolOn);
                        values.put("bool_off", boolOff);
                        values.put("bool_rptoff", boolRepeatOff);
                        database.insert("wifi_table", null, values);
                    }
                    Toast.makeText(getActivity(), "Saved", Toast.LENGTH_LONG).show();
                    // Leaves this screen through the activity's back handling once the row and
                    // alarm are in place.
                    getActivity().onBackPressed();
                }else {
                    Toast.makeText(getActivity(), "Enter all feilds", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return rootView;
    }



}
