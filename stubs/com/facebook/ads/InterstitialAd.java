/* Stand-in for the Facebook Audience Network SDK (com.facebook.ads): it reaches no ad server and shows no real ad. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A load with a placement id succeeds, one without fails, later on the main thread. show() on a
 * loaded ad reports it displayed and leaves it no longer loaded.
 */
public class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener adListener;
    private boolean adLoaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    /** Stops the listener from hearing any result still to come. */
    public void destroy() {
        adListener = null;
    }

    public void loadAd() {
        final boolean filled = placementId != null && placementId.length() > 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adLoaded = filled;
                if (adListener == null) {
                    return;
                }
                if (filled) {
                    adListener.onAdLoaded(InterstitialAd.this);
                } else {
                    adListener.onError(InterstitialAd.this, new AdError(AdError.NO_FILL_ERROR_CODE));
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    /**
     * Returns nothing in this stub, unlike the Audience Network SDK, where show() returns whether
     * the ad was shown.
     */
    public void show() {
        if (adLoaded) {
            adLoaded = false;
            if (adListener != null) {
                adListener.onInterstitialDisplayed(this);
            }
        }
    }
}
