/*
 * Lets the user pick one gallery picture for each weekday, keeps the picked file paths and, when
 * the schedule button is pressed, sets a weekly repeating alarm for each day that has a picture.
 * It then saves the paths and first alarm times in one SQLite row. onCreateView builds the view,
 * opens SchedulerDB, creates the table if needed and reloads any saved paths into the seven day
 * fields and thumbnails. A day button starts the system picker with request code requestBase plus
 * the day offset (Monday 0 through Sunday 6); onActivityResult matches that code, decodes a
 * reduced thumbnail and stores the path in that day's field. The schedule branch of onClick reads
 * those fields, so onCreateView must have run first for database and decodeOptions to be set.
 */
package com.privevo.scheduler;

import android.app.Activity;
import android.app.AlarmManager;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * Serves as the click listener for Tuesday to Sunday and for the schedule button; Monday and the
 * back view get their own listeners in onCreateView.
 */
public class DailyWallpaperFragment extends Fragment implements View.OnClickListener{

    /**
     * Handle to SchedulerDB, opened in onCreateView; onClick writes wallpaperdaily_table through
     * it, so it stays null until the view has been created.
     */
    SQLiteDatabase database;

    Button schedulePageButton, mondayButton, tuesdayButton, wednesdayButton, thursdayButton,fridayButton,saturdayButton,sundayButton;

    ImageView backView,mondayView, tuesdayView, wednesdayView, thursdayView,fridayView,saturdayView,sundayView;

    /**
     * Set in onCreateView and read by readPickedImage for each picked picture.
     */
    BitmapFactory.Options decodeOptions;

    /**
     * Base request code: Monday uses 1 and each later day adds one, up to Sunday at 7; onClick,
     * the Monday listener and onActivityResult all derive their codes from it, so the offsets must
     * stay the same in all three.
     */
    private static int requestBase = 1;

    /**
     * Absolute file paths of the picked pictures, one per day, null for a day with none; filled by
     * onActivityResult and by the restore loop in onCreateView, and read when scheduling.
     */
    String mondayImage, tuesdayImage, wednesdayImage, thursdayImage,fridayImage,saturdayImage,sundayImage;

    /**
     * Set to the current time in onCreateView; the Monday block in onClick declares its own local
     * calendar, which shadows this field.
     */
    Date date;
    Calendar calendar;

    /**
     * Pairs the path with the decoded thumbnail so one read gives onActivityResult both the value
     * to show and the value to save.
     */
    class PickedImage {
        public String path;
        public Bitmap bitmap;
    }

    /**
     * Turns a gallery pick into a file path through the MediaStore DATA column and decodes a
     * reduced bitmap from that path with decodeOptions. It assumes the query returns at least one
     * row. decodeFile returns null when the file cannot be decoded.
     */
    private PickedImage readPickedImage(Intent data) {

        Uri imageUri = data.getData();
        String[] filePathColumn = {
                MediaStore.Images.Media.DATA
        };

        // Resolves the content URI through the activity's ContentResolver, so the fragment must be
        // attached when a result arrives.
        Cursor cursor = getActivity().getContentResolver().query(
                imageUri, filePathColumn,
                null, null, null
        );
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String imagePath = cursor.getString(columnIndex);
        // Only the path string is needed after this point, so the cursor is closed before the
        // slower decode.
        cursor.close();

        // With inSampleSize 4 a 4000 x 3000 photo decodes to about 1000 x 750 pixels, one
        // sixteenth of the pixels.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, decodeOptions);

        PickedImage pickedImage = new PickedImage();

        pickedImage.path = imagePath;
        pickedImage.bitmap = bitmap;

        return pickedImage;
    }

