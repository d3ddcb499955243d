package com.gi.adslibrary;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gi.adslibrary.data.PublicityData;
import com.gi.adslibrary.data.banner.DefaultBannerConfig;
import com.gi.adslibrary.exception.ConfigAdsException;
import com.gi.adslibrary.manager.AdmobAdManager;
import com.gi.adslibrary.manager.AdmobMediationAdManager;
import com.gi.adslibrary.manager.ChartBoostAdManager;
import com.gi.adslibrary.parser.AdsParser;
import com.gi.adslibrary.remoteconfig.parser.ConfigParserAds;
import com.gi.adslibrary.util.InternetConnection;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Singleton facade that picks a banner or interstitial provider from the parsed remote config and
 * hands it the ad containers. Most state is per-instance, but the observer name and the
 * cached-interstitial flag are static and shared by every caller.
 */
public class AdsManager
{
	/**
	 * An empty string means no Unity observer is registered, so failure callbacks are skipped.
	 */
	public static String GAME_OBJECT_OBSERVER = "";
	public static final int RESULT_INTERSTITIAL = 0;
	public static final int RESULT_NOTHING = -1;
	public static final int RESULT_FRIEND_COLLECTION = 1337;
	public static final String FRIEND_COLLECTION = "friend_collection";
	public static final int DEFAULT_RETRYTIME = 60000;
	public static final String RETRYTIME = "retry_time";

	private static final String S3_ADSLIBRARY_BUCKET = "https://ads.example/Android/config_";

	private static final String TAG = AdsManager.class.getSimpleName();

	/**
	 * Created lazily by shareAdsManager; the constructor is protected so callers go through that
	 * method.
	 */
	protected static AdsManager adsManager;
	public static boolean interstitialCached = false;
	public ViewGroup layoutAdsGroup;
	protected ViewGroup layoutInterstitialGroup; // For interstitials
    protected Activity context;
    public PublicityData provider;
    ArrayList<View> adsViewList;
    
    private boolean showTemporary = true;
    private View temporaryView;
    
    protected AdsManager(){}
    
    /**
     * Removes all the views from the ads container of the specified Activity. <br>
     * 
     * @param activity Activity to remove the views from
     */
    public static void removeAds(Activity activity)
    {
    	if(activity != null)
    	{
    		// The container is found by its resource name in the app's own package, so apps must
    		// declare an id named layoutAdsGroup.
    		removeAds(activity , activity.getResources().getIdentifier("layoutAdsGroup", "id", activity.getPackageName()));
    	}
    }
    
