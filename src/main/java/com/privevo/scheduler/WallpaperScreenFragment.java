/*
 * Lists the scheduled wallpaper changes stored in wallpaper_table of SchedulerDB, with a banner ad
 * on top and native ad rows mixed into the list. onCreateView opens the database, creates the
 * table if needed and wires the swipe-to-delete menu, the row taps and the back and add buttons.
 * The list starts empty and is filled by LoadWallpapersTask, which onResume starts one second
 * later. The shared wallpapers list backs the adapter and holds both WallpaperItem and AdItem2
 * rows, so the handlers that take a position check for an ad row first. Deleting a row removes it
 * from the table and from the list, and cancels its alarm.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.AdItem2;
import com.ads.AdPlacement;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.model.WallpaperItem;
import com.privevo.scheduler.swipelistview.SwipeMenu;
import com.privevo.scheduler.swipelistview.SwipeMenuCreator;
import com.privevo.scheduler.swipelistview.SwipeMenuItem;
import com.privevo.scheduler.swipelistview.SwipeMenuListView;

import java.util.ArrayList;

public class WallpaperScreenFragment extends Fragment implements OnClickListener{
	
	ImageView backButton,addButton;
	/**
	 * Backs the adapter and holds WallpaperItem entries with AdItem2 ad rows between them, so list
	 * positions count the ad rows too.
	 */
	ArrayList<Object> wallpapers;
	SwipeMenuListView wallpaperList;
	WallpaperListAdapter adapter;
	SQLiteDatabase database;
	TextView dataText;
	private static int requestCounter = 0;
	/**
	 * Order matters here: in the dialog's switch, index 0 opens the daily schedule screen and
	 * index 1 opens the selected-day screen.
	 */
	final CharSequence[] dialogItems = {" Daily "," Selected Day "};
	/**
	 * Kept as a field so the choice listener can dismiss this dialog after it navigates.
	 */
	AlertDialog dialog;
	private AdView adView;
	/**
	 * Converts density-independent pixels to whole pixels for the current screen, truncating any
	 * fraction; for example, 90 dp at a density of 2.0 gives 180 px.
	 */
	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	
	
	
	/**
	 * Slides in the one-day schedule screen under the tag WallpaperSelectedScreen, which that
	 * screen's own back button looks up, and adds the change to the back stack so Back returns
	 * here.
	 */
	private void openSelectedScreen() {
		WallpaperSelectedFragment2 wallpaperselectedscreen = new WallpaperSelectedFragment2();
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out,
				R.anim.back_slide_in, R.anim.back_slide_out);
		transaction.replace(R.id.container_main, wallpaperselectedscreen,
				"WallpaperSelectedScreen");
		transaction.addToBackStack(null);
		transaction.commit();
	}
	

	/**
	 * Handles both header buttons: the add button asks which kind of schedule to create, and the
	 * back button leaves this screen.
	 */
	public void onClick(View v) {
		if(v == addButton){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Add Schedule!");
			// Passing -1 means no item is preselected, so a tap on either item navigates at once
			// and then closes the dialog.
			builder.setSingleChoiceItems(dialogItems, -1, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		        switch (item) {
		            case 0:
		            	DailyWallpaperFragment wallpaperdailyscreen = new DailyWallpaperFragment();
		        		FragmentTransaction transaction = getFragmentManager()
		        				.beginTransaction();
		        		transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out,
		        				R.anim.back_slide_in, R.anim.back_slide_out);
		        		transaction.replace(R.id.container_main, wallpaperdailyscreen,
		        				"WallpaperDailyScreen");
		        		transaction.addToBackStack(null);
		        		transaction.commit();
		                break;
		            case 1:
		            		openSelectedScreen();
		                break;
		        }
		        WallpaperScreenFragment.this.dialog.dismiss();
		    }
		});
			dialog = builder.create();
			dialog.show();
		}else if(v == backButton){
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			transaction.setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out);
			// Removes the fragment found under the tag WallpaperScreen, then pops the top back
			// stack entry.
			transaction.remove(getFragmentManager().findFragmentByTag("WallpaperScreen"));
		    transaction.commit();
			getFragmentManager().popBackStack();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.wallpaper_fragment, container,
				false);
		
		
		
		
		
		LinearLayout adContainer = (LinearLayout) v.findViewById(R.id.adView);

		// Instantiate an AdView view
		adView = new AdView(getContext(), getContext().getResources().getString(R.string.banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);
		adContainer.addView(adView);
		adView.loadAd();
		
		
		
		
		
		
		
		// Starts empty; rows arrive only when LoadWallpapersTask finishes after onResume.
		wallpapers = new ArrayList<Object>();
		wallpaperList=(SwipeMenuListView)v.findViewById(R.id.listWallpaper);
		 database = getActivity().openOrCreateDatabase("SchedulerDB",Context.MODE_PRIVATE, null);
			// Creating the table here lets the load and delete paths run even when no schedule has
			// been saved yet.
			database.execSQL("CREATE TABLE IF NOT EXISTS wallpaper_table(_IDwallpaper INTEGER PRIMARY KEY," +
					"imagepath VARCHAR," +
					"datewp VARCHAR," +
					"detailwp VARCHAR," +
					"wp_milis_s INTEGER" +
					");");
					dataText = (TextView)v.findViewById(R.id.tvData);
		// Each row gets a single swipe action, a red delete button 90 dp wide, so menu index 0 is
		// always delete.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getActivity());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				deleteItem.setWidth(dpToPx(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		wallpaperList.setMenuCreator(creator);
		wallpaperList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				// An ad row holds no schedule, so its menu deletes nothing.
				if (wallpapers.get(position) instanceof AdItem2)
					return false;
				switch (index) {
				case 0:
					final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage("Sure delete this scheudule ?");
						builder.setCancelable(true);
						builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog,	int id) {
						        	   dialog.cancel();
						        	   
						        	   // The row id is the request code that was used when its
						        	   // alarm was scheduled, so parsing it lets the matching
						        	   // PendingIntent be rebuilt below; an id that is not numeric
						        	   // would throw NumberFormatException.
						        	   String[] whereArgs = new String[]{((WallpaperItem) wallpapers.get(position)).id};
						        	   int alarmId = Integer.parseInt(whereArgs[0]);
						        	   database.delete("wallpaper_table", "_IDwallpaper=?", whereArgs);
						        	   // The list entry is removed at the same position right
						        	   // after the table row, which keeps the two in step; later
						        	   // rows, ad rows included, move up one place.
						        	   wallpapers.remove(position);
						        	   database.execSQL("CREATE TABLE IF NOT EXISTS wallpaper_table(_IDwallpaper INTEGER PRIMARY KEY," +
						        			   "imagepath VARCHAR," +
						        			   "datewp VARCHAR," +
						        			   "detailwp VARCHAR," +
						        			   "wp_milis_s INTEGER" +
						        			   ");");
						        	   // A fresh adapter over the same list redraws the rows at
						        	   // once, without waiting for a reload.
						        	   adapter = new WallpaperListAdapter(getActivity(), R.layout.list_raw_wallpaper, wallpapers);
						        	   wallpaperList.setAdapter(adapter);
						        	   AlarmManager alarmManagerup = (AlarmManager) getActivity().getSystemService(getActivity().ALARM_SERVICE);
				            		   Intent intente = new Intent(getActivity(), MyBroadcastReceiver.class);
				            		   intente.setAction("com.privevo.scheduler.action.SELECTED_WALLPAPER");
				            		   // PendingIntents match on component, action and request
				            		   // code but not on extras, so this one equals the
				            		   // PendingIntent built when the wallpaper was scheduled,
				            		   // even without the picture path, and cancel removes that
				            		   // alarm.
				            		   PendingIntent pendingIntente = PendingIntent.getBroadcast(getActivity(), alarmId, intente, 0);
				            		   alarmManagerup.cancel(pendingIntente);
						        	   Toast.makeText(getActivity(), "Deleted",Toast.LENGTH_LONG).show();
						           }
						       });
						       builder.setNegativeButton("No",new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						                dialog.cancel();
						           }
						       });
						    final AlertDialog alert = builder.create();
						    alert.show();
					break;
				}
				
				return false;
			}
		});
		
		// set SwipeListener
		wallpaperList.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});
		// The adapter shares the wallpapers list, so refreshAdapter only has to change that list
		// and notify it.
		adapter = new WallpaperListAdapter(getActivity(),R.layout.list_raw_wallpaper, wallpapers);
		wallpaperList.setAdapter(adapter);
		backButton = (ImageView)v.findViewById(R.id.btnbackwp);
		addButton = (ImageView)v.findViewById(R.id.ivAdd);
		addButton.setColorFilter(Color.argb(255, 255, 255, 255));
		backButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		
		
		wallpaperList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An ad row holds no schedule to open.
				if (wallpapers.get(position) instanceof AdItem2)
					return;
				Bundle bundle=new Bundle();
				// The whole list, ad rows included, is sent along with the position, so the index
				// refers to the same list the receiving screen gets.
				bundle.putSerializable("data",wallpapers);
				bundle.putInt("data1",position);
				WallpaperSelectedFragment mFrag = new WallpaperSelectedFragment();
				mFrag.setArguments(bundle);
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out,
						R.anim.back_slide_in, R.anim.back_slide_out);
				transaction.replace(R.id.container_main, mFrag, "SelectedDayWallpaper");
				transaction.addToBackStack(null);
				transaction.commit();
			}
		});
		
					return v;
	}

	/**
	 * Reads every schedule row off the UI thread and swaps the result into the shown list in
	 * onPostExecute.
	 */
	class LoadWallpapersTask extends AsyncTask<Void, Void, Void> {
		// Rows read in the background; they replace the shown list on the UI thread.
		ArrayList<Object> loaded = new ArrayList<Object>();
		@Override
		protected Void doInBackground(Void... voids) {
			return loadWallpapers(voids);
		}
		/**
		 * Columns are read by index in table order: id, image path, date text, detail text and the
		 * trigger time in milliseconds.
		 */
		protected Void loadWallpapers(Void... voids) {
			//query all data
			Cursor cursor=database.rawQuery("SELECT * FROM wallpaper_table", null);
			if(cursor.getCount()!=0){
				// The counter puts an ad row before the fourth, seventh, tenth entry and so on;
				// with seven rows, the list reads rows 1-3, ad, rows 4-6, ad, row 7.
				int i = 0;
				while(cursor.moveToNext()){
					WallpaperItem items = new WallpaperItem();
					//Assign values from cursor
					items.id=cursor.getString(0);
					items.imagePath=cursor.getString(1);
					items.date=cursor.getString(2);
					items.detail=cursor.getString(3);
					items.timeMillis=cursor.getLong(4);  //Milliseconds
					
					// every third entry is followed by a native ad row
					if(i == 3) {
						loaded.add(new AdItem2(new AdPlacement("/6499/example/native")));
						loaded.add(items);
						i = 0;
					}else
						loaded.add(items);
					i++;
				}
			}
			cursor.close();
			return null;
		}

		@Override
		  protected void onPostExecute(Void args) {
		    super.onPostExecute(args);
		       refreshAdapter(args);
		  }

		protected void refreshAdapter(Void args) {
			// When the table has no rows, the list keeps its current contents, and the adapter is
			// notified either way.
			if(!loaded.isEmpty()){
				wallpapers.clear();
				wallpapers.addAll(loaded);
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// refresh list
		
		Handler h = new Handler();
		// The load starts one second after each resume, so a row added on another screen shows up
		// after that delay.
		h.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Wallpaper Scheduler Load
							LoadWallpapersTask loadSchedulesTask = new LoadWallpapersTask();
					 		loadSchedulesTask.execute();
						}
					}, 1000);
	}
}
