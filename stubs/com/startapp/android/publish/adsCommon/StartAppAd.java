/* Stand-in for the StartApp SDK (com.startapp.android.publish): it reaches no ad server and shows no real ad. */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

/**
 * A load after init with an app id succeeds, otherwise it fails, later on the main thread. showAd
 * on a ready ad reports it displayed and leaves it no longer ready.
 */
public class StartAppAd extends Ad {

    private static String appId;

    private boolean ready;

    public StartAppAd(Context context) {
    }

    public static void init(Context context, String developerId, String appId) {
        StartAppAd.appId = appId;
    }

    /** Whether init was given an app id; the stand-in's banner reads it. */
    public static boolean isInitialised() {
        return appId != null && appId.length() > 0;
    }

    public void loadAd(final AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = isInitialised();
                if (ready) {
                    listener.onReceiveAd(StartAppAd.this);
                } else {
                    listener.onFailedToReceiveAd(StartAppAd.this);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(AdDisplayListener listener) {
        if (ready) {
            ready = false;
            listener.adDisplayed(this);
        }
    }
}
