/*
 * Lets the user edit one stored wallpaper schedule. onCreateView loads the entry at index "data1"
 * of the "data" list from the arguments, shows its image, date and detail, and starts
 * alarmCalendar at its stored instant. Tapping the image area opens the gallery, and
 * onActivityResult turns the picked item into a file path. The date picker moves alarmCalendar to
 * the chosen day. The set button cancels the old alarm and row, schedules a broadcast carrying the
 * image path at midnight of alarmCalendar's day, inserts a new row, closes the database and goes
 * back.
 */
package com.privevo.scheduler;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import android.widget.TextView;
import android.widget.Toast;

import com.model.WallpaperItem;

import java.util.ArrayList;
import java.util.Calendar;

public class WallpaperSelectedFragment extends Fragment implements View.OnClickListener {
	int day;
	ImageView backButton;
	SQLiteDatabase database;
	TextView dateText;
	int year;
	int month;
	/**
	 * Checked in onDateSet; it is set true each time the date dialog opens.
	 */
	Boolean dateEnabled = true;
	int position;
	ArrayList<WallpaperItem> items = new ArrayList<WallpaperItem>();
	/**
	 * Holds the target day for the alarm. The separate calendar field only seeds the picker.
	 */
	Calendar alarmCalendar;

	LinearLayout dateLayout, imageLayout;
	Button setWallpaperButton;
	EditText detailField;
	/**
	 * Request code that onActivityResult matches to recognise the gallery pick.
	 */
	private static int pickRequestCode = 1;
	ImageView selectedPhoto;
	/**
	 * Stays empty until a gallery pick succeeds. The set button then falls back to the stored
	 * path.
	 */
	String imagePath = "";
	Calendar calendar;
	String itemId;
	private com.facebook.ads.AdView adView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wallpapaer_selected_updated,
				container, false);
		LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.adView);
		adView = new com.facebook.ads.AdView(
				 getContext(), getContext().getResources().getString(R.string.banner_ad_unit_id),
				com.facebook.ads.AdSize.BANNER_HEIGHT_50);

		// Add the ad view to your activity layout
		adContainer.addView(adView);

		adView.loadAd();
		detailField = (EditText) view.findViewById(R.id.etFestival_u);
		dateText = (TextView) view.findViewById(R.id.tvdate_u);
		dateLayout = (LinearLayout) view.findViewById(R.id.dateli);
		imageLayout = (LinearLayout) view.findViewById(R.id.imagelin);
		setWallpaperButton = (Button) view.findViewById(R.id.setWallpaper_u);
		calendar = Calendar.getInstance();
		database = getActivity().openOrCreateDatabase("SchedulerDB",
				getActivity().MODE_PRIVATE, null);
		database.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "wallpaper_table(_IDwallpaper INTEGER PRIMARY KEY,"
				+ "imagepath VARCHAR,datewp VARCHAR,detailwp VARCHAR);");
		alarmCalendar = Calendar.getInstance();
		backButton = (ImageView) view.findViewById(R.id.btnback);
		selectedPhoto = (ImageView) view.findViewById(R.id.ivSelectedphoto_u);

		Bundle b = getArguments();
		position = b.getInt("data1");
		items = (ArrayList<WallpaperItem>) b.getSerializable("data");
		itemId = items.get(position).id;
		// decodeFile returns null when the file can't be decoded, which leaves the image view
		// empty.
		Bitmap bmp = BitmapFactory.decodeFile(items.get(position).imagePath);
		selectedPhoto.setImageBitmap(bmp);
		String month[] = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
				"Aug", "Sep", "Oct", "Nov", "Dec" };
		String dateString = items.get(position).date;
		SpannableString dateSpan2 = new SpannableString(dateString);
		dateSpan2.setSpan(new RelativeSizeSpan(1.5f), 0, 2, 0);
		dateText.setText(dateSpan2);
		detailField.setText(items.get(position).detail);
		// The alarm keeps the stored date unless another one is picked.
		alarmCalendar.setTimeInMillis(items.get(position).timeMillis);
		dateLayout.setOnClickListener(this);
		imageLayout.setOnClickListener(this);
		setWallpaperButton.setOnClickListener(this);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentTransaction actFragTransaction = (FragmentTransaction) getFragmentManager()
						.beginTransaction();
				actFragTransaction.setCustomAnimations(R.anim.back_slide_in,
						R.anim.back_slide_out);
				actFragTransaction.remove(getFragmentManager()
						.findFragmentByTag("SelectedDayWallpaper"));
				actFragTransaction.commit();

				getFragmentManager().popBackStack();

			}
		});

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only a successful result for this screen's own pick request.
		if (requestCode == pickRequestCode && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				// Asks the content resolver for the DATA column of the picked item, which holds
				// its file path.
				String[] filcolumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getActivity().getContentResolver().query(uri,
						filcolumn, null, null, null);
				cursor.moveToFirst();
				int colIndex = cursor.getColumnIndex(filcolumn[0]);
				imagePath = cursor.getString(colIndex);
				cursor.close();
				selectedPhoto.setImageBitmap(BitmapFactory
						.decodeFile(imagePath));
			}
		}

	}

	@Override
	public void onClick(View v) {
		if (v == imageLayout) {

			Intent picIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(picIntent, pickRequestCode);

		} else if (v == dateLayout) {
			dateEnabled = true;
			// The picker opens on calendar's date. Because calendar is reset to the current time
			// after each pick, it opens on today's date rather than the stored or chosen one.
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog dateDialog = new DatePickerDialog(getActivity(),
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int month, int day) {
							if (dateEnabled) {
								alarmCalendar.add(Calendar.DATE, 0);
								calendar.setTimeInMillis(System
										.currentTimeMillis());
								// Changes only the day on alarmCalendar; the time of day is set
								// later by the set button.
								alarmCalendar.set(Calendar.YEAR, year);
								alarmCalendar.set(Calendar.MONTH, month);
								alarmCalendar.set(Calendar.DAY_OF_MONTH, day);
								String monthNames[] = { "Jan", "Feb", "Mar", "Apr",
										"May", "Jun", "Jul", "Aug", "Sep",
										"Oct", "Nov", "Dec" };
								String dateString = day + "  " + monthNames[month]
										+ " " + year;
								SpannableString dateSpan = new SpannableString(
										dateString);
								dateSpan.setSpan(new RelativeSizeSpan(1.5f), 0,
										2, 0);
								dateText.setText(dateSpan);
							}
						}
					}, year, month, day);
			dateDialog.show();
		} else if (v == setWallpaperButton) {
			// Removes the old row and alarm first, so the edit replaces the entry instead of
			// adding a second one.
			cancelWallpaperAlarm();
			Intent intent = new Intent(getActivity(), MyBroadcastReceiver.class);
			Bundle b = new Bundle();
			// An empty path means no new image was picked, so the entry's existing image is kept.
			if (imagePath != null) {
				if (imagePath.equals("")) {
					imagePath = items.get(position).imagePath;
				}
			}
			b.putString("picturePath", imagePath);
			intent.putExtras(b);
			intent.setAction("com.privevo.scheduler.action.SELECTED_WALLPAPER");
			// The alarm fires at 00:00:00 on the chosen day.
			alarmCalendar.set(Calendar.HOUR_OF_DAY, 0);
			alarmCalendar.set(Calendar.MINUTE, 0);
			alarmCalendar.set(Calendar.SECOND, 0);

			// Used as both the request code and the new row's key, which is what
			// cancelWallpaperAlarm later parses to rebuild the PendingIntent.
			int id = (int) System.currentTimeMillis();
			PendingIntent pending = PendingIntent.getBroadcast(getActivity(),
					id, intent, 0);
			AlarmManager alarm = (AlarmManager) getActivity()
					.getSystemService(Context.ALARM_SERVICE);
			alarm.set(AlarmManager.RTC_WAKEUP, alarmCalendar.getTimeInMillis(),
					pending);
			Toast.makeText(getActivity(), "Wallpaper Set", Toast.LENGTH_LONG)
					.show();

			ContentValues values = new ContentValues();
			values.put("_IDwallpaper", id);
			values.put("imagepath", imagePath);
			values.put("datewp", dateText.getText().toString());
			values.put("detailwp", detailField.getText().toString());
			values.put("wp_milis_s", alarmCalendar.getTimeInMillis());
			database.insert("wallpaper_table", null, values);
			// The database is closed here. onCreateView reopens it, so a new instance of the
			// screen can use it again.
			database.close();
			getActivity().onBackPressed();

		}

	}

	// Removes the stored entry and cancels its pending wallpaper alarm
	private void cancelWallpaperAlarm() {
		// Runs before a new alarm is set, while items and position still point at the entry being
		// replaced.
		String where = "_IDwallpaper=?";
		String[] temp = new String[1];
		temp[0] = items.get(position).id;
		int whereArg = Integer.parseInt(temp[0]);
		database.delete("wallpaper_table", where, temp);
		Intent intentCancel = new Intent(getActivity(),
				MyBroadcastReceiver.class);
		intentCancel
				.setAction("com.privevo.scheduler.action.SELECTED_WALLPAPER");

		// This intent carries no "picturePath" extra, but extras are ignored when PendingIntents
		// are matched. The action, component and request code are enough to find and cancel the
		// alarm scheduled under this id.
		PendingIntent sender = PendingIntent.getBroadcast(getActivity(),
				whereArg, intentCancel, 0);
		AlarmManager am = (AlarmManager) getActivity().getSystemService(
				Context.ALARM_SERVICE);
		am.cancel(sender);
	}

}
