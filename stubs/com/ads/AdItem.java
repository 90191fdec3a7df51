// Stand-in for the native ad rows of the lists (ad services are not rebuilt here): a blank row.
package com.ads;

import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

public class AdItem implements Serializable {

    public View getView(View convertView, ViewGroup parent) {
        return convertView != null ? convertView : new View(parent.getContext());
    }
}
