/* Stand-in for the Facebook Audience Network SDK (com.facebook.ads): it reaches no ad server and shows no real ad. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A plain view. A load with a placement id succeeds, one without fails, later on the main thread.
 */
public class AdView extends View implements Ad {

    private final String placementId;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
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
                if (adListener == null) {
                    return;
                }
                if (filled) {
                    adListener.onAdLoaded(AdView.this);
                } else {
                    adListener.onError(AdView.this, new AdError(AdError.NO_FILL_ERROR_CODE));
                }
            }
        });
    }
}
