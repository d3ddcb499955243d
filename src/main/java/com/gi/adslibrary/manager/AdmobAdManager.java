/*
 * Shows plain AdMob banners and interstitials for one provider through a lazily created shared
 * instance. setup builds a banner-size AdView inside the given layout, and showBanner later
 * requests an ad for it. setupInterstitial only records the activity and provider. Each
 * showInterstitial call then loads a new InterstitialAd, whose listener either shows it at once or
 * stores it as the cached interstitial, depending on the inherited caching flag.
 */
package com.gi.adslibrary.manager;

import android.app.Activity;
import android.view.ViewGroup;

import com.gi.adslibrary.AdsManager;
import com.gi.adslibrary.data.PublicityData;
import com.gi.adslibrary.exception.ConfigAdsException;
import com.gi.adslibrary.thread.ShowAdProviderDelayedTask;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobAdManager extends CachingAdManager {

	public static final String CONFIG_TAG = "admob";
	public static final String INTERSTITIAL_CONFIG_TAG = "interstitial_admob";

	private static final String TAG = AdmobAdManager.class.getSimpleName();

	private static AdmobAdManager thisManager;

	private AdView adView;
	private Activity activity;
	private PublicityData provider;

	/*
	 * Public methods
	 */

	public static AdmobAdManager getInstance() {
		if (thisManager == null)
			thisManager = new AdmobAdManager();

		return thisManager;
	}

	/*
	 * Overwrite & implements methods
	 */

	@Override
	public String getConfigTag() {
		return CONFIG_TAG;
	}

	public String getInterstitialConfigTag() {
		return INTERSTITIAL_CONFIG_TAG;
	}

	@Override
	public ShowAdProviderDelayedTask getDelayedTask(Activity activity, PublicityData provider, ViewGroup layout,
			long timeDelayed) {
		return null;
	}

	public PublicityData getProvider() {
		return provider;
	}

	public void setProvider(PublicityData provider) {
		this.provider = provider;
	}

	@Override
	public void setup(PublicityData provider, Activity activity, ViewGroup layout) throws ConfigAdsException {
		// Activity and provider are stored before the null check, so they are replaced even when
		// the call then throws.
		this.activity = activity;
		this.provider = provider;

		if (provider == null || activity == null || layout == null)
			throw new ConfigAdsException();

		this.adView = new AdView(activity);
		adView.setAdUnitId(provider.getPublisherID());
		adView.setAdSize(AdSize.BANNER);

		layout.addView(adView);
	}

	public void setupInterstitial(PublicityData mediationProvider, Activity context) throws ConfigAdsException {
		this.activity = context;
		this.provider = mediationProvider;
	}

	@Override
	public void showBanner() throws ConfigAdsException {
		// Throws until setup has built the view; each call sends a fresh request to that same
		// view.
		if (adView == null)
			throw new ConfigAdsException();

		AdRequest adRequest = new AdRequest.Builder().build();

		AdsManager.shareAdsManager().removeTemporaryView();

		adView.loadAd(adRequest);
	}

	@Override
	public void showInterstitial(boolean cache) throws ConfigAdsException {
		if (activity == null || provider == null)
			throw new ConfigAdsException();

		final InterstitialAd interstitialAdmob = new InterstitialAd(activity);
		interstitialAdmob.setAdUnitId(provider.getPublisherID());
		interstitialAdmob.loadAd(new AdRequest.Builder().build());
		interstitialAdmob.setAdListener(new AdListener() {

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// The flag is read when the ad finishes loading, not when the request is made, so
				// a later showInterstitial() or cacheInterstitial() call decides what happens to
				// this ad.
				if (!isCacheActivated) {
					if (interstitialAdmob.isLoaded()) {
						interstitialAdmob.show();
					}
				} else {
					cachedInterstitial = interstitialAdmob;
					// The library-wide flag is set only here; the immediate-show branch leaves it
					// unchanged.
					AdsManager.interstitialCached = true;
				}
			}
		});
	}

}
