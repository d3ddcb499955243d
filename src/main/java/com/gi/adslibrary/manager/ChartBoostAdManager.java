package com.gi.adslibrary.manager;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.gi.adslibrary.data.PublicityData;
import com.gi.adslibrary.exception.ConfigAdsException;
import com.gi.adslibrary.thread.ShowAdProviderDelayedTask;

/**
 * Ad manager for Chartboost interstitials; it has no banners and no delayed task, and every
 * interstitial uses the single location "Default".
 */
public class ChartBoostAdManager extends CachingAdManager {
	
	public static final String APP_SIGNATURE = "app_signature";
	public static final String CONFIG_TAG = "chartboost";
	private static final String TAG = ChartBoostAdManager.class.getSimpleName();
	
	/**
	 * Lazily created shared instance; the check is not synchronized, so callers off the main
	 * thread could each create one.
	 */
	private static ChartBoostAdManager thisManager = null;
	public static ChartBoostAdManager getInstance()
	{
		if (thisManager == null)
		{
			thisManager = new ChartBoostAdManager();
		}
		return thisManager;
	}
	
	private Chartboost chartboost;

	/**
	 * Adds nothing to the parent behaviour.
	 */
	@Override
	public void cleanCachedInterstitial() 
	{
		super.cleanCachedInterstitial();
	}

	@Override
	public String getConfigTag() {
		return ChartBoostAdManager.CONFIG_TAG;
	}

	/**
	 * Always null: this provider offers no delayed show task, so callers must handle a null
	 * result.
	 */
	@Override
	public ShowAdProviderDelayedTask getDelayedTask(Activity activity,
			PublicityData publicityData, ViewGroup layoutAdsGroup,
			long millisecondsDelay) {
		return null;
	}

