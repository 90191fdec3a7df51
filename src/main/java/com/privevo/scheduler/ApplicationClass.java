/*
 * Starts the OneSignal push SDK as the process starts, showing pushes that arrive in-app as
 * notifications and unsubscribing when notifications are off.
 */
package com.privevo.scheduler;

import android.app.Application;

import com.onesignal.OneSignal;

public class ApplicationClass extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // OneSignal Initialization
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

    }
}
