/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): it reaches no ad server and shows no real ad. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * A load with an ad unit id succeeds, one without fails. show() on a loaded ad logs it under the
 * tag InterstitialAd, reports it opened and leaves it no longer loaded.
 */
public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * An unset id fails via the listener here; the SDK throws instead.
     */
    public void loadAd(AdRequest adRequest) {
        final boolean filled = adUnitId != null && adUnitId.length() > 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = filled;
                if (adListener == null) {
                    return;
                }
                if (filled) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            Log.i("InterstitialAd", "Interstitial shown: " + adUnitId);
            if (adListener != null) {
                adListener.onAdOpened();
            }
        }
    }
}
