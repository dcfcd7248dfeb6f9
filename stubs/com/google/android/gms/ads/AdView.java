/*
 * Stand-in for the Google Mobile Ads banner view (ads are not rebuilt; play-services-ads is not
 * served here): a plain placeholder that reads "Ad" once a request is loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setText("Ad");
    }
}
