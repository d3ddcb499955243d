/*
 * Adapts InMobi banners and interstitials to the older com.google.ads custom event interfaces,
 * where requests take an Activity and results are reported through onReceivedAd and
 * onFailedToReceiveAd. Both requests read publisherid and a numeric placementid from the server
 * parameter string, fail at once if either is missing, and initialise the InMobi SDK with the
 * publisher id. The banner path measures the screen, builds an InMobiBanner, makes it the only
 * child of the shared layoutAdsGroup container of AdsManager and loads it. Its listener later
 * hands the loaded view to the mediation layer and puts it back in the container. showInterstitial
 * depends on the interstitial from the last requestInterstitialAd.
 */
package com.gi.adslibrary.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.gi.adslibrary.AdsManager;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

public class InMobiMediationEvent extends BasicMediationEvent implements CustomEventBanner, CustomEventInterstitial {

    private static final String TAG = InMobiMediationEvent.class.getSimpleName();
    /**
     * Interstitial from the latest requestInterstitialAd; showInterstitial shows it once InMobi
     * reports it ready.
     */
    private InMobiInterstitial mIMAdInterstitial;
    private InMobiBanner mIMAdView;
    private Handler handler;
    public static final int AD_REQUEST_SUCCEEDED = 101;
    public static final int AD_REQUEST_FAILED = 102;
    public static final int ON_SHOW_MODAL_AD = 103;
    public static final int ON_DISMISS_MODAL_AD = 104;
    public static final int ON_LEAVE_APP = 105;
    public static final int ON_CLICK = 106;
    /**
     * Stored only by a banner request that passed the parameter check: the size the mediation
     * layer asked for and the Activity the banner was built in.
     */
    private AdSize adsizeForInmobi;
    private Activity activity;

    /** Keys to parse the server parameters in the config */
    private static final String PLACEMENT_ID = "placementid";
    /**
     * Keys in the server parameter string: placementid must parse as a long other than 0, and
     * publisherid is passed to InMobiSdk.init.
     */
    private static final String PUBLISHER_ID = "publisherid";
    public static boolean InmobiBannerShowed = false;

    @Override
    public boolean cleanAds() {
        return true;
    }

    /**
     * Turns a size string such as "{320,50}" into pixel layout params. The braces are stripped,
     * the text is split at the first comma, and each part is scaled by the screen density and
     * rounded by adding 0.5 before truncation, so at density 2.0 the string {320,50} gives 640 by
     * 100 px. A string with no comma throws ArrayIndexOutOfBoundsException, and a part that is not
     * an integer throws NumberFormatException.
     */
    private LinearLayout.LayoutParams getLayoutParams(Activity activity, String width) {
        float scale = activity.getResources().getDisplayMetrics().density;
        width = width.replace("{", "");
        width = width.replace("}", "");
        String[] sizes = width.split(",", 2);
        int dpWidth = (int) (Integer.parseInt(sizes[0]) * scale + 0.5f);
        int dpHeight = (int) (Integer.parseInt(sizes[1]) * scale + 0.5f);
        return new LinearLayout.LayoutParams(dpWidth, dpHeight);
    }

