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

import java.util.Calendar;

/**
 * AudioScheduleFragment allows the user to schedule a time to silence or enable audio on the
 * device at a specific date and time.  The user can specify if they wish for the schedule to
 * repeat daily; they can specify date and time of the action performed and if they wish to
 * silence or enable audio (Wifi Icon used to select action).
 *
 * @see android.support.v4.app.Fragment
 * @see android.view.View.OnClickListener
 */
public class AudioScheduleFragment extends Fragment implements View.OnClickListener {

    //define views, some are used onClick and others are mainly used to retrieve data and update the views after.
    ImageView wifiOnIcon, wifiOffIcon, backButton, repeatOnIcon, repeatOffIcon;
    TextView onTimeText, timeToggleText, offTimeText, dateText;
    RelativeLayout onTimeRow, dateRow;
    Button scheduleButton, offTimeButton;

    //used to create AlarmManager when the user clicks scheduleButton
    Calendar onTimeCalendar, offTimeCalendar;

    //used to help determine what values should be currently visable when the view changes
    int onFlag = 0, offFlag = 0, repeatFlag = 0;
    /**
     * pickerActive is shared by all three pickers. Each open sets it to true, and Cancel sets it
     * to false.
     */
    Boolean pickerActive = true, generalAudioMode = true, enabled = false, repeatDaily = true;
    int pickerHour, pickerMinute, pickerYear, pickerMonth, pickerDay;
    Calendar now;

    //database used to store alarm information
    SQLiteDatabase mydatabase;

    //Facebook ad
    private AdView adView;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Inflate the view.
        View rootView = inflater.inflate(R.layout.userprofile_fragment_selected,
                container, false);

        // Banner Advert
        // Add the adView
        LinearLayout adContainer = (LinearLayout) rootView.findViewById(R.id.adView);
        adView = new AdView(this.getContext(),
                this.getContext().getResources().getString(R.string.banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);
        // Add the ad view to the layout
        adContainer.addView(adView);
        // Request an ad
        adView.loadAd();

        //Get the buttons and imageviews for use later.
        wifiOnIcon = (ImageView) rootView.findViewById(R.id.iv_wifi_on);
        wifiOffIcon = (ImageView) rootView.findViewById(R.id.iv_wifi_off);

        repeatOnIcon = (ImageView) rootView.findViewById(R.id.iv_reapit_on);
        repeatOffIcon = (ImageView) rootView.findViewById(R.id.iv_reapit_off);

        //Create calendars to hold date and time for use later
        onTimeCalendar = Calendar.getInstance();
        offTimeCalendar = Calendar.getInstance();

        backButton = (ImageView) rootView.findViewById(R.id.btnback);
        onTimeText = (TextView) rootView.findViewById(R.id.tvOntime);

        dateText = (TextView) rootView.findViewById(R.id.tvdate);

        timeToggleText = (TextView) rootView.findViewById(R.id.btntimeon);

        onTimeRow = (RelativeLayout) rootView.findViewById(R.id.relDate);
        dateRow = (RelativeLayout) rootView.findViewById(R.id.relTo);

        //get button to start the alarm when clicked
        scheduleButton = (Button) rootView.findViewById(R.id.btnSetSchedule);

        //now supplies the initial values of the pickers
        now = Calendar.getInstance();

        //connect to the database for use later or if it doesn't exist we create it and then connect too it for use.
        mydatabase = getActivity().openOrCreateDatabase("SchedulerDB", Context.MODE_PRIVATE, null);

        //create a table if one doesn't already exists for holding settings and data about alarms
        mydatabase.execSQL("CREATE TABLE IF NOT EXISTS audio_table(_IDaudio INTEGER PRIMARY KEY,"
                + "Datewifi VARCHAR,"
                + "Timeon VARCHAR,"
                + "cal_audio_on INTEGER,"
                + "bool_on INTEGER,"
                + "bool_off INTEGER,"
                + "bool_rptoff INTEGER);");

        //OnClick listeners for views clicks
        wifiOnIcon.setOnClickListener(this);
        wifiOffIcon.setOnClickListener(this);
        onTimeRow.setOnClickListener(this);
        dateRow.setOnClickListener(this);
        scheduleButton.setOnClickListener(this);
        repeatOffIcon.setOnClickListener(this);
        repeatOnIcon.setOnClickListener(this);

        //setup the back button onclick listener
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Remove this fragment with the back slide animation
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out);
                // The tag must match the one used when this fragment was added.
                ft.remove(getFragmentManager()
                        .findFragmentByTag("UserProfileSelectedScreen"));
                ft.commit();

