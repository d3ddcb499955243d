package com.gi.adslibrary.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.gi.adslibrary.AdsLibBinding;
import com.gi.adslibrary.R;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays a Unity game's part on Robolectric: an Activity stands in for Unity's player activity and
 * calls AdsLibBinding as a game does, printing what came of each step. See the README's "Run".
 */
@RunWith(RobolectricTestRunner.class)
public class AdsLibExample {

    private Activity activity;

    @Test
    public void run() throws InterruptedException {
        activity = Robolectric.buildActivity(Activity.class).setup().get();

        AdsLibBinding.loadAdsConfig(activity, "AdsObserver");
        // The download runs in the background; its result reaches the game on the main thread.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("Unity").isEmpty(); i++) {
            // At most 100 rounds of 100 ms, so about 10 s, until a message is logged under the
            // Unity tag. Idling the main looper is what lets the posted result run.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        report("loadAdsConfig(activity, \"AdsObserver\")");

        AdsLibBinding.startServingAds(activity);
        report("startServingAds(activity)");

        AdsLibBinding.cacheInterstitial(activity, "AdsObserver");
        report("cacheInterstitial(activity, \"AdsObserver\")");

        System.out.println("isInterstitialCached(): " + AdsLibBinding.isInterstitialCached());

        AdsLibBinding.showCachedInterstitial(activity);
        report("showCachedInterstitial(activity)");

        AdsLibBinding.showInterstitial(activity, "AdsObserver");
        report("showInterstitial(activity, \"AdsObserver\")");

        AdsLibBinding.stopServingAds(activity);
        report("stopServingAds(activity)");
    }

    /** Prints the views in layoutAdsGroup, the cached flag and the messages logged since the last step. */
    private void report(String step) {
        // Runs the work each step posted to the main thread before the views and logs are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + step);
        ViewGroup adsGroup = activity.findViewById(R.id.layoutAdsGroup);
        // findViewById returns null while no view with that id is in the activity.
        if (adsGroup != null) {
            System.out.println("layoutAdsGroup (" + (adsGroup.getVisibility() == View.VISIBLE ? "visible" : "hidden") + "):");
            for (int i = 0; i < adsGroup.getChildCount(); i++) {
                View view = adsGroup.getChildAt(i);
                System.out.println("  " + view.getClass().getSimpleName() + (view instanceof AdView ? " " + ((AdView) view).getAdUnitId() : ""));
            }
        }
        System.out.println("interstitial cached: " + AdsLibBinding.isInterstitialCached());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("Unity") || item.tag.equals("InterstitialAd")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        // Cleared so that the next report prints only the messages of its own step.
        ShadowLog.clear();
    }
}
