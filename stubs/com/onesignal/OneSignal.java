// Stand-in for the OneSignal push service (push services are not rebuilt here): the builder
// accepts the app's settings and sets nothing up.
package com.onesignal;

import android.content.Context;

public class OneSignal {

    public enum OSInFocusDisplayOption {
        Notification
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean value) {
            return this;
        }

        /**
         * Starts nothing, unlike OneSignal's init, which sets up push.
         */
        public void init() {
        }
    }
}
