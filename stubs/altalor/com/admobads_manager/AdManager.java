/*
 * Stand-in for the maker's ad manager library (ads are not rebuilt): loads a plain request into the
 * banner stand-in and hides it when closed.
 */
package altalor.com.admobads_manager;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdManager {
    private final AdView adView;

    public AdManager(Activity activity, AdView adView) {
        this.adView = adView;
    }

    public void loadBanner() {
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void closeBanner() {
        adView.setVisibility(View.GONE);
    }
}
