/*
 * Stand-in for the StartApp ad SDK's interstitial ad, an ad service that is not rebuilt here. It
 * holds only the members the app calls and shows no ads.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public static void showAd(Context context) {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
