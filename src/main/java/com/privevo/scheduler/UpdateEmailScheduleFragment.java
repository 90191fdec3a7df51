/*
 * Lets the user edit one stored scheduled email. onCreateView opens the SchedulerDB database,
 * takes the entry at index "data1" of the "data" list from the arguments, and loads its fields
 * into the views and its saved time into a shared Calendar. The date and time pickers change that
 * Calendar and the labels. The schedule button deletes the old row, cancels its alarm, sets a new
 * alarm at the Calendar's time and inserts a new row. Send now hands the current fields to an
 * email app. onCreateView must run before any click, because it sets items, position and the
 * database.
 */
package com.privevo.scheduler;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.model.EmailEntry;

import java.util.ArrayList;
import java.util.Calendar;

public class UpdateEmailScheduleFragment extends Fragment implements
		View.OnClickListener {
	EditText recipientField, subjectField, bodyField;
	ImageView backButton;

	SQLiteDatabase database;
	Calendar calendar;
	TextView timeText, dateText;
	RelativeLayout dateLayout, timeLayout;
	Button scheduleButton, sendNowButton;

	int hour;
	int minute;
	int year, month, day;
	/**
	 * Gates the picker callbacks: each picker sets it true on opening, and the time picker's
	 * Cancel button sets it false so a later onTimeSet is ignored.
	 */
	Boolean pickerActive = true;
	Boolean pickerSelected = false;
	/**
	 * Index into items of the entry being edited; both the initial load and cancelEmailAlarm read
	 * it.
	 */
	int position;
	ArrayList<EmailEntry> items = new ArrayList<EmailEntry>();
	String id;

	private com.facebook.ads.AdView adView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.update_email_schedule,
				container, false);
		LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.adView);
		adView = new com.facebook.ads.AdView(
				 getContext(), getContext().getResources().getString(R.string.banner_ad_unit_id),
				com.facebook.ads.AdSize.BANNER_HEIGHT_50);

		// Add the ad view to your activity layout
		adContainer.addView(adView);

		adView.loadAd();
		// The same database name is opened by the wallpaper screen, so both share one file.
		database = getActivity().openOrCreateDatabase("SchedulerDB",
				getActivity().MODE_PRIVATE, null);
		// Creating the table if needed lets the later delete and insert work even when no entry
		// has been saved yet.
		database.execSQL("CREATE TABLE IF NOT EXISTS mail_table(_ID INTEGER PRIMARY KEY,"
				+ "rec VARCHAR,sub VARCHAR,body VARCHAR,time VARCHAR,date VARCHAR,mail_mili INTEGER)"
				+ ";");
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

		recipientField.requestFocus();
		subjectField.requestFocus();
		bodyField.requestFocus();

		dateLayout.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		sendNowButton.setOnClickListener(this);
		scheduleButton.setOnClickListener(this);

		// The arguments must carry "data1" and "data", and position must be a valid index into the
		// list, or the lines below throw.
		Bundle b = getArguments();
		position = b.getInt("data1");
		items = (ArrayList<EmailEntry>) b.getSerializable("data");

		id = items.get(position).id;

		String month[] = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
				"Aug", "Sep", "Oct", "Nov", "Dec" };
		String dateString = items.get(position).date;
		SpannableString dateSpan2 = new SpannableString(dateString);
		// Enlarges the first two characters, the day number; setSpan throws if the stored date is
		// shorter than two characters.
		dateSpan2.setSpan(new RelativeSizeSpan(1.5f), 0, 2, 0);

		dateText.setText(dateSpan2);
		subjectField.setText(items.get(position).subject);
		String timeString = items.get(position).time;
		SpannableString timeSpan = new SpannableString(timeString);
		// Characters 0 to 5 cover the "hh:mm" part of a label such as "09:30  AM", so the stored
		// time must be at least five characters long.
		timeSpan.setSpan(new RelativeSizeSpan(1.5f), 0, 5, 0);
		
		timeText.setText(timeSpan);
		bodyField.setText(items.get(position).body);
		// Starting from the stored instant means a pick of only the date, or only the time, keeps
		// the other part unchanged.
		calendar.setTimeInMillis(items.get(position).timeMillis);
		recipientField.setText(items.get(position).recipient);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes this screen by its tag, pops the back stack, and then clears the fields.
				FragmentTransaction actFragTransaction = (FragmentTransaction) getFragmentManager()
						.beginTransaction();
				actFragTransaction.setCustomAnimations(R.anim.back_slide_in,
						R.anim.back_slide_out);
				actFragTransaction
						.remove(getFragmentManager().findFragmentByTag(
								"UpdateEmailSchedule"));
				actFragTransaction.commit();

				getFragmentManager().popBackStack();
				recipientField.setText("");
				subjectField.setText("");
				bodyField.setText("");
				timeText.setText("");
				dateText.setText("");

			}
		});

		return view;
	}

	@Override
	public void onClick(View v) {
		if (v == timeLayout) {
			pickerActive = true;
			pickerSelected = true;
			// Seeds the dialog with the current Calendar time; the final false argument makes it a
			// 12-hour picker.
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);

			TimePickerDialog timePicker = new TimePickerDialog(getActivity(),
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hour,
								int min) {
							if (pickerActive) {
								calendar.set(Calendar.SECOND, 0);
								calendar.set(Calendar.MINUTE, min);
								calendar.set(Calendar.HOUR, hour);
								calendar.set(Calendar.AM_PM, Calendar.AM);
								String am_pm = (calendar.get(Calendar.AM_PM) == Calendar.AM) ? "AM"
										: "PM";
								String hours, mins;
								// Pads single digits to two places, for example hour 7 becomes
								// "07", so the 1.5x span always covers "hh:mm".
								if (calendar.get(Calendar.HOUR) > 9)
									hours = String.valueOf(calendar
											.get(Calendar.HOUR));
								else
									hours = "0"
											+ String.valueOf(calendar
													.get(Calendar.HOUR));
								if (min > 9)
									mins = String.valueOf(min);
								else
									mins = "0" + String.valueOf(min);
								// Hour 0 in the 12-hour field is shown as "12".
								if (hours.equalsIgnoreCase("00"))
									hours = "12";
								String timeString = hours + ":" + mins + "  "
										+ am_pm;
								SpannableString ss1 = new SpannableString(
										timeString);
								ss1.setSpan(new RelativeSizeSpan(1.5f), 0, 5, 0); // set size
								timeText.setText(ss1);
							}
						}
					}, hour, minute, false);
			timePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			// Because the dialog can't be cancelled by back or an outside touch, only its buttons
			// close it. Replacing the negative button lets Cancel clear pickerActive.
			timePicker.setCancelable(false);
			timePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							pickerActive = false;
							dialog.cancel();
						}
					});
			timePicker.show();
		}

		if (v == dateLayout) {

			pickerActive = true;
			pickerSelected = true;
			// Seeds the date dialog from the Calendar, so it opens on the stored or last picked
			// date.
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog dateDialog = new DatePickerDialog(getActivity(),
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int month, int day) {
							if (pickerActive) {
								calendar.add(Calendar.DATE, 0);
								String month1[] = { "Jan", "Feb", "Mar", "Apr",
										"May", "Jun", "Jul", "Aug", "Sep",
										"Oct", "Nov", "Dec" };
								// The day is not padded, so for day 5 the label is "5  Mar"
								// followed by the year, and the two-character span covers "5" and
								// a space.
								String dateString = day + "  " + month1[month]
										+ " " + year;
								SpannableString dateSpan1 = new SpannableString(
										dateString);
								dateSpan1.setSpan(new RelativeSizeSpan(1.5f),
										0, 2, 0);

								dateText.setText(dateSpan1);

								// Only the date fields change, so the stored or picked time of day
								// is kept.
								calendar.set(Calendar.YEAR, year);
								calendar.set(Calendar.MONTH, month);
								calendar.set(Calendar.DAY_OF_MONTH, day);

							}
						}
					}, year, month, day);
			dateDialog.show();
		}

		if (v == scheduleButton) {
			// This value is used both as the alarm's request code and as the new row's _ID, so
			// cancelEmailAlarm can rebuild the same PendingIntent later from the stored id.
			int id = (int) System.currentTimeMillis();
			Intent intent = new Intent(getActivity(), MyBroadcastReceiver.class);
			intent.putExtra("id", id);
			intent.setAction("com.privevo.scheduler.action.EMAIL_NOTIFICATION");
			// Deletes the old row and cancels its alarm before the replacement is created, so the
			// edit does not leave two alarms for one entry.
			cancelEmailAlarm();
			PendingIntent pending = PendingIntent.getBroadcast(getActivity(),
					id, intent, 0);

			AlarmManager alarm = (AlarmManager) getActivity()
					.getSystemService(Context.ALARM_SERVICE);

			// RTC_WAKEUP fires at the Calendar's wall-clock time even if the device is asleep.
			alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
					pending);
			Toast.makeText(getActivity(), "Scheduled", Toast.LENGTH_LONG)
					.show();
			ContentValues values = new ContentValues();
			values.put("_ID", id);
			values.put("rec", recipientField.getText().toString());
			values.put("sub", subjectField.getText().toString());
			values.put("body", bodyField.getText().toString());
			// Stores the on-screen label texts as time and date, with the exact instant in
			// mail_mili.
			values.put("time", timeText.getText().toString());
			values.put("date", dateText.getText().toString());
			values.put("mail_mili", calendar.getTimeInMillis());

			database.insert("mail_table", null, values);
			getActivity().onBackPressed();

		}
		// Sending now only launches an email app; it does not touch the table or any alarm.
		if (v == sendNowButton) {
			String recipient[] = { recipientField.getText().toString() };
			Intent emailIntent = new Intent(
					android.content.Intent.ACTION_SEND, Uri.parse("mailto:"));
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipient);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					subjectField.getText().toString());
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					bodyField.getText().toString());

			// The chooser throws ActivityNotFoundException when no app can handle the intent, and
			// the user gets a toast instead.
			try {
				startActivity(Intent.createChooser(emailIntent,
						"Choose an email client from..."));

			} catch (ActivityNotFoundException ex) {
				Toast.makeText(getActivity(), "No email client installed.",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	// Removes the stored entry and cancels its pending email alarm
	private void cancelEmailAlarm() {
		
		// Rebuilds the intent used when the alarm was scheduled.
		String where = "_ID=?";
		String temp[] = new String[1];
		temp[0] = items.get(position).id;
		// Parses the id before deleting anything, so a non-numeric id throws before the row is
		// removed.
		int id = Integer.parseInt(temp[0]);
		database.delete("mail_table", where, temp);
		Intent intentCancel = new Intent(getActivity(),
				MyBroadcastReceiver.class);
		intentCancel
				.setAction("com.privevo.scheduler.action.EMAIL_NOTIFICATION");
		// PendingIntent matching compares the action, the component and the request code but
		// ignores extras. This intent therefore matches the one scheduled with the same id, even
		// though it lacks the "id" extra.
		PendingIntent sender = PendingIntent.getBroadcast(getActivity(), id,
				intentCancel, 0);
		AlarmManager am = (AlarmManager) getActivity().getSystemService(
				Context.ALARM_SERVICE);
		am.cancel(sender);
	}
}
