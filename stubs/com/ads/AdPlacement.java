// Stand-in for a native ad placement (ad services are not rebuilt here): holds nothing.
package com.ads;

import java.io.Serializable;

public class AdPlacement implements Serializable {

    public AdPlacement(String unitId) {
    }
}
