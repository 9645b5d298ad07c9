/*
 * Hands out one lazily created, process-wide controller via getInstance; initialize does nothing
 * and shouldRequestNativeAd always reports false.
 */
package com.zalsator.libcommon;

import android.content.Context;

public class KPAdSetupController {
    private static volatile KPAdSetupController sSoleInstance;

    public static KPAdSetupController getInstance() {
        // Double-checked locking on the volatile instance
        if (sSoleInstance == null) {
            synchronized (KPAdSetupController.class) {
                // Rechecked under the lock so two threads that both saw null create only one
                // instance.
                if (sSoleInstance == null) {
                    sSoleInstance = new KPAdSetupController();
                }
            }
        }
        return sSoleInstance;
    }

    public void initialize(Context context) {
    }

    public boolean shouldRequestNativeAd() {
        return false;
    }

    private KPAdSetupController() {
    }
}
