/*
 * Sets the app's scheduled actions again after the device boots, since alarms set with
 * AlarmManager do not survive a reboot. On BOOT_COMPLETED it reads six tables of the SchedulerDB
 * database in turn: wifi, SMS, audio profile, one-off wallpaper, weekday wallpaper and email. For
 * each row whose stored time qualifies, it builds an intent addressed to MyBroadcastReceiver,
 * wraps it in a PendingIntent keyed by the row id and the action, and sets an RTC_WAKEUP alarm.
 * Each table has its own rule for which rows are re-armed and whether the alarm repeats daily. All
 * cursors and handles are closed together at the end, then a toast is shown.
 */
package com.privevo.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public class DeviceBootReceiver extends BroadcastReceiver {
	
	/**
	 * Six handles, each opened on the same SchedulerDB file; all stay open until the close calls
	 * after the last table, so every cursor remains readable until then.
	 */
	SQLiteDatabase wifiDb,smsDb,audioDb,wallpaperDb,wallpaperDailyDb,mailDb;

    @Override
    public void onReceive(Context context, Intent intent) {

		// Only the boot broadcast does any work; an intent with any other action falls through,
		// and nothing is read or armed.
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			// Re-register the stored schedules after a reboot

			wifiDb= context.openOrCreateDatabase("SchedulerDB", Context.MODE_PRIVATE, null);
			// Creating the table when it is absent lets a fresh install boot without a query
			// error; a new, empty table yields a cursor with no rows, so no alarm is set.
			wifiDb.execSQL("CREATE TABLE IF NOT EXISTS wifi_table(_IDwifi INTEGER PRIMARY KEY,Datewifi VARCHAR,Timeon VARCHAR,wifi_on_mili INTEGER,bool_on INTEGER,bool_off INTEGER,bool_rptoff INTEGER );");

			Cursor c = wifiDb.rawQuery("SELECT * FROM wifi_table", null);

			// Captured once before the loop, so every row of this table is compared against the
			// same instant.
			Calendar nowtime = Calendar.getInstance();
			nowtime.setTime(new Date());

			if (c != null) {
				if (c.moveToFirst()) {
					do {
						// Columns are read by position from SELECT *, so indexes 0, 3, 4, 5 and 6
						// mean _IDwifi, wifi_on_mili, bool_on, bool_off and bool_rptoff only while
						// the table keeps the column order of the CREATE statement above.
						int id = c.getInt(0);
						long milliseconds = c.getLong(3);

						int bool_on = c.getInt(4);
						int bool_off = c.getInt(5);
						int bool_rptoff = c.getInt(6);

						Intent myIntent;

						Calendar calSet = Calendar.getInstance();
						calSet.setTimeInMillis(milliseconds);


						// Times at or after now are armed again, and a time equal to now still
						// counts. A passed one-shot row is dropped; a daily row is armed again.
						if(!calSet.before(nowtime) || bool_rptoff == 0) {


							// In this table bool_rptoff 1 gives a one-shot set and 0 gives a daily
							// setRepeating. Example: a daily row stored for 07:00 yesterday passes
							// the test and starts a repeating alarm whose first time has already
							// gone, which AlarmManager fires at once and then every INTERVAL_DAY.
							myIntent = new Intent(context, MyBroadcastReceiver.class);

							if (bool_on == 1) {
								myIntent.setAction("com.privevo.scheduler.action.WIFI_ON_REBOOT");
								// The request code is the row id; a row with both bool_on and
								// bool_off set gets two alarms because the two actions make the
								// intents differ, while arming the same row and action again
								// replaces the earlier alarm.
								PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, myIntent, 0);
								AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

								if (bool_rptoff == 1) {
									alarmManager.set(AlarmManager.RTC_WAKEUP, milliseconds, pendingIntent);
								}
								if (bool_rptoff == 0) {
									alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, milliseconds, AlarmManager.INTERVAL_DAY, pendingIntent);
								}
							}
							if (bool_off == 1) {
								myIntent.setAction("com.privevo.scheduler.action.WIFI_OFF_REBOOT");
								PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, myIntent, 0);
								AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

								if (bool_rptoff == 1) {
									alarmManager.set(AlarmManager.RTC_WAKEUP, milliseconds, pendingIntent);
								}
								if (bool_rptoff == 0) {
									alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, milliseconds, AlarmManager.INTERVAL_DAY, pendingIntent);
								}
							}

						}

					} while (c.moveToNext());
				}
			}


			smsDb= context.openOrCreateDatabase("SchedulerDB", Context.MODE_PRIVATE, null);
			smsDb.execSQL("CREATE TABLE IF NOT EXISTS sms_table(_ID INTEGER PRIMARY KEY,ContactName VARCHAR,ContactNumber VARCHAR,msg VARCHAR,Time VARCHAR,Date VARCHAR,sms_mili INTEGER);");

			Cursor cur = smsDb.rawQuery("SELECT * FROM sms_table", null);

			Calendar now = Calendar.getInstance();
			now.setTime(new Date());

			if (cur != null) {
				if (cur.moveToFirst()) {
					do {
						// Column 2 is ContactNumber, 3 is msg and 6 is sms_mili; the contact name,
						// time and date text are not needed to set the alarm.
						int id = cur.getInt(0);
						String curContactNumber = cur.getString(2);
						String curMessage = cur.getString(3);
						long milliSeconds = cur.getLong(6);
						Intent myIntent ;

						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(milliSeconds);

						// SMS rows never repeat; a send time exactly equal to now still passes,
						// because before() is false for equal instants, and any earlier time is
						// skipped.
						if(!cal.before(now)){
							// The number and text ride in the intent's extras under phoneNo and
							// messageBody.
							Bundle sb=new Bundle();
							sb.putString("phoneNo",curContactNumber);
							sb.putString("messageBody", curMessage);


							myIntent = new Intent(context, MyBroadcastReceiver.class);
							myIntent.setAction("com.privevo.scheduler.action.SMS_SEND");
							myIntent.putExtras(sb);
							// With flags 0, if a PendingIntent for the same row id and action
							// already exists, that one is returned as it is, keeping its earlier
							// extras instead of these.
							PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, myIntent, 0);
							AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
							alarmManager.set(AlarmManager.RTC_WAKEUP, milliSeconds, pendingIntent);

						}

					} while (cur.moveToNext());
				}
			}


			// The audio table mirrors the wifi table. bool_on arms the general action, bool_off
			// arms the silent action, and bool_rptoff is 1 for daily and 0 for once.
			audioDb= context.openOrCreateDatabase("SchedulerDB", Context.MODE_PRIVATE, null);
			audioDb.execSQL("CREATE TABLE IF NOT EXISTS audio_table(_IDaudio INTEGER PRIMARY KEY,Datewifi VARCHAR,Timeon VARCHAR,cal_audio_on INTEGER,bool_on INTEGER,bool_off INTEGER,bool_rptoff INTEGER);");

			Cursor a_cur = audioDb.rawQuery("SELECT * FROM audio_table", null);

			Calendar a_now = Calendar.getInstance();
			a_now.setTime(new Date());

			if (a_cur != null) {
				if (a_cur.moveToFirst()) {
					do {
						int id = a_cur.getInt(0);
						// Column 3 here is cal_audio_on, the alarm time in milliseconds, read by
						// position as in the wifi table.
						long milliseconds = a_cur.getLong(3);

						int bool_on = a_cur.getInt(4);
						int bool_off = a_cur.getInt(5);
						int bool_rptoff = a_cur.getInt(6);

						Intent myIntent;

						Calendar calSet = Calendar.getInstance();
						calSet.setTimeInMillis(milliseconds);


						// Example: a row set for 22:00 yesterday with bool_rptoff 1 passes on the
						// second test and gets a daily alarm; the same row with bool_rptoff 0
						// fails both tests and is not armed.
						if(!calSet.before(a_now) || bool_rptoff == 1) {


							myIntent = new Intent(context, MyBroadcastReceiver.class);

							if (bool_on == 1) {
								myIntent.setAction("com.privevo.scheduler.action.AUDIO_GENRAL");
								// As with wifi, the general and silent actions share the row id
								// but stay two separate alarms, because their actions differ.
								PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, myIntent, 0);
								AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

								if (bool_rptoff == 0) {
									alarmManager.set(AlarmManager.RTC_WAKEUP, milliseconds, pendingIntent);
								}
								if (bool_rptoff == 1) {
									alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, milliseconds, AlarmManager.INTERVAL_DAY, pendingIntent);
								}
							}
							if (bool_off == 1) {
								myIntent.setAction("com.privevo.scheduler.action.AUDIO_SILENT");
								PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, myIntent, 0);
								AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

								if (bool_rptoff == 0) {
									alarmManager.set(AlarmManager.RTC_WAKEUP, milliseconds, pendingIntent);
								}
								if (bool_rptoff == 1) {
									alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, milliseconds, AlarmManager.INTERVAL_DAY, pendingIntent);
								}
							}

						}

					} while (a_cur.moveToNext());
				}
			}

			wallpaperDb= context.openOrCreateDatabase("SchedulerDB", Context.MODE_PRIVATE, null);
			// Wallpaper rows keep the image path in column 1 and the time in column 4; each one is
			// a one-shot alarm, armed only when its time has not passed.
			wallpaperDb.execSQL("CREATE TABLE IF NOT EXISTS wallpaper_table(_IDwallpaper INTEGER PRIMARY KEY,imagepath VARCHAR,datewp VARCHAR,detailwp VARCHAR,wp_milis_s INTEGER);");

			Cursor wp_cur = wallpaperDb.rawQuery("SELECT * FROM wallpaper_table", null);

			Calendar wp_now = Calendar.getInstance();
			wp_now.setTime(new Date());

			if (wp_cur != null) {
				if (wp_cur.moveToFirst()) {
					do {
						int id = wp_cur.getInt(0);
						String image_uri= wp_cur.getString(1);
						long milliSeconds = wp_cur.getLong(4);

						Intent myIntent;

						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(milliSeconds);


						if(!cal.before(wp_now)) {
							Bundle sb = new Bundle();
							// The image path is handed to the alarm under picturePath.
							sb.putString("picturePath", image_uri);

							myIntent = new Intent(context, MyBroadcastReceiver.class);
							myIntent.setAction("com.privevo.scheduler.action.SELECTED_WALLPAPER");
							myIntent.putExtras(sb);
							PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, myIntent, 0);
							AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

								alarmManager.set(AlarmManager.RTC_WAKEUP, milliSeconds, pendingIntent);


						}

					} while (wp_cur.moveToNext());
				}
			}


			wallpaperDailyDb= context.openOrCreateDatabase("SchedulerDB", Context.MODE_PRIVATE, null);
			wallpaperDailyDb.execSQL("CREATE TABLE IF NOT EXISTS wallpaperdaily_table(_IDwallpaperdaily INTEGER PRIMARY KEY," +
					"image_mo VARCHAR,image_tu VARCHAR,image_we VARCHAR,image_th VARCHAR," +
					"image_fr VARCHAR,image_sa VARCHAR,image_su VARCHAR," +
					"mili_mon INTEGER,mili_tue INTEGER,mili_wed INTEGER,mili_thur INTEGER,mili_fri INTEGER,mili_sat INTEGER,mili_sun INTEGER);");

			 Cursor wpdaily_cur = wallpaperDailyDb.rawQuery("SELECT * FROM wallpaperdaily_table", null);

			Calendar wpdaily_now = Calendar.getInstance();
			wpdaily_now.setTime(new Date());

			if (wpdaily_cur != null) {
				if (wpdaily_cur.moveToFirst()) {
					do {
						int id = wpdaily_cur.getInt(0);
						// Each weekday row holds seven image paths in columns 1 to 7 and the
						// matching seven times in columns 8 to 14, Monday first.
						String image_mon= wpdaily_cur.getString(1);
						String image_tue= wpdaily_cur.getString(2);
						String image_wed= wpdaily_cur.getString(3);
						String image_thur= wpdaily_cur.getString(4);
						String image_fri= wpdaily_cur.getString(5);
						String image_sat= wpdaily_cur.getString(6);
						String image_sun= wpdaily_cur.getString(7);

						long milliSeconds_mon = wpdaily_cur.getLong(8);
						long milliSeconds_tue = wpdaily_cur.getLong(9);
						long milliSeconds_wed = wpdaily_cur.getLong(10);
						long milliSeconds_thur = wpdaily_cur.getLong(11);
						long milliSeconds_fri = wpdaily_cur.getLong(12);
						long milliSeconds_sat = wpdaily_cur.getLong(13);
						long milliSeconds_sun = wpdaily_cur.getLong(14);


						Calendar calmon = Calendar.getInstance();
						Calendar caltue = Calendar.getInstance();
						Calendar calwed = Calendar.getInstance();
						Calendar calthur = Calendar.getInstance();
						Calendar calfri = Calendar.getInstance();
						Calendar calsat = Calendar.getInstance();
						Calendar calsun = Calendar.getInstance();

						calmon.setTimeInMillis(milliSeconds_mon);
						caltue.setTimeInMillis(milliSeconds_tue);
						calwed.setTimeInMillis(milliSeconds_wed);
						calthur.setTimeInMillis(milliSeconds_thur);
						calfri.setTimeInMillis(milliSeconds_fri);
						calsat.setTimeInMillis(milliSeconds_sat);
						calsun.setTimeInMillis(milliSeconds_sun);


						// A day is armed when its time has not passed or when it has an image
						// path. So a day with a saved image and a past time is still set, and
						// AlarmManager fires such a past one-shot alarm at once. Example: at boot
						// on a Wednesday, with Monday's image saved and its time last Monday, the
						// Monday action is delivered right after boot. A day with no image but a
						// future time is also armed, with a null extra.
						if(!calmon.before(wpdaily_now)||image_mon!=null) {
							Bundle sb = new Bundle();
							sb.putString("wallpapermon", image_mon);

							Intent myIntent = new Intent(context, MyBroadcastReceiver.class);
							myIntent.setAction("com.privevo.scheduler.action.MONDAY_WALLPAPER");
							myIntent.putExtras(sb);
							// All seven days use the row id as request code, but each has its own
							// action, so the seven alarms stay apart instead of replacing each
							// other; none of them repeats.
							PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, myIntent, 0);
							AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

								alarmManager.set(AlarmManager.RTC_WAKEUP, milliSeconds_mon, pendingIntent);


						}

						if(!caltue.before(wpdaily_now)||image_tue!=null) {
							Bundle sb = new Bundle();
							sb.putString("wallpapertue", image_tue);

							Intent myIntent = new Intent(context, MyBroadcastReceiver.class);
							myIntent.setAction("com.privevo.scheduler.action.TUESDAY_WALLPAPER");
							myIntent.putExtras(sb);
							PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, myIntent, 0);
							AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

								alarmManager.set(AlarmManager.RTC_WAKEUP, milliSeconds_tue, pendingIntent);


						}
						if(!calwed.before(wpdaily_now)||image_wed!=null) {
							Bundle sb = new Bundle();
							sb.putString("wallpaperwed", image_wed);

							Intent myIntent = new Intent(context, MyBroadcastReceiver.class);
							myIntent.setAction("com.privevo.scheduler.action.WEDNESDAY_WALLPAPER");
							myIntent.putExtras(sb);
							PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, myIntent, 0);
							AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

								alarmManager.set(AlarmManager.RTC_WAKEUP, milliSeconds_wed, pendingIntent);



						}
						if(!calthur.before(wpdaily_now)||image_thur!=null) {
							Bundle sb = new Bundle();
							sb.putString("wallpaperthur", image_thur);

							Intent myIntent = new Intent(context, MyBroadcastReceiver.class);
							myIntent.setAction("com.privevo.scheduler.action.THURSDAY_WALLPAPER");
							myIntent.putExtras(sb);
							PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, myIntent, 0);
							AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

								alarmManager.set(AlarmManager.RTC_WAKEUP, milliSeconds_thur, pendingIntent);


						}
						if(!calfri.before(wpdaily_now)||image_fri!=null) {
							Bundle sb = new Bundle();
							sb.putString("wallpaperfri", image_fri);

							Intent myIntent = new Intent(context, MyBroadcastReceiver.class);
							myIntent.setAction("com.privevo.scheduler.action.FRIDAY_WALLPAPER");
							myIntent.putExtras(sb);
							PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, myIntent, 0);
							AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

								alarmManager.set(AlarmManager.RTC_WAKEUP, milliSeconds_fri, pendingIntent);



						}
						if(!calsat.before(wpdaily_now)||image_sat!=null) {
							Bundle sb = new Bundle();
							sb.putString("wallpapersat", image_sat);

							Intent myIntent = new Intent(context, MyBroadcastReceiver.class);
							myIntent.setAction("com.privevo.scheduler.action.SATURDAY_WALLPAPER");
							myIntent.putExtras(sb);
							PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, myIntent, 0);
							AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

								alarmManager.set(AlarmManager.RTC_WAKEUP, milliSeconds_sat, pendingIntent);


						}
						if(!calsun.before(wpdaily_now)||image_sun!=null) {
							Bundle sb = new Bundle();
							sb.putString("wallpapersun", image_sun);

							Intent myIntent = new Intent(context, MyBroadcastReceiver.class);
							myIntent.setAction("com.privevo.scheduler.action.SUNDAY_WALLPAPER");
							myIntent.putExtras(sb);
							PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, myIntent, 0);
							AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

								alarmManager.set(AlarmManager.RTC_WAKEUP, milliSeconds_sun, pendingIntent);


						}

					} while (wpdaily_cur.moveToNext());
				}
			}


			mailDb= context.openOrCreateDatabase("SchedulerDB", Context.MODE_PRIVATE, null);
			mailDb.execSQL("CREATE TABLE IF NOT EXISTS mail_table(_ID INTEGER PRIMARY KEY,rec VARCHAR,sub VARCHAR,body VARCHAR,time VARCHAR,date VARCHAR,mail_mili INTEGER);");

			Cursor mail_cur = smsDb.rawQuery("SELECT * FROM mail_table", null);

			Calendar mail_now = Calendar.getInstance();
			mail_now.setTime(new Date());

			if (mail_cur != null) {
				if (mail_cur.moveToFirst()) {
					do {
						int id = mail_cur.getInt(0);
						long milliSeconds = mail_cur.getLong(6);

						Intent myIntent;

						Calendar cal_mail = Calendar.getInstance();
						cal_mail.setTimeInMillis(milliSeconds);

						// Same rule as SMS: a one-shot alarm, set only when the time is now or
						// later.
						if(!cal_mail.before(mail_now)) {

							myIntent = new Intent(context, MyBroadcastReceiver.class);
							// The row id is the only extra, stored as an int under id; recipient,
							// subject and body are not put into the alarm.
							myIntent.putExtra("id", id);
							myIntent.setAction("com.privevo.scheduler.action" +
									".EMAIL_NOTIFICATION");
							PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, myIntent, 0);
							AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

							alarmManager.set(AlarmManager.RTC_WAKEUP, milliSeconds, pendingIntent);

						}

					} while (mail_cur.moveToNext());
				}
			}



			// Each cursor is closed, then each database handle, once all six tables have been
			// processed.
			c.close(); cur.close(); a_cur.close(); wp_cur.close(); wpdaily_cur.close(); mail_cur.close();
			wifiDb.close(); smsDb.close(); audioDb.close(); wallpaperDb.close(); wallpaperDailyDb.close(); mailDb.close();

			// The toast appears after every boot once the tables are read, even when no row was
			// armed.
			Toast.makeText(context, "Alarm set", Toast.LENGTH_LONG).show();
		}
	}
}
