/*
 * Loads Google Publisher (DFP) ads for AdMob mediation, using the whole server parameter as the ad
 * unit id. An interstitial request builds a new PublisherInterstitialAd and relays load, close and
 * failure to the AdMob listener; showInterstitial shows it once loaded. A banner request builds a
 * smart-banner PublisherAdView, reports it to AdMob when loaded and also moves it into the shared
 * AdsManager layout. The two fields keep the latest ad of each kind for showInterstitial and
 * destroy.
 */
package com.gi.adslibrary.mediation;

import android.app.Activity;
import android.util.Log;

import com.gi.adslibrary.AdsManager;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

/**
 * AdMob custom event that loads the DFP ad unit given as the server parameter.
 */
public class DoubleClickMediation extends BasicMediationEvent implements CustomEventBanner, CustomEventInterstitial {

	/**
	 * Set by requestInterstitialAd; showInterstitial reads it, so a request must come first.
	 */
	PublisherInterstitialAd mPublisherInterstitialAd;
	/**
	 * The latest banner view, kept so destroy can release it; null until a banner is requested.
	 */
	PublisherAdView mPublisherAdView;
	
	@Override
	public boolean cleanAds() {
		return false;
	}

	@Override
	public void destroy() {
		if (mPublisherAdView != null)
			mPublisherAdView.destroy();
	}

	@Override
	public String getPublisher() {
		return null;
	}

	@Override
	public void requestInterstitialAd(final CustomEventInterstitialListener customEventInterstitialListener, Activity activity, 
										String label, String serverParameter,MediationAdRequest mediationAdRequest,
											Object extras) 
	{
		// Each request registers the same test device id.
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
											.addTestDevice("73C8005948E1768AD23D2D0FD59CFBB5")
											.build();
		
		mPublisherInterstitialAd = new PublisherInterstitialAd(activity);		
		
		// The listener is attached before loadAd so that the load result is delivered to it.
		mPublisherInterstitialAd.setAdListener(new AdListener() {
		    @Override
		    public void onAdLoaded() {
		        super.onAdLoaded();
		        customEventInterstitialListener.onReceivedAd();
		    }
		    
		    @Override
		    public void onAdOpened() {
		        // Opening is not forwarded to AdMob.
		        super.onAdOpened();
		        
		    }
		    
		    @Override
		    public void onAdClosed() {
		        super.onAdClosed();
		        customEventInterstitialListener.onDismissScreen();
		    }
		    
		    @Override
		    public void onAdFailedToLoad(int errorCode) {
		        super.onAdFailedToLoad(errorCode);
		        // The error code is dropped; AdMob only learns that the load failed.
		        customEventInterstitialListener.onFailedToReceiveAd();
		    }
		});
		
		// The server parameter is not parsed with checkParameters; it must be the bare ad unit id.
		mPublisherInterstitialAd.setAdUnitId(serverParameter);
		mPublisherInterstitialAd.loadAd(adRequest);
	}

	@Override
	public void requestBannerAd(final CustomEventBannerListener customEventBannerListener, Activity activity, 
									String label, String serverParameter, AdSize adSize, 
										MediationAdRequest mediationAdRequest, Object extras) 
	{
		final PublisherAdView publisherAdView = new PublisherAdView(activity);
		mPublisherAdView = publisherAdView;
		
		// Always a smart banner; the adSize that AdMob passes in is ignored.
		publisherAdView.setAdSizes(com.google.android.gms.ads.AdSize.SMART_BANNER);
		// Assign a DFP ad unit ID.
		publisherAdView.setAdUnitId(serverParameter);
		
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
							.addTestDevice("73C8005948E1768AD23D2D0FD59CFBB5")
							.build();
		// Start loading the DFP banner ad in the background.
		publisherAdView.loadAd(adRequest);
		
		publisherAdView.setAdListener(new AdListener() {
		    @Override
		    public void onAdLoaded() {
		        super.onAdLoaded();
		        customEventBannerListener.onReceivedAd(publisherAdView);
		        Log.d("DFP", "dfp banner loaded");
				// Besides reporting to AdMob, the view is taken from the layout AdMob put it in and
				// placed straight into the shared ads layout, replacing what it held.
				if (AdsManager.shareAdsManager().layoutAdsGroup != null) {
					try {
						// Clearing first leaves this banner as the layout's only child.
						AdsManager.shareAdsManager().layoutAdsGroup.removeAllViews();
						AdsManager.shareAdsManager().layoutAdsGroup.addView(detach(publisherAdView));
					} catch (Exception e) {
						// A failed move is only printed, since AdMob has already received the
						// view.
						e.printStackTrace();
					}
				}
		    }
		    
		    @Override
		    public void onAdFailedToLoad(int errorCode) {
		        super.onAdFailedToLoad(errorCode);
		        customEventBannerListener.onFailedToReceiveAd();
		        Log.d("DFP", "dfp banner failed to load");
		    }	    
		});	
	}

	@Override
	public void showInterstitial() {
		// Does nothing when the ad has not finished loading or failed to load.
		if (mPublisherInterstitialAd.isLoaded())
			mPublisherInterstitialAd.show();
	}

}
