// Stand-in for the ad network's AdError (ad services are not rebuilt here): never raised.
package com.facebook.ads;

public class AdError {
}
