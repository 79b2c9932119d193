/* Stand-in for the AdMob SDK's InitializationStatus: the stand-in service has no mediation adapters. */
package com.google.android.gms.ads.initialization;

import java.util.HashMap;
import java.util.Map;

public class InitializationStatus {
    public Map<String, Object> getAdapterStatusMap() {
        return new HashMap<>();
    }
}
