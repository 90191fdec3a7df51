/*
 * Handles every scheduled broadcast by matching the intent action against fixed strings and
 * running one branch: switching Wi-Fi, sending an SMS, setting the ringer mode, changing the
 * wallpaper from a stored image path, or posting an e-mail reminder notification. Before
 * dispatching, each call measures the screen for wallpaper scaling and makes sure sms_table exists
 * in SchedulerDB. Values come from intent extras whose keys differ per action. The e-mail branch
 * passes the alarm id on to HomeScreen so the matching mail_table row can be reopened.
 */
package com.privevo.scheduler;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;

public class MyBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Actions must match, character for character, the strings set on the scheduling intents; the
	 * e-mail one equals the action AddEmailScheduleFragment sets.
	 */
	String wifiOnRebootAction = "com.privevo.scheduler.action.WIFI_ON_REBOOT";
	String wifiOffRebootAction = "com.privevo.scheduler.action.WIFI_OFF_REBOOT";
	String wifiOnAction = "com.privevo.scheduler.action.WIFI_ON";
	String wifiOffAction = "com.privevo.scheduler.action.WIFI_OFF";
	String smsSendAction = "com.privevo.scheduler.action.SMS_SEND";
	String audioSilentAction = "com.privevo.scheduler.action.AUDIO_SILENT";
	String audioNormalAction = "com.privevo.scheduler.action.AUDIO_GENRAL";

	String mondayWallpaperAction = "com.privevo.scheduler.action.MONDAY_WALLPAPER";
	String tuesdayWallpaperAction = "com.privevo.scheduler.action.TUESDAY_WALLPAPER";
	String wednesdayWallpaperAction = "com.privevo.scheduler.action.WEDNESDAY_WALLPAPER";
	String thursdayWallpaperAction = "com.privevo.scheduler.action.THURSDAY_WALLPAPER";
	String fridayWallpaperAction = "com.privevo.scheduler.action.FRIDAY_WALLPAPER";
	String saturdayWallpaperAction = "com.privevo.scheduler.action.SATURDAY_WALLPAPER";
	String sundayWallpaperAction = "com.privevo.scheduler.action.SUNDAY_WALLPAPER";
	String selectedWallpaperAction = "com.privevo.scheduler.action.SELECTED_WALLPAPER";

	/**
	 * A platform action rather than an app one; below it is handled like a Wi-Fi on request.
	 */
	String packageRestartedAction = "android.intent.action.PACKAGE_RESTARTED";

	String emailNotificationAction = "com.privevo.scheduler.action.EMAIL_NOTIFICATION";

	SQLiteDatabase database;

	WallpaperManager wallpaperManager;
	DisplayMetrics displayMetrics;

	WindowManager windowManager;

	@Override
	public void onReceive(Context context, Intent intent) {

		wallpaperManager = WallpaperManager.getInstance(context);
		displayMetrics = new DisplayMetrics();
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);

		int imageHeight = displayMetrics.heightPixels;
		// The bitmap is scaled to twice the screen width at full height: a 1080x1920 screen gives
		// 2160x1920.
		int imageWidth = displayMetrics.widthPixels * 2;

		// Only ensures the table exists, then closes; no branch below touches the database.
		database = context.openOrCreateDatabase("SchedulerDB", Context.MODE_PRIVATE, null);
		database.execSQL("CREATE TABLE IF NOT EXISTS sms_table(_ID INTEGER PRIMARY KEY,ContactName VARCHAR,ContactNumber VARCHAR,msg VARCHAR,Time VARCHAR,Date VARCHAR,sms_mili INTEGER);");
		database.close();

		// Three actions lead here: Wi-Fi on, its reboot variant, and the package-restarted
		// broadcast.
		if (intent.getAction().equals(wifiOnAction) || packageRestartedAction.equals(intent.getAction()) || intent.getAction().equals(wifiOnRebootAction)) {

			Toast.makeText(context, "Wifi On", Toast.LENGTH_LONG).show();
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			wifiManager.setWifiEnabled(true);

		} else if (intent.getAction().equals(wifiOffAction) || intent.getAction().equals(wifiOffRebootAction)) {

			// Both the plain and reboot Wi-Fi off actions switch Wi-Fi off.
			Toast.makeText(context, "Wifi OFF", Toast.LENGTH_LONG).show();
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			wifiManager.setWifiEnabled(false);

		} else if (intent.getAction().equals(smsSendAction)) {

			Log.i("Send SMS", "");

			Bundle extras = intent.getExtras();
			// The SMS branch expects "messageBody" and "phoneNo" extras.
			String messageBody = extras.getString("messageBody");

			System.out.println("mmm=" + messageBody);

			String phoneNo = extras.getString("phoneNo");

			System.out.println("ppp" + phoneNo);

			try {
				SmsManager smsManager = SmsManager.getDefault();
				// divideMessage splits a long body into parts sent as one multipart message; with
				// no sent or delivery intents, no result is reported back.
				smsManager.sendMultipartTextMessage(phoneNo, null, smsManager.divideMessage(messageBody), null, null);
				// Reached when sending threw nothing, not on confirmed delivery; any exception
				// leads to the failure toast instead.
				Toast.makeText(context, "SMS sent.", Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				Toast.makeText(context, "SMS faild, please try again.", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}

		} else if (intent.getAction().equals(audioSilentAction)) {
			Toast.makeText(context, "Silent", Toast.LENGTH_LONG).show();
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Sets the ringer for the whole device; the next branch restores normal mode.
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		} else if (intent.getAction().equals(audioNormalAction)) {
			Toast.makeText(context, "Normal", Toast.LENGTH_LONG).show();
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		} else if (intent.getAction().equals(mondayWallpaperAction)) {
			Bundle extras = intent.getExtras();
			// Each weekday branch reads its own extra key, here "wallpapermon", and then runs the
			// same decode, scale and set steps.
			String picturePath = extras.getString("wallpapermon");

			// A path that cannot be decoded returns before the toast, so nothing changes and
			// nothing is shown.
			Bitmap b = BitmapFactory.decodeFile(picturePath);
			if (b == null)
				return;
			// Scales to the exact target size, so the image is stretched if its aspect ratio
			// differs.
			b = Bitmap.createScaledBitmap(b, imageWidth, imageHeight, true);

			Toast.makeText(context, "Wallpaper Changed", Toast.LENGTH_LONG).show();

			try {
				// The toast has already shown by this point, so a failure here is only logged.
				wallpaperManager.setBitmap(b);
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else if (intent.getAction().equals(tuesdayWallpaperAction)) {
			Bundle extras = intent.getExtras();
			// Same as Monday, with key "wallpapertue".
			String picturePath = extras.getString("wallpapertue");

			Bitmap b = BitmapFactory.decodeFile(picturePath);
			if (b == null)
				return;
			b = Bitmap.createScaledBitmap(b, imageWidth, imageHeight, true);

			Toast.makeText(context, "Wallpaper Changed", Toast.LENGTH_LONG).show();

			try {
				wallpaperManager.setBitmap(b);
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else if (intent.getAction().equals(wednesdayWallpaperAction)) {
			Bundle extras = intent.getExtras();
			// Same steps, key "wallpaperwed".
			String picturePath = extras.getString("wallpaperwed");

			Bitmap b = BitmapFactory.decodeFile(picturePath);
			if (b == null)
				return;
			b = Bitmap.createScaledBitmap(b, imageWidth, imageHeight, true);

			Toast.makeText(context, "Wallpaper Changed", Toast.LENGTH_LONG).show();

			try {
				wallpaperManager.setBitmap(b);
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else if (intent.getAction().equals(thursdayWallpaperAction)) {
			Bundle extras = intent.getExtras();
			// Same steps, key "wallpaperthur".
			String picturePath = extras.getString("wallpaperthur");

			Bitmap b = BitmapFactory.decodeFile(picturePath);
			if (b == null)
				return;
			b = Bitmap.createScaledBitmap(b, imageWidth, imageHeight, true);

			Toast.makeText(context, "Wallpaper Changed", Toast.LENGTH_LONG).show();

			try {
				wallpaperManager.setBitmap(b);
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else if (intent.getAction().equals(fridayWallpaperAction)) {
			Bundle extras = intent.getExtras();
			// Same steps, key "wallpaperfri".
			String picturePath = extras.getString("wallpaperfri");

			Bitmap b = BitmapFactory.decodeFile(picturePath);
			if (b == null)
				return;
			b = Bitmap.createScaledBitmap(b, imageWidth, imageHeight, true);

			Toast.makeText(context, "Wallpaper Changed", Toast.LENGTH_LONG).show();

			try {
				wallpaperManager.setBitmap(b);
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else if (intent.getAction().equals(saturdayWallpaperAction)) {
			Bundle extras = intent.getExtras();
			// Same steps, key "wallpapersat".
			String picturePath = extras.getString("wallpapersat");

			Bitmap b = BitmapFactory.decodeFile(picturePath);
			if (b == null)
				return;
			b = Bitmap.createScaledBitmap(b, imageWidth, imageHeight, true);

			Toast.makeText(context, "Wallpaper Changed", Toast.LENGTH_LONG).show();

			try {
				wallpaperManager.setBitmap(b);
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else if (intent.getAction().equals(sundayWallpaperAction)) {
			Bundle extras = intent.getExtras();
			// Same steps, key "wallpapersun".
			String picturePath = extras.getString("wallpapersun");

			Bitmap b = BitmapFactory.decodeFile(picturePath);
			if (b == null)
				return;
			b = Bitmap.createScaledBitmap(b, imageWidth, imageHeight, true);

			Toast.makeText(context, "Wallpaper Changed", Toast.LENGTH_LONG).show();

			try {
				wallpaperManager.setBitmap(b);
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else if (intent.getAction().equals(selectedWallpaperAction)) {
			Bundle extras = intent.getExtras();
			String picturePath = extras.getString("picturePath");
			try {
				// Unlike the weekday branches, a null or empty path is rejected before decoding.
				if (picturePath != null && !picturePath.equals("")) {
					Bitmap b = BitmapFactory.decodeFile(picturePath);
					if (b == null)
						return;
					b = Bitmap.createScaledBitmap(b, imageWidth, imageHeight, true);

					Toast.makeText(context, "Wallpaper Changed", Toast.LENGTH_LONG).show();

					wallpaperManager.setBitmap(b);
				} else
					return;
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else if (intent.getAction().equals(emailNotificationAction)) {
			// The alarm id set by the fragment; 0 if the extra is missing.
			int alarmId = intent.getIntExtra("id", 0);
			NotificationManager mNotifyMgr = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent mintent = new Intent(context, HomeScreen.class);
			Bundle bundle=new Bundle();
			// HomeScreen gets the "openEmail" marker and the id, which the e-mail form uses to
			// load the row.
			bundle.putString("openEmail", "openEmail");
			bundle.putInt("id", alarmId);
			mintent.putExtras(bundle);
			// Using the alarm id as request code keeps one PendingIntent per schedule;
			// FLAG_UPDATE_CURRENT refreshes its extras if one already exists.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, alarmId, mintent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher).setContentTitle("Scheduler").setContentText("E-mail Schedule alert, Tap to open");
			mBuilder.setContentIntent(pendingIntent);
			mBuilder.setAutoCancel(true);
			// The alarm id as notification id gives each schedule its own notification;
			// auto-cancel removes it when tapped.
			mNotifyMgr.notify(alarmId, mBuilder.build());

		}
	}
}
