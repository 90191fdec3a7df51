package com.model;

import java.io.Serializable;

/**
 * One row of wallpaper_table: a wallpaper set on a chosen date.
 */
public class WallpaperItem implements Serializable {
    public String id;
    public String imagePath;
    public String date;
    public String detail;
    public long timeMillis;
}
