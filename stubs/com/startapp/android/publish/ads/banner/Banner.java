/* Stand-in for the StartApp SDK (com.startapp.android.publish): it reaches no ad server and shows no real ad. */
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.startapp.android.publish.adsCommon.StartAppAd;

/**
 * A plain view that stands where the banner would show. It loads by itself: after init with an
 * app id the listener hears onReceiveAd, otherwise onFailedToReceiveAd, later on the main thread.
 */
public class Banner extends View {

    public Banner(Context context, final BannerListener listener) {
        super(context);
        final boolean filled = StartAppAd.isInitialised();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (filled) {
                    listener.onReceiveAd(Banner.this);
                } else {
                    listener.onFailedToReceiveAd(Banner.this);
                }
            }
        });
    }
}
