// Stand-in for the ad network's AdSize (ad services are not rebuilt here): one banner size.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
