/*
 * Fills each scheduled-mail row with the recipient, date, enlarged time, body and subject of a
 * com.model.EmailEntry, and returns ad positions as the ad item's own view. getItemViewType and
 * getViewTypeCount split the positions into these two kinds, so a recycled view is handed back
 * only to a position of the same kind.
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

/**
 * Adapter for the scheduled mail list. It mixes com.ads.AdItem entries, which render their own
 * view, with com.model.EmailEntry rows.
 */
public class MailListAdapter extends ArrayAdapter<Object> {
    private Activity activity;
    SQLiteDatabase database;
    SharedPreferences sharedPrefs;
    public final ArrayList<Object> items;

    public MailListAdapter(Activity activity, int resource,
                           ArrayList<Object> objects) {
        super(activity, resource, objects);
        this.activity = activity;
        this.items = objects;

        this.database = activity.openOrCreateDatabase("SchedulerDB", activity.MODE_PRIVATE, null);
        this.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.activity.getApplicationContext());

    }

    /**
     * Type 0 is an ad and type 1 is anything else; type-1 entries are later cast to
     * com.model.EmailEntry.
     */
    @Override
    public int getItemViewType(int position) {
        if (this.items.get(position) instanceof com.ads.AdItem) {
            return 0;
        } else {
            return 1;
        }
    }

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
        // Inflated against parent without attaching, so the row gets layout parameters suited to
        // the list; recycled rows are refilled field by field below.
        if (row == null) {
            row = activity.getLayoutInflater().inflate(R.layout.list_raw_mail, parent, false);
        }

        com.model.EmailEntry entry = (com.model.EmailEntry) items.get(position);

        TextView text1 = (TextView) row.findViewById(R.id.tvrecepient);
        TextView text2 = (TextView) row.findViewById(R.id.tvscheduled_date);
        TextView text3 = (TextView) row.findViewById(R.id.tvscheduled_time);
        TextView text4 = (TextView) row.findViewById(R.id.tvbody);
        TextView text5 = (TextView) row.findViewById(R.id.tvsubject);
        // Each value is joined to "To:" or an empty string, so a null field shows as the text
        // "null" instead of failing.
        text1.setText("To:" + entry.recipient);
        text2.setText("" + entry.date);
        String s = "" + entry.time;
        SpannableString spannableString = new SpannableString(s);
        // Enlarges the first five characters, the "hh:mm" part, so the time text must be at least
        // five characters long.
        spannableString.setSpan(new RelativeSizeSpan(1.5f), 0, 5, 0);
        text3.setText(spannableString);
        text4.setText("" + entry.body);
        text5.setText("" + entry.subject);

        return row;
    }
}
