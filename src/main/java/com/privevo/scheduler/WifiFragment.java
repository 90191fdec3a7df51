/*
 * Shows saved Wi-Fi on/off schedules from the SQLite table wifi_table in a swipeable list, and
 * lets the user open, add or delete them. onCreateView builds the banner, opens the database,
 * binds the adapter to the items list and wires the handlers. onResume then refills that list from
 * the table, inserting ad rows between schedules. Tapping a row hands the whole list and the
 * tapped index to WifiUpdateFragment, and the add icon opens WifiSelectedFragment. Deleting
 * removes the row and cancels its pending broadcasts, using the row id as the request code in the
 * same way WifiSelectedFragment registered them.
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
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.AdItem2;
import com.ads.AdPlacement;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.model.WifiItem;
import com.privevo.scheduler.swipelistview.SwipeMenu;
import com.privevo.scheduler.swipelistview.SwipeMenuCreator;
import com.privevo.scheduler.swipelistview.SwipeMenuItem;
import com.privevo.scheduler.swipelistview.SwipeMenuListView;

import java.util.ArrayList;

public class WifiFragment extends Fragment implements View.OnClickListener {

	/**
	 * Shown by onResume only when the table has no rows.
	 */
	TextView emptyText;
	/**
	 * Mixes WifiItem schedules with AdItem2 ad rows, so handlers must check for AdItem2 before
	 * casting, and indexes here are list positions, not row ids; onResume changes it in place and
	 * then notifies the adapter.
	 */
	ArrayList<Object> items;
	SQLiteDatabase db;
	WifiListAdapter adapter;
	ImageView myImageButton, addWifiBtn;
	SwipeMenuListView lv1;
	SharedPreferences prefs;
	final CharSequence[] repeatOptions = { " Daily ", " Selected Day " };
	private static int count = 0;

	/**
	 * Converts density-independent pixels to pixels for the current screen, truncating any
	 * fraction; at a density of 2.0, 90 dp gives 180 px.
	 */
	private int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, displayMetrics);
		return px;
	}

	@Override
	public void onClick(View v) {
		// Back removes the fragment registered under the tag WifiScreen and pops the back stack,
		// so it relies on this screen having been added with that tag.
		if (v == myImageButton) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out);
			ft.remove(getFragmentManager().findFragmentByTag(
					"WifiScreen"));
			ft.commit();
			getFragmentManager().popBackStack();
		} else if (v == addWifiBtn) {
			// Replaces the main container with the creation form and records the step on the back
			// stack, so going back returns to this list.
			WifiSelectedFragment fragment = new WifiSelectedFragment();
			FragmentTransaction ft = this.getFragmentManager()
					.beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_out,
					R.anim.back_slide_in, R.anim.back_slide_out);
			ft.replace(R.id.container_main, fragment, "WifiSelectedScreen");
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	private AdView adView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Each call rebuilds the ad, the list, the adapter and a fresh empty items list; onResume,
		// which runs afterwards, is what fills it.
		View v = inflater.inflate(R.layout.wifi_fragment, container, false);

		LinearLayout adContainer = (LinearLayout) v.findViewById(R.id.adView);

		// Create an ad.
		adView = new AdView(getContext(), getContext().getResources().getString(R.string.banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);
		adContainer.addView(adView);
		adView.loadAd();

		items = new ArrayList<Object>();
		lv1 = (SwipeMenuListView) v.findViewById(R.id.lv1_wifi);
		// Uses the same database and table definition as WifiSelectedFragment, so the table exists
		// whichever screen opens first.
		db = getActivity().openOrCreateDatabase("SchedulerDB", 0, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS wifi_table(_IDwifi INTEGER PRIMARY KEY,Datewifi VARCHAR,Timeon VARCHAR,wifi_on_mili INTEGER,bool_on INTEGER,bool_off INTEGER,bool_rptoff INTEGER );");

		adapter = new WifiListAdapter(getActivity(), R.layout.list_raw_wifi,
				items);
		emptyText = (TextView) v.findViewById(R.id.tvData);
		lv1.setAdapter(adapter);

		// Every row gets one red delete action 90 dp wide, which arrives as menu index 0 in the
		// click listener below.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dpToPx(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		lv1.setMenuCreator(creator);

		lv1.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// An ad row holds no schedule, so its menu deletes nothing.
				if (items.get(position) instanceof AdItem2)
					return false;
				System.out.println("pos" + position);
				// Index 0 is the only action the creator adds; the dialog does the deleting, so
				// nothing changes until Yes is pressed.
				switch (index) {
				case 0:
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setMessage("Sure delete this scheudule ?");
					builder.setCancelable(true);

					builder.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									// position was captured when the menu was clicked, and the
									// cast holds because ad rows returned early above; the stored
									// id is the int request code used when scheduling, kept as
									// text, so parsing it gives back the code needed to match the
									// alarms.
									String[] args = new String[] { ((WifiItem) items
											.get(position)).id };
									int id2 = Integer.parseInt(args[0]);

									// Removes the database row first, then the list entry at the
									// same position; ad rows are not rearranged until the next
									// onResume.
									db.delete("wifi_table", "_IDwifi=?", args);

									items.remove(position);
									// Has no effect while wifi_table exists.
									db.execSQL("CREATE TABLE IF NOT EXISTS wifi_table(_IDwifi INTEGER PRIMARY KEY,Datewifi VARCHAR,Timeon VARCHAR,wifi_on_mili INTEGER,bool_on INTEGER,bool_off INTEGER,bool_rpton INTEGER ,bool_rptoff INTEGER );");
									// A new adapter over the same items list redraws the list
									// after the removal.
									adapter = new WifiListAdapter(
											getActivity(),
											R.layout.list_raw_wifi, items);
									lv1.setAdapter(adapter);

									AlarmManager alarmManager1 = (AlarmManager) getActivity()
											.getSystemService(Context.ALARM_SERVICE);
									// A PendingIntent matches an existing one when receiver,
									// action and request code are equal, so rebuilding it with the
									// row id finds the scheduled alarm; both on and off actions
									// are cancelled because the row's mode is not checked here.
									Intent intentAlarm1 = new Intent(
											getActivity(),
											MyBroadcastReceiver.class);
									intentAlarm1.setAction("com.privevo.scheduler.action.WIFI_ON");
									PendingIntent offintent1 = PendingIntent
											.getBroadcast(getActivity(), id2,
													intentAlarm1, 0);
									alarmManager1.cancel(offintent1);

									AlarmManager alarmManager2 = (AlarmManager) getActivity()
											.getSystemService(Context.ALARM_SERVICE);
									// The same Intent is reused with only its action switched,
									// giving the second match.
									intentAlarm1.setAction("com.privevo.scheduler.action.WIFI_OFF");
									PendingIntent offintent2 = PendingIntent
											.getBroadcast(getActivity(), id2,
													intentAlarm1, 0);
									alarmManager2.cancel(offintent2);

									Toast.makeText(getActivity(), "Deleted",
											Toast.LENGTH_LONG).show();
								}
							});

					builder.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

					AlertDialog alert11 = builder.create();
					alert11.show();

					break;
				}
				return false;
			}
		});

		// set SwipeListener
		lv1.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeEnd(int position) {

			}

			@Override
			public void onSwipeStart(int position) {
			}
		});

		prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity()
						.getApplicationContext());

		myImageButton = (ImageView) v.findViewById(R.id.btnback);
		addWifiBtn = (ImageView) v.findViewById(R.id.ivAdd);

		// Tints the add icon opaque white.
		int iconColor = Color.argb(255, 255, 255, 255);
		addWifiBtn.setColorFilter(iconColor);

		myImageButton.setOnClickListener(this);
		addWifiBtn.setOnClickListener(this);

		// WifiUpdateFragment receives the whole items list, ad rows included, plus pos, so pos
		// indexes that list rather than the table.
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View viex,
					int pos, long id) {
				// An ad row holds no schedule to open.
				if (items.get(pos) instanceof AdItem2)
					return;
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", items);
				bundle.putInt("data1", pos);
				WifiUpdateFragment fragmentres = new WifiUpdateFragment();
				fragmentres.setArguments(bundle);

				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_out,
						R.anim.back_slide_in, R.anim.back_slide_out);
				ft.replace(R.id.container_main, fragmentres, "UpdateWifiScreen");
				ft.addToBackStack(null);
				ft.commit();
			}
		});

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// SELECT * returns columns in table order, which the getters below read by index: 0
		// _IDwifi, 1 Datewifi, 2 Timeon, 3 wifi_on_mili, 4 bool_on, 5 bool_off, 6 bool_rptoff.
		Cursor c = db.rawQuery("SELECT * FROM wifi_table", null);

		// items is cleared only when rows exist. With no rows, the empty text is shown and the
		// list keeps its previous contents; with rows, it is hidden.
		if (c.getCount() == 0) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
			items.clear();
			// p counts rows since the last ad: rows 1 to 3 go in alone while p climbs from 0 to 3,
			// and row 4 finds p equal to 3, so an ad goes in before it and p restarts at 0 and
			// then becomes 1; ads therefore precede rows 4, 7, 10 and so on.
			int p = 0;
			while (c.moveToNext()) {
				WifiItem item = new WifiItem();
				item.id = c.getString(0);
				item.date = c.getString(1);
				item.time = c.getString(2);
				item.millis = c.getLong(3);
				item.boolOn = c.getInt(4);
				item.boolOff = c.getInt(5);
				item.boolRepeatOff = c.getInt(6);
				// every few entries an ad row is placed before the item
				if(p == 3){
					items.add(new AdItem2(new AdPlacement("ca-app-pub-3940256099942544/2247696110")));
					items.add(item);
					p = 0;
				} else {
					items.add(item);
				}

				p++;
			}
			// Needed because items was changed in place after the adapter was set.
			adapter.notifyDataSetChanged();
		}
		// Reached on both branches, so the cursor is always released.
		c.close();
	}
}
