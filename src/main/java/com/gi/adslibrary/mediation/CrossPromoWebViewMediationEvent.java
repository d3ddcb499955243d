package com.gi.adslibrary.mediation;

import android.app.Activity;
import android.content.Intent;

import com.gi.adslibrary.view.CrossPromoWebViewActivity;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

import java.util.Map;

/**
 * AdMob custom event that reports an ad at once and opens CrossPromoWebViewActivity when shown;
 * the banner side does nothing.
 */
public class CrossPromoWebViewMediationEvent extends BasicMediationEvent
		implements CustomEventInterstitial, CustomEventBanner {

	/**
	 * Static, so the most recent request replaces the listener for all instances.
	 */
	public static CustomEventInterstitialListener customEventInterstitialListener;

	private static final String APP_PROMO_ICON_ID = "appIconId";
	private static final String APP_BUNDLE_ID = "appBundleId";
	private static final String BACKGROUND_PROMO_ID = "appBackgroundId";
	private static final String IMPRESSION_LIMIT = "impLimit";

	private Activity activity;
	private Intent intent;

	/* (non-Javadoc)
	 * @see com.gi.adslibrary.mediation.IMediationEvent#cleanAds()
	 */
	@Override
	public boolean cleanAds() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.gi.adslibrary.mediation.BasicMediationEvent#getPublisher()
	 */
	@Override
	public String getPublisher() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.google.ads.mediation.customevent.CustomEventInterstitial#requestInterstitialAd(com.google.ads.mediation.customevent.CustomEventInterstitialListener, android.app.Activity, java.lang.String, java.lang.String, com.google.ads.mediation.MediationAdRequest, java.lang.Object)
	 */
	@Override
	public void requestInterstitialAd(CustomEventInterstitialListener listener,
			Activity activity, String label, String serverParameter,
			MediationAdRequest mediationAdRequest, Object extras) {
		// Any non-empty server parameter gives a map, even with no valid pairs.
		Map<String, String> parameters = checkParameters(serverParameter);
		if(parameters != null) {
			customEventInterstitialListener = listener;
			
			// The three ids are handed on to the activity as extras under their own names; absent
			// keys give "". They are looked up lower-cased, because checkParameters lower-cases every key.
			this.activity = activity;
			intent = new Intent(activity, CrossPromoWebViewActivity.class);
			intent.putExtra(APP_PROMO_ICON_ID, getParameterString(parameters, APP_PROMO_ICON_ID.toLowerCase()));
			intent.putExtra(APP_BUNDLE_ID, getParameterString(parameters,APP_BUNDLE_ID.toLowerCase()));
			intent.putExtra(BACKGROUND_PROMO_ID, getParameterString(parameters,BACKGROUND_PROMO_ID.toLowerCase()));
			
			// Success is reported at once; the activity starts when showInterstitial is called.
			customEventInterstitialListener.onReceivedAd();
			
		} else {
			listener.onFailedToReceiveAd();
		}
	}

	/* (non-Javadoc)
	 * @see com.google.ads.mediation.customevent.CustomEventInterstitial#showInterstitial()
	 */
	@Override
	public void showInterstitial() {
		if (intent != null)
			activity.startActivity(intent);
	}

	/* (non-Javadoc)
	 * @see com.google.ads.mediation.customevent.CustomEventBanner#requestBannerAd(com.google.ads.mediation.customevent.CustomEventBannerListener, android.app.Activity, java.lang.String, java.lang.String, com.google.ads.AdSize, com.google.ads.mediation.MediationAdRequest, java.lang.Object)
	 */
	@Override
	public void requestBannerAd(CustomEventBannerListener listener,
			Activity activity, String label, String serverParameter, AdSize adSize,
			MediationAdRequest mediationAdRequest, Object extras) {
		
	}

	/* (non-Javadoc)
	 * @see com.google.ads.mediation.customevent.CustomEventBanner#destroy()
	 */
	@Override
	public void destroy() {
		
	}

}
