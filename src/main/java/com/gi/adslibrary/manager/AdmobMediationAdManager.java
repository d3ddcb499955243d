/*
 * Loads AdMob mediation banners and interstitials, choosing the ad size from screen width and the
 * ad unit ID from the provider's parameter map. setup stores the provider, activity and layouts
 * and builds the banner view through configMediationAdBanner; showBanner then requests an ad for
 * it. showInterstitial creates a new InterstitialAd on each call. Loads end in two listeners, each
 * created once and reused: the interstitial one reports events to a Unity game object and shows or
 * caches the ad, and both run the two-pass cleanup of registered mediation events.
 */
package com.gi.adslibrary.manager;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.gi.adslibrary.AdsManager;
import com.gi.adslibrary.data.PublicityData;
import com.gi.adslibrary.exception.ConfigAdsException;
import com.gi.adslibrary.mediation.BasicMediationEvent;
import com.gi.adslibrary.thread.ShowAdProviderDelayedTask;
import com.gi.adslibrary.util.SystemUtility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdmobMediationAdManager extends CachingAdManager {

	public static final String CONFIG_TAG = "admobmediation";
	/**
	 * Id given to each view added by addViewInterstitial, so cleanViewInterstitial can find and
	 * remove it before the next one is added.
	 */
	public final static int ID_VIEW_INTERSTITAL = 20130701;
	private static final boolean DEBUG = false;

	private static final String TAG_MEDIATION_INTERSTITIAL = "interstitial";
	private static final String TAG_MEDIATION_FULL_BANNER = "fullBanner";
	private static final String TAG_MEDIATION_BANNER = "banner";
	private static final String TAG_MEDIATION_LEADERBOARD = "leaderboard";

	/**
	 * Widths must exceed this value, so 320 qualifies for the larger sizes and 319 does not; the
	 * leaderboard limit below is inclusive, so 800 itself qualifies.
	 */
	private static final int MIN_WIDTH_FULL_BANNER = 319;
	private static final int MIN_WIDTH_LEADERBOARD = 800;

	public static final String TAG = AdmobMediationAdManager.class.getSimpleName();
	private static AdmobMediationAdManager thisManager;

	/**
	 * Banner view built by configMediationAdBanner; showBanner loads it, and both listeners bring
	 * it to the front after any load.
	 */
	private AdView adView;
	private Activity context;
	/**
	 * Latest interstitial from showInterstitial; each call replaces it, and the shared listener
	 * shows or caches whatever this field holds when a load finishes.
	 */
	private InterstitialAd interstitial;
	private AdListener mediationListener;
	private AdListener mediationListenerBanner;
	private ViewGroup adsLayoutGroup;
	private ViewGroup layoutInterstitialGroup;
	private PublicityData mediationProvider;

	private int adController;
	private List<BasicMediationEvent> cleanableEvents;

	private AdmobMediationAdManager() {
	}

	/*
	 * Public methods
	 */

	public static AdmobMediationAdManager getInstance() {
		if (thisManager == null)
			thisManager = new AdmobMediationAdManager();

		return thisManager;
	}

	public void addCleanableEvent(BasicMediationEvent cleanableEvent) {

		if (cleanableEvents == null)
			cleanableEvents = new ArrayList<BasicMediationEvent>();

		if (cleanableEvent != null) {
			Log.d(TAG, "Anotado evento para la limpieza");
			cleanableEvents.add(cleanableEvent);
		}
	}

	public void addViewInterstitial(View view) {
		// Does nothing without a view or an interstitial layout; the earlier view is removed
		// first, so repeated calls replace it instead of stacking.
		if (view != null && layoutInterstitialGroup != null) {
			cleanViewInterstitial();

			view.setId(ID_VIEW_INTERSTITAL);
			layoutInterstitialGroup.addView(view);
		}
	}

	/**
	 * Removes the interstitial view that addViewInterstitial put in the interstitial layout.
	 */
	protected void cleanViewInterstitial() {
		if (layoutInterstitialGroup != null) {
			View childInterstitial = layoutInterstitialGroup.findViewById(ID_VIEW_INTERSTITAL);
			if (childInterstitial != null) {
				layoutInterstitialGroup.removeView(childInterstitial);
			}

		}
	}

	/**
	 * Builds an adView with the interstitial listener, kept apart from the banner's and attached to
	 * no layout.
	 */
	public void configMediationAd(Activity context, PublicityData mediationProvider) throws ConfigAdsException {
		if (context == null || mediationProvider == null) {
			throw new ConfigAdsException();
		} else {

			AdSize adSize = getCorrectAdSize(context);

			// The interstitial path still sizes and picks the unit as a banner would, so a missing
			// banner key for this screen makes setupInterstitial throw.
			String publisherID = getAdUnit(context, mediationProvider, adSize);

			if (publisherID != null && adSize != null) {
				AdView adView = new AdView(context);
				adView.setAdSize(adSize);
				adView.setAdUnitId(publisherID);
				adView.setAdListener(getMediationListener(false));

			} else {
				throw new ConfigAdsException();
			}
		}
	}

	public void configMediationAdBanner(Activity context, PublicityData mediationProvider) throws ConfigAdsException {
		if (context == null || mediationProvider == null) {
			throw new ConfigAdsException();
		} else {

			AdSize adSize = getCorrectAdSize(context);

			String publisherID = getAdUnit(context, mediationProvider, adSize);

			if (publisherID != null && adSize != null) {
				adView = new AdView(context);
				adView.setAdSize(adSize);
				adView.setAdUnitId(publisherID);
				adView.setAdListener(getMediationListenerBanner(false));

				// With no ads layout the view is built but not attached; an attached banner gets
				// RelativeLayout params for parent width, horizontal centering and bottom
				// alignment, after any existing children are removed.
				if (adsLayoutGroup != null && !publisherID.equals(TAG_MEDIATION_INTERSTITIAL)) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					
					
					if(adsLayoutGroup.getChildCount() >= 1) {
						adsLayoutGroup.removeAllViews();
					}

					adsLayoutGroup.addView(adView, params);
				}

			} else {
				throw new ConfigAdsException();
			}
		}
	}

	public ViewGroup getAdsLayoutGroup() {
		return adsLayoutGroup;
	}

	@Override
	public String getConfigTag() {
		return CONFIG_TAG;
	}

	@Override
	public ShowAdProviderDelayedTask getDelayedTask(Activity activity, PublicityData provider, ViewGroup layout, long timeDelayed) {
		return null;
	}

	public AdListener getMediationListener(boolean isCaching) {

		// Built once and reused for every interstitial; it reads isCacheActivated and the
		// interstitial field at callback time, so the current flag and the latest ad decide the
		// outcome.
		if (mediationListener == null) {
			mediationListener = new AdListener() {

				@Override
				public void onAdClosed() {
					super.onAdClosed();
					Log.d(TAG, "ADMOB MEDIATION -> Se llama al onAdClosed interstitial");
					// Unity messages are sent only when the observer name is not empty; the same
					// check guards each callback below.
					if (!AdsManager.GAME_OBJECT_OBSERVER.equals("")) {
						UnityPlayer.UnitySendMessage(AdsManager.GAME_OBJECT_OBSERVER, "OnInterstitialDismissed",
								"Interstitial dismissed.");
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					Log.d(TAG, "ADMOB MEDIATION -> Se llama al onAdFailedToLoad interstitial");
					if (!AdsManager.GAME_OBJECT_OBSERVER.equals("")) {
						UnityPlayer.UnitySendMessage(AdsManager.GAME_OBJECT_OBSERVER, "OnCacheInterstitialFailed",
								"Interstitial failed to cache. Be sure to initialized AdsLib before caching an interstitial.");
					}
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
					Log.d(TAG, "ADMOB MEDIATION -> Se llama al onAdLeftAplication interstitial");
					if (!AdsManager.GAME_OBJECT_OBSERVER.equals("")) {
						UnityPlayer.UnitySendMessage(AdsManager.GAME_OBJECT_OBSERVER, "onAdLeftAplication",
								"Interstitial left application");
					}
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					Log.d(TAG, "ADMOB MEDIATION -> Se llama al onAdLoaded. isCacheActivated: " + isCacheActivated);
					if (!AdsManager.GAME_OBJECT_OBSERVER.equals("")) {
						UnityPlayer.UnitySendMessage(AdsManager.GAME_OBJECT_OBSERVER, "OnCacheInterstitialSucceeded",
								"Interstitial cached successfully.");
					}
					// Set on every successful load, including when the ad is shown at once rather
					// than cached.
					AdsManager.interstitialCached = true;
					cleanAllEvents();

					// With caching off the ad is shown immediately; with caching on it becomes
					// cachedInterstitial, for showCachedInterstitial to display later.
					if (!isCacheActivated) {
						if (interstitial != null && interstitial.isLoaded()) {
							interstitial.show();
						}
					} else {
						if (interstitial != null) {
							cachedInterstitial = interstitial;
						}
					}
					
					if(adView != null)
						adView.bringToFront();
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
				}
			};
		}

		return mediationListener;
	}

	public AdListener getMediationListenerBanner(boolean isCaching) {

		// Kept separate from the interstitial listener, so banner loads never show or cache an
		// interstitial and send no Unity messages.
		if (mediationListenerBanner == null) {
			mediationListenerBanner = new AdListener() {

				@Override
				public void onAdClosed() {
					super.onAdClosed();
					Log.d(TAG, "ADMOB MEDIATION -> Se llama al onAdClosed banner");
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					Log.d(TAG, "ADMOB MEDIATION -> Se llama al onAdFailed banner");
				}

				@Override
				public void onAdLeftApplication() {
					Log.d(TAG, "ADMOB MEDIATION -> Se llama al onAdLeftAplication banner");
					super.onAdLeftApplication();
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					Log.d(TAG, "ADMOB MEDIATION -> Se llama al onAdLoaded banner. isCacheActivated: " + isCacheActivated);
					// A banner load advances event cleanup, just like an interstitial load.
					cleanAllEvents();

					if (adView != null) {
						adView.bringToFront();
					}
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					Log.d(TAG, "ADMOB MEDIATION -> Se llama al onAdOpened banner");
				}
			};
		}

		return mediationListenerBanner;
	}

	public PublicityData getMediationProvider() {
		return mediationProvider;
	}

	public void setMediationProvider(PublicityData mediationProvider) {
		this.mediationProvider = mediationProvider;
	}

	@Override
	public void setup(PublicityData provider, Activity activity, ViewGroup layout) throws ConfigAdsException {
		setup(provider, activity, layout, null);
	}

	public void setup(PublicityData mediationProvider, Activity context, ViewGroup adsLayout, ViewGroup interstitialLayout)
			throws ConfigAdsException {
		// adsLayout and interstitialLayout may be null: the first leaves the banner unattached,
		// and the second makes addViewInterstitial do nothing. The three-argument setup always
		// passes null for the interstitial layout.
		if (mediationProvider == null || context == null) {
			throw new ConfigAdsException();
		} else {
			this.mediationProvider = mediationProvider;
			this.context = context;
			adsLayoutGroup = adsLayout;
			layoutInterstitialGroup = interstitialLayout;
			configMediationAdBanner(context, mediationProvider);
		}
	}

	public void setupInterstitial(PublicityData mediationProvider, Activity context, ViewGroup adsLayout, ViewGroup interstitialLayout)
			throws ConfigAdsException {
		if (mediationProvider == null || context == null) {
			throw new ConfigAdsException();
		} else {
			this.mediationProvider = mediationProvider;
			this.context = context;
			layoutInterstitialGroup = interstitialLayout;
			// The actual InterstitialAd is created later, in showInterstitial; this call only
			// checks that the provider has a unit for this screen.
			configMediationAd(context, mediationProvider);
		}
	}

	@Override
	public void showBanner() throws ConfigAdsException {
		try {

			if (adView == null)
				throw new ConfigAdsException();

			AdRequest adRequest = new AdRequest.Builder().build();

			AdsManager.shareAdsManager().removeTemporaryView();

			adView.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();

			throw new ConfigAdsException();
		}

	}

	@Override
	public void showInterstitial(boolean isCaching) throws ConfigAdsException {
		if (context == null || mediationProvider == null) {
			throw new ConfigAdsException();
		} else {

			// A null size makes getAdUnit read the interstitial key; a missing key ends in
			// ConfigAdsException.
			String adUnit = getAdUnit(context, mediationProvider, null);

			if (adUnit != null) {

				interstitial = new InterstitialAd(context);
				interstitial.setAdUnitId(adUnit);

				interstitial.setAdListener(getMediationListener(isCaching));

				AdRequest adRequest = new AdRequest.Builder().build();
				interstitial.loadAd(adRequest);

			} else {
				throw new ConfigAdsException();
			}
		}
	}

	/*
	 * Private methods
	 */

	private void cleanAllEvents() {

		// Cleanup takes two loads. The first load after an event is registered marks it ready and
		// keeps it; the next load calls cleanAds and drops the event if that returns true.
		// Example: an event added before load 1 is marked on load 1 and cleaned and removed on
		// load 2; if cleanAds returns false, it stays for load 3. Null entries are dropped.
		if (cleanableEvents != null && cleanableEvents.size() > 0) {

			// Survivors are collected in a new list and swapped in, since removing from the list
			// inside the for-each loop would throw ConcurrentModificationException.
			List<BasicMediationEvent> cleanedEvents = new ArrayList<BasicMediationEvent>();

			for (BasicMediationEvent event : cleanableEvents) {
				if (event != null) {
					if (!event.isReadyToClean()) {

						event.setReadyToClean(true);

						cleanedEvents.add(event);

						continue;
					} else {
						if (!event.cleanAds()) {
							cleanedEvents.add(event);
						}
					}
				}
			}

			cleanableEvents.clear();

			cleanableEvents.addAll(cleanedEvents);
		}

	}

	private String getAdUnit(Activity context, PublicityData mediationProvider, AdSize adSize) {
		String adUnit = null;

		if (mediationProvider != null) {
			Map<String, String> adUnits = mediationProvider.getParameters();
			if (adUnits != null) {

				// A null size means interstitial, and LEADERBOARD maps to its own key. Every other
				// size reads fullBanner or banner, chosen by comparing
				// SystemUtility.getWidthScreen with the full-banner limit rather than by the size
				// passed in.
				if (adSize == null) {
					adUnit = adUnits.get(TAG_MEDIATION_INTERSTITIAL);
				} else if (adSize == AdSize.LEADERBOARD) {
					adUnit = adUnits.get(TAG_MEDIATION_LEADERBOARD);
				} else if (SystemUtility.getWidthScreen(context) > MIN_WIDTH_FULL_BANNER) {
					adUnit = adUnits.get(TAG_MEDIATION_FULL_BANNER);
				} else {
					adUnit = adUnits.get(TAG_MEDIATION_BANNER);
				}
			}
		}
		Log.d(TAG, "AdUnit: " + adUnit);
		return adUnit;
	}

	private AdSize getCorrectAdSize(Activity context) {
		AdSize adSize = AdSize.SMART_BANNER;

		float widthScreenX = SystemUtility.getWidthScreenDpiX(context);
		float widthScreenY = SystemUtility.getWidthScreenDpiY(context);

		int widthScreenDpi = 0;

		// Takes the smaller of the two reported widths, so swapping them gives the same result;
		// the int cast truncates, so 320.9 becomes 320.
		if (widthScreenX <= widthScreenY) {
			widthScreenDpi = (int) widthScreenX;
		} else {
			widthScreenDpi = (int) widthScreenY;
		}

		// Example: widths 480 and 800 give 480, which is above 319 and below 800, so FULL_BANNER
		// when isTabletNewCriteria holds and BANNER otherwise; 1280 by 800 gives 800, hence
		// LEADERBOARD; 300 gives BANNER.
		if (widthScreenDpi > MIN_WIDTH_FULL_BANNER) {
			if (widthScreenDpi >= MIN_WIDTH_LEADERBOARD) {
				adSize = AdSize.LEADERBOARD;
			} else {
				if (SystemUtility.isTabletNewCriteria(context)) {
							adSize = AdSize.FULL_BANNER;
				}else{
							adSize = AdSize.BANNER;
					}
			}
		} else {
			adSize = AdSize.BANNER;
		}
		Log.d(TAG, "AdSize: " + adSize);
		return adSize;

	}

}
