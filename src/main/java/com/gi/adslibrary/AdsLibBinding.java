package com.gi.adslibrary;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import com.gi.adslibrary.parser.AdsParser;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This wrapping class is intended to provide an interface that lets
 * third party developers (for example, using Unity) use this AdsLibrary
 * and interact with it in an easier way.
 */
public class AdsLibBinding
{

    //=====  CONSTANTS  =========================================================================================
    //==========================================================================================================

    
    private static final String S3_ADSLIBRARY_BUCKET = "https://cdn.configs.example/Android/config_";
    private static final String S3_ADSLIBRARY_BUCKETV2 = "https://cdn.configs.example/Android/v2/config_";
    
    private static final String TAG = AdsLibBinding.class.getSimpleName();
    
    
    
    //=====  VARIABLES  =========================================================================================
    //==========================================================================================================
    

    /**
     * Activity holder
     */
    public static Activity activity;
    
    /**
     * Both URLs, and response below, are static and get overwritten by each call to loadAdsConfig,
     * so overlapping calls share them. The clean URL is passed only to the failure message; the
     * versioned one is the URL actually requested.
     */
    private static String cleanConfigUrl;
    private static String versionedConfigUrl;
    private static StringBuffer response;
    
    /**
     * Set to true once OnInitFailed has been sent to Unity, and set back to false at the start of
     * each download; every failure branch checks it so Unity gets one failure message per load.
     */
    private static boolean exceptionLaunched;
    
    //==========================================================================================================
    
    
    
    
    
    //=====  METHODS  ===========================================================================================
    //==========================================================================================================
    
    
    //=====  Public  ==================
    
