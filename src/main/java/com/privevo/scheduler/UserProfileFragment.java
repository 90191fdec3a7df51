/*
 * Lists the stored audio schedules from audio_table in the SchedulerDB database, with an ad entry
 * slipped in between every few of them, and lets the user add, open or delete schedules.
 * onCreateView opens the database, creates the table if absent and binds an adapter to
 * scheduleList. onResume refills that same list from the table each time the screen returns, so
 * the adapter and the click handlers all index one shared mixed list. Tapping a row hands the
 * whole list and its position to UpdateAudioFragment. Swiping shows a delete button that, after a
 * confirm dialog, removes the row, its list entry and both of its pending alarms.
 */
package com.privevo.scheduler;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.AdItem2;
import com.ads.AdPlacement;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.model.AudioItem;
import com.privevo.scheduler.swipelistview.SwipeMenu;
import com.privevo.scheduler.swipelistview.SwipeMenuCreator;
import com.privevo.scheduler.swipelistview.SwipeMenuItem;
import com.privevo.scheduler.swipelistview.SwipeMenuListView;

import java.util.ArrayList;

public class UserProfileFragment extends Fragment implements View.OnClickListener{
    ImageView backButton, addButton;
    TextView emptyText;
    SharedPreferences preferences;
    /**
     * Mixed list of AudioItem schedules and AdItem2 ad entries; positions reported by the list
     * view index straight into it, so every handler checks for AdItem2 before casting to
     * AudioItem.
     */
    ArrayList<Object> scheduleList;
    SwipeMenuListView audioListView;
    private static int pendingCount = 0;
    /**
     * Opened in onCreateView and used later by onResume and the delete handler, so both rely on
     * onCreateView having run first.
     */
    SQLiteDatabase database;
    AudioListAdapter scheduleAdapter;
    private  AdView adView;
    final CharSequence[] dayOptions = {" Daily ",
            " Selected Day " };
    protected AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);

    protected AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
    /**
     * Add puts AudioScheduleFragment on the back stack so the back key returns here; back removes
     * the fragment tagged "UserProfileScreen" and then pops the back stack.
     */
    @Override
    public void onClick(View view) {
        if (view == addButton) {
            AudioScheduleFragment fragment = new AudioScheduleFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in,R.anim.slide_out,R.anim.back_slide_in,R.anim.back_slide_out);
            transaction.replace(R.id.container_main, fragment, "UserProfileSelectedScreen");
            transaction.addToBackStack(null);
            transaction.commit();
        }  else if (view == backButton) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.back_slide_in,R.anim.back_slide_out);
            transaction.remove(getFragmentManager().findFragmentByTag("UserProfileScreen"));
            transaction.commit();
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        final View rootView = inflater.inflate(R.layout.user_profile_fragment, container, false);
        LinearLayout ad_frame = (LinearLayout) rootView.findViewById(R.id.adView);
        // A new banner is built and loaded each time the view is created, with its unit id read
        // from string resources.
        adView = new AdView(this.getContext(), getContext().getResources().getString(R.string.banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);
        ad_frame.addView(adView);
        adView.loadAd();
        scheduleList = new ArrayList<Object>();
        emptyText = (TextView)rootView.findViewById(R.id.tvData);
        audioListView = (SwipeMenuListView) rootView.findViewById(R.id.lv1_audio);
        database = getActivity().openOrCreateDatabase("SchedulerDB",
                Context.MODE_PRIVATE, null);
        // The column order here fixes the cursor indexes read in onResume: 0 id, 1 date text, 2
        // time text, 3 millis, then the three flags at 4 to 6.
        database.execSQL("CREATE TABLE IF NOT EXISTS audio_table(_IDaudio INTEGER PRIMARY KEY,Datewifi VARCHAR,Timeon VARCHAR,cal_audio_on INTEGER,bool_on INTEGER,bool_off INTEGER,bool_rptoff INTEGER);");
        // onResume refills this same list object and then only calls notifyDataSetChanged, instead
        // of building a new adapter.
        scheduleAdapter = new AudioListAdapter(getActivity(), R.layout.list_raw_audio, scheduleList);
        audioListView.setAdapter(scheduleAdapter);

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
                        37)));
                // set item width
                deleteItem.setWidth(dpToPx(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
            // Converts dp to pixels using the screen density and truncates; at density 2.0, the 90
            // dp delete button is 180 px wide.
            private int dpToPx(int dp) {
                return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        dp, getResources().getDisplayMetrics());
            }
        };