	/**
	 * The numeric placementid, or 0 when the parameters or the id are missing or not a number.
	 */
	private long getPlacementId(Map<String, String> map) {
		try {
			return Long.valueOf(map.get(PLACEMENT_ID));
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public void destroy() {
		
	}

	@Override
	public String getPublisher() {
		return null;
	}

    /** CustomEventBanner implementation */
	@Override
	public void requestBannerAd(final CustomEventBannerListener listener, final Activity activity, String label, String serverParameter, AdSize adsizeForInmobi,
			MediationAdRequest mediationAdRequest, Object customEventExtra) {
        Map<String, String> map = checkParameters(serverParameter);
        String publisher = map != null ? map.get(PUBLISHER_ID) : null;
        long placementId = getPlacementId(map);

        // Without a publisher id or a numeric placementid the request fails immediately and no
        // view is touched.
        if (publisher != null && placementId != 0) {
            // The requested size and the Activity are kept in fields only on this path.
            this.adsizeForInmobi = adsizeForInmobi;
            this.activity = activity;
            InMobiSdk.init(activity, publisher);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            float density = displayMetrics.density;
            // adSize here is the smaller screen side in dp, not an AdSize. A 1080x1920 px phone at
            // density 3 gives min(360, 640) = 360, so isTablet is false. A 1600x2560 px tablet at
            // density 2 gives 800, so isTablet is true.
            float adSize = Math.min((width / density), (height / density));
            boolean isTablet = (adSize > 600);
            Log.d("ANCHO", String.valueOf(adSize));
            InMobiBanner banner;
            LinearLayout.LayoutParams params;
            if (!isTablet) {
                // Both phone sub-cases, above 389 dp and at or below it, create the banner with
                // the size the mediation layer requested, converted to pixels for this Activity
                // and centred horizontally.
                if (adSize > 389) {
                    banner = new InMobiBanner(activity, placementId);
                    params = new LinearLayout.LayoutParams(adsizeForInmobi.getWidthInPixels(activity), adsizeForInmobi.getHeightInPixels(activity));
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    banner.setLayoutParams(params);
                    // banner.layout sets the banner's bounds straight from the container's bounds,
                    // inset by 30 px on the left and right; this runs only when the container
                    // exists.
                    if (AdsManager.shareAdsManager().layoutAdsGroup != null)
                        banner.layout(AdsManager.shareAdsManager().layoutAdsGroup.getLeft() + 30 , AdsManager.shareAdsManager().layoutAdsGroup.getTop(), AdsManager.shareAdsManager().layoutAdsGroup.getRight() - 30, AdsManager.shareAdsManager().layoutAdsGroup.getBottom());
                } else {
                    banner = new InMobiBanner(activity, placementId);
                    params = new LinearLayout.LayoutParams(adsizeForInmobi.getWidthInPixels(activity), adsizeForInmobi.getHeightInPixels(activity));
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    banner.setLayoutParams(params);
                   if (AdsManager.shareAdsManager().layoutAdsGroup != null)
                       banner.layout(AdsManager.shareAdsManager().layoutAdsGroup.getLeft() + 30 , AdsManager.shareAdsManager().layoutAdsGroup.getTop(), AdsManager.shareAdsManager().layoutAdsGroup.getRight() - 30, AdsManager.shareAdsManager().layoutAdsGroup.getBottom());
                }

                Log.d("SIZE", "imbanner - >" + banner.getWidth());

                if (AdsManager.shareAdsManager().layoutAdsGroup != null) {
                    try {
                        Log.d("SIZE", "layout antes de add- >" + AdsManager.shareAdsManager().layoutAdsGroup.getWidth());
                        // removeAllViews is repeated until the container reports no children, so
                        // the new banner ends up as its only child.
                        while (AdsManager.shareAdsManager().layoutAdsGroup.getChildCount() != 0) {
                            AdsManager.shareAdsManager().layoutAdsGroup.removeAllViews();
                        }

                        // These params replace the ones built above with the container's current
                        // width and height, so inside the container the banner takes the
                        // container's size rather than the requested ad size; before the container
                        // has been laid out both values can be 0.
                        LinearLayout.LayoutParams paramsT = new LinearLayout.LayoutParams(AdsManager.shareAdsManager().layoutAdsGroup.getWidth(), AdsManager.shareAdsManager().layoutAdsGroup.getHeight());
                        paramsT.gravity = Gravity.CENTER_HORIZONTAL;
                        banner.setLayoutParams(paramsT);
                        AdsManager.shareAdsManager().layoutAdsGroup.addView(banner, paramsT);
                        Log.d("SIZE", "layout despues de add- >" + AdsManager.shareAdsManager().layoutAdsGroup.getWidth());
                        Log.d("SIZE", "imbanner added- >" + banner.getWidth());
                    } catch (Exception e) {
                        // A failure while rearranging the container is only printed; the banner is
                        // still given its listener and loaded below.
                        e.printStackTrace();
                    }
                }
            } else {
                banner = new InMobiBanner(activity, placementId);
                // On tablets the layout width is the dp value from adSize passed as is, e.g. 800
                // for the 1600x2560 px tablet at density 2, while the height still comes from the
                // requested ad size.
                params = new LinearLayout.LayoutParams((int)adSize,adsizeForInmobi.getHeightInPixels(activity));
                params.gravity = Gravity.CENTER_HORIZONTAL;
                banner.setLayoutParams(params);
               if (AdsManager.shareAdsManager().layoutAdsGroup != null)
                   banner.layout(AdsManager.shareAdsManager().layoutAdsGroup.getLeft() + 30 , AdsManager.shareAdsManager().layoutAdsGroup.getTop(), AdsManager.shareAdsManager().layoutAdsGroup.getRight() - 30, AdsManager.shareAdsManager().layoutAdsGroup.getBottom());

                Log.d("SIZE", "imbanner - >" + banner.getWidth());

                // Same container handling as the phone branch: emptied, then given the banner with
                // the container's own size.
                if (AdsManager.shareAdsManager().layoutAdsGroup != null) {
                    try {
                        Log.d("SIZE", "layout antes de add- >" + AdsManager.shareAdsManager().layoutAdsGroup.getWidth());
                        while (AdsManager.shareAdsManager().layoutAdsGroup.getChildCount() != 0) {
                            AdsManager.shareAdsManager().layoutAdsGroup.removeAllViews();
                        }

                        LinearLayout.LayoutParams paramsT = new LinearLayout.LayoutParams(AdsManager.shareAdsManager().layoutAdsGroup.getWidth(), AdsManager.shareAdsManager().layoutAdsGroup.getHeight());
                        paramsT.gravity = Gravity.CENTER_HORIZONTAL;
                        banner.setLayoutParams(paramsT);
                        AdsManager.shareAdsManager().layoutAdsGroup.addView(banner, paramsT);
                        Log.d("SIZE", "layout despues de add- >" + AdsManager.shareAdsManager().layoutAdsGroup.getWidth());
                        Log.d("SIZE", "imbanner added- >" + banner.getWidth());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            // The listener is attached before load so the load result is forwarded to the
            // mediation listener.
            banner.setListener(new InmobiIMAdBannerListener(listener));
            banner.load();
        } else {
            // Reached when the parameters are unusable, publisherid is missing, or placementid is
            // 0.
            listener.onFailedToReceiveAd();
        }
	}

	@Override
	public void requestInterstitialAd(CustomEventInterstitialListener listener, Activity activity, String label, String serverParameter,
			MediationAdRequest mediationAdRequest, Object customEventExtra) {
        Map<String, String> map = checkParameters(serverParameter);
        String publisher = map != null ? map.get(PUBLISHER_ID) : null;
        // As with banners, a missing or non-numeric placementid fails the request.
        long placementId = getPlacementId(map);
        // The SDK is initialised before the parameters are checked, so this call also runs when
        // publisher is null.
        InMobiSdk.init(activity, publisher);
        if (publisher != null && placementId != 0) {
           // The listener is given to the constructor, so load results reach the mediation
           // listener through InmobiIMAdInterstitialListener.
           mIMAdInterstitial = new InMobiInterstitial(activity, placementId, new InmobiIMAdInterstitialListener(listener));
           mIMAdInterstitial.load();
        } else {
            listener.onFailedToReceiveAd();
        }
	}

	@Override
	public void showInterstitial() {
        // isReady guards show, so a call before loading finishes does nothing; mIMAdInterstitial
        // must already have been created by requestInterstitialAd.
        if (mIMAdInterstitial.isReady()) {
            mIMAdInterstitial.show();
        }
	}

    /**
     * Maps InMobi interstitial events to the legacy listener. Displayed and dismissed become
     * present and dismiss screen, load success and failure become received and failed, and leaving
     * the app is forwarded. Interaction and reward events are ignored, and the failure status is
     * not passed on.
     */
    private class InmobiIMAdInterstitialListener implements InMobiInterstitial.InterstitialAdListener {
        private CustomEventInterstitialListener listener;
        public InmobiIMAdInterstitialListener(CustomEventInterstitialListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            listener.onDismissScreen();
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
            listener.onPresentScreen();
        }

        @Override
        public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {

        }

        @Override
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            listener.onFailedToReceiveAd();
        }

        @Override
        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
            listener.onReceivedAd();
        }

        @Override
        public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {

        }

        @Override
        public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
            listener.onLeaveApplication();
        }
    }

    /**
     * Maps InMobi banner events the same way as the interstitial listener, except that
     * onAdInteraction is reported as a click.
     */
    private class InmobiIMAdBannerListener implements InMobiBanner.BannerAdListener {
        private CustomEventBannerListener listener;
        public InmobiIMAdBannerListener (CustomEventBannerListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAdDismissed(InMobiBanner inMobiBanner) {
            listener.onDismissScreen();
        }

        @Override
        public void onAdDisplayed(InMobiBanner inMobiBanner) {
            listener.onPresentScreen();
        }

        @Override
        public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {
            listener.onClick();
        }

        @Override
        public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
            listener.onFailedToReceiveAd();
        }

        @Override
        public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
            // The loaded InMobi banner view is handed on to the mediation layer, which adds it to
            // its own view, so it is taken out of the shared container first and put back there
            // afterwards.
            ViewGroup adsGroup = (ViewGroup) inMobiBanner.getParent();
            // adsGroup is read before this detach, because afterwards getParent would no longer
            // return the container.
            listener.onReceivedAd(detach(inMobiBanner));
            // The second detach frees the view from any parent the mediation layer gave it, since
            // Android does not add a view that still has a parent; with no container at load time
            // the view stays with the mediation layer.
            if (adsGroup != null)
                adsGroup.addView(detach(inMobiBanner));
        }

        @Override
        public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {

        }

        @Override
        public void onUserLeftApplication(InMobiBanner inMobiBanner) {
            listener.onLeaveApplication();
        }
    }
}
