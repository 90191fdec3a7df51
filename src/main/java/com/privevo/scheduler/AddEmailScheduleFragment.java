/*
 * Builds the screen where an e-mail is written and either scheduled for later or handed to a mail
 * app right away. onCreateView inflates the form, opens the SchedulerDB database and, when the
 * hosting activity's intent carries an "id", fills the form from that mail_table row. The time and
 * date pickers write into one shared Calendar and also display formatted text. The schedule button
 * reads that Calendar to set an alarm for MyBroadcastReceiver and to store a matching row. The row
 * and the alarm share one id.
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
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

public class AddEmailScheduleFragment extends Fragment implements View.OnClickListener {

	EditText recipientField;
	EditText subjectField;
	EditText bodyField;
	TextView timeText;
	TextView dateText;
	ImageView backButton;
	Button scheduleButton;
	Button sendNowButton;
	RelativeLayout dateLayout;
	RelativeLayout timeLayout;

	/**
	 * Opened in onCreateView and used later by onClick, so scheduling relies on onCreateView
	 * having run first.
	 */
	SQLiteDatabase database;

	private com.facebook.ads.AdView adView;
	/**
	 * Holds the chosen moment: the pickers write into it, a loaded row overwrites it from
	 * mail_mili, and scheduling reads its millis for both the alarm and the stored row.
	 */
	Calendar calendar;

	/**
	 * Seed values for the dialogs, copied from calendar just before each dialog opens so the
	 * dialog starts at the current choice.
	 */
	int year, month, dayOfMonth, hourOfDay, minute;

	/**
	 * Reset to true whenever a picker opens; the time dialog's Cancel button sets it false so a
	 * later onTimeSet call leaves the time unchanged.
	 */
	Boolean pickerEnabled = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_email_schedule, container, false);

		LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.adView);
		adView = new com.facebook.ads.AdView(getContext(), getContext().getResources().getString(R.string.banner_ad_unit_id), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
		adContainer.addView(adView);
		adView.loadAd();

		database = getActivity().openOrCreateDatabase("SchedulerDB", Context.MODE_PRIVATE, null);
		// Column order matters: the edit load reads columns by index, 1 to 6 being rec, sub, body,
		// time, date and mail_mili.
		database.execSQL("CREATE TABLE IF NOT EXISTS mail_table(_ID INTEGER PRIMARY KEY,rec VARCHAR,sub VARCHAR,body VARCHAR,time VARCHAR,date VARCHAR,mail_mili INTEGER);");

		calendar = Calendar.getInstance();

		recipientField = (EditText) view.findViewById(R.id.recipient);
		subjectField = (EditText) view.findViewById(R.id.subject);
		bodyField = (EditText) view.findViewById(R.id.body);

		timeText = (TextView) view.findViewById(R.id.tvmailtime);
		dateText = (TextView) view.findViewById(R.id.tvmailDate);

		backButton = (ImageView) view.findViewById(R.id.btnback);
		scheduleButton = (Button) view.findViewById(R.id.btnSetSchedule);
		dateLayout = (RelativeLayout) view.findViewById(R.id.relDate);
		timeLayout = (RelativeLayout) view.findViewById(R.id.relTime);

		sendNowButton = (Button) view.findViewById(R.id.btnSendnow);

		// Each call moves focus, so only the last one counts and the body field ends up focused.
		recipientField.requestFocus();
		subjectField.requestFocus();
		bodyField.requestFocus();

		dateLayout.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		scheduleButton.setOnClickListener(this);
		sendNowButton.setOnClickListener(this);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out);

				// Looks the fragment up by the "AddEmailSchedule" tag, so it must have been added
				// under that tag.
				ft.remove(getFragmentManager().findFragmentByTag("AddEmailSchedule"));

				ft.commit();
				getFragmentManager().popBackStack();

				recipientField.setText("");
				subjectField.setText("");
				bodyField.setText("");
				timeText.setText("");
				dateText.setText("");
			}
		});

		Bundle extras = new Bundle();
		// Reads the hosting activity's intent, not fragment arguments; getInt gives 0 when "id" is
		// absent.
		extras = getActivity().getIntent().getExtras();
		if (extras != null) {
			int id = extras.getInt("id");

			Cursor cursor = database.rawQuery("SELECT * FROM mail_table where _ID = ?", new String[] { String.valueOf(id) });
			if (cursor != null && cursor.moveToFirst()) {

				recipientField.setText(cursor.getString(1));
				subjectField.setText(cursor.getString(2));
				bodyField.setText(cursor.getString(3));

				timeText.setText(cursor.getString(4));
				dateText.setText(cursor.getString(5));
				// Restores the stored trigger time so the pickers open at it and a new schedule
				// keeps it unless changed.
				calendar.setTimeInMillis(cursor.getLong(6));
			}
			cursor.close();
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		if (v == timeLayout) {
			pickerEnabled = true;
			hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);

			TimePickerDialog builder = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

					if (pickerEnabled) {
						calendar.set(Calendar.SECOND, 0);
						calendar.set(Calendar.MINUTE, minute);
						// HOUR is set from the 24-hour value with AM forced; the lenient Calendar
						// carries values above 11 into PM. For example, 14:05 gives HOUR 2, PM,
						// shown as "02:05  PM".
						calendar.set(Calendar.HOUR, hourOfDay);
						calendar.set(Calendar.AM_PM, Calendar.AM);

						String A_M_P_M = "AM";
						String Hour = "";
						String Minute = "";
						if (calendar.get(Calendar.AM_PM) == Calendar.PM) {
							A_M_P_M = "PM";
						}

						if (calendar.get(Calendar.HOUR) > 9)
							Hour = String.valueOf(calendar.get(Calendar.HOUR));
						else
							Hour = "0" + String.valueOf(calendar.get(Calendar.HOUR));

						if (minute > 9)
							Minute = String.valueOf(minute);
						else
							Minute = "0" + String.valueOf(minute);

						// HOUR is 0 for both midnight and noon, so "00" is shown as 12: picking
						// 00:30 shows "12:30  AM".
						if (Hour.equalsIgnoreCase("00"))
							Hour = "12";

						String str = Hour + ":" + Minute + "  " + A_M_P_M;

						SpannableString ss1 = new SpannableString(str);
						// Characters 0 to 5 are the "hh:mm" part, always five long thanks to the
						// zero padding above.
						ss1.setSpan(new RelativeSizeSpan(1.5f), 0, 5, 0); // set
																			// size
						timeText.setText(ss1);
					}

				}
			}, hourOfDay, minute, false);
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			builder.setCancelable(false);
			// With the dialog not cancelable, this button is the way to back out without applying
			// the picked time.
			builder.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					pickerEnabled = false;
					arg0.cancel();
				}
			});
			builder.show();
		}

		if (v == dateLayout) {
			pickerEnabled = true;
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

			DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					if (pickerEnabled) {

						calendar.add(Calendar.DATE, 0);

						String[] months = new String[] { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
						String Month = months[monthOfYear];

						// Day 7 of March gives "7  Mar" followed by the year; the span below
						// enlarges the first two characters, here "7" and a space.
						String str = dayOfMonth + "  " + Month + " " + year;

						SpannableString ss1 = new SpannableString(str);
						ss1.setSpan(new RelativeSizeSpan(1.5f), 0, 2, 0);
						dateText.setText(ss1);

						// Only the date fields change, so the time already chosen stays in
						// calendar.
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, monthOfYear);
						calendar.set(Calendar.DATE, dayOfMonth);

					}
				}
			}, year, month, dayOfMonth);
			datePickerDialog.show();
		}

		if (v == scheduleButton) {
			// Every field, including the displayed date and time text, must be non-empty before
			// anything is scheduled.
			if (dateText.getText().toString().length() == 0 || timeText.getText().toString().length() == 0 || recipientField.getText().toString().length() == 0 || subjectField.getText().toString().length() == 0 || bodyField.getText().toString().length() == 0) {
				Toast.makeText(getActivity(), "Enter all feilds", Toast.LENGTH_SHORT).show();

			} else {
				// The current millis cut to int serve as the alarm request code, the broadcast's
				// "id" extra and the row's _ID.
				int alarmId = (int) System.currentTimeMillis();
				Intent intent = new Intent(getActivity(), MyBroadcastReceiver.class);
				intent.putExtra("id", alarmId);
				intent.setAction("com.privevo.scheduler.action.EMAIL_NOTIFICATION");

				// A distinct request code per schedule keeps each PendingIntent separate instead
				// of replacing an earlier one.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), alarmId, intent, 0);
				AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

				// RTC_WAKEUP uses wall-clock time and wakes the device; a moment already past
				// fires at once.
				alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

				Toast.makeText(getActivity(), "Scheduled", Toast.LENGTH_LONG).show();
				ContentValues values = new ContentValues();
				values.put("_ID", alarmId);
				values.put("rec", recipientField.getText().toString());
				values.put("sub", subjectField.getText().toString());
				values.put("body", bodyField.getText().toString());
				values.put("time", timeText.getText().toString());
				values.put("date", dateText.getText().toString());
				values.put("mail_mili", calendar.getTimeInMillis());
				database.insert("mail_table", null, values);
				// Leaves the screen once the row is stored.
				getActivity().onBackPressed();
			}
		}

		if (v == sendNowButton) {
			String to[] = { recipientField.getText().toString() };
			Intent email = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
			email.setType("message/rfc822");
			// EXTRA_EMAIL takes a String array, hence the one-element array built above.
			email.putExtra(Intent.EXTRA_EMAIL, to);
			email.putExtra(Intent.EXTRA_SUBJECT, subjectField.getText().toString());
			email.putExtra(Intent.EXTRA_TEXT, bodyField.getText().toString());
			try {
				startActivity(Intent.createChooser(email, "Choose an email client from..."));
			} catch (android.content.ActivityNotFoundException ex) {
				Toast.makeText(getActivity(), "No email client installed.", Toast.LENGTH_LONG).show();
			}
		}

	}
}
