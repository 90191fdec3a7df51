/*
 * Shows one stored audio schedule for editing and, on save, replaces it: the old row in
 * audio_table and its alarms are removed, then a new alarm and row are written under a fresh id.
 * onCreateView opens SchedulerDB, reads the list and index passed as arguments, and fills the
 * views and the onTime calendar from that entry, so saving without picking anything schedules the
 * same moment again. onClick handles taps on the registered views: pickers edit onTime and the
 * shown text, and icon taps flip onEnabled and repeatDaily. The save button reads all of them and
 * sends its alarm to MyBroadcastReceiver with one of two actions, chosen by onEnabled.
 */
package com.privevo.scheduler;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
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

import com.model.AudioItem;

import java.util.ArrayList;
import java.util.Calendar;

public class UpdateAudioFragment extends Fragment implements View.OnClickListener {
    ImageView backButton, wifiOnIcon, wifiOffIcon, repeatOnIcon, repeatOffIcon;
    TextView onTimeText,dateText,offTimeText,toggleLabel;
    RelativeLayout onTimeLayout, dateLayout;
    Button offTimeButton,saveButton;
    /**
     * timeEnabled gates the picker callbacks and is reset to true each time a picker opens.
     * onEnabled picks the broadcast action and the flag columns on save. repeatDaily chooses a
     * daily repeating alarm over a one-shot one.
     */
    Boolean timeEnabled = true, onEnabled= true, pendingFlag = false, repeatDaily = true;
    int hourOfDay,minute,year,month,day;
    /**
     * now supplies the pickers' starting values. onTime is the moment saved and scheduled. offTime
     * only receives date and off-time picks and is not read when saving.
     */
    Calendar now,onTime,offTime;
    String  audioId;
    /**
     * position indexes audioRecords to find the entry being edited; boolOn, boolOff and
     * boolRepeatOff hold the 0/1 flags as read from that entry and as written on save.
     */
    int position,boolOn,boolOff,boolRepeatOff;
    SQLiteDatabase database;
    private com.facebook.ads.AdView adView;
    ArrayList<AudioItem> audioRecords = new ArrayList();

