/*
 * Stand-in for the StartApp ad SDK, an ad service that is not rebuilt here. It holds only the
 * members the app calls, contacts nothing and records nothing.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    /**
     * appId and returnAds are ignored, though the real SDK starts with them.
     */
    public static void init(Context context, String appId, boolean returnAds) {
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
    }
}
