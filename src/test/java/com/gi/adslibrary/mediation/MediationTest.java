/*
 * Runs each mediation event against a recording host and checks three things: the order of the
 * callbacks it reports, where its banner ends up, and which screen or log line it produces. Before
 * each test, the library's shared ads group is pointed at a fresh layout. The SDK stubs deliver
 * results through the main looper, and those results arrive only when idle() runs, so tests call
 * idle() between a request and the show or the assertions. Other tests cover the parameter-string
 * parser, its typed getters, and the builder and poster of log records.
 */
package com.gi.adslibrary.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravotra.adapter.AdMobLogItem;
import com.gi.adslibrary.AdsManager;
import com.gi.adslibrary.R;
import com.gi.adslibrary.view.CrossPromoWebViewActivity;
import com.gi.adslibrary.view.CrossPromotionActivity;
import com.google.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.inmobi.ads.InMobiBanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Robolectric supplies the Android classes, the main looper that idle() drains, and the shadows
 * used to read started intents, logs and drawable sources.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationTest {

    /** Plays AdMob mediation: records what each event reports and adds a banner to its own view. */
    static class Host implements com.google.ads.mediation.customevent.CustomEventBannerListener,
            com.google.ads.mediation.customevent.CustomEventInterstitialListener,
            com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener,
            com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener {
        /**
         * Both listener families, the old com.google.ads API and the gms API, append to this one
         * list, so each test compares the full sequence in order.
         */
        final List<String> calls = new ArrayList<String>();
        final FrameLayout adView;
        /**
         * Holds the last banner delivered through either onReceivedAd(View) or onAdLoaded(View).
         */
        View view;

        Host(FrameLayout adView) { this.adView = adView; }

        /**
         * Adding the view gives it a parent, as the real mediation container would. The ads-group
         * assertions then check where the banner finally sits.
         */
        public void onReceivedAd(View view) { this.view = view; adView.addView(view); calls.add("onReceivedAd(view)"); }
        public void onReceivedAd() { calls.add("onReceivedAd"); }
        public void onClick() { calls.add("onClick"); }
        public void onFailedToReceiveAd() { calls.add("onFailedToReceiveAd"); }
        public void onPresentScreen() { calls.add("onPresentScreen"); }
        public void onDismissScreen() { calls.add("onDismissScreen"); }
        public void onLeaveApplication() { calls.add("onLeaveApplication"); }
        public void onAdLoaded(View view) { this.view = view; adView.addView(view); calls.add("onAdLoaded(view)"); }
        public void onAdLoaded() { calls.add("onAdLoaded"); }
        /**
         * The code is kept in the entry. In the gms API, 1 is an invalid request and 3 is no fill.
         * 1001 is the Facebook stub's no-fill code.
         */
        public void onAdFailedToLoad(int errorCode) { calls.add("onAdFailedToLoad(" + errorCode + ")"); }
        public void onAdClicked() { calls.add("onAdClicked"); }
        public void onAdOpened() { calls.add("onAdOpened"); }
        public void onAdClosed() { calls.add("onAdClosed"); }
    }

    private Activity activity;
    private LinearLayout adsGroup;
    private Host host;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can start other
        // activities and host views.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adsGroup = new LinearLayout(activity);
        // AdsManager.shareAdsManager() returns one shared object for every test, so each test gets
        // its own group here. One test later sets it to null.
        AdsManager.shareAdsManager().layoutAdsGroup = adsGroup;
        host = new Host(new FrameLayout(activity));
        // Cleared so that log lookups by index start at this test's first entry.
        ShadowLog.clear();
    }

    private static void idle() {
        // Runs every runnable posted to the main looper so far. That is the only point where
        // callbacks the stubs post with a main-thread Handler are delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chartBoostEventCachesShowsAndForwardsItsDelegate() {
        ChartBoostMediationEvent event = new ChartBoostMediationEvent();
        // The keys are lowercased by checkParameters, so "ID" matches. The Chartboost stub caches
        // the location at once but reports the cache only after idle(), which is when onReceivedAd
        // appears.
        event.requestInterstitialAd(host, activity, "label", "ID=cb-app;pub=cb-signature", null, null);
        idle();
        // The location is already cached, so the stub reports it displayed, and the host expects
        // onPresentScreen.
        event.showInterstitial();
        // The delegate is an inner class, so it needs the event as its outer instance. Both its
        // close and its dismiss are expected to give onDismissScreen.
        ChartBoostMediationEvent.ChartBoostMediationDelegate delegate = event.new ChartBoostMediationDelegate(host);
        delegate.didCloseInterstitial("Default");
        delegate.didDismissInterstitial("Default");
        assertEquals(Arrays.asList("onReceivedAd", "onPresentScreen", "onDismissScreen", "onDismissScreen"), host.calls);
    }

    @Test
    public void doNothingEventReportsAnEmptyBannerAndAnInterstitial() {
        DoNothingMediationEvent event = new DoNothingMediationEvent();
        // No idle() is needed here. Both results must already be recorded when the calls return.
        event.requestBannerAd(host, activity, "label", null, AdSize.BANNER, null, null);
        event.requestInterstitialAd(host, activity, "label", null, null, null);
        // This compares the exact class, so any subclass of View would fail.
        assertEquals(View.class, host.view.getClass());
        assertEquals(Arrays.asList("onReceivedAd(view)", "onReceivedAd"), host.calls);
    }

    @Test
    public void doubleClickBannerGoesIntoTheAdsGroupAndItsInterstitialShows() {
        // This child is expected to be gone afterwards. The group ends with one child, and that
        // child is the banner.
        adsGroup.addView(new View(activity));
        DoubleClickMediation event = new DoubleClickMediation();
        event.requestBannerAd(host, activity, "label", "/1/dfp-banner", AdSize.BANNER, null, null);
        event.requestInterstitialAd(host, activity, "label", "/1/dfp-interstitial", null, null);
        idle();
        event.showInterstitial();

        assertEquals(Arrays.asList("onReceivedAd(view)", "onReceivedAd"), host.calls);
        assertEquals("/1/dfp-banner", ((PublisherAdView) host.view).getAdUnitId());
        assertEquals(1, adsGroup.getChildCount());
        assertSame(host.view, adsGroup.getChildAt(0));
        // The log line carries the interstitial's unit id, which shows that showInterstitial used
        // the id from the request.
        assertEquals("Interstitial shown: /1/dfp-interstitial", ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);
    }

    @Test
    public void facebookEventBannerGoesIntoTheAdsGroupAndItsInterstitialOpens() {
        FacebookMediationEvent event = new FacebookMediationEvent();
        // This method takes (activity, host, ...), the gms form, so results arrive as onAdLoaded
        // and onAdOpened. "placementID" and "placementid" both work because keys are lowercased.
        event.requestBannerAd(activity, host, "placementID=fb-banner", com.google.android.gms.ads.AdSize.BANNER, null, null);
        event.requestInterstitialAd(activity, host, "placementid=fb-inter", null, null);
        idle();
        // After idle() the interstitial is loaded, and the stub's show() reports it displayed,
        // which the host expects as onAdOpened.
        event.showInterstitial();

        assertEquals(Arrays.asList("onAdLoaded(view)", "onAdLoaded", "onAdOpened"), host.calls);
        assertSame(host.view, adsGroup.getChildAt(0));
    }

    @Test
    public void inMobiEventBannerGoesIntoTheAdsGroupAndItsInterstitialShowsWhenReady() {
        InMobiMediationEvent event = new InMobiMediationEvent();
        event.requestBannerAd(host, activity, "label", "publisherid=acc;placementid=11", AdSize.BANNER, null, null);
        event.requestInterstitialAd(host, activity, "label", "publisherid=acc;placementid=12", null, null);
        // This call comes before idle(), so the interstitial is not ready yet and nothing may be
        // recorded. Only the second showInterstitial gives onPresentScreen.
        event.showInterstitial();
        idle();
        event.showInterstitial();

        assertEquals(Arrays.asList("onReceivedAd(view)", "onReceivedAd", "onPresentScreen"), host.calls);
        assertTrue(host.view instanceof InMobiBanner);
        assertSame(host.view, adsGroup.getChildAt(0));

        // With no ads group, the banner is expected to stay in the host's own container.
        AdsManager.shareAdsManager().layoutAdsGroup = null;
        new InMobiMediationEvent().requestBannerAd(host, activity, "label", "publisherid=acc;placementid=13", AdSize.BANNER, null, null);
        idle();
        assertSame(host.view, host.adView.getChildAt(0));
    }

    @Test
    public void startAppEventReportsItsBannerAndItsInterstitialOpens() {
        StartAppMediationEvent event = new StartAppMediationEvent();
        event.requestBannerAd(activity, host, "developerid=dev;appid=app", com.google.android.gms.ads.AdSize.BANNER, null, null);
        event.requestInterstitialAd(activity, host, "developerid=dev;appid=app", null, null);
        idle();
        event.showInterstitial();

        assertEquals(Arrays.asList("onAdLoaded(view)", "onAdLoaded", "onAdOpened"), host.calls);
        // 320 is the width of AdSize.BANNER.
        assertEquals(320, host.view.getLayoutParams().width);
    }

    /**
     * The icon and background name drawable resources by name. The tests check that they resolve
     * to R.drawable.app_icon and R.drawable.banner_bg. The bundle id is used to build the store
     * address.
     */
    private static final String PROMO = "appIconId=app_icon;appBundleId=com.example.game;appBackgroundId=banner_bg";

    @Test
    public void crossPromotionOpensItsScreenWhichReportsEachStep() {
        CrossPromotionMediationEvent event = new CrossPromotionMediationEvent();
        event.requestInterstitialAd(host, activity, "label", PROMO, null, null);
        // The request only reports onReceivedAd. Nothing is started until showInterstitial.
        assertNull(shadowOf(activity).getNextStartedActivity());
        event.showInterstitial();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CrossPromotionActivity.class.getName(), intent.getComponent().getClassName());

        // The activity is built from the captured intent, so it receives exactly the extras the
        // event put there.
        CrossPromotionActivity promo = Robolectric.buildActivity(CrossPromotionActivity.class, intent).setup().get();
        assertEquals(R.drawable.banner_bg, shadowOf(promo.findViewById(R.id.LayoutPromo).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.app_icon, shadowOf(((ImageView) promo.findViewById(R.id.imageViewPromo)).getDrawable()).getCreatedFromResId());
        promo.findViewById(R.id.installButton).performClick();
        assertEquals("market://details?id=com.example.game", shadowOf(promo).getNextStartedActivity().getDataString());
        promo.findViewById(R.id.closeButton).performClick();

        assertTrue(promo.isFinishing());
        // Each step adds one callback: request, show, install click (leaving the app), then close.
        assertEquals(Arrays.asList("onReceivedAd", "onPresentScreen", "onLeaveApplication", "onDismissScreen"), host.calls);
    }

    @Test
    public void crossPromoWebViewOpensTheStorePageAndCloses() {
        CrossPromoWebViewMediationEvent event = new CrossPromoWebViewMediationEvent();
        event.requestInterstitialAd(host, activity, "label", PROMO, null, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        event.showInterstitial();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CrossPromoWebViewActivity.class.getName(), intent.getComponent().getClassName());

        CrossPromoWebViewActivity promo = Robolectric.buildActivity(CrossPromoWebViewActivity.class, intent).setup().get();
        WebView webView = promo.findViewById(R.id.webViewCrossPromo);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game", shadowOf(webView).getLastLoadedUrl());
        promo.findViewById(R.id.closeButton).performClick();

        assertTrue(promo.isFinishing());
        // This screen has no install step, so, unlike the cross-promotion screen, no
        // onLeaveApplication is expected.
        assertEquals(Arrays.asList("onReceivedAd", "onPresentScreen", "onDismissScreen"), host.calls);
    }

    @Test
    public void adMobLogItemWritesItsRecordsAndPostsThem() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("pub", "p1");
        // The fields are expected to be stored as given, except that short_message[2] comes out as
        // "onLoaded" and pubId is the bundle's toString().
        JSONObject record = AdMobLogItem.getJSON(activity, "id1", "h1", AdMobLogItem.short_message[2], "banner", extras);
        assertEquals(Arrays.asList("id1", "com.gi.adslibrary", "Core_3.1.7", "h1", "onLoaded", "banner", extras.toString(), "android"),
                Arrays.asList(record.get("id"), record.get("host"), record.get("core"), record.get("invh"),
                        record.get("short_message"), record.get("facility"), record.get("pubId"), record.get("platform")));

        Exception failure = new IllegalStateException("broken");
        JSONObject error = AdMobLogItem.getJSON(activity, "id1", "h1", "onError", "banner", extras, failure);
        // With an exception, "ua" holds its toString() and "core" becomes an array of stack
        // frames. The first frame is this test method, because the exception was created here.
        assertEquals("java.lang.IllegalStateException: broken", error.get("ua"));
        assertTrue(error.getJSONArray("core").getString(0).startsWith(MediationTest.class.getName() + ", MediationTest.java:"));

        // The CrashCatcher stub logs the record under GrayLog and calls onComplete, which is
        // expected to log "log complete".
        AdMobLogItem.post(activity, "id1", "h1", "onError", "banner", extras, failure);
        assertEquals(error.toString(), ShadowLog.getLogsForTag("GrayLog").get(0).msg);
        assertEquals("log complete", ShadowLog.getLogsForTag("BravoTraBanner").get(0).msg);

        // A null context gives no record.
        assertNull(AdMobLogItem.getJSON(null, "id1", "h1", "onError", "banner", extras));
        // The CrashCatcher stub throws on a null record, so no second GrayLog line appears and the
        // second BravoTraBanner message must start with "send log failed".
        AdMobLogItem.post(null, "id1", "h1", "onError", "banner", extras);
        assertEquals(1, ShadowLog.getLogsForTag("GrayLog").size());
        assertTrue(ShadowLog.getLogsForTag("BravoTraBanner").get(1).msg.startsWith("send log failed"));
    }

    @Test
    public void checkParametersLowerCasesKeysAndDropsPairsWithoutAValue() {
        Map<String, String> expected = new HashMap<String, String>();
        expected.put("id", "abc");
        expected.put("pub", "X");
        expected.put("c", "d");
        // Trace: "ID=abc" gives id=abc, and only the key is lowercased, so "pub=X" keeps X. "bad"
        // has no '=', so it is dropped. "c=d=e" keeps only d, and the text after the second '=' is
        // lost.
        assertEquals(expected, new DoNothingMediationEvent().checkParameters("ID=abc;pub=X;bad;c=d=e"));
        // Both null and "" give null rather than an empty map.
        assertNull(new DoNothingMediationEvent().checkParameters(null));
        assertNull(new DoNothingMediationEvent().checkParameters(""));
    }

    @Test
    public void parameterGettersFallBackToTheirDefaults() {
        BasicMediationEvent event = new DoNothingMediationEvent();
        Map<String, String> parameters = event.checkParameters("n=7;bad=x;on=TRUE;off=yes;s=text");
        assertEquals(7, event.getParameterInt(parameters, "n"));
        // A value that is not a number falls back to 0, the same as a missing key.
        assertEquals(0, event.getParameterInt(parameters, "bad"));
        assertEquals(0, event.getParameterInt(parameters, "missing"));
        // "TRUE" must read as true, so case is ignored. "yes" reads as false, and a missing key
        // gives null rather than false.
        assertEquals(Boolean.TRUE, event.getParameterBoolean(parameters, "on"));
        assertEquals(Boolean.FALSE, event.getParameterBoolean(parameters, "off"));
        assertNull(event.getParameterBoolean(parameters, "missing"));
        assertEquals("text", event.getParameterString(parameters, "s"));
        // A missing string gives "" rather than null.
        assertEquals("", event.getParameterString(parameters, "missing"));
    }

    @Test
    public void missingIdsFailEachEvent() {
        // Each of these requests lacks a required id, or has one that is empty.
        new ChartBoostMediationEvent().requestInterstitialAd(host, activity, "label", "id=cb-app", null, null);
        new ChartBoostMediationEvent().requestInterstitialAd(host, activity, "label", null, null, null);
        new FacebookMediationEvent().requestBannerAd(activity, host, "", com.google.android.gms.ads.AdSize.BANNER, null, null);
        new FacebookMediationEvent().requestInterstitialAd(activity, host, "other=1", null, null);
        new InMobiMediationEvent().requestInterstitialAd(host, activity, "label", "placementid=12", null, null);
        new InMobiMediationEvent().requestInterstitialAd(host, activity, "label", null, null, null);
        new InMobiMediationEvent().requestBannerAd(host, activity, "label", "publisherid=acc", AdSize.BANNER, null, null);
        new StartAppMediationEvent().requestBannerAd(activity, host, "developerid=dev;appid=", com.google.android.gms.ads.AdSize.BANNER, null, null);
        new StartAppMediationEvent().requestInterstitialAd(activity, host, null, null, null);
        new StartAppMediationEvent().requestInterstitialAd(activity, host, "developerid=dev", null, null);
        new CrossPromotionMediationEvent().requestInterstitialAd(host, activity, "label", null, null, null);
        idle();
        // Failures reported during a request come first, in call order. The 1001 entry can only
        // come from the Facebook stub's posted runnable, so it lands after those, at idle().
        assertEquals(Arrays.asList("onFailedToReceiveAd", "onFailedToReceiveAd", "onAdFailedToLoad(1)", "onFailedToReceiveAd",
                "onFailedToReceiveAd", "onFailedToReceiveAd", "onAdFailedToLoad(1)", "onFailedToReceiveAd",
                "onAdFailedToLoad(1001)", "onAdFailedToLoad(1)", "onAdFailedToLoad(3)"), host.calls);
    }
}
