/* Stand-in for the Chartboost SDK (com.chartboost.sdk): it reaches no ad server and shows no real ad. */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

/**
 * Caching a location after a start with an app id marks it cached at once and tells the delegate
 * later on the main thread; showing a cached location displays it and uncaches it.
 */
public final class Chartboost {

    private static String appId;
    private static String appSignature;
    private static ChartboostDelegate delegate;
    private static final Set<String> cachedLocations = new HashSet<String>();

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Chartboost.appId = appId;
        Chartboost.appSignature = appSignature;
    }

    public static void onStart(Activity activity) {
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        Chartboost.delegate = delegate;
    }

    public static boolean hasInterstitial(String location) {
        return cachedLocations.contains(location);
    }

    public static void cacheInterstitial(final String location) {
        final boolean started = appId != null && appId.length() > 0;
        if (started) {
            cachedLocations.add(location);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (delegate == null) {
                    return;
                }
                if (started) {
                    delegate.didCacheInterstitial(location);
                } else {
                    delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
                }
            }
        });
    }

    public static void showInterstitial(String location) {
        boolean cached = cachedLocations.remove(location);
        if (delegate == null) {
            return;
        }
        if (cached) {
            delegate.didDisplayInterstitial(location);
        } else {
            delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
        }
    }
}
