// Stand-in for a native ad row at a placement (ad services are not rebuilt here): a blank row.
package com.ads;

public class AdItem2 extends AdItem {

    public AdItem2(AdPlacement placement) {
    }
}
