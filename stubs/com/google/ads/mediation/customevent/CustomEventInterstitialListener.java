/* Stand-in for the legacy Google AdMob SDK (com.google.ads): it reaches no ad server and shows no real ad. */
package com.google.ads.mediation.customevent;

public interface CustomEventInterstitialListener extends CustomEventListener {

    void onReceivedAd();
}