                //Removes the fragment
                getFragmentManager().popBackStack();
            }
        });

        return rootView;
    }

    @Override
    public void onClick(View v) {
        //open time picker for selecting a on time
        if (v == onTimeRow) {

            pickerActive = true;

            // The picker starts at the hour and minute from now. now is only refreshed when a date
            // is set.
            pickerHour = now.get(Calendar.HOUR_OF_DAY);
            pickerMinute = now.get(Calendar.MINUTE);

            TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                    // The Cancel button clears pickerActive, so any later onTimeSet call for this
                    // dialog changes nothing. Each time the row is opened, the flag is set to true
                    // again.
                    if (pickerActive) {
                        //Set the time values in the calendar to the user selected time
                        onTimeCalendar.set(Calendar.SECOND, 0);
                        onTimeCalendar.set(Calendar.MINUTE, minute);
                        // hourOfDay is 0-23 from the picker and is written into HOUR, the 12-hour
                        // field. AM_PM is then set to AM. The calendar's leniency decides the
                        // final hour.
                        onTimeCalendar.set(Calendar.HOUR, hourOfDay);
                        onTimeCalendar.set(Calendar.AM_PM, Calendar.AM);

                        String am_pm;
                        String hour_minutes;
                        String minutes;


                        if (onTimeCalendar.get(Calendar.AM_PM) == Calendar.AM) {
                            am_pm = "AM";
                        } else {
                            am_pm = "PM";
                        }

                        if (onTimeCalendar.get(Calendar.HOUR) > 9) {
                            hour_minutes = String.valueOf(onTimeCalendar.get(Calendar.HOUR));
                        } else {
                            hour_minutes = "0" + String.valueOf(onTimeCalendar.get(Calendar.HOUR));
                        }
                        // Noon and midnight read back as hour 0 and show as 12.
                        if (hour_minutes.equals("00")) {
                            hour_minutes = "12";
                        }

                        if (minute > 9) {
                            minutes = String.valueOf(minute);
                        } else {
                            minutes = "0" + String.valueOf(minute);
                        }


                        // For example, 7 and 5 give "07:05  AM". The two spaces before AM/PM keep
                        // the enlarged time apart from the suffix.
                        String fullDate = hour_minutes + ":" + minutes + "  " + am_pm;
                        SpannableString s = new SpannableString(fullDate);
                        // The span enlarges the first 5 characters, the "hh:mm" part, because the
                        // hour and minute are both zero-padded to two digits.
                        s.setSpan(new RelativeSizeSpan(1.5f), 0, 5, 0);


                        onTimeText.setText(s);
                    }
                }
            };

            TimePickerDialog dialog = new TimePickerDialog(getActivity(), timeSetListener, pickerHour, pickerMinute, false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });

            // Back and outside touches cannot close the dialog, so it ends only through its own
            // buttons.
            dialog.setCancelable(false);

            // This replaces the default negative button so a cancel also clears pickerActive.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    pickerActive = false;
                    dialog.cancel();
                }
            });

            dialog.show();
        }
        //date row selected to open date picker
        else if (v == dateRow) {

            pickerActive = true;

            pickerYear = now.get(Calendar.YEAR);
            pickerMonth = now.get(Calendar.MONTH);
            pickerDay = now.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    if (pickerActive) {
                        //adding zero days leaves the calendars unchanged
                        onTimeCalendar.add(Calendar.DAY_OF_MONTH, 0);
                        offTimeCalendar.add(Calendar.DAY_OF_MONTH, 0);

                        String[] monthsOfYear = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
                        // The date picker gives monthOfYear from 0 to 11, which indexes this array
                        // directly.
                        String monthSelected = monthsOfYear[monthOfYear];

                        String selectedDate = String.valueOf(dayOfMonth) + "  " + monthSelected + " " + String.valueOf(year);
                        SpannableString s = new SpannableString(selectedDate);
                        // This enlarges the first two characters. With a two-digit day that is the
                        // whole day. With a one-digit day, such as "5  Mar 2020", it is the digit
                        // and one space.
                        s.setSpan(new RelativeSizeSpan(1.5f), 0, 2, 0);

                        dateText.setText(s);

                        // This refreshes now to the current time, so later pickers open at the
                        // present moment and not at the moment the screen was created.
                        now.setTimeInMillis(System.currentTimeMillis());
                        //select year in calendar
                        onTimeCalendar.set(Calendar.YEAR, year);
                        offTimeCalendar.set(Calendar.YEAR, year);
                        //select month in calendar
                        onTimeCalendar.set(Calendar.MONTH, monthOfYear);
                        offTimeCalendar.set(Calendar.MONTH, monthOfYear);
                        //select the day of month in calendar
                        onTimeCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        offTimeCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    }
                }
            };

            DatePickerDialog dialog = new DatePickerDialog(getActivity(), dateSetListener, pickerYear, pickerMonth, pickerDay);
            dialog.show();
            //toggle icon to silent audio mode
        } else if (v == wifiOnIcon) {
            // Choosing silent mode swaps the icons and relabels the time prompt. The flag decides
            // which action the schedule button sends.
            generalAudioMode = false;
            wifiOffIcon.setVisibility(View.VISIBLE);
            wifiOnIcon.setVisibility(View.GONE);
            timeToggleText.setText("Select Off Time");
            //toggle icon back to general audio mode
        } else if (v == wifiOffIcon) {
            generalAudioMode = true;
            wifiOnIcon.setVisibility(View.VISIBLE);
            wifiOffIcon.setVisibility(View.GONE);
            timeToggleText.setText("Select On Time");
            //turn daily repeat off
        } else if (v == repeatOffIcon) {
            // repeatOnIcon is shown when repeat is off, and repeatOffIcon is shown when repeat is
            // on. Each icon, when tapped, switches the state again.
            repeatOffIcon.setVisibility(View.GONE);
            repeatOnIcon.setVisibility(View.VISIBLE);
            repeatDaily = false;
            //turn daily repeat on
        } else if (v == repeatOnIcon) {
            repeatOffIcon.setVisibility(View.VISIBLE);
            repeatOnIcon.setVisibility(View.GONE);
            repeatDaily = true;
            //time picker for off time
        } else if (v == offTimeButton) {
            pickerActive = true;

            pickerHour = now.get(Calendar.HOUR_OF_DAY);
            pickerMinute = now.get(Calendar.MINUTE);

            TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hour, int minute) {

                    if (pickerActive) {
                        //Set the time values in the calendar to the user selected time
                        offTimeCalendar.set(Calendar.SECOND, 0);
                        offTimeCalendar.set(Calendar.MINUTE, minute);
                        offTimeCalendar.set(Calendar.HOUR, hour);
                        offTimeCalendar.set(Calendar.AM_PM, Calendar.AM);

                        String am_pm;
                        String hour_minutes;
                        String minutes;


                        if (offTimeCalendar.get(Calendar.AM_PM) == Calendar.AM) {
                            am_pm = "AM";
                        } else {
                            am_pm = "PM";
                        }

                        if (offTimeCalendar.get(Calendar.HOUR) > 9) {
                            hour_minutes = String.valueOf(offTimeCalendar.get(Calendar.HOUR));
                        } else {
                            hour_minutes = "0" + String.valueOf(offTimeCalendar.get(Calendar.HOUR));
                        }

                        if (minute > 9) {
                            minutes = String.valueOf(minute);
                        } else {
                            minutes = "0" + String.valueOf(minute);
                        }


                        String fullDate = hour_minutes + ":" + minutes + " " + am_pm;

                        offTimeText.setText(fullDate);
                    }
                }
            };

            TimePickerDialog dialog = new TimePickerDialog(getActivity(), timeSetListener, pickerHour, pickerMinute, false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });

            dialog.setCancelable(false);

            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    pickerActive = false;
                    dialog.cancel();
                }
            });

            dialog.show();
            //Schedule button clicked by user open alarm, start the repeat function if set and save the time to the database
        } else if (v == scheduleButton) {
            //set request code for alarm
            int secondsSinceEpoch = (int) System.currentTimeMillis();

            Intent intent;

            //start alarm
            if (generalAudioMode) {
                // onFlag and offFlag are stored as bool_on and bool_off, and exactly one of them
                // is 1.
                onFlag = 1;
                offFlag = 0;
                //set action for intent filter
                intent = new Intent(getActivity(), MyBroadcastReceiver.class);
                // The receiver tells the two modes apart by this action string, so it must match
                // what MyBroadcastReceiver checks.
                intent.setAction("com.privevo.scheduler.action.AUDIO_GENRAL");

                //set up alarm pending intent using request code
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), secondsSinceEpoch, intent, 0);

                //create alarm manager running the pending intent
                AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

                if (!repeatDaily) {
                    // repeatFlag is stored in bool_rptoff: 1 for a daily alarm, 0 for a one-shot.
                    repeatFlag = 0;
                    // A one-shot alarm that fires once at the chosen calendar time and wakes the
                    // device.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, onTimeCalendar.getTimeInMillis(), pendingIntent);
                } else {
                    repeatFlag = 1;
                    // The repeat interval is 1000 * 60 * 60 * 24 = 86,400,000 ms, one day. The
                    // first run is at onTimeCalendar.
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, onTimeCalendar.getTimeInMillis(), 1000 * 60 * 60 * 24, pendingIntent);
                }

                //save alam to database
                ContentValues values = new ContentValues();
                // SQLite column names are case-insensitive, so "_idaudio" fills the _IDaudio
                // primary key. If a row with the same key already exists, insert() returns -1 and
                // no row is added, but the alarm above has already been set.
                values.put("_idaudio", secondsSinceEpoch);
                values.put("Datewifi", dateText.getText().toString());
                // The shown texts are stored as typed on screen, spans removed. If no pick was
                // made, they hold whatever the layout showed.
                values.put("Timeon", onTimeText.getText().toString());
                // Epoch milliseconds of the alarm time, stored next to the text forms.
                values.put("cal_audio_on", onTimeCalendar.getTimeInMillis());
                values.put("bool_on", onFlag);
                values.put("bool_off", offFlag);
                values.put("bool_rptoff", repeatFlag);
                mydatabase.insert("audio_table", null, values);

                Toast.makeText(getActivity(), "Scheduled", Toast.LENGTH_LONG).show();

            } else {
                offFlag = 1;
                onFlag = 0;
                //set action for intent filter
                intent = new Intent(getActivity(), MyBroadcastReceiver.class);
                // Silent mode uses its own action. It is still timed from onTimeCalendar, which
                // the "on" time row sets.
                intent.setAction("com.privevo.scheduler.action.AUDIO_SILENT");

                //set up alarm pending intent using request code
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), secondsSinceEpoch, intent, 0);

                //create alarm manager running the pending intent
                AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

                if (!repeatDaily) {
                    repeatFlag = 0;
                    alarmManager.set(AlarmManager.RTC_WAKEUP, onTimeCalendar.getTimeInMillis(), pendingIntent);
                } else {
                    repeatFlag = 1;
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, onTimeCalendar.getTimeInMillis(), 1000 * 60 * 60 * 24, pendingIntent);
                }

                //save alarm to database
                ContentValues values = new ContentValues();
                values.put("_idaudio", secondsSinceEpoch);
                values.put("Datewifi", dateText.getText().toString());
                values.put("Timeon", onTimeText.getText().toString());
                values.put("cal_audio_on", onTimeCalendar.getTimeInMillis());
                values.put("bool_on", onFlag);
                values.put("bool_off", offFlag);
                values.put("bool_rptoff", repeatFlag);
                mydatabase.insert("audio_table", null, values);

                Toast.makeText(getActivity(), "Scheduled", Toast.LENGTH_LONG).show();

            }

            // This leaves the screen once the alarm is set and the row is saved.
            getActivity().onBackPressed();
        }
    }
}
