/*
 * Stand-in for the Google Mobile Ads request (ads are not rebuilt; play-services-ads is not served
 * here): built and handed to AdView.loadAd, nothing more.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
