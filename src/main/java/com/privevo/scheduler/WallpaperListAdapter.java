/*
 * Lists scheduled wallpapers. Ad entries return their own views, and each com.model.WallpaperItem
 * row shows its image file through the shared ImageLoader, along with its date and detail text.
 * Each row keeps a WallpaperViewHolder in its tag, so recycled rows skip the view lookups. The
 * constructor configures the loader from ImageLoaderHolder before any getView call reaches
 * displayImage.
 */
package com.privevo.scheduler;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class WallpaperListAdapter extends ArrayAdapter<Object> {
    public final ArrayList<Object> items;
    private Activity activity;
    SQLiteDatabase db;
    ImageLoader imageLoader = ImageLoader.getInstance();
    String fileUrl;

    public WallpaperListAdapter(Activity activity, int resource,
                                ArrayList<Object> objects) {
        super(activity, resource, objects);
        this.activity = activity;
        this.items = objects;
        this.db = activity.openOrCreateDatabase("SchedulerDB", activity.MODE_PRIVATE, null);
        // The shared ImageLoader singleton is initialised again for every adapter created.
        imageLoader.init(ImageLoaderHolder.getConfiguration(activity));

    }

    /**
     * Type 0 is an ad and type 1 is anything else; type-1 entries are cast to
     * com.model.WallpaperItem in getView.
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
        WallpaperViewHolder holder = null;
        // A new row gets a holder created and stored as its tag. A recycled row always comes from
        // this wallpaper branch, because the two view types keep ad views apart, so its tag holds
        // a holder.
        if (row == null) {
            row = activity.getLayoutInflater().inflate(R.layout.list_raw_wallpaper, parent, false);
            holder = new WallpaperViewHolder();
            holder.dateView = (TextView) row.findViewById(R.id.tvdate);
            holder.festView = (TextView) row.findViewById(R.id.tvfest);
            holder.wallpaperView = (ImageView) row.findViewById(R.id.ivWallpaper);
            row.setTag(holder);
        } else {
            holder = (WallpaperViewHolder) row.getTag();
        }
        com.model.WallpaperItem entry = (com.model.WallpaperItem) items.get(position);
        fileUrl = "file://" + entry.imagePath;
        imageLoader.displayImage(fileUrl, holder.wallpaperView);

        String s = "";
        final String[] months = {"Jan", "Feb", "Mar",
                "Apr", "May", "Jun", "Jul", "Aug", "Sep",
                "Oct", "Nov", "Dec"};
        s = "" + entry.date;

        SpannableString spannableString = new SpannableString(s);
        // Enlarges the first two characters of the date text, which must be at least two
        // characters long.
        spannableString.setSpan(new RelativeSizeSpan(1.5f), 0, 2, 0);
        holder.dateView.setText(spannableString);
        holder.festView.setText("" + entry.detail);
        notifyDataSetChanged();


        return row;
    }

    /**
     * Caches a row's three child views, so they are looked up once per inflated row.
     */
    public class WallpaperViewHolder {
        TextView festView, dateView;
        ImageView wallpaperView;
    }
}