    public static void cacheInterstitial(final Activity act)
    {
        if(act != null)
        {
            // Caching goes through the AdsManager on the UI thread. With a null activity the call
            // does nothing, with no error.
            act.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    AdsManager.shareAdsManager().configInterstitials(act, true, false);
                }
            });   
        }
    }
    
    
    
    //------  
    /**
     * Prepare an interstitial ad to be shown after. When it is cached successfully,
     * it will send a "onAdCached" message to the <b>gameObjectObserver</b> that you
     * set. To be sure if a interstitial is ready to be shown, it is recommended to check before with
     * AdsLibBinding.isInterstitialCached()
     * 
     * @see com.gi.adslibrary.AdsLibBinding#isInterstitialCached()
     * 
     * @param act Activity owner
     * @param gameObjectObserver the name of the GameObject that the AdsLibrary is going to send messages (onAdCached,
     * onAdShowned, etc)
     */
    public static void cacheInterstitial(final Activity act, final String gameObjectObserver)
    {
        if(act != null)
        {
            act.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The observer is set on the UI thread just before caching, so any messages
                    // from this caching go to this GameObject. It stays set for all later calls
                    // that rely on GAME_OBJECT_OBSERVER.
                    AdsManager.GAME_OBJECT_OBSERVER = gameObjectObserver;
                    AdsManager.shareAdsManager().configInterstitials(act, true, false);
                }
            });
        }
    }
    
    
    
    //------
    /**
     * Returns true if an interstitial is ready to show, and false otherwise.
     * @return true if an interstitial is ready to show, and false otherwise.
     */
    public static boolean isInterstitialCached()
    {
        return AdsManager.interstitialCached;
    }
    
    
    
    //------  
    /**
     * You can load ads using this method directly rather than using the
     * method AdsLibBinding.loadAdsConfig() . The argument is a String representing
     * the "ads" part of the JSON ads config.
     * 
     * @param ajson String with the JSON ads format
     * 
     * @see com.gi.adslibrary.AdsLibBinding#loadAdsConfig(Activity)
     * @see com.gi.adslibrary.AdsLibBinding#loadAdsConfig(Activity, String)
     */
    public static void loadAds(String ajson)
    {
        // A null string is ignored. Malformed JSON, or an error raised by the parser, is only
        // printed, so the caller gets no sign that loading failed.
        if ( ajson != null )
        {
            try
            {
                JSONObject rootJSONObj = new JSONObject(ajson);
                AdsParser.shareAdsParser().loadAdsParser(rootJSONObj);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    
    //------
    
    /**
     * Download the ad config JSON in the background, based on the activity package name.
     * The file is expected to be named "config_" followed by the package name and ".json",
     * and the "adsversion" string resource is appended to the request as version parameter.
     * <div style="font-family:'Arimo';font-color:#0077CC;">
     * <b>Important Notes:</b><br />
     * - This method must be called only once, preferably at game launch<br />
     * - the activity using this method must have Internet permission<br />
     * </div>
     * 
     * @see com.gi.adslibrary.AdsLibBinding#loadAdsConfig(Activity, String)
     * @see com.gi.adslibrary.AdsLibBinding#loadAdsConfigCustom(String)
     * 
     * @param act the activity using the AdsLibrary
     */
    public static void loadAdsConfig(Activity act)
    {
        String packageName = act.getPackageName();
        // The system property adslibrary.bucket, when set, replaces the base.
        cleanConfigUrl = System.getProperty("adslibrary.bucket", S3_ADSLIBRARY_BUCKET) + packageName;
        // Both URLs start from the same base and differ only by suffix. For a package name
        // "com.example.game" and adsversion "3", the clean URL is
        // ".../config_com.example.game.json" and the versioned one is
        // ".../config_com.example.game.json?version=3".
        versionedConfigUrl = System.getProperty("adslibrary.bucket", S3_ADSLIBRARY_BUCKET) + packageName;
        
        Resources res = act.getResources();
        // The "adsversion" string resource must exist in the app's own package; getIdentifier
        // returns 0 when it is missing, and getString(0) then throws on the calling thread before
        // any download starts.
        String packageVersion = res.getString(res.getIdentifier("adsversion", "string", packageName));
        cleanConfigUrl += ".json";
        versionedConfigUrl += ".json?version=" + packageVersion;
        
        Log.i(TAG, "Config URL: " + versionedConfigUrl);
        Log.i(TAG, "AdsLib Version " + packageVersion);
        
        // Cleared before starting so onPostExecute never parses a body left over from an earlier
        // call. This also means a failed download is seen as a null response.
        response = null;
        
        // The download runs in doInBackground, off the calling thread. onPostExecute then runs on
        // the UI thread, so the parse and the Unity callbacks happen there.
        AsyncTask<Void, Void, Void> downloadTask = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                try
                {
                    // Reset on each download so that a failure reported by an earlier call does
                    // not suppress the report for this one. The flag is static and shared by every
                    // call.
                    exceptionLaunched = false;
                    
                    URL urlObj = new URL(versionedConfigUrl);
                    HttpURLConnection con = (HttpURLConnection) urlObj.openConnection();
    
                    if (con != null)
                    {
                        int responseCode = con.getResponseCode();
                        Log.i(TAG, "POST Response Code :: " + responseCode);
        
                        // Any status other than 200 only logs and leaves response null, so the
                        // failure is reported from onPostExecute when parsing the null response
                        // throws.
                        if (responseCode == HttpURLConnection.HTTP_OK) // success
                        {
                            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                            String inputLine;
                            response = new StringBuffer();
        
                            while ((inputLine = in.readLine()) != null)
                            {
                                // readLine drops line breaks, so the body is joined into one line.
                                // That is fine for JSON, where the breaks between tokens carry no
                                // meaning.
                                response.append(inputLine);
                            }
                            in.close();
        
                            //print result
                            Log.i(TAG, response.toString());
                        }
                        else
                        {
                            Log.i(TAG, "POST request did not work.");
                        }
                        con.disconnect();
                    }
                    else
                    {
                        // This branch reports a failure without having thrown, so the same guard
                        // applies here as in the catch blocks.
                        if(!exceptionLaunched)
                        {
                            unitySendMessageFailed(cleanConfigUrl);
                        }
                    }
                }
                catch (ProtocolException e)
                {
                    e.printStackTrace();
                    
                    if(!exceptionLaunched)
                    {
                        unitySendMessageFailed(cleanConfigUrl);
                    }
                }
                catch (MalformedURLException e)
                {
                    e.printStackTrace();
                    
                    if(!exceptionLaunched)
                    {
                        unitySendMessageFailed(cleanConfigUrl);
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    
                    if(!exceptionLaunched)
                    {
                        unitySendMessageFailed(cleanConfigUrl);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    
                    if(!exceptionLaunched)
                    {
                        unitySendMessageFailed(cleanConfigUrl);
                    }
                }
                
                return null;
            }
            
            @Override
            protected void onPostExecute(Void result)
            {
                // act on results
                try
                {
                    // response stays null when the request fails, returns a non-200 code or
                    // throws, so toString() here raises a NullPointerException; the generic catch
                    // below turns that into the same OnInitFailed path as a JSON error.
                    JSONObject rootJSONObj = new JSONObject(response.toString());
                    
                    // A valid JSON document without an "ads" key is neither a success nor a
                    // failure here: no message is sent to Unity at all.
                    if ( rootJSONObj.has("ads") )
                    {
                        JSONObject adsJSONObj = rootJSONObj.getJSONObject("ads");
                        // The parser is called directly, so that a config it rejects is reported
                        // as a failure below rather than as a success.
                        AdsParser.shareAdsParser().loadAdsParser(adsJSONObj);
                        
                        // let Unity know that the ads config was loaded successfully
                        if(!AdsManager.GAME_OBJECT_OBSERVER.equals(""))
                        {
                            UnityPlayer.UnitySendMessage(AdsManager.GAME_OBJECT_OBSERVER, "OnInitSucceeded", "AdsLib initialized successfully.");
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    
                    // exceptionLaunched is set only by unitySendMessageFailed, and only when an
                    // observer name is set, so this guard keeps a background failure from sending
                    // OnInitFailed a second time here.
                    if(!exceptionLaunched)
                    {
                        unitySendMessageFailed(cleanConfigUrl);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    
                    if(!exceptionLaunched)
                    {
                        unitySendMessageFailed(cleanConfigUrl);
                    }
                }
            }
        };
        
        downloadTask.execute();
    }
    
    
    //.....
    /**
     * Same functionality than <i>AdsLibBinding.loadAdsConfig(Activity)</i>, but this method sets an observer GameObject name that
     * will receive success and failure messages when initializing AdsLibrary
     * (<i>OnInitSucceeded(String message)</i> and <i>OnInitFailed(String message)</i> 
     * 
     * @see com.gi.adslibrary.AdsLibBinding#loadAdsConfig(Activity)
     * @see com.gi.adslibrary.AdsLibBinding#loadAdsConfigCustom(String)
     * 
     * @param act the activity using the AdsLibrary
     * @param gameObjectName the name of the observer gameObject. 
     */
    public static void loadAdsConfig(Activity act, String gameObjectName)
    {
        // The observer has to be set before loadAdsConfig starts the download; otherwise the
        // success and failure messages from that load would go to the previous name, or to no one
        // if the name is empty.
        AdsManager.GAME_OBJECT_OBSERVER = gameObjectName;
        loadAdsConfig(act);
    }
    
    
    
    //------    
    /**
     * @deprecated Downloads the ads config from the given URL on the calling thread.
     * Using this method is deprecated, use <b>AdsLibBinding.loadAds(String)</b> instead.
     * <div style="font-family:'Arimo';font-color:#0077CC;">
     * <b>Important Note:</b><br />
     * - This method will become useless if you're using Android 3.0 or newer because you won't be allowed to make network
     * calls from the main thread (which is UI thread). Be aware of this before using it.
     * </div>
     * 
     * @see com.gi.adslibrary.AdsLibBinding#loadAds(String)
     */
    @Deprecated
    public static void loadAdsConfig(String adsConfigUrl)
    {
        try
        {
            // The request runs on the calling thread and blocks it until the whole body is read.
            // Every failure is only printed and leaves the current config as it was.
            HttpClient jsonClient = new DefaultHttpClient();
            HttpGet getRequest = new HttpGet(adsConfigUrl);
            HttpResponse response = jsonClient.execute(getRequest);
            HttpEntity entity = response.getEntity();
            String data = EntityUtils.toString(entity);
            
            JSONObject rootJSONObj = new JSONObject(data);
            
            if ( rootJSONObj.has("ads") )
            {
                JSONObject adsJSONObj = rootJSONObj.getJSONObject("ads");
                loadAds(adsJSONObj.toString());
            }
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    
    
    //------    
    /**
     * Load the ads config from a JSON string that you provide yourself, instead of downloading it.
     * Only the "ads" object of the given JSON is used.
     * 
     * @see com.gi.adslibrary.AdsLibBinding#loadAdsConfig(Activity)
     * @see com.gi.adslibrary.AdsLibBinding#loadAdsConfig(Activity, String)
     * 
     * @param jsonSTR String with the whole JSON ads config
     */
    public static void loadAdsConfigCustom(String jsonSTR)
    {
        try
        {
            JSONObject rootJSONObj = new JSONObject(jsonSTR);
            
            // Only the "ads" object is passed on. Input without it does nothing, and invalid JSON
            // is only printed.
            if ( rootJSONObj.has("ads") )
            {
                JSONObject adsJSONObj = rootJSONObj.getJSONObject("ads");
                loadAds(adsJSONObj.toString());
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    
    
    
    //------  
    /**
     * Force showing a previously cached interstitial. Note that before using it, you should check if
     * an interstitial is ready to be shown. To do so, use the method <b>AdsLibBinding.isInterstitialCached()</b>.
     * 
     * @param act activity owner
     * 
     * @see com.gi.adslibrary.AdsLibBinding#isInterstitialCached()
     */
    public static void showCachedInterstitial(final Activity act)
    {
        if(act != null)
        {
            act.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    AdsManager.shareAdsManager().showCachedInterstitial();
                }
            });
        }
    }
    
    
        
    //------  
    /**
     * Force showing a previously cached interstitial. Note that before using it, you should check if
     * an interstitial is ready to be shown. To do so, use the method <b>AdsLibBinding.isInterstitialCached()</b>.
     * 
     * @param act activity owner
     * @param gameObjectObserverAux the name of the Unity GameObject that the AdsLibrary is using at the moment
     * 
     * @see com.gi.adslibrary.AdsLibBinding#isInterstitialCached()
     */
    public static void showCachedInterstitial(final Activity act, final String gameObjectObserverAux)
    {
        if(act != null)
        {
            act.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    AdsManager.shareAdsManager().showCachedInterstitialObserver(gameObjectObserverAux);
                }
            });
        }
    }
    
    
    
    //------
    /**
     * Show full screen interstitial from the set<br /> of Ads providers. Be aware that it's neccesary that
     * you set your JSON Ads config before using this method. If you have not done it, check the method
     * <b>AdsLibBinding.loadAdsConfig()</b><br /><br />
     * 
     * @param act the activity using the AdsLibrary
     * 
     * @see com.gi.adslibrary.AdsLibBinding#loadAdsConfig(Activity)
     */
    public static void showInterstitial(Activity act)
    {
        // Unlike cacheInterstitial, this does not switch to the UI thread and does not check for a
        // null activity; both are left to the AdsManager.
        AdsManager.shareAdsManager().configInterstitials(act);
    }
    
    
    
    //------  
    /**
     * Show full screen interstitial from the set<br /> of Ads providers. Be aware that it's neccesary that
     * you set your JSON Ads config before using this method. If you have not done it, check the method
     * <b>AdsLibBinding.loadAdsConfig()</b><br /><br />
     * 
     * @param act the activity using the AdsLibrary
     * @param gameObjectName the name of the Unity GameObject that the AdsLibrary is using at the moment
     * 
     * @see com.gi.adslibrary.AdsLibBinding#loadAdsConfig(Activity)
     */
    public static void showInterstitial(Activity act, String gameObjectName)
    {
        AdsManager.shareAdsManager().configInterstitialsObserver(act, gameObjectName);
    }
    
    
    
    //------
    /**
     * Start serving Ads with the serving period set in the JSON Ads configuration.
     * 
     * @param actArg Activity owner
     */
    public static void startServingAds(Activity actArg)
    {
        AdsManager.shareAdsManager().configAds(actArg, true);
    }
    
    
    
    //------  
    /**
     * Start serving Ads with the given serving period (in seconds).
     * 
     * @param actArg Activity owner
     * @param servingPeriod serving period you wanna set
     */
    public static void startServingAds(Activity actArg, int servingPeriod)
    {
        AdsManager.shareAdsManager().configAds(actArg, true, servingPeriod);
    }
    
    
    
    //------  
    /**
     * Finish serving Ads in a proper way. You must call this method in the same Activity that you
     * called <b>AdsLibBinding.startServingAds()</b>
     * 
     * @param actArg Activity owner
     */
    public static void stopServingAds(Activity actArg)
    {
        // Must get the same activity that was passed to startServingAds.
        AdsManager.removeAds(actArg);
    }

    
    //==========================================================================================================
    
    
    
    //=====  Private  =================
    
    //------
    private static void unitySendMessageFailed(String cleanConfigUrl)
    {
        // Both messages need a non-empty observer name; with an empty name nothing is sent and
        // exceptionLaunched stays false. The equals call assumes GAME_OBJECT_OBSERVER is not null.
        if(!AdsManager.GAME_OBJECT_OBSERVER.equals(""))
        {
            UnityPlayer.UnitySendMessage(AdsManager.GAME_OBJECT_OBSERVER, "OnInitFailed", "AdsLib failed to initialize. Be sure to upload a valid JSON config file at Amazon S3, named as your bundle identifier, and with public read permissions.");
            // Set only after a message was actually sent, so a later failure in the same load is
            // reported only if none had been sent yet.
            exceptionLaunched = true;
        }
    }
    
   
    //==========================================================================================================

    
    
}
