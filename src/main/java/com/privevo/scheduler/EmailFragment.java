/*
 * Shows the e-mail schedules stored in mail_table of SchedulerDB as a swipeable list, with an ad
 * row placed before every fourth entry. onCreateView builds the views, opens the database, creates
 * the table if needed, and wires the swipe menu, the row taps and the two header buttons. onResume
 * then reloads every row into the shared items list that the adapter displays. Deleting goes
 * through a confirm dialog that removes the row from the table and the list and cancels its alarm.
 * Tapping a row hands the whole list and the tapped index to the update screen.
 */
package com.privevo.scheduler;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import com.model.EmailEntry;
import com.privevo.scheduler.swipelistview.SwipeMenu;
import com.privevo.scheduler.swipelistview.SwipeMenuCreator;
import com.privevo.scheduler.swipelistview.SwipeMenuItem;
import com.privevo.scheduler.swipelistview.SwipeMenuListView;

import java.util.ArrayList;

/**
 * Lists stored e-mail schedules from mail_table, with ad rows mixed in. Swiping an entry offers
 * deletion, and tapping one opens it for update.
 */
public class EmailFragment extends Fragment implements View.OnClickListener {

	/**
	 * Shown only when mail_table has no rows; onResume sets it visible or gone.
	 */
	TextView emptyText;
	/**
	 * Backing list of the adapter. It mixes EmailEntry and AdItem2 objects, so a list position
	 * counts ad rows as well as schedules.
	 */
	ArrayList<Object> items;
	/**
	 * Opened once in onCreateView and then used by onResume and by the delete handler.
	 */
	SQLiteDatabase db;
	MailListAdapter adapter;
	ImageView backButton, addButton;
	SwipeMenuListView mailList;
	private AdView adView;

