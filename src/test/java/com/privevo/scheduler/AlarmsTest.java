/*
 * Checks MyBroadcastReceiver's alarm actions under Robolectric, using helpers it inherits from
 * ScreenTest. Each test builds an Intent aimed at the receiver, made of the action prefix and an
 * action name plus its extras, and sends it through send. The test then checks the system state
 * the action should touch: Wi-Fi state, ringer mode, the last multipart SMS, the system wallpaper,
 * posted notifications or the SchedulerDB tables. The e-mail test goes on from the notification
 * into HomeScreen, following the tap to the filled-in mail screen and its rescheduled alarm.
 */
package com.privevo.scheduler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager.TextMultipartParams;

import java.io.File;
import java.io.FileOutputStream;

public class AlarmsTest extends ScreenTest {

    /**
     * Common prefix of the custom actions the receiver handles; the tests append names such as
     * WIFI_ON.
     */
    static final String ACTION = "com.privevo.scheduler.action.";

    /**
     * Broadcasts are delivered on the main looper rather than inside sendBroadcast, so idle
     * follows each send and callers can assert straight away.
     */
    void send(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    /**
     * Shorthand for actions that carry at most one string extra.
     */
    void send(String action, String key, String value) {
        send(new Intent(app, MyBroadcastReceiver.class).setAction(ACTION + action).putExtra(key, value));
    }

    /**
     * Writes a 40 by 30 PNG of one colour, named after the colour value so that each call gets its
     * own file. PNG is lossless, so the colour read back from the wallpaper is exact.
     */
    String picture(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getFilesDir(), color + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void eachAlarmDoesWhatItsActionSays() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        send("WIFI_ON", "", "");
        assertTrue(wifi.isWifiEnabled());
        send("WIFI_OFF", "", "");
        assertFalse(wifi.isWifiEnabled());
        send("WIFI_ON_REBOOT", "", "");
        assertTrue(wifi.isWifiEnabled());
        send("WIFI_OFF_REBOOT", "", "");
        assertFalse(wifi.isWifiEnabled());
        // After WIFI_OFF_REBOOT left Wi-Fi off, a package-restarted broadcast is expected to turn
        // it back on.
        send(new Intent(app, MyBroadcastReceiver.class).setAction(Intent.ACTION_PACKAGE_RESTARTED));
        assertTrue(wifi.isWifiEnabled());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        send("AUDIO_SILENT", "", "");
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        send("AUDIO_GENRAL", "", "");
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        // Longer than one SMS, so it goes in two parts.
        String wish = "Happy birthday! ".repeat(12);
        send(new Intent(app, MyBroadcastReceiver.class).setAction(ACTION + "SMS_SEND")
                .putExtra("phoneNo", "+15550100").putExtra("messageBody", wish));
        // The text is 16 characters times 12, which is 192, above the single-message limit, so it
        // goes as two parts. Joined, the parts must give the text back unchanged.
        TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("+15550100", sms.getDestinationAddress());
        assertEquals(2, sms.getParts().size());
        assertEquals(wish, String.join("", sms.getParts()));

        DisplayMetrics display = app.getResources().getDisplayMetrics();
        // actions and keys pair up by index: each wallpaper action reads its image path from its
        // own extra.
        String[] actions = {"SELECTED_WALLPAPER", "MONDAY_WALLPAPER", "TUESDAY_WALLPAPER", "WEDNESDAY_WALLPAPER",
                "THURSDAY_WALLPAPER", "FRIDAY_WALLPAPER", "SATURDAY_WALLPAPER", "SUNDAY_WALLPAPER"};
        String[] keys = {"picturePath", "wallpapermon", "wallpapertue", "wallpaperwed", "wallpaperthur",
                "wallpaperfri", "wallpapersat", "wallpapersun"};
        for (int i = 0; i < actions.length; i++) {
            // A different colour for each action, from (0, 255, 100) at i = 0 to (210, 45, 100) at
            // i = 7, so a wallpaper left over from the previous round fails the pixel check.
            int color = Color.rgb(30 * i, 255 - 30 * i, 100);
            send(actions[i], keys[i], picture(color));
            Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
            // The wallpaper is expected at twice the screen width and the full screen height,
            // whatever the picture's 40 by 30 size.
            assertEquals(display.widthPixels * 2, wallpaper.getWidth());
            assertEquals(display.heightPixels, wallpaper.getHeight());
            assertEquals(actions[i], color, wallpaper.getPixel(0, 0));
        }
    }

    @Test
    public void emailAlarmNotifiesAndItsTapOpensTheMailFilledIn() {
        ContentValues mail = new ContentValues();
        mail.put("_ID", 4242);
        mail.put("rec", "ann@example.org");
        mail.put("sub", "Rent");
        mail.put("body", "Pay the rent");
        mail.put("time", "09:00  AM");
        mail.put("date", "1  Feb " + YEAR);
        mail.put("mail_mili", millis(YEAR, 1, 1, 9, 0));
        // Same table definition the e-mail list uses, so the receiver can find this row by the id
        // extra.
        SQLiteDatabase db = app.openOrCreateDatabase("SchedulerDB", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS mail_table(_ID INTEGER PRIMARY KEY,rec VARCHAR,sub VARCHAR,body VARCHAR,time VARCHAR,date VARCHAR,mail_mili INTEGER);");
        db.insert("mail_table", null, mail);
        db.close();

        // id goes as an int extra equal to the row's _ID.
        send(new Intent(app, MyBroadcastReceiver.class).setAction(ACTION + "EMAIL_NOTIFICATION").putExtra("id", 4242));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The saved intent of the notification's PendingIntent is used to start HomeScreen, as a
        // tap would.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeScreen.class.getName(), tap.getComponent().getClassName());

        home = Robolectric.buildActivity(HomeScreen.class, tap).setup().get();
        idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container_main) instanceof AddEmailScheduleFragment);
        assertEquals("ann@example.org", text(R.id.recipient));
        assertEquals("Rent", text(R.id.subject));
        assertEquals("Pay the rent", text(R.id.body));
        tap(R.id.btnSendnow);
        // The started activity carries the mail intent in EXTRA_INTENT, as a chooser does.
        Intent offered = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"ann@example.org"}, offered.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Rent", offered.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Pay the rent", offered.getStringExtra(Intent.EXTRA_TEXT));

        // Scheduled again as it stands, it keeps its stored moment.
        tap(R.id.btnSetSchedule);
        assertFiresAt(millis(YEAR, 1, 1, 9, 0), onlyAlarm("EMAIL_NOTIFICATION"));
    }

    @Test
    public void aWifiAlarmOnAFreshInstallLeavesRoomForScheduledSms() {
        send("WIFI_ON", "", "");
        ContentValues sms = new ContentValues();
        sms.put("_ID", 1);
        sms.put("ContactNumber", "+15550100");
        sms.put("sms_mili", millis(YEAR, 1, 1, 9, 0));
        SQLiteDatabase db = app.openOrCreateDatabase("SchedulerDB", Context.MODE_PRIVATE, null);
        // SQLiteDatabase.insert returns -1 on failure, as when the table does not exist. The check
        // therefore passes only if sms_table exists after nothing but a Wi-Fi alarm has run, and
        // the columns left out are stored as null.
        assertNotEquals(-1, db.insert("sms_table", null, sms));
        db.close();
    }
}