    /**
     * Removes all the views from the specified container and hides it. <br>
     * 
     * @param activity Activity to remove the views from
     * @param viewId View ID of the container
     */
    public static void removeAds(final Activity activity , final int viewId)
    {
    	// Posted to the UI thread because the removal may be requested from a non-UI caller.
    	activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				try
				{
					ViewGroup layoutAdsGroup = activity.findViewById(viewId);
					
					if(layoutAdsGroup != null)
					{
						layoutAdsGroup.removeAllViews();
						layoutAdsGroup.setVisibility(View.GONE);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
    }
    
    /**
     * Sets up the banner of the specified provider and shows it. <br>
     * 
     * @param viewList View list of the banners
     * @param addProvider Provider data of the new banner
     * @throws ConfigAdsException
     */
	private void setupProvider(ArrayList<View> viewList, PublicityData addProvider) throws ConfigAdsException
    {
	    if (addProvider != null && addProvider.getName() != null)
	    {        
            String nameAd = addProvider.getName().toLowerCase();
            
            if(nameAd.equalsIgnoreCase(AdmobAdManager.getInstance().getConfigTag()))
            {            	
            	AdmobAdManager.getInstance().setup( addProvider, this.context, layoutAdsGroup);
            	AdmobAdManager.getInstance().showBanner();
            }
            else if(nameAd.equalsIgnoreCase(AdmobMediationAdManager.getInstance().getConfigTag()))
            {
            	AdmobMediationAdManager.getInstance().setup(addProvider, context, layoutAdsGroup, layoutInterstitialGroup);
            	AdmobMediationAdManager.getInstance().showBanner();
            }
	    }
    }
	
	/**
	 * Sets up the interstitial of the specified provider.<br>
	 * 
	 * @param addProvider
	 * @throws ConfigAdsException
	 */
	private void setupProviderInterstitial(PublicityData addProvider) throws ConfigAdsException
    {
	    if (addProvider != null && addProvider.getName() != null)
	    {        
	        String nameAd = addProvider.getName().toLowerCase();
	        
	        // Matched by the interstitial tag, as showInterstitial and showCachedInterstitial match it.
	        if(nameAd.equalsIgnoreCase(AdmobAdManager.getInstance().getInterstitialConfigTag()))
	        { 
	        	AdmobAdManager.getInstance().setupInterstitial(addProvider, context);
	        }
	        else if(nameAd.equalsIgnoreCase(AdmobMediationAdManager.getInstance().getConfigTag())) 
	        {
	        	AdmobMediationAdManager.getInstance().setupInterstitial(addProvider, context, layoutAdsGroup, layoutInterstitialGroup);
	        }

	    }
    }
	
	/**
	 * Returns the singleton instance
	 * 
	 * @return Singleton instance
	 */
	public static AdsManager shareAdsManager()
	{
		if(adsManager == null)
		{
			adsManager = new AdsManager();
			// Whenever a new instance is created, the cached flag is cleared so
			// showCachedInterstitial does nothing until something sets it again.
			interstitialCached = false;
		}
		
		return adsManager;
	}

	/**
	 * Shows or caches an interstitial depending on the ads provider set in the library. <br>
	 * 
	 * @param provider
	 * @param show
	 */
	private void showInterstitial(Activity context , PublicityData provider , boolean show)
	{	
		if(provider != null)
		{	
			// The chosen provider is remembered for getProvider even if showing or caching fails
			// below.
			this.provider = provider;
			
			try
			{
				String nameAd = provider.getName().toLowerCase();

				if(nameAd.equalsIgnoreCase(AdmobAdManager.getInstance().getInterstitialConfigTag()))
				{			
					Log.d(TAG , "Publicidad seleccionada AdMobInterstitial");
					
					if(show){						
						AdmobAdManager.getInstance().showInterstitial();
					}
					else{	
						
						AdmobAdManager.getInstance().cacheInterstitial();	
					}
				}
				else if(nameAd.equalsIgnoreCase(AdmobMediationAdManager.getInstance().getConfigTag()) && provider.hasInterstitial())
				{
					Log.d(TAG , "Publicidad seleccionada AdmobMediation con Interstitial");
					
					if(show){
						AdmobMediationAdManager.getInstance().showInterstitial();
					}
					else{
						AdmobMediationAdManager.getInstance().cacheInterstitial();			
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public void addTemporaryView(){
		
		// The view is added only while temporary display is still allowed and both the view and
		// the container exist.
		if(temporaryView != null && layoutAdsGroup != null && showTemporary)
		{
			try{				
				layoutAdsGroup.addView(temporaryView);			
				layoutAdsGroup.invalidate();
			}
			catch(Exception e){				
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shows banners with the provider settings and no default banner.<br>
	 * 
	 * @param context Context to create the provider views and add them in the container
	 * @param layout Container layout of the normal banners
	 * @param adsEnabled If ads banner are enabled
	 */
	public void configAds(Activity context , View layout , boolean adsEnabled)
	{
		configAds(context,  layout, adsEnabled, null);
	}
	
	/**
	 * Shows banners depending on the specific provider and the setup done.<br>
	 *  
	 * @param context Context to create the provider views and add them in the container
	 * @param layout Container layout of the normal banners
	 * @param adsEnabled If ads banner are enabled
	 * @param customDefaultBanner Temporary banner shown in the container, may be null
	 */
	public void configAds(Activity context , View layout , boolean adsEnabled , DefaultBannerConfig customDefaultBanner)
	{			
		try
		{
			this.context = context;
			layoutAdsGroup = (ViewGroup)layout;
			adsViewList = new ArrayList<View>();
			// The default banner is configured before any provider. It dereferences
			// layoutAdsGroup, so a null layout combined with a non-null banner throws. The outer
			// catch then hides the container.
			configDefaultBanner(context, customDefaultBanner);
			
			if(adsEnabled && InternetConnection.checkConnection(this.context))
			{
				PublicityData addProvider = AdsParser.shareAdsParser().getBannerPublisherByCountryIsoCode(false);
				
				try{
					setupProvider(adsViewList, addProvider);
				}
				catch(Exception e)
				{
					Log.e(TAG , "Error initializing ads, insert default");
					Log.d(TAG , "Error -> Publicidad seleccionada AdWhirl");
					// The fallback asks the parser for the default config. If that attempt throws
					// too, the outer catch hides the container.
					PublicityData addProviderDefault = AdsParser.shareAdsParser().getBannerPublisherByCountryIsoCode(true);
					setupProvider(adsViewList, addProviderDefault);
				}
				
				if(layoutAdsGroup != null && adsViewList.size() > 0)
				{								
					for (View view : adsViewList)
					{
						layoutAdsGroup.removeView(view);
					}			
				}
			}
			else
			{
				Log.e(TAG, "Ads disabled");
	
				if(layoutAdsGroup != null)
				{
					layoutAdsGroup.removeAllViews();
					layoutAdsGroup.setVisibility(View.GONE);
				}
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, "Error initializing ads");
			
			ViewGroup layoutGroup = (ViewGroup)layout;
			if(layoutGroup != null)
			{
				layoutGroup.removeAllViews();
				layoutGroup.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Shows the banners at the bottom center of the screen.<br>
	 * 
	 * @param context Context to create the provider views and add them in the container
	 * @param adsEnabled If ads banner are enabled
	 */
	public void configAds(Activity context , boolean adsEnabled)
	{
		configAds(context , adsEnabled , Gravity.CENTER | Gravity.BOTTOM);
	}
	
	/**
	 * Shows the banners depending on the specific provider, the setup done and the specified gravity.<br>
	 * 
	 * @param pContext Context to create the provider views and add them in the container
	 * @param adsEnabled If ads banner are enabled
	 * @param gravity Gravity where the banners will be placed
	 */
	public void configAds(final Activity pContext , final boolean adsEnabled , final int gravity)
	{	
		if(pContext != null)
		{		
			// View lookups and changes must run on the UI thread, so the whole setup is posted
			// there.
			pContext.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					Resources res = pContext.getResources();
					String pack = pContext.getPackageName();
					
					try
					{
						ViewGroup decorView = (ViewGroup) pContext.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
						ViewGroup layoutGroup = decorView.findViewById(res.getIdentifier("layoutAdsGroup", "id", pack));

						// When the activity layout has no ads container, one is inflated from
						// ads_container and attached to the decor view. The casts assume a
						// LinearLayout container and a FrameLayout decor root; a mismatch is
						// caught and only printed.
						if(layoutGroup == null)
						{
							ViewGroup mainContainer = (ViewGroup) pContext.getLayoutInflater().inflate(res.getIdentifier("ads_container", "layout", pack), null);
							layoutGroup = mainContainer.findViewById(res.getIdentifier("layoutAdsGroup", "id", pack));
							((LinearLayout)layoutGroup).setGravity(gravity);
							((LinearLayout)layoutGroup).setHorizontalGravity(Gravity.CENTER);

							((FrameLayout)decorView).addView(mainContainer);
							// Brought to the front so the banner draws above the activity content
							// that is already in the decor view.
							mainContainer.bringToFront();
							mainContainer.requestLayout();
							mainContainer.invalidate();
						}
						
						// The container is cleared and shown here. The delegated call may hide it
						// again when ads are disabled or offline.
						layoutGroup.removeAllViews();
						layoutGroup.setVisibility(View.VISIBLE);
						
						// This goes through the three-argument overload, so no default banner is
						// used on this path.
						configAds(pContext, layoutGroup , adsEnabled);
					}
					catch(Exception e)
					{	
						e.printStackTrace();
					}
				}
			});
		}		
	}
	
	/**
	 * Shows a custom temporary banner in the ads container.<br>
	 * 
	 * @param context Activity context
	 * @param customDefaultBanner
	 */
	public void configDefaultBanner(final Activity context , final DefaultBannerConfig customDefaultBanner)
	{
		if(customDefaultBanner != null)
		{
			// A new temporary banner may show again after an earlier one was removed.
			showTemporary = true;
			layoutAdsGroup.setVisibility(View.VISIBLE);
			
			temporaryView = customDefaultBanner.getBanner(context);
			
			// Posting defers the add until the container is attached and laid out. showTemporary
			// is checked again when the post runs, so a removeTemporaryView that happens first
			// prevents the add.
			layoutAdsGroup.post(new Runnable() {
				
				@Override
				public void run() {
					
					if(showTemporary)
					{
						addTemporaryView();
					}
				}
			});
		}
	}
	
	/**
	 * Tries to show an interstitial with the configured provider.<br>
	 * 
	 * @param context Context to create the provider views and add them in the container
	 * @param adsEnabled
	 * @return Result Code
	 */
	public Integer configInterstitials(Activity context , boolean adsEnabled)
	{
		return configInterstitials(context, adsEnabled, true);
	}
	
	/**
	 * Tries to show or cache an interstitial with the specific provider info.<br>
	 * 
	 * @param context Context to create the provider views and add them in the container
	 * @param adsEnabled
	 * @param showInterstitial
	 * @return Result Code
	 */
	public Integer configInterstitials(Activity context , boolean adsEnabled , boolean showInterstitial)
	{		
		return configInterstitials(context, adsEnabled, showInterstitial, null);
	}
	
	/**
	 * Tries to show or cache an interstitial with the specific provider info.<br>
	 * 
	 * @param context Context to create the provider views and add them in the container
	 * @param adsEnabled
	 * @param showInterstitial
	 * @param layoutInterstitial
	 * @return Result Code
	 */
	public Integer configInterstitials(Activity context , boolean adsEnabled , boolean showInterstitial, ViewGroup layoutInterstitial)
	{
		// The default result is -1, which is returned when ads are disabled, the device is
		// offline, or the parser has no interstitial provider.
		Integer result = RESULT_NOTHING;
		this.context = context;
		layoutInterstitialGroup = layoutInterstitial;
		
		if(adsEnabled && InternetConnection.checkConnection(this.context))
		{
			try
			{
				PublicityData addProvider = AdsParser.shareAdsParser().getInterstitialPublisherByCountryIsoCode(false);
				
				if(addProvider != null)
				{
					result = addProvider.getId();
					
					// Provider ids equal to RESULT_NOTHING (-1) or RESULT_FRIEND_COLLECTION (1337)
					// are returned unchanged without touching any ad manager. The caller uses that
					// code to decide what to show instead.
					if(result != RESULT_NOTHING && result != RESULT_FRIEND_COLLECTION)
					{
						setupProviderInterstitial(addProvider);
						
						showInterstitial(context, addProvider, showInterstitial);
						
						// This is reported as 0 even when showInterstitial matched no provider or
						// swallowed an error, because that method catches its own exceptions. Only
						// a failure in the parser or in setupProviderInterstitial turns the result
						// back into -1.
						result = RESULT_INTERSTITIAL;
					}
				}
			}
			catch(Exception e)
			{
				Log.e(TAG , "Error showing interstitial");
				result = RESULT_NOTHING;
			}
		}
		
		Log.e(TAG , "Interstitial " + result);
		
		// The Unity callback fires only when nothing was set up and an observer name has been
		// registered. Both the disabled and the offline cases reach this point with -1.
		if(result == RESULT_NOTHING && !GAME_OBJECT_OBSERVER.equals(""))
		{	
			try
			{
				UnityPlayer.UnitySendMessage(GAME_OBJECT_OBSERVER, "OnCacheInterstitialFailed", "Interstitial failed to cache. Be sure to initialized AdsLib before caching an interstitial.");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Tries to show an interstitial on the UI thread of the given activity.<br>
	 * 
	 * @param activity Activity where the interstitial is shown
	 */
	public void configInterstitials(final Activity activity)
	{				
		if(activity != null)
		{
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {					
					configInterstitials(activity  ,true);
				}
			});
		}
	}
	
	public Integer configInterstitialsObserver(Activity context , boolean adsEnabled , boolean showInterstitial, String gameObserver)
	{			
		// The observer name is stored statically, so it stays in effect for every later call until
		// it is replaced.
		GAME_OBJECT_OBSERVER = gameObserver;
		return configInterstitials(context, adsEnabled, showInterstitial, null);
	}

	
	public void configInterstitialsObserver(final Activity activity , final String gameObserver)
	{				
		GAME_OBJECT_OBSERVER = gameObserver;
		configInterstitials(activity);		
	}
	
	public PublicityData getProvider()
	{
		return this.provider;
	}
	
	/**
	 * Always false here; subclasses can override it.
	 */
	protected boolean hasAnotherProviders(PublicityData addProvider) throws ConfigAdsException
	{
		return false;
	}

	/**
	 * Loads the remote configuration depending on the game that is running the library.<br>
	 * 
	 * @param activity Activity context
	 * @param amazon If you are running Amazon version of the ads
	 */
	public void loadConfig(final Activity activity , final boolean amazon)
	{	
		// The config is fetched off the UI thread. On any failure it is only printed, and the
		// parser keeps whatever data it already held.
		new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) 
			{
				try
				{	
					// The URL is built as base + package name + "_amazon.json" or ".json" +
					// "?version=" + the adsversion string resource.
					// The system property adslibrary.bucket, when set, replaces the base.
					String adsJsonURL = System.getProperty("adslibrary.bucket", S3_ADSLIBRARY_BUCKET) + activity.getPackageName();
					
					if(amazon){
						adsJsonURL += "_amazon.json" + "?version=" + activity.getResources().getString(R.string.adsversion);
					}
					else{
						adsJsonURL += ".json" + "?version=" + activity.getResources().getString(R.string.adsversion);
					}
					
					Log.i(TAG , "AdsLib Version " + activity.getResources().getString(R.string.adsversion));
					
					JSONObject adsJson = ConfigParserAds.sharedConfigParserAds().loadConfigParserRequest(adsJsonURL);										
					// Only the "ads" object of the fetched JSON is passed to the parser; a missing
					// key throws and is caught below.
					AdsParser.shareAdsParser().loadAdsParser(adsJson.getJSONObject("ads"));
				} 
				catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}
		}.execute();
	}
	
	public void removeTemporaryView(){
		
		Log.d(TAG , "Removing Temporary View");
		
		// The flag is cleared before the removal is posted, so any add still pending in the queue
		// is skipped.
		showTemporary = false;
		
		if(temporaryView != null && layoutAdsGroup != null)
		{
			try{				
				layoutAdsGroup.post(new Runnable() {
					
					@Override
					public void run() {					
						layoutAdsGroup.removeView(temporaryView);
						
						Log.d(TAG , "Removed Temporary View");
					}
				});
			}
			catch(Exception e){				
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shows a cached interstitial.<br>
	 */
	public void showCachedInterstitial()
	{
		// The flag is consumed before showing, so a repeat call does nothing until it is set
		// again, even if this attempt fails.
		if(interstitialCached)
		{
			interstitialCached = false;
			
			PublicityData addProvider = AdsParser.shareAdsParser().getInterstitialPublisherByCountryIsoCode(false);
			
			if(addProvider != null)
			{
				this.provider = addProvider;
				
				try
				{
					String nameAd = addProvider.getName().toLowerCase();

					if(nameAd.equalsIgnoreCase(AdmobAdManager.getInstance().getInterstitialConfigTag()))
					{			
						Log.d(TAG ,  "Publicidad seleccionada AdMobInterstitial Cacheada");					
						AdmobAdManager.getInstance().showCachedInterstitial();						
					}
					else if(nameAd.equalsIgnoreCase(AdmobMediationAdManager.getInstance().getConfigTag()) && addProvider.hasInterstitial())
					{
						Log.d(TAG ,  "Publicidad seleccionada AdmobMediation con Interstitial Cacheada");			
						AdmobMediationAdManager.getInstance().showCachedInterstitial();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	public void showCachedInterstitialObserver(String gameObserver)
	{
		if(interstitialCached)
		{
			// The observer is replaced only when a cached interstitial exists.
			GAME_OBJECT_OBSERVER = gameObserver;
			interstitialCached = false;
			
			PublicityData addProvider = AdsParser.shareAdsParser().getInterstitialPublisherByCountryIsoCode(false);
			
			if(addProvider != null)
			{
				this.provider = addProvider;
				
				try
				{
					String nameAd = addProvider.getName().toLowerCase();

					if(nameAd.equalsIgnoreCase(AdmobAdManager.getInstance().getInterstitialConfigTag()))
					{			
						Log.d(TAG ,  "Publicidad seleccionada AdMobInterstitial Cacheada");					
						AdmobAdManager.getInstance().showCachedInterstitial();						
					}
					else if(nameAd.equalsIgnoreCase(AdmobMediationAdManager.getInstance().getConfigTag()) && addProvider.hasInterstitial())
					{
						Log.d(TAG ,  "Publicidad seleccionada AdmobMediation con Interstitial Cacheada");			
						AdmobMediationAdManager.getInstance().showCachedInterstitial();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Empty hook that subclasses can override to show a provider for a limited time.
	 */
	protected void showCustomDefaultAdProviderForAWhile(PublicityData publicity1, PublicityData publicity2, long time)
	{
		
	}
	
	public void showDefaultAdProvider()
	{	
		if(layoutAdsGroup != null)
		{
			layoutAdsGroup.post(new Runnable() {
				
				@Override
				public void run() {					
					layoutAdsGroup.removeAllViews();
					
					Log.d(TAG , "Publicidad seleccionada AdWhirl");
					
					try
					{
			        	PublicityData addProvider = AdsParser.shareAdsParser().getBannerPublisherByCountryIsoCode(true);
						// A null view list is passed; the shown setupProvider does not read it.
						setupProvider(null , addProvider);
					}
					catch(Exception e)
					{	
						// If the default provider fails, the container is emptied and hidden.
						layoutAdsGroup.removeAllViews();
						layoutAdsGroup.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
	public void showDefaultAdProviderForAWhile(PublicityData addProviderForAWhile, long time)
	{	
		showDefaultAdProvider();
		
		// This asks the parser with true, the same argument showDefaultAdProvider uses.
		PublicityData addProvider = AdsParser.shareAdsParser().getBannerPublisherByCountryIsoCode(true);
		
		Log.d("ADS" , "ShowForAWhile " + time); 
		
		// The timed switch runs only with a positive time and both providers present; otherwise
		// only the default provider is shown.
		if(addProviderForAWhile != null && addProvider != null && addProvider.getName() != null && time > 0)
		{								
			try
			{
				if(addProvider.getName().equalsIgnoreCase(ChartBoostAdManager.getInstance().getConfigTag()))
				{
					// ChartBoost handles the timed switch through its own delayed task; other
					// providers use the overridable hook below.
					ChartBoostAdManager.getInstance().getDelayedTask(context, addProvider, layoutAdsGroup, time).execute();
				}
				else
				{							
					showCustomDefaultAdProviderForAWhile(addProviderForAWhile , addProvider , time);					
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
