package com.privevo.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drives HomeScreen and its screens as a user does, and reads what they stored and armed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    /** A year that is always ahead, so every picked date lies in the future. */
    static final int YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;

    HomeScreen home;
    Context app;

    @Before
    public void openHomeScreen() {
        // Each AsyncTask runs on the test thread, in the main looper's order, so list reloads never overlap.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The phone's SMS service, which SmsManager asks for the subscription before it splits a message.
        ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDeepProxy(ISms.class));
        app = RuntimeEnvironment.getApplication();
        // setup() runs create, start and resume. idle() then lets the posted work finish.
        home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        idle();
    }

    static void idle() {
        // This runs everything queued on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T extends View> T view(int id) {
        return home.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void tap(int id) {
        view(id).performClick();
        idle();
    }

    void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /**
     * Months start at 0, as in Calendar: 0 is January and 11 is December.
     */
    void pickDate(int rowId, int year, int month, int day) {
        tap(rowId);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date is set in the dialog before OK is clicked, so the screen's listener gets it as
        // a user would set it.
        dialog.updateDate(year, month, day);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * hourOfDay runs from 0 to 23.
     */
    void pickTime(int rowId, int hourOfDay, int minute) {
        tap(rowId);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hourOfDay, minute);
        dialog.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the wallpaper list's add icon and picks Daily (0) or Selected Day (1). */
    void addWallpaperSchedule(int choice) {
        tap(R.id.ivAdd);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        idle();
    }

    /** Answers the picker the last tap started with the given row of a content provider. */
    void answerPicker(String authority, Map<String, Object> row) {
        // The field is static because Robolectric creates the provider instance. It must be set
        // before the result below is delivered, since that delivery queries it.
        PickedRowProvider.row = row;
        Robolectric.setupContentProvider(PickedRowProvider.class, authority);
        // peek leaves the started intent in place. Only a pick that was actually started gets an
        // answer.
        Intent pick = shadowOf(home).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + authority + "/picked/1")));
        idle();
    }

    /** A real image file, as a gallery pick gives it. */
    String imageFile(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 × 30 PNG. PNG is lossless, so the quality of 100 has no effect.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    ListView list(int id) {
        ListView list = view(id);
        // A list that is not attached has no children until it is measured and laid out.
        // getChildAt depends on this, and 320 × 400 leaves room for the rows used.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
        return list;
    }

    /** Shows the wallpaper list's rows: it reloads them a second after it opens. */
    void loadList() {
        // Moving the clock one second runs the delayed reload, and the following idle runs what
        // that reload posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
    }

    void openRow(int listId, int position) {
        ListView list = list(listId);
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    /** Swipes the row to the left, taps its delete item and answers Yes. */
    void swipeDelete(int listId, int position) {
        ListView list = list(listId);
        View row = list.getChildAt(position);
        // The vertical middle of the row, so both touches land on it.
        float y = row.getTop() + row.getHeight() / 2f;
        // The finger goes down at x = 300 and lifts at x = 100 50 ms later: a 200 px swipe to the
        // left that opens the row's menu.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, y, 0));
        // Child 1 of the row is the menu, and child 0 of the menu is its delete item.
        ViewGroup menu = (ViewGroup) ((ViewGroup) row).getChildAt(1);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.getChildAt(0).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button is the Yes answer.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    static Intent intentOf(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    static int requestCodeOf(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getRequestCode();
    }

    /** The only alarm armed, checked for its action. */
    ScheduledAlarm onlyAlarm(String action) {
        assertEquals(1, alarms().size());
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals("com.privevo.scheduler.action." + action, intentOf(alarm).getAction());
        return alarm;
    }

    /** The alarm fires at the given moment; the screens keep the milliseconds of the moment they opened. */
    static void assertFiresAt(long millis, ScheduledAlarm alarm) {
        // The trigger is cut to whole seconds, e.g. 5,123 becomes 5,000, because millis() always
        // returns whole seconds.
        assertEquals(millis, alarm.triggerAtTime / 1000 * 1000);
    }

    void boot() {
        // The receiver runs only once the main looper is idled.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
    }

    /** Stores rows as the screens store them; the boot receiver's own CREATE TABLE makes the tables. */
    void store(String... inserts) {
        // Booting on an empty database creates the tables and must arm nothing. The tests boot
        // again after the inserts.
        boot();
        assertTrue(alarms().isEmpty());
        // This must be the database name the app itself opens.
        SQLiteDatabase db = app.openOrCreateDatabase("SchedulerDB", Context.MODE_PRIVATE, null);
        for (String insert : inserts) {
            db.execSQL(insert);
        }
        db.close();
    }

    /** Every row of a table, each as its columns' values in order. */
    List<List<String>> rows(String table) {
        SQLiteDatabase db = app.openOrCreateDatabase("SchedulerDB", Context.MODE_PRIVATE, null);
        List<List<String>> rows = new ArrayList<List<String>>();
        Cursor c = db.rawQuery("SELECT * FROM " + table, null);
        while (c.moveToNext()) {
            List<String> row = new ArrayList<String>();
            for (int i = 0; i < c.getColumnCount(); i++) {
                // getString turns numbers into text, so a flag of 1 reads as "1".
                row.add(c.getString(i));
            }
            rows.add(row);
        }
        c.close();
        db.close();
        return rows;
    }

    static long millis(int year, int month, int day, int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the milliseconds, so the result is a whole second in the local time zone.
        calendar.clear();
        calendar.set(year, month, day, hourOfDay, minute, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The arguments alternate key, value. Keys must be Strings, and an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    /** A contacts or media provider holding one picked row; it answers every query with it. */
    public static class PickedRowProvider extends ContentProvider {
        static Map<String, Object> row;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A null projection asks for every column of the row.
            String[] columns = projection != null ? projection : row.keySet().toArray(new String[0]);
            MatrixCursor cursor = new MatrixCursor(columns);
            // A column the row lacks, such as a contact's mobile number, finds no row.
            if (!row.keySet().containsAll(Arrays.asList(columns))) {
                return cursor;
            }
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
