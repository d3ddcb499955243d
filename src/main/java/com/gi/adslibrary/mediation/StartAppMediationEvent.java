/*
 * Adapts StartApp banners and interstitials to the Google Mobile Ads custom event interfaces. Both
 * requests parse the server parameter string, require developerid and appid, and initialise
 * StartApp with them; otherwise they report failure with code 1. The banner request builds a
 * Banner whose listener forwards receive, failure and click events, and sizes it to the requested
 * AdSize. The interstitial request creates one StartAppInterstitialListener that serves both
 * loading and showing, and showInterstitial reuses it together with the StartAppAd stored in a
 * field.
 */
package com.gi.adslibrary.mediation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.gi.adslibrary.manager.AdmobMediationAdManager;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.Map;

public class StartAppMediationEvent extends BasicMediationEvent implements CustomEventBanner, CustomEventInterstitial {

    private Banner startAppBanner;
    /**
     * Replaced on each interstitial request whose parameters parse; showInterstitial shows it when
     * StartApp reports it ready.
     */
    private StartAppAd startAppAd;
    /**
     * Mediation listener from the latest interstitial request.
     */
    private CustomEventInterstitialListener customEventInterstitialListener;
    /**
     * Passed to both loadAd and showAd, so the load and display events of one ad reach the same
     * mediation listener.
     */
    private StartAppInterstitialListener startAppInterstitialListener;

    /** Keys to parse the server parameters in the config */
    private static final String DEVELOPER_ID = "developerid";
    /**
     * appid and developerid must both be present for either kind of request to go ahead.
     */
    private static final String APP_ID = "appid";

    /** Tag to filter console messages identifying StartappMediationEvent */
    public static final String CONFIG_TAG = "StartApp";

    @Override
    public boolean cleanAds() {
        return false;
    }

    @Override
    public void onDestroy() {}

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public String getPublisher() {
        return null;
    }

    /** CustomEventBanner implementation */

    @Override
    public void requestBannerAd(final Context context, final CustomEventBannerListener listener, final String serverParameter,
        final AdSize adSize, final MediationAdRequest mediationAdRequest, final Bundle customEventExtra) {
        Log.d(AdmobMediationAdManager.TAG, "STARTAPP -> Se pide banner");
        Map<String, String> map = checkParameters(serverParameter);
        if (map != null) {
            String developerId = getParameterString(map, DEVELOPER_ID);
            String appId = getParameterString(map, APP_ID);

            if (developerId != null && appId != null) {
                // StartApp is initialised with both ids before the Banner is created.
                StartAppAd.init(context, developerId, appId);
                Banner banner = new Banner(context, new BannerListener() {
                    // The banner loads by itself and is reported as loaded only when StartApp
                    // calls onReceiveAd.
                    @Override
                    public void onReceiveAd(View view) {
                        // The view StartApp supplies in the callback is the one handed to the
                        // mediation layer.
                        listener.onAdLoaded(view);
                    }

                    @Override
                    public void onFailedToReceiveAd(View view) {
                        listener.onAdFailedToLoad(1);
                    }

                    @Override
                    public void onClick(View view) {
                        listener.onAdClicked();
                    }

                });
                // The banner is sized to the requested AdSize in pixels for this Context and
                // centred horizontally; a 320x50 dp size at density 2 gives 640x100 px.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(adSize.getWidthInPixels(context), adSize.getHeightInPixels(context));
                params.gravity = Gravity.CENTER_HORIZONTAL;
                banner.setLayoutParams(params);
            } else {
                // Missing ids and unusable parameters both fail with code 1 without creating a
                // banner.
                listener.onAdFailedToLoad(1);
            }
        } else {
            listener.onAdFailedToLoad(1);
        }
    }

    /** CustomEventInterstitial implementation*/
    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParameter,
        MediationAdRequest mediationAdRequest, Bundle customEventExtra) {
        Log.d(AdmobMediationAdManager.TAG, "START_APP -> Se pide interstitial");
        customEventInterstitialListener = listener;
        Map<String, String> map = checkParameters(serverParameter);
        if (map != null) {
            // startAppAd is replaced as soon as the parameters parse, before the ids are checked,
            // so a request that then fails still leaves a new, unloaded StartAppAd in the field.
            startAppAd = new StartAppAd(context);
            String developerId = getParameterString(map, DEVELOPER_ID);
            String appId = getParameterString(map, APP_ID);

            if (developerId != null && appId != null) {
                StartAppAd.init(context, developerId, appId);
                startAppInterstitialListener = new StartAppInterstitialListener(listener);
                startAppAd.loadAd(startAppInterstitialListener);
            } else {
                listener.onAdFailedToLoad(1);
            }
        } else {
            listener.onAdFailedToLoad(1);
        }
    }

    @Override
    public void showInterstitial() {
        // All three must hold: an ad object, StartApp reporting it ready, and a listener for
        // display events; otherwise nothing is shown and no callback is made.
        if (startAppAd != null && startAppAd.isReady() && startAppInterstitialListener != null) {
            startAppAd.showAd(startAppInterstitialListener);
        }
    }

    /**
     * Receives both load events (AdEventListener) and display events (AdDisplayListener) of a
     * StartApp interstitial and forwards them to the mediation listener; adNotDisplayed is not
     * forwarded.
     */
    public class StartAppInterstitialListener implements AdEventListener, AdDisplayListener {
        private CustomEventInterstitialListener listener;

        public StartAppInterstitialListener(CustomEventInterstitialListener listener) {
            this.listener = listener;
        }

        @Override
        public void adClicked(Ad ad) {
            listener.onAdClicked();
        }

        @Override
        public void adDisplayed(Ad ad) {
            listener.onAdOpened();
        }

        @Override
        public void adHidden(Ad ad) {
            listener.onAdClosed();
        }

        @Override
        public void adNotDisplayed(Ad ad) {
        }

        @Override
        public void onFailedToReceiveAd(Ad ad) {
            // Load failures are reported with code 3, unlike the parameter failures in the
            // requests, which use code 1.
            listener.onAdFailedToLoad(3);
        }

        @Override
        public void onReceiveAd(Ad ad) {
            // A success callback with a null ad is treated as a failure with code 3.
            if (ad != null) {
                Log.d(AdmobMediationAdManager.TAG, "STARTAPP -> Listener Interstital - Se llama a onReceiveAd Success");
                listener.onAdLoaded();
            } else {
                Log.d(AdmobMediationAdManager.TAG, "STARTAPP -> Listener Interstital - Se llama a onReceiveAd Failure");
                listener.onAdFailedToLoad(3);
            }
        }
    }
}
