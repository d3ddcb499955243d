/* Stand-in for the Chartboost SDK (com.chartboost.sdk): it reaches no ad server and shows no real ad. */
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/**
 * Base for Chartboost callbacks: each hook does nothing, and both should-checks return true.
 */
public abstract class ChartboostDelegate {

    public void didCacheInterstitial(String location) {
    }

    public void didClickInterstitial(String location) {
    }

    public void didCloseInterstitial(String location) {
    }

    public void didDismissInterstitial(String location) {
    }

    public void didDisplayInterstitial(String location) {
    }

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
    }

    public void didFailToRecordClick(String location, CBError.CBClickError error) {
    }

    public boolean shouldDisplayInterstitial(String location) {
        return true;
    }

    public boolean shouldRequestInterstitial(String location) {
        return true;
    }
}
