/*
 * Stand-in for the Google Mobile Ads request configuration (ads are not rebuilt; play-services-ads
 * is not served here): built and handed to MobileAds, nothing more.
 */
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {

    public static class Builder {

        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