	/**
	 * Starts the SDK, asks it to cache the "Default" interstitial and installs a delegate that
	 * only logs events.
	 */
	@Override
	public void setup(PublicityData publicityData, Activity activity,
			ViewGroup layoutAdsGroup) throws ConfigAdsException 
	{			
		// Null data or activity is a configuration error and throws; a missing publisher ID or
		// signature below only returns quietly.
		if(publicityData == null || activity == null)
		{
			Log.e(TAG, "AdLoop banner error");
			throw new ConfigAdsException();
		}		
		// Get the publisherID and the app signature
		String publisherID = publicityData.getPublisherID();
		// Any failure reading the signature, such as missing parameters, is treated as "no
		// signature".
		String appSignature = null;
		try
		{
			appSignature = publicityData.getParameters().get(APP_SIGNATURE);
		}
		catch (Exception e) {
			appSignature = null;
		}
		// Without both credentials the SDK is never started, so later show calls rely on an SDK
		// that was not set up here.
		if (publisherID == null || appSignature == null)
			return;
		// Delegado que recibe los eventos de adds
		ChartboostDelegate delegate = new ChartboostDelegate()
		{
		    /**
		     * Called after an interstitial has been displayed on the screen.
		     * @param location The name of the location
		     */
		    public void didDisplayInterstitial(String location)
		    {
		    	// Every callback maps a null location to the text "null" before logging.
		    	Log.i(TAG, "DID DISPLAY INTERSTITIAL: " + (location == null ? "null" : location));
		    }
		 
		    /**
		     * Called after an interstitial has been loaded from the Chartboost API
		     * servers and cached locally.
		     * @param location The name of the location
		     */
		    public void didCacheInterstitial(String location)
		    {
		    	Log.i(TAG, "DID CACHE INTERSTITIAL '" + (location == null ? "null" : location));
		    }
		 
		    /**
		     * Called after an interstitial has attempted to load from the Chartboost API
		     * servers but failed.
		     * @param location any string, meant to identify a location within the application
		     * @param error the reason for the error defined via a CBImpressionError
		     */
		    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
		    {
		    	// error is dereferenced, so a null error from the SDK would throw here.
		    	Log.i(TAG, "DID FAIL TO LOAD INTERSTITIAL '" + (location == null ? "null" : location) + " Error: " + error.name());
		    }
		 
		    /**
		     * Called after a click is registered, but before the user is
		     * forwarded to the app store.
		     * @param location The name of the location where the click occurred
		     */
		    public void didClickInterstitial(String location)
		    {
		    	Log.i(TAG, "DID CLICK INTERSTITIAL: " + (location == null ? "null" : location));
		    }
		 
		    /**
		     * Called after an interstitial has been dismissed.
		     * @param location The name of the location
		     */
		    public void didCloseInterstitial(String location)
		    {
		    	Log.i(TAG, "DID CLOSE INTERSTITIAL: " + (location == null ? "null" : location));
		    }
		 
		    public void didDismissInterstitial(String location)
		    {
		    	Log.i(TAG, "DID DISMISS INTERSTITIAL: " + (location == null ? "null" : location));
		    }
		 
		    // Called before an interstitial will be displayed on the screen.
		    /**
		     * @param location The name of the location
		     * @return true to show the interstitial
		     */
		    public boolean shouldDisplayInterstitial(String location)
		    {
		    	Log.i(TAG, "SHOULD DISPLAY INTERSTITIAL '" + (location == null ? "null" : location));
		    	// Returning true lets the SDK show every interstitial without further checks.
		    	return true;
		    }
		 
		    /**
		     * Called before requesting an interstitial via the Chartboost API servers.
		     * @param location The name of the location
		     * @return true to permit the interstitial to be requested
		     * */
		    public boolean shouldRequestInterstitial(String location)
		    {
		    	Log.i(TAG, "SHOULD REQUEST INTERSTITIAL '" + (location == null ? "null" : location));
		    	// Returning true lets the SDK request every interstitial.
		    	return true;
		    }
		 
		    /** VIDEOS */
		 
		    /**
		     * Called before playing a video via the Chartboost API servers.
		     * @param location The name of the location
		     * @return true to permit the video ad to be played
		     * */
		    public boolean shouldDisplayRewardedVideo(String location) {
		    	Log.i(TAG, String.format("SHOULD DISPLAY REWARDED VIDEO: '%s'", (location == null ? "null" : location)));
		        return true;
		    }
		 
		    /**
		     * Called after a video has been cached.
		     * @param location The name of the location
		     * */
		    public void didCacheRewardedVideo(String location) {
		    	Log.i(TAG, String.format("DID CACHE REWARDED VIDEO: '%s'", (location == null ? "null" : location)));
		    }
		 
		    /**
		     * Called after a video has been displayed on the screen.
		     * @param location the name of the location at which the display has occurred
		     */
		    public void didDisplayRewardedVideo(String location) {
		    	Log.i(TAG, String.format("DID DISPLAY REWARDED VIDEO: '%s'", (location == null ? "null" : location)));
		    }
		 
		    /**
		     * Called after a video has been dismissed.
		     * @param location the name of the location at which the dismiss has occurred
		     */
		    public void didDismissRewardedVideo(String location)
		    {
		    	Log.i(TAG, String.format("DID DISMISS REWARDED VIDEO '%s'", (location == null ? "null" : location)));
		    }
		 
		    /**
		     * Called after a video has been clicked
		     * @param location the name of the location at which the click has occurred
		     */
		    public void didClickRewardedVideo(String location)
		    {
		    	Log.i(TAG, String.format("DID CLICK REWARDED VIDEO '%s'", (location == null ? "null" : location)));
		    }
		 
		    /**
		     * Called after a video has fully played to the end user.
		     * @param reward the reward that the end user has earned
		     * @param location the name of the location at which the video was undergoing view
		     */
		    public void didCompleteRewardedVideo(String location, int reward)
		    {
		    	Log.i(TAG, String.format("DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d", (location == null ? "null" : location), reward));
		    }		
		 
		    public void didCacheMoreApps(String location)
		    {
		    	Log.i(TAG, "DID CACHE MORE APPS: " + (location == null ? "null" : location));
		    }
		 
		    public void didClickMoreApps(String location)
		    {
		    	Log.i(TAG, "DID CLICK MORE APPS: " + (location == null ? "null" : location));
		    }
		 
		    public void didCloseMoreApps(String location)
		    {
		    	Log.i(TAG, "DID CLOSE MORE APPS: " + (location == null ? "null" : location));
		    }
		 
		    public void didDismissMoreApps(String location)
		    {
		    	Log.i(TAG, "DID DISMISS MORE APPS " + (location == null ? "null" : location));
		    }
		 
		    public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error)
		    {
		    	Log.i(TAG, "DID FAIL TO LOAD MOREAPPS " + (location == null ? "null" : location) + " Error: " + (error.name()));
		    }
		 
		    public void didDisplayMoreApps(String location)
		    {
		    	Log.i(TAG, "DID DISPLAY MORE APPS: " + (location == null ? "null" : location));
		    }
		 
		    public boolean shouldDisplayMoreApps(String location)
		    {
		    	Log.i(TAG, "SHOULD DISPLAY MORE APPS: " + (location == null ? "null" : location));
		        return true;
		    }
		 
		    public boolean shouldRequestMoreApps(String location)
		    {
		    	Log.i(TAG, "SHOULD REQUEST MORE APPS: " + (location == null ? "null" : location));
		    	return true;
		    }
		 
		    public void didFailToRecordClick(String location, CBError.CBClickError error)
		    {
		    	Log.i(TAG, "DID FAILED TO RECORD CLICK " + (location == null ? "null" : location) + ", error: " + error.name());
		    }
		    
		};
		// Configure and init chartboost
		Chartboost.startWithAppId(activity, publisherID, appSignature);
		// The delegate is set after this cache request, so events fired before setDelegate reach
		// the earlier delegate, if any.
		Chartboost.cacheInterstitial("Default");
		Chartboost.setDelegate(delegate);
	}

	/**
	 * Chartboost provides no banners, so this always throws ConfigAdsException.
	 */
	@Override
	public void showBanner() throws ConfigAdsException 
	{
		// No hay banners en Chartboost
		throw new ConfigAdsException();
	}

	@Override
	public void showCachedInterstitial() throws ConfigAdsException {
		// Shows only when caching is on and an ad is already cached; otherwise it does nothing and
		// raises no error.
		if (isCacheActivated && Chartboost.hasInterstitial("Default"))
			Chartboost.showInterstitial("Default");
	}

	@Override
	public void showInterstitial(boolean onlyPrepare) throws ConfigAdsException 
	{
		// Blocks the calling thread for 2 seconds before caching; on the UI thread this freezes
		// the screen for that time.
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Chartboost.cacheInterstitial("Default");
		// With onlyPrepare true the ad is only cached; otherwise show is requested at once, even
		// if the cache request has not finished.
		if(onlyPrepare==false) 
			Chartboost.showInterstitial("Default");
		
	}
}
