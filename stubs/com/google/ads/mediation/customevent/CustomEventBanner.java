/* Stand-in for the legacy Google AdMob SDK (com.google.ads): it reaches no ad server and shows no real ad. */
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

public interface CustomEventBanner extends CustomEvent {

    void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label, String serverParameter,
            AdSize adSize, MediationAdRequest mediationAdRequest, Object customEventExtra);
}
