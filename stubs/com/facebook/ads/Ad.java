// Stand-in for the ad network's Ad type (ad services are not rebuilt here): a plain marker.
package com.facebook.ads;

public interface Ad {
}