    // Deletes the stored record and cancels both possible alarms for its request code.
    private void cancelAlarms(){

        // The id must parse as an int; it serves both as the row key and as the request code the
        // alarms were created with.
        String audioIDS[] = new String[] { audioRecords.get(position).id };
        int selectedID = Integer.parseInt(audioIDS[0]);
        // SQLite column names are case-insensitive, so this matches the _idaudio value written on
        // save.
        database.delete("audio_table", "_IDaudio=?", audioIDS);
        AlarmManager am = (AlarmManager) (getActivity().getSystemService(getActivity().ALARM_SERVICE));
        Intent myIntent = new Intent(getActivity(), MyBroadcastReceiver.class);
        // A PendingIntent is matched on request code, action and component, with extras ignored,
        // so each of the two actions is cancelled separately; which one the record actually used
        // is not checked.
        myIntent.setAction("com.privevo.scheduler.action.AUDIO_SILENT");
        PendingIntent pi2 = PendingIntent.getBroadcast(getActivity(), selectedID, myIntent, 0);
        am.cancel(pi2);
        AlarmManager am2 = (AlarmManager) (getActivity().getSystemService(getActivity().ALARM_SERVICE));
        myIntent.setAction("com.privevo.scheduler.action.AUDIO_GENRAL");
        PendingIntent pi3 = PendingIntent.getBroadcast(getActivity(), selectedID, myIntent, 0);
        am2.cancel(pi3);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onClick(final View view) {
        // Opens a 12-hour time picker seeded with the current time; a confirmed pick rewrites
        // onTime's time of day and the on-time text.
        if (view == onTimeLayout) {
            timeEnabled=true;
             hourOfDay = now.get(Calendar.HOUR_OF_DAY);
             minute = now.get(Calendar.MINUTE);
             TimePickerDialog timePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                      if (timeEnabled) {
                          onTime.set(Calendar.SECOND, 0);
                          onTime.set(Calendar.MINUTE, minute);
                          // set(HOUR, h) with AM_PM forced to AM lets the lenient calendar resolve
                          // h as an hour of the day: a pick of 19:05 reads back as HOUR 7, AM_PM
                          // PM, and shows as "07:05  PM".
                          onTime.set(Calendar.HOUR, hourOfDay);
                          onTime.set(Calendar.AM_PM, Calendar.AM);
                          String meridian = (onTime.get(Calendar.AM_PM) == (Calendar.AM)) ? "AM" : "PM";
                          String hOfDay = (onTime.get(Calendar.HOUR) > 9) ? String.valueOf(onTime.get(Calendar.HOUR)) : '0' + String.valueOf(onTime.get(Calendar.HOUR));
                          // Noon and midnight read back as hour 0 and show as 12.
                          if (hOfDay.equals("00"))
                              hOfDay = "12";
                          String min = (minute > 9) ? String.valueOf(minute) : '0' + String.valueOf(minute);
                          String timeString = hOfDay + ":" + min  + "  "+ meridian;
                          SpannableString ss1 = new SpannableString(timeString);
                          // Enlarges the first five characters, the "hh:mm" part; the stored time
                          // loaded in onCreateView gets the same span.
                          ss1.setSpan(new RelativeSizeSpan(1.5f), 0, 5, 0);
                          onTimeText.setText(ss1);
                      }
                }
             }, hourOfDay, minute, false);
                timePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(android.content.DialogInterface dialog) {
                        dialog.dismiss();
                    }

                });
                // Not cancelable, so the back key and outside taps do not close it; the Cancel
                // button below is the way out.
                timePicker.setCancelable(false);
                timePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The set listener reads this flag, so a cancelled pick leaves onTime and
                        // the text unchanged even if the listener is still called.
                        timeEnabled = false;
                        dialog.cancel();
                    }
                });
                timePicker.show();
       }

       else if(view == dateLayout) {
            // Resets a gate that an earlier Cancel on a time picker may have left false, so the
            // date pick is applied.
            timeEnabled=true;
            year = now.get(Calendar.YEAR);
            month = now.get(Calendar.MONTH);
            day = now.get(Calendar.DATE);
            // Only the calendar date of onTime and offTime changes; the time of day already on
            // them is kept.
            DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                   @Override
                   public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        if (timeEnabled) {
                            onTime.add(Calendar.DATE, 0);
                            offTime.add(Calendar.DATE, 0);
                            String date = String.valueOf(dayOfMonth);
                            String months[] = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
                            // month is 0-based, so it indexes the array directly: 2 gives "Mar".
                            String DateMonth = months[month];
                            String dateString = date + "  " + DateMonth + " " + year;
                            SpannableString ss1 = new SpannableString(dateString);
                            // Enlarges the first two characters, which hold the day when it has
                            // two digits, such as 15.
                            ss1.setSpan(new RelativeSizeSpan(1.5f), 0, 2, 0);
                            dateText.setText(ss1);
                            now.setTimeInMillis(System.currentTimeMillis());
                            onTime.set(Calendar.YEAR, year);
                            offTime.set(Calendar.YEAR, year);
                            onTime.set(Calendar.MONTH, month);
                            offTime.set(Calendar.MONTH, month);
                            onTime.set(Calendar.DATE, dayOfMonth);
                            offTime.set(Calendar.DATE, dayOfMonth);
                        }
                   }
            }, year, month, day);
            datePicker.show();

       }

       else if (view == offTimeButton){
                  // Same flow as the on-time picker, but it writes offTime and offTimeText.
                  timeEnabled=true;
                  hourOfDay = now.get(Calendar.HOUR_OF_DAY);
                  minute = now.get(Calendar.MINUTE);
                  TimePickerDialog timePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

                      @Override
                      public void onTimeSet(TimePicker arg0,
                                            int hourOfDay, int minute) {
                          if (timeEnabled) {
                              offTime.set(Calendar.SECOND, 0);
                              offTime.set(Calendar.MINUTE, minute);
                              offTime.set(Calendar.HOUR, hourOfDay);
                              offTime.set(Calendar.AM_PM, Calendar.AM);
                              String meridian = (offTime.get(Calendar.AM_PM) == (Calendar.AM)) ? "AM" : "PM";
                              String hOfDay = (offTime.get(Calendar.HOUR) > 9) ? String.valueOf(offTime.get(Calendar.HOUR)) : '0' + String.valueOf(now.get(Calendar.HOUR));
                              String min = (minute > 9) ? String.valueOf(minute) : '0' + String.valueOf(minute);
                              String timeString = hOfDay + ":" + min + " " + meridian;
                              offTimeText.setText(timeString);
                          }
                      }
                  }, hourOfDay, minute, false);
                  timePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                      @Override
                      public void onDismiss(android.content.DialogInterface dialog) {
                          dialog.dismiss();
                      }

                  });
                  timePicker.setCancelable(false);
                  timePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          timeEnabled = false;
                          dialog.cancel();
                      }
                  });
                  timePicker.show();
       }

       else if(view == wifiOnIcon) {
                  // Tapping the visible on icon switches the schedule to off mode; the two icons
                  // are swapped so only one shows at a time.
                  onEnabled = false;
                  wifiOffIcon.setVisibility(view.VISIBLE);
                  wifiOnIcon.setVisibility(view.GONE);
                  toggleLabel.setText("Select Off Time");

       }

       else if(view==wifiOffIcon) {
                  onEnabled = true;
                  wifiOnIcon.setVisibility(view.VISIBLE);
                  wifiOffIcon.setVisibility(view.GONE);
                  toggleLabel.setText("Select On Time");

       }

       else if (view == repeatOffIcon) {
                  // While repeatDaily is true, repeatOffIcon is the icon shown (onCreateView keeps
                  // the same pairing); tapping it turns daily repeat off and shows repeatOnIcon.
                  repeatDaily= false;
                  repeatOffIcon.setVisibility(view.GONE);
                  repeatOnIcon.setVisibility(view.VISIBLE);

       }
       else if (view == repeatOnIcon) {
                  repeatDaily= true;
                  repeatOffIcon.setVisibility(view.VISIBLE);
                  repeatOnIcon.setVisibility(view.GONE);
       }

       else if(view == saveButton)
                {
                    // The old row and alarms are removed first, so afterwards only the new
                    // schedule remains.
                    cancelAlarms();
                    PendingIntent pending_intent;
                    // The cast keeps the low 32 bits of the clock, so the value can be negative;
                    // it becomes the new row key and the request code, which cancelAlarms parses
                    // back on a later edit.
                    int unique_id = (int) (System.currentTimeMillis());
                    AlarmManager amp;
                    Intent my_intent ;

                        // onEnabled picks the GENRAL action with bool_on=1; otherwise the SILENT
                        // action with bool_off=1 is used. Both branches schedule at onTime.
                        if (onEnabled) {
                            boolOn = 1; boolOff = 0;
                            my_intent =  new Intent(getActivity(),MyBroadcastReceiver.class);
                            my_intent.setAction("com.privevo.scheduler.action.AUDIO_GENRAL");
                            pending_intent= PendingIntent.getBroadcast(getActivity(), unique_id , my_intent, 0);
                            amp = (AlarmManager)getActivity().getSystemService(getActivity().ALARM_SERVICE);
                            // A repeating alarm fires at onTime and then every INTERVAL_DAY;
                            // bool_rptoff records 1 for this case.
                            if(repeatDaily) {
                                boolRepeatOff = 1;
                                amp.setRepeating(AlarmManager.RTC_WAKEUP, onTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending_intent);
                             }
                            else {
                                boolRepeatOff = 0;
                                amp.set(AlarmManager.RTC_WAKEUP, onTime.getTimeInMillis(), pending_intent);
                            }

                            ContentValues contentValues =new ContentValues();
                            contentValues.put("_idaudio",(unique_id));
                            // The displayed date and time strings are stored as text; cal_audio_on
                            // holds the exact moment in milliseconds.
                            contentValues.put("Datewifi", dateText.getText().toString());
                            contentValues.put("Timeon", onTimeText.getText().toString());
                            contentValues.put("cal_audio_on", onTime.getTimeInMillis());
                            contentValues.put("bool_on", boolOn);
                            contentValues.put("bool_off", boolOff);
                            contentValues.put("bool_rptoff", boolRepeatOff);
                            database.insert("audio_table", null, contentValues);

                            Toast.makeText(getActivity(), "Scheduled", Toast.LENGTH_LONG).show();
                            // Leaves the editor once the new row is stored.
                            getActivity().onBackPressed();
                        }

                        else if(!onEnabled) {
                            boolOff = 1; boolOn = 0;
                            my_intent = new Intent(getActivity(), MyBroadcastReceiver.class);
                            my_intent.setAction("com.privevo.scheduler.action.AUDIO_SILENT");
                            pending_intent = PendingIntent.getBroadcast(getActivity(), unique_id, my_intent, 0);
                            amp = (AlarmManager) getActivity().getSystemService(getActivity().ALARM_SERVICE);
                            if(repeatDaily) {
                                boolRepeatOff = 1;
                                amp.setRepeating(AlarmManager.RTC_WAKEUP, onTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending_intent);
                            }
                            else {
                                boolRepeatOff = 0;
                                amp.set(AlarmManager.RTC_WAKEUP, onTime.getTimeInMillis(), pending_intent);
                            }

                            ContentValues contentValues =new ContentValues();
                            contentValues.put("_idaudio",(unique_id));
                            contentValues.put("Datewifi", dateText.getText().toString());
                            contentValues.put("Timeon", onTimeText.getText().toString());
                            contentValues.put("cal_audio_on", onTime.getTimeInMillis());
                            contentValues.put("bool_on", boolOn);
                            contentValues.put("bool_off", boolOff);
                            contentValues.put("bool_rptoff", boolRepeatOff);
                            database.insert("audio_table", null, contentValues);

                            Toast.makeText(getActivity(), "Scheduled", Toast.LENGTH_LONG).show();
                            getActivity().onBackPressed();
                        }
       }



    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the view, then loads the entry named by the arguments; getArguments must carry
        // the list under "data" and the index under "data1".
        View view = inflater.inflate(R.layout.user_profile_updated,container,false);

        LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.adView);
        // Banner ad placed in the adView container, with its unit id taken from a string resource.
        adView = new com.facebook.ads.AdView(getContext(), getContext().getResources().getString(R.string.banner_ad_unit_id),com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        adContainer.addView(adView);
        adView.loadAd();

        wifiOnIcon = (ImageView) view.findViewById(R.id.iv_wifi_on);
        wifiOffIcon = (ImageView) view.findViewById(R.id.iv_wifi_off);
        repeatOnIcon = (ImageView) view.findViewById(R.id.iv_audio_reapit_on_u);
        repeatOffIcon = (ImageView) view.findViewById(R.id.iv_audio_reapit_off_u);
        onTime = Calendar.getInstance();
        offTime = Calendar.getInstance();
        backButton = (ImageView)view.findViewById(R.id.btnback);
        onTimeText = (TextView) view.findViewById(R.id.tvOntime);
        dateText = (TextView) view.findViewById(R.id.tvdate);
        toggleLabel = (TextView) view.findViewById(R.id.btntimeon);
        onTimeLayout = (RelativeLayout)view.findViewById(R.id.relDate);
        dateLayout =(RelativeLayout)view.findViewById(R.id.relTo);
        saveButton = (Button)view.findViewById(R.id.btnSetSchedule);
        now = Calendar.getInstance();

        // The CREATE TABLE IF NOT EXISTS makes sure the table exists before the first delete or
        // insert on save.
        database=getActivity().openOrCreateDatabase("SchedulerDB", Context.MODE_PRIVATE, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS audio_table(_IDaudio INTEGER PRIMARY KEY,Datewifi VARCHAR,Timeon VARCHAR,cal_audio_on INTEGER,bool_on INTEGER,bool_off INTEGER,bool_rptoff INTEGER);");

        Bundle bundle = getArguments();
        position = bundle.getInt("data1");
        // The index must lie within the list, or get throws.
        audioRecords = (ArrayList<AudioItem>) bundle.getSerializable("data");
        audioId = audioRecords.get(position).id;
        String timeOnS = audioRecords.get(position).time;
        SpannableString ss1 = new SpannableString(timeOnS);
        // setSpan needs the stored time to have at least five characters and the date at least
        // two, or it throws.
        ss1.setSpan(new RelativeSizeSpan(1.5f), 0, 5, 0);
        onTimeText.setText(ss1);
        String months[] = { "Jan", "Feb", "Mar", "Apr", "May", "Jun","Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
        String dateS = audioRecords.get(position).date;
        SpannableString ss2=  new SpannableString(dateS);
        ss2.setSpan(new RelativeSizeSpan(1.5f), 0,2, 0);
        dateText.setText(ss2);
        // onTime starts at the stored moment, so a save without new picks schedules the same time.
        onTime.setTimeInMillis(audioRecords.get(position).millis);
        boolOn = audioRecords.get(position).boolOn;
        boolOff = audioRecords.get(position).boolOff;
        boolRepeatOff = audioRecords.get(position).boolRepeatOff;
        // The flags are checked in order: if both are 1, the off state wins; if neither is,
        // onEnabled keeps its default true and the icons keep the layout's visibility.
        if (boolOn==1) {
            onEnabled=true;
            wifiOnIcon.setVisibility(view.VISIBLE);
            wifiOffIcon.setVisibility(view.GONE);
            toggleLabel.setText("Select On Time");
        }
        if (boolOff==1) {
            onEnabled=false;
            wifiOffIcon.setVisibility(view.VISIBLE);
            wifiOnIcon.setVisibility(view.GONE);
            toggleLabel.setText("Select Off Time");
        }
        // A stored value of 1 means the alarm was set to repeat daily.
        if (boolRepeatOff!=1) {
            repeatDaily=false;
            repeatOnIcon.setVisibility(view.VISIBLE);
            repeatOffIcon.setVisibility(view.GONE);
        }
        else {
            repeatDaily=true;
            repeatOffIcon.setVisibility(view.VISIBLE);
            repeatOnIcon.setVisibility(view.GONE);
        }

        wifiOnIcon.setOnClickListener(this);
        wifiOffIcon.setOnClickListener(this);
        onTimeLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        repeatOffIcon.setOnClickListener(this);
        repeatOnIcon.setOnClickListener(this);

        // Removes this fragment by its tag and pops the back stack, using the reverse slide
        // animation.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out);
                ft.remove(getFragmentManager().findFragmentByTag("UpdateUserProfileSchedule"));
                ft.commit();
                getFragmentManager().popBackStack();
            }
        });
        return  view;
    }
}
