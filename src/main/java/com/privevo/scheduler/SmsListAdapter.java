/*
 * Renders the scheduled-SMS list. Ad entries supply their own view, and every other entry is read
 * as a com.model.SmsItem whose contact name, date, enlarged time and message fill a list_row_sms
 * row. The split into view types means a recycled view goes back only to a row of the same kind.
 */
package com.privevo.scheduler;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SmsListAdapter extends ArrayAdapter<Object> {

    private Activity activity;
    SQLiteDatabase database;
    public final ArrayList<Object> items;


    public SmsListAdapter(Activity activity, int resource,
                          ArrayList<Object> objects) {
        super(activity, resource, objects);
        this.activity = activity;
        this.items = objects;
        this.database = activity.openOrCreateDatabase("SchedulerDB", activity.MODE_PRIVATE, null);

    }

    /**
     * Non-ad entries are type 1 and are cast to com.model.SmsItem in getView.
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
        // Only a missing convertView leads to inflation; all four text fields of a recycled row
        // are overwritten below.
        if (row == null) {
            row = activity.getLayoutInflater().inflate(R.layout.list_row_sms, parent, false);
        }
        com.model.SmsItem entry = (com.model.SmsItem) items.get(position);
        TextView text1 = (TextView) row.findViewById(R.id.contact_name);
        TextView text2 = (TextView) row.findViewById(R.id.scheduled_date);
        TextView text3 = (TextView) row.findViewById(R.id.scheduled_time);
        TextView text4 = (TextView) row.findViewById(R.id.tvmsg);
        text1.setText("To:" + entry.contactName);
        text2.setText("" + entry.date);
        String s = "" + entry.time;
        SpannableString spannableString = new SpannableString(s);
        // Enlarges the first five characters, the "hh:mm" part, so the time text must be at least
        // five characters long.
        spannableString.setSpan(new RelativeSizeSpan(1.5f), 0, 5, 0);
        text3.setText(spannableString);
        text4.setText("" + entry.message);
        notifyDataSetChanged();


        return row;
    }

}
