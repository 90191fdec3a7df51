// Stand-in for the ad network's AdSize (ad services are not rebuilt here): one banner size, c.
package com.facebook.ads;

public class AdSize {
    public static final AdSize c = new AdSize();
}
