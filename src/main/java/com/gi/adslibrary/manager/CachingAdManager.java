/*
 * Keeps the interstitial caching state that subclass load listeners read and fill: a flag for
 * keeping a loaded interstitial instead of showing it, and the kept ad.
 */
package com.gi.adslibrary.manager;

import com.gi.adslibrary.exception.ConfigAdsException;
import com.google.android.gms.ads.InterstitialAd;

public abstract class CachingAdManager implements IAdManager {

	private static final String TAG = CachingAdManager.class.getSimpleName();

	protected InterstitialAd cachedInterstitial;

	protected boolean isCacheActivated;

	@Override
	public void cacheInterstitial() throws ConfigAdsException {

		isCacheActivated = true;

		// Starts a load only when nothing is cached; the subclass listener stores the result once
		// it loads.
		if (cachedInterstitial == null) {
			showInterstitial(true);
		}
	}

	public void cleanCachedInterstitial() {
		cachedInterstitial = null;
	}

	public InterstitialAd getCachedInterstitial() {
		return cachedInterstitial;
	}

	public boolean isCacheActivated() {
		return isCacheActivated;
	}

	public void setCacheActivated(boolean isCacheActivated) {
		this.isCacheActivated = isCacheActivated;
	}

	public void setCachedInterstitial(InterstitialAd cachedInterstitial) {
		this.cachedInterstitial = cachedInterstitial;
	}

	@Override
	public void showCachedInterstitial() throws ConfigAdsException {

		if (isCacheActivated) {
			if (cachedInterstitial != null) {
				if (cachedInterstitial.isLoaded()) {
					cachedInterstitial.show();
					// Clearing after showing makes the next cacheInterstitial load a new ad.
					cleanCachedInterstitial();
				}
			}
		}
	}

	@Override
	public void showInterstitial() throws ConfigAdsException {
		isCacheActivated = false;
		// Turns caching off first, so the listener shows the new ad as soon as it loads.
		cleanCachedInterstitial();
		showInterstitial(false);
	}

}
