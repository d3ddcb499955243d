/*
 * Adapts Facebook Audience Network banners and interstitials to the Google Mobile Ads custom event
 * interfaces. Each request parses the server parameter string with checkParameters, reads the
 * placementid, builds the Facebook ad, and attaches a listener that forwards Facebook callbacks to
 * the Google listener before loading starts. The banner is placed in the shared layoutAdsGroup
 * container of AdsManager before it loads. Once loaded, it is handed to the mediation layer and
 * then returned to that container. showInterstitial and onDestroy act on the adView and
 * interstitialAd fields left by the latest requests.
 */
package com.gi.adslibrary.mediation;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.gi.adslibrary.AdsManager;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import java.util.Map;

public class FacebookMediationEvent extends BasicMediationEvent implements CustomEventInterstitial, CustomEventBanner {

	/**
	 * Banner from the latest requestBannerAd; onDestroy detaches and destroys it.
	 */
	private AdView adView;
	/**
	 * Interstitial from the latest requestInterstitialAd; showInterstitial and onDestroy act on
	 * it.
	 */
	private InterstitialAd interstitialAd;
	/**
	 * Key under which the server parameter string carries the Facebook placement id.
	 */
	private static final String PLACEMENT_ID = "placementid";

	@Override
	public boolean cleanAds() {
		return false;
	}

	@Override
	public void onDestroy() {
		// The banner goes through detach before destroy so it no longer sits in a parent layout
		// when it is torn down.
		if (adView != null)
			detach(adView).destroy();
		if (interstitialAd != null)
			interstitialAd.destroy();
	}

	@Override
	public void onPause() {

	}

	@Override
	public String getPublisher() {
		return null;
	}

	@Override
	public void onResume() {

	}

	@Override
	public void requestBannerAd(Context context, final CustomEventBannerListener customEventBannerListener, String serverParameter,
			com.google.android.gms.ads.AdSize adSize, MediationAdRequest mediationAdRequest, Bundle bundle) {
		// A null map from checkParameters sends the request to the failure branch below, which
		// reports code 1.
		Map<String, String> map = checkParameters(serverParameter);
		if (map != null) {
			String placementId = getParameterString(map, PLACEMENT_ID);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
			int width = displayMetrics.widthPixels;
			int height = displayMetrics.heightPixels;
			// Tablet test: the smaller screen side in dp must exceed 600. A 1200x1920 px screen at
			// density 2 is 600x960 dp, whose minimum of 600 is not above 600, so it gets the 50 dp
			// banner; at density 1.5 it is 800x1280 dp and gets the 90 dp banner.
			boolean isTablet = (Math.min(width / displayMetrics.density, height / displayMetrics.density) > 600);
			adView = new AdView(context, placementId, (isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50));
			adView.setAdListener(new AdListener() {

				@Override
				public void onAdClicked(Ad ad) {
				}

				@Override
				public void onAdLoaded(Ad ad) {
					// The view itself is passed so the mediation layer receives the banner it
					// should display. The mediation layer adds it to its own view, so it is taken
					// out of the shared container first and put back there afterwards.
					ViewGroup adsGroup = (ViewGroup) adView.getParent();
					customEventBannerListener.onAdLoaded(detach(adView));
					// The second detach frees the view from any parent the mediation layer gave
					// it, since Android does not add a view that still has a parent; with no
					// container at load time the view stays with the mediation layer.
					if (adsGroup != null)
						adsGroup.addView(detach(adView));
				}

				@Override
				public void onError(Ad ad, AdError adError) {
					try {
						// Facebook's own error code is passed through; an Exception thrown by the
						// listener is printed instead of propagating into the Facebook callback.
						customEventBannerListener.onAdFailedToLoad(adError.getErrorCode());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// The container is emptied and given the new banner before loadAd, so when onAdLoaded
			// runs the banner's parent is that container and can be restored.
			if (AdsManager.shareAdsManager().layoutAdsGroup != null) {
				try {
					AdsManager.shareAdsManager().layoutAdsGroup.removeAllViews();
					AdsManager.shareAdsManager().layoutAdsGroup.addView(adView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Loading starts after the listener is attached, so load results are forwarded to the
			// Google listener.
			adView.loadAd();
		} else {
			customEventBannerListener.onAdFailedToLoad(1);
		}
	}

	@Override
	public void requestInterstitialAd(Context context, CustomEventInterstitialListener customEventInterstitialListener, String serverParameter,
			MediationAdRequest mediationAdRequest, Bundle bundle) {
		Map<String, String> map = checkParameters(serverParameter);
		if (map != null) {
			String placementId = getParameterString(map, PLACEMENT_ID);
			interstitialAd = new InterstitialAd(context, placementId);
			interstitialAd.setAdListener(new InterstitialAdListenerFacebook(customEventInterstitialListener));
			interstitialAd.loadAd();
		} else {
			customEventInterstitialListener.onAdFailedToLoad(1);
		}
	}

	@Override
	public void showInterstitial() {
		// Nothing happens until the ad has loaded; interstitialAd is set only by
		// requestInterstitialAd, which must have run first.
		if (interstitialAd.isAdLoaded()) {
			interstitialAd.show();
		}
	}

	/**
	 * Forwards Facebook interstitial events to the Google listener: click, load, error with
	 * Facebook's code, displayed as opened and dismissed as closed.
	 */
	public class InterstitialAdListenerFacebook implements InterstitialAdListener {

		private CustomEventInterstitialListener customEventInterstitialListener;

		public InterstitialAdListenerFacebook(CustomEventInterstitialListener customEventInterstitialListener) {
			super();
			this.customEventInterstitialListener = customEventInterstitialListener;
		}

		@Override
		public void onAdClicked(Ad ad) {
			customEventInterstitialListener.onAdClicked();
		}

		@Override
		public void onAdLoaded(Ad ad) {
			customEventInterstitialListener.onAdLoaded();
		}

		@Override
		public void onError(Ad ad, AdError adError) {
			try {
				customEventInterstitialListener.onAdFailedToLoad(adError.getErrorCode());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onInterstitialDismissed(Ad ad) {
			customEventInterstitialListener.onAdClosed();
		}

		@Override
		public void onInterstitialDisplayed(Ad ad) {
			customEventInterstitialListener.onAdOpened();
		}
	}
}
