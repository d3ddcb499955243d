/*
 * Contract for an ad manager: setup hands it the provider data, activity and layout that its
 * banner and interstitial calls rely on, and any of these calls can report something lacking
 * through the checked ConfigAdsException. Interstitials are either shown at once or cached first
 * and shown later.
 */
package com.gi.adslibrary.manager;

import android.app.Activity;
import android.view.ViewGroup;

import com.gi.adslibrary.data.PublicityData;
import com.gi.adslibrary.exception.ConfigAdsException;
import com.gi.adslibrary.thread.ShowAdProviderDelayedTask;

/**
 * What every ad manager offers: banners, interstitials shown at once or cached, and its config tag.
 */
public interface IAdManager {

	void cacheInterstitial() throws ConfigAdsException;

	String getConfigTag();

	ShowAdProviderDelayedTask getDelayedTask(Activity activity, PublicityData provider, ViewGroup layout, long timeDelayed);

	void setup(PublicityData provider, Activity activity, ViewGroup layout) throws ConfigAdsException;

	void showBanner() throws ConfigAdsException;

	void showCachedInterstitial() throws ConfigAdsException;

	void showInterstitial() throws ConfigAdsException;

	void showInterstitial(boolean cache) throws ConfigAdsException;
}
