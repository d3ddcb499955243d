/*
 * AdMob custom event that answers every banner and interstitial request with success but shows
 * nothing, and has no cleanup work.
 */
package com.gi.adslibrary.mediation;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.gi.adslibrary.manager.AdmobMediationAdManager;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

public class DoNothingMediationEvent extends BasicMediationEvent implements CustomEventBanner, CustomEventInterstitial {
	
	private static final String TAG = DoNothingMediationEvent.class.getSimpleName();

	@Override
	public boolean cleanAds() {
		// Returns true; there is nothing to clean.
		return true;
	}

	@Override
	public void destroy() {
	}

	@Override
	public String getPublisher() {
		// This event gives no publisher tag.
		return null;
	}

	@Override
	public void requestBannerAd(CustomEventBannerListener listener, Activity activity, 
			String label, String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest, Object extras) 
	{
		Log.d(AdmobMediationAdManager.TAG, "NOTHING -> Listener Banner - Se llama no mostrar anuncio");

		// A fresh, empty View is handed back as the banner, so the slot is filled with nothing
		// visible.
		listener.onReceivedAd(new View(activity));
	}

	@Override
	public void requestInterstitialAd(CustomEventInterstitialListener listener, Activity activity, 
			String label, String serverParameter,MediationAdRequest mediationAdRequest, 
			Object extras) 
	{
		Log.d(AdmobMediationAdManager.TAG, "NOTHING -> Listener Interstitial - Se llama no mostrar anuncio");
		// Success is reported without any ad; showInterstitial below is empty, so showing it does
		// nothing.
		listener.onReceivedAd();
	}

	@Override
	public void showInterstitial() {
		
	}
}
