package com.privevo.scheduler;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Gives the configuration the wallpaper list's ImageLoader is initialised with.
 */
public class ImageLoaderHolder {

    /**
     * Uses the library defaults. A new configuration is built on every call.
     */
    public static ImageLoaderConfiguration getConfiguration(Context context) {
        return ImageLoaderConfiguration.createDefault(context);
    }
}
