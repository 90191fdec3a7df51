/*
 * Builds list rows for scheduled Wi-Fi entries mixed with ad items. Positions holding a
 * com.ads.AdItem are type 0 and are returned as the ad's own view. Every other position is type 1
 * and is filled from a com.model.WifiItem with its date, an enlarged time and an on or off marker.
 * The two view types keep recycled ad views and Wi-Fi rows apart.
 */
package com.privevo.scheduler;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class WifiListAdapter extends ArrayAdapter<Object> {
    private Activity activity;
    SQLiteDatabase database;
    SharedPreferences sharedPrefs;
    public final ArrayList<Object> items;


    public WifiListAdapter(Activity activity, int resource,
                           ArrayList<Object> objects) {
        super(activity, resource, objects);
        this.activity = activity;
        this.items = objects;
        this.database = activity.openOrCreateDatabase("SchedulerDB", activity.MODE_PRIVATE, null);
        this.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.activity.getApplicationContext());

    }


    /**
     * Any non-ad entry counts as type 1 and is later cast to com.model.WifiItem, so the list can
     * hold only those two kinds.
     */
    @Override
    public int getItemViewType(int position) {
        if (this.items.get(position) instanceof com.ads.AdItem) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Two types let the list recycle ad views and Wi-Fi rows separately, so a convertView handed
     * to getView always came from the same kind of position.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        if (type == 0) {
            com.ads.AdItem ad = (com.ads.AdItem) items.get(position);
            return ad.getView(convertView, parent);
        }

        View row = convertView;
        // A row is inflated only when none is offered for reuse; a recycled row keeps its old text
        // until the fields below overwrite it.
        if (row == null) {
            row = activity.getLayoutInflater().inflate(R.layout.list_raw_wifi, parent, false);
        }
        com.model.WifiItem entry = (com.model.WifiItem) items.get(position);

        TextView ontime = (TextView) row.findViewById(R.id.ontime);
        TextView date = (TextView) row.findViewById(R.id.date);
        TextView tv_on_state = (TextView) row.findViewById(R.id.tv_on_state);
        TextView tv_off_state = (TextView) row.findViewById(R.id.tv_off_state);
        int status = entry.boolOn;
        int offStatus = entry.boolOff;
        int repeat = entry.boolRepeatOff;


        date.setText("" + entry.date);
        String s = "" + entry.time;

        SpannableString spannableString = new SpannableString(s);
        // Enlarges the first five characters of the time text, which must be at least five
        // characters long, as in "02:05  PM".
        spannableString.setSpan(new RelativeSizeSpan(1.5f), 0, 5, 0);
        ontime.setText(spannableString);


        // If both flags are 1, the off marker wins because it is applied last. With neither set, a
        // recycled row keeps its old markers.
        if (status == 1) {
            tv_on_state.setVisibility(View.VISIBLE);
            tv_off_state.setVisibility(View.GONE);



        }
        if (offStatus == 1) {
            tv_off_state.setVisibility(View.VISIBLE);
            tv_on_state.setVisibility(View.GONE);

        }

        return row;
    }
}