// set creator
        audioListView.setMenuCreator(creator);
        // index is the tapped button within the swipe menu; the creator adds only the delete item,
        // so case 0 is the only one handled.
        audioListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // An ad row holds no schedule, so its menu deletes nothing.
                if (scheduleList.get(position) instanceof AdItem2)
                    return false;
                switch (index) {
                    case 0:
                        // delete
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                         builder.setMessage("Sure delete this scheudule ?");
                            builder.setCancelable(true);

                            builder.setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            // position indexes the mixed list, which also holds
                                            // AdItem2 objects; ad rows are turned away above, so
                                            // an AudioItem is at that position.
                                            String[] whereArgs = new String[] { ((AudioItem)scheduleList.get(position)).id };
                                            // The stored id doubles as the request code its alarms
                                            // were registered with; a non-numeric id throws
                                            // NumberFormatException here, before anything is
                                            // deleted.
                                            int _idItem = Integer.parseInt(whereArgs[0]);
                                            database.delete("audio_table", "_IDaudio=?", whereArgs);
                                            // Removing by position leaves later ad entries where
                                            // they are; ad spacing is redone only on the next
                                            // onResume.
                                            scheduleList.remove(position);
                                            database.execSQL("CREATE TABLE IF NOT EXISTS audio_table(_IDaudio INTEGER PRIMARY KEY,Datewifi VARCHAR,Timeon VARCHAR,cal_audio_on INTEGER,cal_audio_off INTEGER,bool_on INTEGER,bool_off INTEGER);");
                                            // A fresh adapter over the same list redraws the rows
                                            // after the removal.
                                            scheduleAdapter = new AudioListAdapter(getActivity(), R.layout.list_raw_audio, scheduleList);
                                            audioListView.setAdapter(scheduleAdapter);
                                            AlarmManager alarmManager = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
                                            Intent intent = new Intent(getActivity(), MyBroadcastReceiver.class);
                                            intent.setAction("com.privevo.scheduler.action.AUDIO_SILENT");
                                            // A cancel matches only a PendingIntent with the same
                                            // action, receiver and request code, so each of the
                                            // two actions gets its own cancel, with the shared
                                            // intent's action switched between them.
                                            alarmManager.cancel(PendingIntent.getBroadcast(getActivity(), _idItem,
                                                    intent, 0));
                                            AlarmManager alarmManager2 =  (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
                                            intent.setAction("com.privevo.scheduler.action.AUDIO_GENRAL");
                                            alarmManager2.cancel(PendingIntent.getBroadcast(getActivity(), _idItem,
                                                    intent, 0));
                                            Toast.makeText(getActivity(), "Deleted", Toast.LENGTH_LONG).show();
                                        }
                                    });
                            builder.setNegativeButton("No",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();

                                        }
                                    });
                        AlertDialog alert = builder.create();
                        alert.show();
                        break;
                }
                return false;
            }
        });
        audioListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
            }
            @Override
            public void onSwipeEnd(int position) {
            }

        });

        preferences=PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        backButton = (ImageView)rootView.findViewById(R.id.btnback);
        addButton = (ImageView) rootView.findViewById(R.id.ivAdd);
        addButton.setColorFilter(Color.argb(255, 255, 255, 255));
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        audioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An ad row holds no schedule to open.
                if (scheduleList.get(position) instanceof AdItem2)
                    return;
                Bundle activityBundle = new Bundle();
                // The whole mixed list is passed with the position, so the receiving fragment must
                // index that same list, ad entries included.
                activityBundle.putSerializable("data", scheduleList);
                activityBundle.putInt("data1", position);
                UpdateAudioFragment activity = new UpdateAudioFragment();
                activity.setArguments(activityBundle);
                FragmentTransaction transaction= getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in,R.anim.slide_out,R.anim.back_slide_in,R.anim.back_slide_out);
                transaction.replace(R.id.container_main, activity, "UpdateUserProfileSchedule");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        Cursor cursor = database.rawQuery("SELECT * FROM audio_table", null);
        // When rows exist, the list is rebuilt from scratch on each resume so edits and deletes
        // show up and the empty message is hidden; an empty table only reveals the empty message
        // and leaves the old list as it was.
        if (cursor.getCount() != 0) {
            emptyText.setVisibility(View.GONE);
            scheduleList.clear();
            // count tracks schedules since the last ad; at 3 an ad goes in before the current item
            // and count restarts at 0, then is bumped to 1. Traced: items 1 to 3 are added plain,
            // and items 4, 7, 10 and so on each get an ad just before them.
            int count=0;
            while (cursor.moveToNext()) {
                AudioItem item = new AudioItem();
                item.id = cursor.getString(0);
                item.date = cursor.getString(1);
                item.time = cursor.getString(2);
                item.millis = cursor.getLong(3);
                item.boolOn = cursor.getInt(4);
                item.boolOff = cursor.getInt(5);
                item.boolRepeatOff = cursor.getInt(6);
                // an ad entry is placed before every few schedule entries
                if(count==3){
                    // Each ad entry gets its own new AdItem2 built with the same placement string.
                    scheduleList.add(new AdItem2(new AdPlacement("/6499/example/native")));
                    scheduleList.add(item);
                    count=0;
                }else{
                    scheduleList.add(item);
                }
                count++;
            }
            scheduleAdapter.notifyDataSetChanged();
        }else{
            emptyText.setVisibility(View.VISIBLE);
        }
        // Closed on both paths so no cursor stays open between resumes.
        cursor.close();
    }

}
