/*
 * AdMob custom interstitial event backed by the Chartboost SDK. requestInterstitialAd reads the
 * "id" and "pub" values from the server parameter, starts the SDK, installs a delegate bound to
 * the AdMob listener and caches the "Default" location. showInterstitial then shows that location.
 * The SDK calls are static, so the delegate set by the latest request receives every callback.
 */
package com.gi.adslibrary.mediation;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.gi.adslibrary.manager.AdmobMediationAdManager;
import com.gi.adslibrary.manager.ChartBoostAdManager;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

import java.util.Map;

public class ChartBoostMediationEvent extends BasicMediationEvent implements CustomEventInterstitial {
	
	/**
	 * Maps Chartboost interstitial callbacks onto the AdMob listener: cached becomes received,
	 * display becomes present, close and dismiss both become dismiss, and a load failure becomes
	 * failure. Clicks and click-record failures are dropped.
	 */
	public class ChartBoostMediationDelegate extends ChartboostDelegate
	{
		private CustomEventInterstitialListener listener;
		
		public ChartBoostMediationDelegate(CustomEventInterstitialListener listener) {
			this.listener = listener;
		}

		@Override
		public void didCacheInterstitial(String location) {
			listener.onReceivedAd();
		}

		@Override
		public void didClickInterstitial(String location) {
			
		}

		@Override
		public void didCloseInterstitial(String location) {
			listener.onDismissScreen();
		}

		@Override
		public void didDismissInterstitial(String location) {
			listener.onDismissScreen();
		}

		@Override
		public void didDisplayInterstitial(String location) {
			super.didDisplayInterstitial(location);
			listener.onPresentScreen();
		}

		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
			listener.onFailedToReceiveAd();
		}

		@Override
		public void didFailToRecordClick(String location, CBError.CBClickError error) {
			
		}

		@Override
		public boolean shouldDisplayInterstitial(String location) {
			return true;
		}

		@Override
		public boolean shouldRequestInterstitial(String location) {
			return false;
		}
	}
	
	private static final String APP_SIGNATURE = "pub";
	private static final String PUBLISHER_ID = "id";
	private static final String TAG = ChartBoostMediationEvent.class.getSimpleName();
	
	private static boolean bannerRequested = false;
	private static Chartboost chartboost;

	@Override
	public boolean cleanAds() {
		return true;
	}

	@Override
	public void destroy() {
	}

	@Override
	public String getPublisher() {
		// Returns "chartboost", the same tag ChartBoostAdManager uses.
		return ChartBoostAdManager.getInstance().getConfigTag();
	}

	@Override
	public void requestInterstitialAd(CustomEventInterstitialListener listener, Activity activity, 
											String label, String serverParameter,MediationAdRequest mediationAdRequest, 
												Object extras)
	{
		Log.d(AdmobMediationAdManager.TAG, "CHARTBOOST -> Se pide Interstitial");
		cleanAds();
		
		// Keys come back lower-cased, so "ID=123;PUB=abc" still yields id and pub here; the values
		// keep their case.
		Map<String, String> parameters = checkParameters(serverParameter);
		
		if(parameters != null) {
			String publisherId = parameters.get(PUBLISHER_ID);
			String appSignature = parameters.get(APP_SIGNATURE);
			
			// Both values are needed; if either is missing, AdMob is told the load failed instead
			// of an exception being thrown.
			if(publisherId != null && appSignature != null) {
				
				Chartboost.startWithAppId(activity,publisherId,appSignature);
				Chartboost.onStart(activity);			
			
				// The delegate is set before caching starts so that the cache callback reaches
				// this request's listener.
				Chartboost.setDelegate(new ChartBoostMediationDelegate(listener));
				Chartboost.cacheInterstitial("Default");
				
			} else
				listener.onFailedToReceiveAd();
			
		} else 
			listener.onFailedToReceiveAd();
	}

	@Override
	public void showInterstitial() {
		// Uses the same "Default" location that the request cached.
		Chartboost.showInterstitial("Default");
	}

}