	@Override
	public void onClick(View v) {
		// Leaves this screen by removing the fragment under the tag it was added with and popping
		// the back stack, so the previous screen returns with the reverse slide.
		if (v == backButton) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out);
			ft.remove(getFragmentManager().findFragmentByTag("EmailScreen"));
			ft.commit();
			getFragmentManager().popBackStack();
		} else if (v == addButton) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_out,
					R.anim.back_slide_in, R.anim.back_slide_out);
			// Added to the back stack, so pressing back brings this fragment's view back and
			// onResume reloads the list, including a schedule just added.
			ft.replace(R.id.container_main, new AddEmailScheduleFragment(), "AddEmailSchedule");
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.email_fragment, container, false);

		LinearLayout adContainer = (LinearLayout) v.findViewById(R.id.adView);
		// Banner 50dp high, placed in the adView container and loaded as soon as the view is
		// built.
		adView = new AdView(getContext(), getContext().getResources().getString(R.string.banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);
		adContainer.addView(adView);
		adView.loadAd();

		items = new ArrayList<Object>();
		mailList = (SwipeMenuListView) v.findViewById(R.id.lv1_mail);
		// Mode 0 is MODE_PRIVATE. The CREATE IF NOT EXISTS keeps onResume's query from failing on
		// a fresh install. onResume reads columns by index, so their order here (_ID, rec, sub,
		// body, time, date, mail_mili) must match the reads there.
		db = getActivity().openOrCreateDatabase("SchedulerDB", 0, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS mail_table(_ID INTEGER PRIMARY KEY,rec VARCHAR,sub VARCHAR,body VARCHAR,time VARCHAR,date VARCHAR,mail_mili INTEGER);");
		// The adapter holds this same items list, so onResume's clear and refill show up after
		// notifyDataSetChanged.
		adapter = new MailListAdapter(getActivity(), R.layout.list_raw_mail, items);
		emptyText = (TextView) v.findViewById(R.id.tvData);
		mailList.setAdapter(adapter);

		mailList.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// One delete button per row, so a tap on it arrives at onMenuItemClick as index 0.
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// 90dp converted to pixels for the current screen, for example 180 px at density
				// 2.0.
				deleteItem.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						90, getResources().getDisplayMetrics()));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		});

		mailList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				// An ad row holds no schedule, so its menu deletes nothing.
				if (items.get(position) instanceof AdItem2)
					return false;
				if (index == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage("Sure delete this scheudule ?");
					builder.setCancelable(true);
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							// The row id is the request code the alarm was set with.
							String[] args = new String[] { ((EmailEntry) items.get(position)).id };
							// The row is removed from the table first and then from the list by
							// the same position. Setting a rebuilt adapter then goes through
							// SwipeMenuListView.setAdapter, which also clears any open menu.
							db.delete("mail_table", "_ID=?", args);
							items.remove(position);
							adapter = new MailListAdapter(getActivity(), R.layout.list_raw_mail, items);
							mailList.setAdapter(adapter);

							// AlarmManager.cancel finds the alarm by request code and by an intent
							// equal in action and component, with extras ignored. This action and
							// this receiver must therefore match the ones the schedule was set
							// with.
							Intent intentAlarm = new Intent(getActivity(), MyBroadcastReceiver.class);
							intentAlarm.setAction("com.privevo.scheduler.action.EMAIL_NOTIFICATION");
							((AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE)).cancel(
									PendingIntent.getBroadcast(getActivity(), Integer.parseInt(args[0]), intentAlarm, 0));
							Toast.makeText(getActivity(), "Deleted", Toast.LENGTH_LONG).show();
						}
					});
					builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					builder.create().show();
				}
				// Returning false makes SwipeMenuListView close the menu; the dialog stays up on
				// its own.
				return false;
			}
		});

		backButton = (ImageView) v.findViewById(R.id.btnback);
		addButton = (ImageView) v.findViewById(R.id.ivAdd);
		addButton.setColorFilter(Color.argb(255, 255, 255, 255));
		backButton.setOnClickListener(this);
		addButton.setOnClickListener(this);

		mailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// An ad row holds no schedule to open.
				if (items.get(pos) instanceof AdItem2)
					return;
				Bundle bundle = new Bundle();
				// The update screen gets the full mixed list and the index into it, so pos is not
				// an index into e-mail entries alone.
				bundle.putSerializable("data", items);
				bundle.putInt("data1", pos);
				UpdateEmailScheduleFragment fragment = new UpdateEmailScheduleFragment();
				fragment.setArguments(bundle);
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_out,
						R.anim.back_slide_in, R.anim.back_slide_out);
				ft.replace(R.id.container_main, fragment, "UpdateEmailSchedule");
				ft.addToBackStack(null);
				ft.commit();
			}
		});

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to this screen, so schedules added or edited elsewhere appear
		// without any extra call.
		Cursor c = db.rawQuery("SELECT * FROM mail_table", null);
		if (c.getCount() == 0) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
			// Cleared and refilled from scratch so that entries are not duplicated across resumes.
			items.clear();
			// p counts entries since the last ad. Trace with five rows: e1, e2 and e3 bring p to
			// 3, so e4 is preceded by an ad and p restarts, giving e1 e2 e3 ad e4 e5. Three rows
			// or fewer get no ad.
			int p = 0;
			while (c.moveToNext()) {
				EmailEntry item = new EmailEntry();
				item.id = c.getString(0);
				item.recipient = c.getString(1);
				item.subject = c.getString(2);
				item.body = c.getString(3);
				item.time = c.getString(4);
				item.date = c.getString(5);
				// getLong because mail_mili holds epoch milliseconds; the other columns are read
				// as strings.
				item.timeMillis = c.getLong(6);
				// every few entries an ad row is placed before the item
				if (p == 3) {
					items.add(new AdItem2(new AdPlacement("/6499/example/native")));
					p = 0;
				}
				items.add(item);
				p++;
			}
			adapter.notifyDataSetChanged();
		}
		// Closed on both branches, so the cursor is released even when the table is empty.
		c.close();
	}
}