    /**
     * Decodes the picked picture before looking at the request code, then routes it to the day
     * whose code matches; a code outside 1 to 7 or a result other than RESULT_OK leaves every view
     * and field unchanged, though the picture has still been read.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Skips results with no intent, since readPickedImage needs one to get the picked URI.
        if (data != null) {

            PickedImage pickedImage = readPickedImage(data);

            // Example: a result for request code 3 fails the first two tests and lands on
            // Wednesday, which shows the thumbnail and keeps the path for the next schedule press.
            if (requestCode == requestBase && resultCode == Activity.RESULT_OK) {
                mondayView.setImageBitmap(pickedImage.bitmap);
                mondayImage = pickedImage.path;

            } else if (requestCode == requestBase + 1 && resultCode == Activity.RESULT_OK) {
                tuesdayView.setImageBitmap(pickedImage.bitmap);
                tuesdayImage = pickedImage.path;

            } else if (requestCode == requestBase + 2 && resultCode == Activity.RESULT_OK) {
                wednesdayView.setImageBitmap(pickedImage.bitmap);
                wednesdayImage = pickedImage.path;

            } else if (requestCode == requestBase + 3 && resultCode == Activity.RESULT_OK) {
                thursdayView.setImageBitmap(pickedImage.bitmap);
                thursdayImage = pickedImage.path;

            } else if (requestCode == requestBase + 4 && resultCode == Activity.RESULT_OK) {
                fridayView.setImageBitmap(pickedImage.bitmap);
                fridayImage = pickedImage.path;

            } else if (requestCode == requestBase + 5 && resultCode == Activity.RESULT_OK) {
                saturdayView.setImageBitmap(pickedImage.bitmap);
                saturdayImage = pickedImage.path;

            } else if (requestCode == requestBase + 6 && resultCode == Activity.RESULT_OK) {
                sundayView.setImageBitmap(pickedImage.bitmap);
                sundayImage = pickedImage.path;

            }
        }
    }

    /**
     * Launches the gallery picker for Tuesday to Sunday with the codes requestBase+1 to
     * requestBase+6, or, for the schedule button, builds one row of values and one alarm per
     * picked day; any other view has no effect.
     */
    @Override
    public void onClick(View view) {

        if (view == tuesdayButton) {
            Intent tuesdayIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(tuesdayIntent, requestBase + 1);

        } else if (view == wednesdayButton) {
            Intent wednesdayIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(wednesdayIntent, requestBase + 2);

        } else if (view == thursdayButton) {
            Intent thursdayIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(thursdayIntent, requestBase + 3);

        } else if (view == fridayButton) {
            Intent fridayIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(fridayIntent, requestBase + 4);

        } else if (view == saturdayButton) {
            Intent saturdayIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(saturdayIntent, requestBase + 5);

        } else if (view == sundayButton) {
            Intent sundayIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(sundayIntent, requestBase + 6);

        }else if (view ==schedulePageButton){
            // Values for the single saved row; the fixed key 1000 makes every schedule press
            // overwrite the same row.
            ContentValues dailyContentValues = new ContentValues();
            // The toast appears before any alarm is set, whatever the number of days picked,
            // including none.
            Toast.makeText(getActivity(),"Wallpaper Set",Toast.LENGTH_LONG).show();
            // One intent object is reused for all seven days: each block adds its own extra and
            // sets its own action before taking a PendingIntent, so a later day's intent also
            // carries the extras put by the days before it.
            Intent dailyIntent = new Intent(getActivity(), MyBroadcastReceiver.class);
            dailyContentValues.put("_IDwallpaperdaily", 1000);

            // Each day block only runs when that day has a path; a day left null gets no alarm
            // here and no value in the row.
            if (mondayImage != null) {
                dailyContentValues.put("image_mo", mondayImage);
                Bundle mondayBundle = new Bundle();
                mondayBundle.putString("wallpapermon", mondayImage);
                dailyIntent.putExtras(mondayBundle);

                dailyIntent.setAction("com.privevo.scheduler.action.MONDAY_WALLPAPER");

                // Each day uses its own request code (18, 27, 36, 45, 54, 63, 56) and its own
                // action. PendingIntent tells intents apart by action and request code but not by
                // extras, so the distinct pair keeps one day's alarm from replacing another's.
                // FLAG_UPDATE_CURRENT puts a newly picked path on a day's alarm already set.
                PendingIntent pendingIntent1 = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 18, dailyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

                Calendar calendar = Calendar.getInstance();

                // days until the coming Monday
                int cycle;

                // DAY_OF_WEEK runs from SUNDAY 1 to SATURDAY 7, with MONDAY 2. Example: on a
                // Wednesday (4) the first branch gives 7 - 4 + 2 = 5 days; on a Sunday (1) the
                // second gives 2 - 1 = 1; on a Monday it gives 0, so the first time is today's
                // midnight.
                if ((calendar.get(Calendar.DAY_OF_WEEK)) > Calendar.MONDAY){
                    cycle = 7-(calendar.get(Calendar.DAY_OF_WEEK)) + Calendar.MONDAY;
                }else{
                    cycle =  Calendar.MONDAY- (calendar.get(Calendar.DAY_OF_WEEK));
                }
                if(cycle!=7){
                    calendar.add(Calendar.DATE,cycle);
                }
                // Moves the time to 00:00:00 of the target day; MILLISECOND is not reset, so the
                // current sub-second part stays. With a cycle of 0 this time is already past, and
                // AlarmManager delivers a past trigger time right away before repeating.
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);

                // The interval 1000*60*60*24*7 is 604,800,000 ms, one week, and fits in an int, so
                // the product does not overflow before it is widened to long.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 1000 * 60 * 60 * 24 * 7, pendingIntent1);

                // Stores the first trigger time in epoch milliseconds, the same value passed to
                // setRepeating.
                dailyContentValues.put("mili_mon", calendar.getTimeInMillis());

            }
            if (tuesdayImage != null) {
                dailyContentValues.put("image_tu", tuesdayImage);
                Bundle tuebundle = new Bundle();
                tuebundle.putString("wallpapertue", tuesdayImage);
                dailyIntent.putExtras(tuebundle);

                dailyIntent.setAction("com.privevo.scheduler.action.TUESDAY_WALLPAPER");

                PendingIntent pendingIntent2 = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 27, dailyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                AlarmManager alarmManager2 = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

                Calendar calendar2 = Calendar.getInstance();

                // days until the coming Tuesday
                int cycle;

                // Same steps as Monday with TUESDAY (3): on a Saturday (7) the first branch gives
                // 7 - 7 + 3 = 3 days; on a Sunday (1) the second gives 3 - 1 = 2.
                if ((calendar2.get(Calendar.DAY_OF_WEEK)) > Calendar.TUESDAY){
                    cycle = 7-(calendar2.get(Calendar.DAY_OF_WEEK)) + Calendar.TUESDAY;
                }else{
                    cycle =  Calendar.TUESDAY- (calendar2.get(Calendar.DAY_OF_WEEK));
                }
                if(cycle!=7){
                    calendar2.add(Calendar.DATE,cycle);
                }
                calendar2.set(Calendar.HOUR_OF_DAY, 0);
                calendar2.set(Calendar.MINUTE, 0);
                calendar2.set(Calendar.SECOND, 0);

                alarmManager2.setRepeating(AlarmManager.RTC_WAKEUP, calendar2.getTimeInMillis(), 1000 * 60 * 60 * 24 * 7, pendingIntent2);

                dailyContentValues.put("mili_tue", calendar2.getTimeInMillis());

            }
            if (wednesdayImage != null) {
                dailyContentValues.put("image_we", wednesdayImage);
                Bundle wedbundle = new Bundle();
                wedbundle.putString("wallpaperwed", wednesdayImage);
                dailyIntent.putExtras(wedbundle);

                dailyIntent.setAction("com.privevo.scheduler.action.WEDNESDAY_WALLPAPER");

                PendingIntent pendingIntent3 = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 36, dailyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                AlarmManager alarmManager3 = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

                Calendar calendar3 = Calendar.getInstance();

                // days until the coming Wednesday
                int cycle;

                // WEDNESDAY is 4: a Thursday (5) gives 7 - 5 + 4 = 6 days, a Monday (2) gives 4 -
                // 2 = 2.
                if ((calendar3.get(Calendar.DAY_OF_WEEK)) > Calendar.WEDNESDAY){
                    cycle = 7-(calendar3.get(Calendar.DAY_OF_WEEK)) + Calendar.WEDNESDAY;
                }else{
                    cycle =  Calendar.WEDNESDAY- (calendar3.get(Calendar.DAY_OF_WEEK));
                }
                if(cycle!=7){
                    calendar3.add(Calendar.DATE,cycle);
                }
                calendar3.set(Calendar.HOUR_OF_DAY, 0);
                calendar3.set(Calendar.MINUTE, 0);
                calendar3.set(Calendar.SECOND, 0);

                alarmManager3.setRepeating(AlarmManager.RTC_WAKEUP, calendar3.getTimeInMillis(), 1000 * 60 * 60 * 24 * 7, pendingIntent3);

                dailyContentValues.put("mili_wed", calendar3.getTimeInMillis());

            }
            if (thursdayImage != null) {
                dailyContentValues.put("image_th", thursdayImage);
                Bundle thurbundle = new Bundle();
                thurbundle.putString("wallpaperthur", thursdayImage);
                dailyIntent.putExtras(thurbundle);

                dailyIntent.setAction("com.privevo.scheduler.action.THURSDAY_WALLPAPER");

                PendingIntent pendingIntent4 = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 45, dailyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                AlarmManager alarmManager4 = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

                Calendar calendar4 = Calendar.getInstance();

                // days until the coming Thursday
                int cycle;

                // THURSDAY is 5: a Friday (6) gives 7 - 6 + 5 = 6 days, a Tuesday (3) gives 5 - 3
                // = 2.
                if ((calendar4.get(Calendar.DAY_OF_WEEK)) > Calendar.THURSDAY){
                    cycle = 7-(calendar4.get(Calendar.DAY_OF_WEEK)) + Calendar.THURSDAY;
                }else{
                    cycle =  Calendar.THURSDAY- (calendar4.get(Calendar.DAY_OF_WEEK));
                }
                if(cycle!=7){
                    calendar4.add(Calendar.DATE,cycle);
                }
                calendar4.set(Calendar.HOUR_OF_DAY, 0);
                calendar4.set(Calendar.MINUTE, 0);
                calendar4.set(Calendar.SECOND, 0);

                alarmManager4.setRepeating(AlarmManager.RTC_WAKEUP, calendar4.getTimeInMillis(), 1000 * 60 * 60 * 24 * 7, pendingIntent4);

                dailyContentValues.put("mili_thur", calendar4.getTimeInMillis());

            }
            if (fridayImage != null) {
                dailyContentValues.put("image_fr", fridayImage);
                Bundle fribundle = new Bundle();
                fribundle.putString("wallpaperfri", fridayImage);
                dailyIntent.putExtras(fribundle);

                dailyIntent.setAction("com.privevo.scheduler.action.FRIDAY_WALLPAPER");

                PendingIntent pendingIntent5 = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 54, dailyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                AlarmManager alarmManager5 = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

                Calendar calendar5 = Calendar.getInstance();

                // days until the coming Friday
                int cycle;

                // FRIDAY is 6: a Saturday (7) gives 7 - 7 + 6 = 6 days, a Sunday (1) gives 6 - 1 =
                // 5.
                if ((calendar5.get(Calendar.DAY_OF_WEEK)) > Calendar.FRIDAY){
                    cycle = 7-(calendar5.get(Calendar.DAY_OF_WEEK)) + Calendar.FRIDAY;
                }else{
                    cycle =  Calendar.FRIDAY- (calendar5.get(Calendar.DAY_OF_WEEK));
                }
                if(cycle!=7){
                    calendar5.add(Calendar.DATE,cycle);
                }
                calendar5.set(Calendar.HOUR_OF_DAY, 0);
                calendar5.set(Calendar.MINUTE, 0);
                calendar5.set(Calendar.SECOND, 0);

                alarmManager5.setRepeating(AlarmManager.RTC_WAKEUP, calendar5.getTimeInMillis(), 1000 * 60 * 60 * 24 * 7, pendingIntent5);

                dailyContentValues.put("mili_fri", calendar5.getTimeInMillis());

            }
            if (saturdayImage != null) {
                dailyContentValues.put("image_sa", saturdayImage);
                Bundle satbundle = new Bundle();
                satbundle.putString("wallpapersat", saturdayImage);
                dailyIntent.putExtras(satbundle);

                dailyIntent.setAction("com.privevo.scheduler.action.SATURDAY_WALLPAPER");

                PendingIntent pendingIntent6 = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 63, dailyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                AlarmManager alarmManager6 = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

                Calendar calendar6 = Calendar.getInstance();

                // days until the coming Saturday
                int cycle;

                // SATURDAY is 7: a Wednesday (4) gives 7 - 4 = 3 days, and a Saturday gives 0,
                // today's midnight.
                if ((calendar6.get(Calendar.DAY_OF_WEEK)) > Calendar.SATURDAY){
                    cycle = 7-(calendar6.get(Calendar.DAY_OF_WEEK)) + Calendar.SATURDAY;
                }else{
                    cycle =  Calendar.SATURDAY- (calendar6.get(Calendar.DAY_OF_WEEK));
                }
                if(cycle!=7){
                    calendar6.add(Calendar.DATE,cycle);
                }
                calendar6.set(Calendar.HOUR_OF_DAY, 0);
                calendar6.set(Calendar.MINUTE, 0);
                calendar6.set(Calendar.SECOND, 0);

                alarmManager6.setRepeating(AlarmManager.RTC_WAKEUP, calendar6.getTimeInMillis(), 1000 * 60 * 60 * 24 * 7, pendingIntent6);

                dailyContentValues.put("mili_sat", calendar6.getTimeInMillis());

            }
            if (sundayImage != null) {
                dailyContentValues.put("image_su", sundayImage);
                Bundle sunbundle = new Bundle();
                sunbundle.putString("wallpapersun", sundayImage);
                dailyIntent.putExtras(sunbundle);

                dailyIntent.setAction("com.privevo.scheduler.action.SUNDAY_WALLPAPER");

                PendingIntent pendingIntent7 = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 56, dailyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                AlarmManager alarmManager7 = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

                Calendar calendar7 = Calendar.getInstance();

                // days until the coming Sunday
                int cycle;

                // SUNDAY is 1: a Monday (2) gives 7 - 2 + 1 = 6 days, a Saturday (7) gives 7 - 7 +
                // 1 = 1, and a Sunday gives 0.
                if ((calendar7.get(Calendar.DAY_OF_WEEK)) > Calendar.SUNDAY){
                    cycle = 7-(calendar7.get(Calendar.DAY_OF_WEEK)) + Calendar.SUNDAY;
                }else{
                    cycle =  Calendar.SUNDAY- (calendar7.get(Calendar.DAY_OF_WEEK));
                }
                if(cycle!=7){
                    calendar7.add(Calendar.DATE,cycle);
                }
                calendar7.set(Calendar.HOUR_OF_DAY, 0);
                calendar7.set(Calendar.MINUTE, 0);
                calendar7.set(Calendar.SECOND, 0);

                alarmManager7.setRepeating(AlarmManager.RTC_WAKEUP, calendar7.getTimeInMillis(), 1000 * 60 * 60 * 24 * 7, pendingIntent7);

                dailyContentValues.put("mili_sun", calendar7.getTimeInMillis());

            }

            // replace is SQLite INSERT OR REPLACE: the row keyed 1000 is deleted and rewritten
            // from these values, so columns not put, the days without a path, become NULL; it runs
            // even when no day has a path, leaving only the key.
            database.replace("wallpaperdaily_table", null, dailyContentValues);
        }
    }

    /**
     * Banner ad view created and loaded in onCreateView.
     */
    private com.facebook.ads.AdView adView;
    /**
     * Builds the screen, prepares decoding and storage, restores saved picks, then wires the
     * listeners; the listeners come last, after the fields they read have been set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.wallpaper_manager, container, false);
        LinearLayout adContainer = (LinearLayout) rootView.findViewById(R.id.adView);
        // Banner 50 dp high with the unit id from string resources, added to the layout container
        // and loaded at once.
        adView = new com.facebook.ads.AdView(getContext(), getContext().getResources().getString(R.string.banner_ad_unit_id), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        adContainer.addView(adView);
        adView.loadAd();

        // A 16 KB scratch buffer for bitmap decoding; thumbnails are read at a quarter of the
        // picture's width and height, so a camera photo fits in memory.
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inTempStorage = new byte[16 * 1024];
        decodeOptions.inSampleSize = 4;

        // Opens or creates the app-private database file; the CREATE TABLE IF NOT EXISTS below
        // leaves an existing table and its row untouched.
        database = getActivity().openOrCreateDatabase("SchedulerDB", Context.MODE_PRIVATE, null);

        // Column names must match the keys onClick puts in the ContentValues and the names the
        // restore loop reads; image_* hold file paths, mili_* hold first trigger times in
        // milliseconds.
        database.execSQL("CREATE TABLE IF NOT EXISTS wallpaperdaily_table("
                + "_IDwallpaperdaily INTEGER PRIMARY KEY,"
                + "image_mo VARCHAR,"
                + "image_tu VARCHAR,"
                + "image_we VARCHAR,"
                + "image_th VARCHAR,"
                + "image_fr VARCHAR,"
                + "image_sa VARCHAR,"
                + "image_su VARCHAR,"
                + "mili_mon INTEGER,"
                + "mili_tue INTEGER,"
                + "mili_wed INTEGER,"
                + "mili_thur INTEGER,"
                + "mili_fri INTEGER,"
                + "mili_sat INTEGER,"
                + "mili_sun INTEGER" + ");");

        // These ids must exist in wallpaper_manager; findViewById returns null otherwise, and the
        // setOnClickListener calls below would fail.
        mondayButton = (Button) rootView.findViewById(R.id.mondaybtn);
        tuesdayButton = (Button) rootView.findViewById(R.id.tuebtn);
        wednesdayButton = (Button) rootView.findViewById(R.id.wedbtn);
        thursdayButton = (Button) rootView.findViewById(R.id.thurbtn);
        fridayButton = (Button) rootView.findViewById(R.id.fribtn);
        saturdayButton = (Button) rootView.findViewById(R.id.satrbtn);
        sundayButton = (Button) rootView.findViewById(R.id.sundaybtn);
        schedulePageButton = (Button) rootView.findViewById(R.id.btnwallpaperschedule);
        mondayView = (ImageView) rootView.findViewById(R.id.mondayiv);
        tuesdayView = (ImageView) rootView.findViewById(R.id.tueiv);
        wednesdayView = (ImageView) rootView.findViewById(R.id.wediv);
        thursdayView = (ImageView) rootView.findViewById(R.id.thuriv);
        fridayView = (ImageView) rootView.findViewById(R.id.friiv);
        saturdayView = (ImageView) rootView.findViewById(R.id.saturiv);
        sundayView = (ImageView) rootView.findViewById(R.id.sundayiv);
        backView = (ImageView) rootView.findViewById(R.id.btnback);

        // Holds the time at which the view was built; the scheduling code takes fresh Calendar
        // instances instead.
        calendar = Calendar.getInstance();
        date = new Date();
        calendar.setTime(date);

        // Restores the saved thumbnails and the day fields (mondayImage and the rest) from the
        // stored paths, so pressing schedule keeps the days not picked again.
        Cursor cursorDailyWallpaper = database.rawQuery("SELECT * FROM wallpaperdaily_table", null);

        // Every row is read and each overwrites the seven fields, so with several rows the last
        // one wins; this code itself only writes the row keyed 1000.
        if (cursorDailyWallpaper != null) {
            if (cursorDailyWallpaper.moveToFirst()) {
                do {

                    int indexMon = cursorDailyWallpaper.getColumnIndex("image_mo");
                    int indexTue = cursorDailyWallpaper.getColumnIndex("image_tu");
                    int indexWed = cursorDailyWallpaper.getColumnIndex("image_we");
                    int indexThur = cursorDailyWallpaper.getColumnIndex("image_th");
                    int indexFri = cursorDailyWallpaper.getColumnIndex("image_fr");
                    int indexSat = cursorDailyWallpaper.getColumnIndex("image_sa");
                    int indexSun = cursorDailyWallpaper.getColumnIndex("image_su");


                    // Each chained assignment sets the day field and a local at once; getString
                    // returns null for a NULL column, which clears the field and skips that
                    // thumbnail.
                    String wallpaperPathMon = mondayImage = cursorDailyWallpaper.getString(indexMon);
                    String wallpaperPathTue = tuesdayImage = cursorDailyWallpaper.getString(indexTue);
                    String wallpaperPathWed = wednesdayImage = cursorDailyWallpaper.getString(indexWed);
                    String wallpaperPathThur = thursdayImage = cursorDailyWallpaper.getString(indexThur);
                    String wallpaperPathFri = fridayImage = cursorDailyWallpaper.getString(indexFri);
                    String wallpaperPathSat = saturdayImage = cursorDailyWallpaper.getString(indexSat);
                    String wallpaperPathSun = sundayImage = cursorDailyWallpaper.getString(indexSun);


                    // Picasso loads the file in the background into the day's view, so thumbnails
                    // can appear after onCreateView has returned.
                    if (wallpaperPathMon != null) {
                        Uri imageUriMon = Uri.fromFile(new File(wallpaperPathMon));
                        Picasso.with(getActivity().getApplicationContext()).load(imageUriMon).into(mondayView);
                    }

                    if (wallpaperPathTue != null) {
                        Uri imageUriTue = Uri.fromFile(new File(wallpaperPathTue));
                        Picasso.with(getActivity().getApplicationContext()).load(imageUriTue).into(tuesdayView);
                    }

                    if (wallpaperPathWed != null) {
                        Uri imageUriWed = Uri.fromFile(new File(wallpaperPathWed));
                        Picasso.with(getActivity().getApplicationContext()).load(imageUriWed).into(wednesdayView);
                    }

                    if (wallpaperPathThur != null) {
                        Uri imageUriThur = Uri.fromFile(new File(wallpaperPathThur));
                        Picasso.with(getActivity().getApplicationContext()).load(imageUriThur).into(thursdayView);
                    }

                    if (wallpaperPathFri != null) {
                        Uri imageUriFri = Uri.fromFile(new File(wallpaperPathFri));
                        Picasso.with(getActivity().getApplicationContext()).load(imageUriFri).into(fridayView);
                    }
                    if (wallpaperPathSat != null) {
                        Uri imageUriSat = Uri.fromFile(new File(wallpaperPathSat));
                        Picasso.with(getActivity().getApplicationContext()).load(imageUriSat).into(saturdayView);
                    }
                    if (wallpaperPathSun != null) {
                        Uri imageUriSun = Uri.fromFile(new File(wallpaperPathSun));
                        Picasso.with(getActivity().getApplicationContext()).load(imageUriSun).into(sundayView);
                    }

                } while (cursorDailyWallpaper.moveToNext());
            }
            // Closed after the loop so the cursor is not kept open beyond building the view.
            cursorDailyWallpaper.close();
        }

        // Monday is not in this list; it gets the anonymous listener below, which uses requestBase
        // itself.
        tuesdayButton.setOnClickListener(this);
        wednesdayButton.setOnClickListener(this);
        thursdayButton.setOnClickListener(this);
        fridayButton.setOnClickListener(this);
        saturdayButton.setOnClickListener(this);
        sundayButton.setOnClickListener(this);
        schedulePageButton.setOnClickListener(this);

        // Back removes this fragment by its tag with the back-slide animations, then pops the back
        // stack.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction dailytransaction = getFragmentManager().beginTransaction();

                dailytransaction.setCustomAnimations(R.anim.back_slide_in,
                        R.anim.back_slide_out);

                // Looks the fragment up by the tag "WallpaperDailyScreen".
                Fragment dailybackFragment = getFragmentManager().findFragmentByTag("WallpaperDailyScreen");

                dailytransaction.remove(dailybackFragment);

                dailytransaction.commit();

                // popBackStack is asynchronous and is queued behind the commit above.
                getFragmentManager().popBackStack();
            }
        });


        // Monday launches the picker with requestBase, 1, which onActivityResult maps to
        // mondayView and mondayImage.
        mondayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mondayIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(mondayIntent, requestBase);
            }
        });

        return rootView;
    }

}
