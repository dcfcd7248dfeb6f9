/*
 * Stand-in for the Google Mobile Ads entry point (ads are not rebuilt; play-services-ads is not
 * served here): the calls the app makes, doing nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
