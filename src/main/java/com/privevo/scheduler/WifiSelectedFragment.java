/*
 * Form for creating one Wi-Fi schedule: the user picks a date and a time into scheduleCalendar,
 * toggles between an on and an off action and between one-time and daily repetition, then saves.
 * Saving registers a broadcast to MyBroadcastReceiver with the WIFI_ON or WIFI_OFF action through
 * AlarmManager. It also inserts a wifi_table row whose id doubles as the alarm's request code,
 * which WifiFragment later uses to cancel it. The two picker dialogs share pickerActive, so a
 * cancelled time dialog does not write its time. The icons' visibility mirrors the onMode and
 * isOneTime flags.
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
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

public class WifiSelectedFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Guards both picker listeners; each opening sets it true and the time dialog's Cancel button
	 * sets it false.
	 */
	Boolean pickerActive = true;
	Button setScheduleButton;
	/**
	 * dateLayout opens the time picker and timeLayout opens the date picker.
	 */
	RelativeLayout dateLayout, timeLayout;
	/**
	 * dateText and onTimeText hold the chosen date and time labels, which saving requires to be
	 * non-empty and stores as shown.
	 */
	TextView dateText, onTimeText, timeButton;
	ImageView btnBack, wifiOnIcon, wifiOffIcon, repeatOnIcon, repeatOffIcon;
	int hour, minute, year, month, day;
	/**
	 * Collects the picked date and time and supplies the alarm trigger millis; todayCalendar
	 * supplies the pickers' starting values.
	 */
	Calendar scheduleCalendar;
	Calendar todayCalendar;
	SharedPreferences prefs;
	SQLiteDatabase db;

	/**
	 * onMode true means the schedule turns Wi-Fi on; isOneTime true means a single alarm rather
	 * than a daily one.
	 */
	Boolean onMode = true;
	Boolean unusedFlag = false;
	Boolean isOneTime = true;
	/**
	 * Written into bool_on, bool_off and bool_rptoff; they start at 0, a save sets the chosen
	 * mode's flag to 1, and repeatFlag becomes 1 for one-time and 0 for daily.
	 */
	int onFlag = 0, offFlag = 0, repeatFlag = 0;

	@Override
	public void onClick(View v) {
		// Date picker starts at todayCalendar's date and writes the chosen year, month and day
		// into scheduleCalendar, keeping its time fields.
		if (v == timeLayout) {
			pickerActive = true;

			// call datepicker code
			year = todayCalendar.get(Calendar.YEAR);
			month = todayCalendar.get(Calendar.MONTH);
			day = todayCalendar.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog dialog2 = new DatePickerDialog(getActivity(),
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {

							if (pickerActive) {
								scheduleCalendar.add(Calendar.DATE, 0);
								String[] monthname = { "Jan", "Feb", "Mar",
										"Apr", "May", "Jun", "Jul", "Aug",
										"Sep", "Oct", "Nov", "Dec" };
								// monthOfYear is zero-based, matching monthname; day 7 with month
								// index 2 gives 7, two spaces, Mar, a space, then the year.
								String date1 = dayOfMonth + "  "
										+ monthname[monthOfYear] + " " + year
										+ "";
								SpannableString string = new SpannableString(
										date1);
								// Enlarges the first two characters: the whole day for days 10 to
								// 31, but the digit and one space for days 1 to 9.
								string.setSpan(new RelativeSizeSpan(1.5f), 0, 2,
										0);
								dateText.setText(string);

								// Refreshes todayCalendar to now, so the next opening of either
								// picker starts from the current moment.
								todayCalendar.setTimeInMillis(System
										.currentTimeMillis());
								scheduleCalendar.set(Calendar.YEAR, year);
								scheduleCalendar.set(Calendar.MONTH,
										monthOfYear);
								scheduleCalendar.set(Calendar.DATE, dayOfMonth);

							}
						}
					}, year, month, day);
			dialog2.show();
		} else if (v == wifiOnIcon) {
			// Tapping the visible icon flips the mode and swaps which icon of the pair shows.
			onMode = false;
			wifiOffIcon.setVisibility(View.VISIBLE);
			wifiOnIcon.setVisibility(View.GONE);
			timeButton.setText("Select Off Time");
		} else if (v == wifiOffIcon) {
			onMode = true;
			wifiOnIcon.setVisibility(View.VISIBLE);
			wifiOffIcon.setVisibility(View.GONE);
			timeButton.setText("Select On Time");
		} else if (v == repeatOffIcon) {
			// The repeat toggle works the same way: showing the on icon means daily repetition.
			repeatOffIcon.setVisibility(View.GONE);
			repeatOnIcon.setVisibility(View.VISIBLE);
			isOneTime = false;
		} else if (v == repeatOnIcon) {
			repeatOffIcon.setVisibility(View.VISIBLE);
			repeatOnIcon.setVisibility(View.GONE);
			isOneTime = true;
		} else if (v == dateLayout) {
			pickerActive = true;

			// Time picker in 12-hour mode, starting at todayCalendar's time.
			hour = todayCalendar.get(Calendar.HOUR_OF_DAY);
			minute = todayCalendar.get(Calendar.MINUTE);
			TimePickerDialog dialog1 = new TimePickerDialog(getActivity(),
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view,
								int hourOfDay, int minute1) {
							if (pickerActive) {
								// Setting HOUR with AM lets the lenient Calendar carry 24-hour
								// values over: hourOfDay 14 becomes 2 PM, while 0 stays 12 AM.
								scheduleCalendar.set(Calendar.SECOND, 0);
								scheduleCalendar.set(Calendar.MINUTE, minute1);
								scheduleCalendar.set(Calendar.HOUR, hourOfDay);
								scheduleCalendar.set(Calendar.AM_PM, Calendar.AM);

								String amPm = "";
								String label = "";
								if (scheduleCalendar.get(Calendar.AM_PM) == Calendar.AM) {
									amPm = "AM";
								} else {
									amPm = "PM";
								}

								// Trace for 14:05: HOUR reads 2 and is padded to 02, then the
								// minute gives 02:05, two spaces, PM.
								if (scheduleCalendar.get(Calendar.HOUR) > 9) {
									label = String.valueOf(scheduleCalendar
											.get(Calendar.HOUR));
								} else {
									label = "0"
											+ String.valueOf(scheduleCalendar
													.get(Calendar.HOUR));
								}
								// Noon and midnight read back as hour 0 and show as 12.
								if (label.equals("00"))
									label = "12";

								if (minute1 > 9) {
									label = label + ":" + minute1 + "  " + amPm;
								} else {
									label = label + ":" + "0"
											+ String.valueOf(minute1) + "  "
											+ amPm;
								}

								// Records in shared preferences that a time has been picked;
								// commit writes synchronously.
								SharedPreferences.Editor editor = prefs.edit();
								editor.putBoolean("wifion_state_selected", true);
								editor.commit();

								SpannableString string = new SpannableString(
										label);
								// Enlarges the five characters of hh:mm, which the padding keeps
								// at a fixed width.
								string.setSpan(new RelativeSizeSpan(1.5f), 0, 5,
										0);
								onTimeText.setText(string);
							}
						}
					}, hour, minute, false);
			dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			// With cancelling by touch or back disabled, the dialog ends through its buttons;
			// Cancel clears pickerActive so onTimeSet ignores the selection.
			dialog1.setCancelable(false);
			dialog1.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							pickerActive = false;
							dialog.cancel();
						}
					});
			dialog1.show();

		} else if (v == setScheduleButton) {

			// Both labels must hold text, and the pickers are what fill them.
			if (dateText.getText().toString().length() == 0
					|| onTimeText.getText().toString().length() == 0) {
				Toast.makeText(getActivity(), "Enter all feilds",
						Toast.LENGTH_SHORT).show();
			} else {
				// The current time cut to an int serves as both the row's primary key and the
				// PendingIntent request code, which lets WifiFragment rebuild the same
				// PendingIntent from the row id to cancel it.
				int id1 = (int) System.currentTimeMillis();

				Intent intentAlarm1 = new Intent(getActivity(),
						MyBroadcastReceiver.class);
				// The on and off branches differ only in the action, the flag they set and their
				// variable names, so a change to one usually belongs in both.
				if (onMode) {
					onFlag = 1;
					intentAlarm1.setAction("com.privevo.scheduler.action.WIFI_ON");
					PendingIntent onintent1 = PendingIntent.getBroadcast(getActivity(),
							id1, intentAlarm1, 0);
					AlarmManager alarmManager = (AlarmManager) getActivity()
							.getSystemService(Context.ALARM_SERVICE);
					// A one-time schedule fires once at scheduleCalendar's millis; otherwise the
					// alarm repeats every INTERVAL_DAY from that first trigger.
					if (isOneTime) {
						repeatFlag = 1;
						alarmManager.set(AlarmManager.RTC_WAKEUP,
								scheduleCalendar.getTimeInMillis(), onintent1);
					} else {
						repeatFlag = 0;
						alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
								scheduleCalendar.getTimeInMillis(),
								AlarmManager.INTERVAL_DAY, onintent1);
					}
					Toast.makeText(getActivity(), "Scheduled",
							Toast.LENGTH_LONG).show();

					// The time label and millis go to Timeon and wifi_on_mili whichever mode was
					// chosen; the mode itself is kept only in bool_on and bool_off.
					ContentValues values = new ContentValues();
					values.put("_IDwifi", id1);
					values.put("Datewifi", dateText.getText().toString());
					values.put("Timeon", onTimeText.getText().toString());
					values.put("wifi_on_mili", scheduleCalendar.getTimeInMillis());
					values.put("bool_on", onFlag);
					values.put("bool_off", offFlag);
					values.put("bool_rptoff", repeatFlag);

					db.insert("wifi_table", null, values);

				} else {
					offFlag = 1;
					intentAlarm1.setAction("com.privevo.scheduler.action.WIFI_OFF");
					PendingIntent offintent1 = PendingIntent.getBroadcast(getActivity(),
							id1, intentAlarm1, 0);
					AlarmManager alarmManager1 = (AlarmManager) getActivity()
							.getSystemService(Context.ALARM_SERVICE);
					if (isOneTime) {
						repeatFlag = 1;
						alarmManager1.set(AlarmManager.RTC_WAKEUP,
								scheduleCalendar.getTimeInMillis(), offintent1);
					} else {
						repeatFlag = 0;
						alarmManager1.setRepeating(AlarmManager.RTC_WAKEUP,
								scheduleCalendar.getTimeInMillis(),
								AlarmManager.INTERVAL_DAY, offintent1);
					}
					Toast.makeText(getActivity(), "Scheduled",
							Toast.LENGTH_LONG).show();

					ContentValues values = new ContentValues();
					values.put("_IDwifi", id1);
					values.put("Datewifi", dateText.getText().toString());
					values.put("Timeon", onTimeText.getText().toString());
					values.put("wifi_on_mili", scheduleCalendar.getTimeInMillis());
					values.put("bool_on", onFlag);
					values.put("bool_off", offFlag);
					values.put("bool_rptoff", repeatFlag);

					db.insert("wifi_table", null, values);
				}
				// Leaves the form through the activity's back handling once the alarm and row
				// exist.
				getActivity().onBackPressed();
			}
		}
	}

	private AdView adView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Each view creation makes a banner ad, binds the widgets, opens the shared database and
		// ensures the table, then routes all clicks except back to onClick.
		View v = inflater.inflate(R.layout.wifi_fragment_selected, container,
				false);
		LinearLayout adContainer = (LinearLayout) v.findViewById(R.id.adView);

		// Create an ad.
		adView = new AdView(getContext(),getContext().getResources().getString(R.string.banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);
		adContainer.addView(adView);
		adView.loadAd();
		
		// Starts at the current date and time, so fields the user does not pick keep today's
		// values.
		scheduleCalendar = Calendar.getInstance();
		btnBack = (ImageView) v.findViewById(R.id.btnback);
		wifiOnIcon = (ImageView) v.findViewById(R.id.iv_wifi_on);
		wifiOffIcon = (ImageView) v.findViewById(R.id.iv_wifi_off);
		repeatOnIcon = (ImageView) v.findViewById(R.id.iv_wifi_reapit_on);
		repeatOffIcon = (ImageView) v.findViewById(R.id.iv_wifi_reapit_off);
		onTimeText = (TextView) v.findViewById(R.id.tvOntime);
		dateText = (TextView) v.findViewById(R.id.tvdate);
		dateLayout = (RelativeLayout) v.findViewById(R.id.relDate);
		timeButton = (TextView) v.findViewById(R.id.btntimeon);
		timeLayout = (RelativeLayout) v.findViewById(R.id.relTo);
		setScheduleButton = (Button) v.findViewById(R.id.btnSetSchedule);

		todayCalendar = Calendar.getInstance();
		db = getActivity().openOrCreateDatabase("SchedulerDB", 0, null);
		// Same definition WifiFragment uses, so either screen can create the table.
		db.execSQL("CREATE TABLE IF NOT EXISTS wifi_table(_IDwifi INTEGER PRIMARY KEY,Datewifi VARCHAR,Timeon VARCHAR,wifi_on_mili INTEGER,bool_on INTEGER,bool_off INTEGER,bool_rptoff INTEGER );");
		prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity()
						.getApplicationContext());

		dateLayout.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		setScheduleButton.setOnClickListener(this);
		wifiOnIcon.setOnClickListener(this);
		wifiOffIcon.setOnClickListener(this);
		repeatOnIcon.setOnClickListener(this);
		repeatOffIcon.setOnClickListener(this);
		// Removes the fragment tagged WifiSelectedScreen, the tag WifiFragment gives it when
		// adding it, then pops the back stack.
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.setCustomAnimations(R.anim.back_slide_in,
						R.anim.back_slide_out);
				ft.remove(getFragmentManager()
						.findFragmentByTag("WifiSelectedScreen"));
				ft.commit();
				getFragmentManager().popBackStack();
			}
		});

		return v;
	}
}
