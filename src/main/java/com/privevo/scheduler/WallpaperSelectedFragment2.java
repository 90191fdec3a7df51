/*
 * Lets the user pick a gallery image, a calendar day and a detail text, then schedules a one-time
 * broadcast to MyBroadcastReceiver at midnight of that day and stores the schedule in
 * wallpaper_table. onActivityResult fills picturePath, the date dialog fills scheduled and
 * dateText, and the set button checks all three inputs before it schedules anything. The same int
 * id serves as the alarm's request code and as the row's primary key, which lets the list screen
 * cancel the alarm when it deletes the row.
 */
package com.privevo.scheduler;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.Calendar;

public class WallpaperSelectedFragment2 extends Fragment implements OnClickListener{
	
	TextView dateText;
	LinearLayout imageLayout,dateLayout;
	int year,month,day;
	EditText festivalEdit;
	Calendar scheduled,today;
	Button setButton;
	ImageView backButton,photoPreview;
	Boolean dateChosen = true;
	SQLiteDatabase database;
	private AdView adView;
	/**
	 * The request code passed to startActivityForResult and checked in onActivityResult to
	 * recognise the gallery pick.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	/**
	 * Stays empty until an image is picked, and the set button refuses to schedule while it is
	 * empty.
	 */
	String picturePath="";
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick that returns data is handled; a cancelled pick keeps the earlier
		// path and preview.
		if(requestCode == RESULT_LOAD_IMAGE && resultCode == getActivity().RESULT_OK && data!=null ){
			Uri selectedimg = data.getData();
			// The MediaStore DATA column gives the file path of the picked image, and this path is
			// what the receiver later gets.
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			Cursor cursor = getActivity().getContentResolver().query(selectedimg,filePathColumn,null,null,null);
			cursor.moveToFirst();
			int columnindex = cursor.getColumnIndex(filePathColumn[0]);
			picturePath = cursor.getString(columnindex);
			cursor.close();
			photoPreview.setImageBitmap(BitmapFactory.decodeFile(picturePath));
		}
	}


	public void onClick(final View v) {
		if (v == imageLayout) {
			Intent galleryIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
			
		} else if (v == dateLayout) {
			dateChosen = true;
			// The picker opens at the date held in today, which is set when the view is created
			// and reset to the current time after each date choice.
			year = today.get(Calendar.YEAR);
			month = today.get(Calendar.MONTH);
			day = today.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog dialog = new DatePickerDialog(getActivity(	), new OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int monthofYear,int dayOfMonth) {
					if(dateChosen){
						scheduled.add(Calendar.DAY_OF_MONTH, 0);
						today.setTimeInMillis(System.currentTimeMillis());
						scheduled.set(Calendar.YEAR, year);
						scheduled.set(Calendar.MONTH, monthofYear);
						scheduled.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
						// For example, day 5 in March gives "5  Mar " followed by the year, with
						// two spaces after the day.
						String date = ""+dayOfMonth+"  "+months[monthofYear]+" "+year;
				        SpannableString ss1=  new SpannableString(date);
				        // Enlarges the first two characters 1.5 times: both digits of a two-digit
				        // day, or a one-digit day and the space after it.
				        ss1.setSpan(new RelativeSizeSpan(1.5f), 0,2, 0);
				        dateText.setText(ss1);
					}
				}
			},
			year, month, day);
			
			dialog.show();
		}else if (v == setButton) {
			// All three inputs must be non-blank: the image path, the shown date and the detail
			// text.
			if (!picturePath.equals("") && !dateText.getText().toString().trim().equals("") && !festivalEdit.getText().toString().trim().equals("")) {
				Intent intent =	new Intent(getActivity(), MyBroadcastReceiver.class);
				Bundle bun = new Bundle();
				bun.putString("picturePath", picturePath);
				intent.putExtras(bun);
				intent.setAction("com.privevo.scheduler.action.SELECTED_WALLPAPER");
				// The alarm fires at 00:00:00 of the chosen day. If no date was set, scheduled
				// still holds the moment the view was created, so today's midnight has already
				// passed, and AlarmManager delivers an alarm set in the past right away.
				scheduled.set(Calendar.HOUR_OF_DAY, 0);
				scheduled.set(Calendar.MINUTE, 0);
				scheduled.set(Calendar.SECOND, 0);
				// Casting the current time in milliseconds to int gives the id. It becomes the
				// PendingIntent request code and the row key below, and the list screen parses
				// that key back to cancel this alarm.
				int id = (int) System.currentTimeMillis(); //Unique id for alarm
				PendingIntent sender = PendingIntent.getBroadcast(getActivity(), id,	intent, 0);
				AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(getActivity().ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC_WAKEUP, scheduled.getTimeInMillis(), sender);
				Toast.makeText(getActivity(), "Wallpaper Set", Toast.LENGTH_LONG).show();
				ContentValues values = new ContentValues();                   
		        values.put("_IDwallpaper", id);
		        values.put("imagepath", picturePath);
		        values.put("datewp", dateText.getText().toString());
		        values.put("detailwp", festivalEdit.getText().toString());
		        values.put("wp_milis_s", scheduled.getTimeInMillis());
		        // The row stores the trigger time in milliseconds. The database is closed before
		        // the screen goes back to the list.
		        database.insert("wallpaper_table",null, values);
		        database.close();
				getActivity().onBackPressed();
			}else
				Toast.makeText(getActivity(), "Enter all feilds", Toast.LENGTH_SHORT).show();
		} 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.wallpaper_selected, container,
				false);
		
		
		LinearLayout adContainer = (LinearLayout) v.findViewById(R.id.adView);

		// Instantiate an AdView view
		adView = new AdView(getContext(), getContext().getResources().getString(R.string.banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);
		adContainer.addView(adView);
		adView.loadAd();
		
		
		
	
		festivalEdit=(EditText)v.findViewById(R.id.etFestival);
		dateText=(TextView)v.findViewById(R.id.tvdate);
		dateLayout=(LinearLayout)v.findViewById(R.id.dateli);
		imageLayout=(LinearLayout)v.findViewById(R.id.imagelin);
		setButton=(Button)v.findViewById(R.id.setWallpaper);
		
		//Get current date and time
		today = Calendar.getInstance();
		 database = getActivity().openOrCreateDatabase("SchedulerDB",Context.MODE_PRIVATE, null);
	     database.execSQL("CREATE TABLE IF NOT EXISTS wallpaper_table(_IDwallpaper INTEGER PRIMARY KEY," +
					"imagepath VARCHAR," +
					"datewp VARCHAR," +
					"detailwp VARCHAR," +
					"wp_milis_s INTEGER" +
					");");
		scheduled = Calendar.getInstance();
		backButton = (ImageView)v.findViewById(R.id.btnback);
		photoPreview = (ImageView)v.findViewById(R.id.ivSelectedphoto);
		dateLayout.setOnClickListener(this);
		imageLayout.setOnClickListener(this);
		setButton.setOnClickListener(this);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out);
				// Removes the fragment under the tag WallpaperSelectedScreen, which the list
				// screen gives this fragment when it opens it, then pops the back stack.
				transaction.remove(getFragmentManager().findFragmentByTag("WallpaperSelectedScreen"));
			    transaction.commit();
				getFragmentManager().popBackStack();
			}
		});
		return v;
	}
}
