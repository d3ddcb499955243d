/*
 * Robolectric tests of ad serving through AdsLibBinding, the shared AdsManager and
 * AdmobMediationAdManager, checked by the views placed in a layout and by log lines. Each test
 * starts from Fixtures.reset, the US locale and the Fixtures.ADS config, with a resumed activity
 * whose content is a LinearLayout. Work posted to the main thread only runs when idle() drains the
 * looper, so assertions on views or logs come after it. Shown interstitials appear as
 * InterstitialAd log lines, and messages for the Unity game object as Fixtures.unityMessages().
 */
package com.gi.adslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.chartboost.sdk.Chartboost;
import com.gi.adslibrary.data.PublicityData;
import com.gi.adslibrary.data.banner.GoToUrlBannerConfig;
import com.gi.adslibrary.exception.ConfigAdsException;
import com.gi.adslibrary.manager.AdmobMediationAdManager;
import com.gi.adslibrary.manager.ChartBoostAdManager;
import com.gi.adslibrary.mediation.BasicMediationEvent;
import com.gi.adslibrary.parser.AdsParser;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsServingTest {

    /**
     * Captured when the test instance is built, before setUp changes it, so tearDown can put the
     * JVM-wide default back for later tests.
     */
    private final Locale locale = Locale.getDefault();
    private Activity activity;
    private LinearLayout layout;

    @Before
    public void setUp() {
        Fixtures.reset();
        // Under this locale the tests expect the default publisher lists (banner-unit, med-inter);
        // the FRANCE test shows that the country lists follow the default locale.
        Locale.setDefault(Locale.US);
        // loadAdsConfigCustom takes the whole config with the publisher data under "ads", whereas
        // the helpers below give loadAds the inner object alone.
        AdsLibBinding.loadAdsConfigCustom("{\"ads\":" + Fixtures.ADS + "}");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new LinearLayout(activity);
        activity.setContentView(layout);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /**
     * Runs every task waiting on the main looper, where ad loads, listener callbacks and posted
     * view changes land.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the interstitial default list is replaced; the publishers from setUp stay, so 3
     * resolves to the AdMob unit inter-unit and 2 to the mediation unit med-inter. ConfigTest
     * shows a weight of 0 picks nothing, so the single entry gets 100.
     */
    private static void useInterstitial(int id) {
        AdsLibBinding.loadAds("{\"publicityInterstitialDefault\":[{\"id\":" + id + ",\"weight\":100}]}");
    }

    private static void useBanner(int id) {
        AdsLibBinding.loadAds("{\"publicityDefault\":[{\"id\":" + id + ",\"weight\":100}]}");
    }

    /**
     * Each display logs "Interstitial shown: <unit>", so a list of one proves a single display.
     */
    private static List<String> shown() {
        List<String> shown = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InterstitialAd")) {
            shown.add(item.msg);
        }
        return shown;
    }

    /** True when the view's ad was asked for and loads. */
    private static boolean loads(AdView adView) {
        final boolean[] loaded = {false};
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loaded[0] = true;
            }
        });
        idle();
        return loaded[0];
    }

    /**
     * startServingAds fills this container, found by id in the activity rather than in the test's
     * own layout.
     */
    private ViewGroup adsGroup() {
        return (ViewGroup) activity.findViewById(R.id.layoutAdsGroup);
    }

    @Test
    public void startServingAdsAddsTheAdsContainerWithTheAdmobBanner() {
        AdsLibBinding.startServingAds(activity);

        assertEquals(View.VISIBLE, adsGroup().getVisibility());
        AdView adView = (AdView) adsGroup().getChildAt(0);
        assertEquals("banner-unit", adView.getAdUnitId());
        assertSame(AdSize.BANNER, adView.getAdSize());
        assertTrue(loads(adView));
    }

    /**
     * GONE rather than INVISIBLE, so the emptied container takes no layout space.
     */
    @Test
    public void stopServingAdsEmptiesAndHidesTheContainer() {
        AdsLibBinding.startServingAds(activity);
        AdsLibBinding.stopServingAds(activity);

        assertEquals(0, adsGroup().getChildCount());
        assertEquals(View.GONE, adsGroup().getVisibility());
    }

    /**
     * Two ways to get no ads: enabled false, then enabled true with no active network. A child and
     * VISIBLE are restored between them so the second case is seen on its own.
     */
    @Test
    public void disabledOrOfflineAdsEmptyAndHideTheContainer() {
        layout.addView(new View(activity));
        AdsManager.shareAdsManager().configAds(activity, layout, false);
        assertEquals(0, layout.getChildCount());
        assertEquals(View.GONE, layout.getVisibility());

        layout.addView(new View(activity));
        layout.setVisibility(View.VISIBLE);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AdsManager.shareAdsManager().configAds(activity, layout, true);
        assertEquals(0, layout.getChildCount());
        assertEquals(View.GONE, layout.getVisibility());
    }

    /**
     * Each row is screen qualifiers, expected unit and expected width in pixels; mdpi keeps
     * density 1, so pixels equal dp. Under 320dp the unit is med-banner, from 320dp med-full;
     * large gives 468 where the same width as normal stays 320, and xlarge gives med-leader at
     * 728, so the size class picks the wide sizes.
     */
    @Test
    public void mediationBannerTakesItsAdUnitAndSizeFromTheScreen() {
        useBanner(2);
        String[][] cases = {
                {"w300dp-h480dp-normal", "med-banner", "320"},
                {"w320dp-h480dp-normal", "med-full", "320"},
                {"w600dp-h1024dp-large", "med-full", "468"},
                {"w600dp-h1024dp-normal", "med-full", "320"},
                {"w800dp-h1280dp-xlarge", "med-leader", "728"}};
        for (String[] screen : cases) {
            RuntimeEnvironment.setQualifiers(screen[0] + "-mdpi");
            // A fresh activity per row, built after setQualifiers so it sees the new screen; the
            // new AdView is expected first in the reused layout.
            Activity sized = Robolectric.buildActivity(Activity.class).setup().get();
            AdsManager.shareAdsManager().configAds(sized, layout, true);
            AdView adView = (AdView) layout.getChildAt(0);
            assertEquals(screen[0], screen[1], adView.getAdUnitId());
            assertEquals(screen[0], Integer.parseInt(screen[2]), adView.getAdSize().getWidthInPixels(sized));
        }
    }

    /**
     * getImage returns a plain colour so no drawable resource is needed.
     */
    private static class TestBanner extends GoToUrlBannerConfig {
        TestBanner() {
            super("https://example.org/promo");
        }

        @Override
        public Drawable getImage() {
            return new ColorDrawable(0xff3366cc);
        }
    }

    /**
     * With an empty publisher map the default banner shows as an ImageView whose click opens its
     * URL. After the config is reloaded, exactly one child remains, the AdView, so the default
     * banner is replaced, not kept beside it.
     */
    @Test
    public void defaultBannerShowsUntilAProviderBannerIsRequestedAndOpensItsUrl() {
        AdsParser.shareAdsParser().setPublishersConfigMap(new HashMap<Integer, PublicityData>());
        AdsManager.shareAdsManager().configAds(activity, layout, true, new TestBanner());
        idle();
        ImageView banner = (ImageView) layout.getChildAt(0);
        banner.performClick();
        assertEquals("https://example.org/promo", shadowOf(activity).getNextStartedActivity().getDataString());

        AdsLibBinding.loadAdsConfigCustom("{\"ads\":" + Fixtures.ADS + "}");
        AdsManager.shareAdsManager().configAds(activity, layout, true);
        idle();
        assertEquals(1, layout.getChildCount());
        assertTrue(layout.getChildAt(0) instanceof AdView);
    }

    @Test
    public void theDefaultBannerIsSkippedOnceRemoveTemporaryViewRanFirstButANewOneShows() {
        AdsParser.shareAdsParser().setPublishersConfigMap(new HashMap<Integer, PublicityData>());
        AdsManager.shareAdsManager().configAds(activity, layout, true, new TestBanner());
        // Called before idle(), this drops the pending default banner; a later configAds with a
        // new one still shows it.
        AdsManager.shareAdsManager().removeTemporaryView();
        idle();
        assertEquals(0, layout.getChildCount());

        AdsManager.shareAdsManager().configAds(activity, layout, true, new TestBanner());
        idle();
        assertTrue(layout.getChildAt(0) instanceof ImageView);
    }

    /**
     * The banner is aligned to the parent's bottom, and a later setupInterstitial must not stop
     * showBanner logging onAdLoaded. With the observer set, no Unity message may be sent.
     */
    @Test
    public void mediationBannerSitsAtTheBottomAndStillLoadsAfterInterstitialSetup() throws Exception {
        AdsManager.GAME_OBJECT_OBSERVER = "AdsObserver";
        RelativeLayout bottom = new RelativeLayout(activity);
        AdmobMediationAdManager manager = AdmobMediationAdManager.getInstance();
        manager.setup(AdsParser.shareAdsParser().getPublicityPublisher(2), activity, bottom, null);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottom.getChildAt(0).getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);

        manager.setupInterstitial(AdsParser.shareAdsParser().getPublicityPublisher(2), activity, bottom, null);
        manager.showBanner();
        idle();
        assertTrue(ShadowLog.getLogsForTag(AdmobMediationAdManager.TAG).stream().anyMatch(l -> l.msg.contains("onAdLoaded banner")));
        assertTrue(Fixtures.unityMessages().isEmpty());
    }

    @Test
    public void aNewMediationInterstitialViewReplacesTheLastOne() throws Exception {
        // The fourth argument is the container for interstitial views; adding twice leaves only
        // the last.
        FrameLayout interstitials = new FrameLayout(activity);
        AdmobMediationAdManager manager = AdmobMediationAdManager.getInstance();
        manager.setupInterstitial(AdsParser.shareAdsParser().getPublicityPublisher(2), activity, layout, interstitials);
        manager.addViewInterstitial(new View(activity));
        View last = new View(activity);
        manager.addViewInterstitial(last);
        assertEquals(1, interstitials.getChildCount());
        assertSame(last, interstitials.getChildAt(0));
    }

    /**
     * Id 3 returns RESULT_INTERSTITIAL and shows inter-unit after idle. Id 2 through
     * showInterstitial shows med-inter and still sends the observer a cache-succeeded message, the
     * only one expected.
     */
    @Test
    public void showInterstitialShowsTheAdmobAndTheMediationAd() {
        useInterstitial(3);
        assertEquals(Integer.valueOf(AdsManager.RESULT_INTERSTITIAL), AdsManager.shareAdsManager().configInterstitials(activity, true));
        idle();
        assertEquals(Arrays.asList("Interstitial shown: inter-unit"), shown());

        useInterstitial(2);
        AdsLibBinding.showInterstitial(activity, "AdsObserver");
        idle();
        assertEquals(Arrays.asList("Interstitial shown: inter-unit", "Interstitial shown: med-inter"), shown());
        assertEquals(Arrays.asList("AdsObserver.OnCacheInterstitialSucceeded: Interstitial cached successfully."), Fixtures.unityMessages());
    }

    /**
     * A publisher with publisherID "friends" yields RESULT_FRIEND_COLLECTION with no provider kept
     * and nothing shown; id 9 has no publisher entry, so the observer variant returns
     * RESULT_NOTHING and sends OnCacheInterstitialFailed.
     */
    @Test
    public void specialProviderIdsAreReturnedAndNoProviderFailsToTheObserver() {
        AdsLibBinding.loadAds("{\"publicityInterstitialDefault\":[{\"id\":1337,\"weight\":100}],"
                + "\"publicityPublishers\":[{\"id\":1337,\"name\":\"interstitial_admob\",\"publisherID\":\"friends\"}]}");
        assertEquals(Integer.valueOf(AdsManager.RESULT_FRIEND_COLLECTION), AdsManager.shareAdsManager().configInterstitials(activity, true));
        idle();
        assertNull(AdsManager.shareAdsManager().getProvider());
        assertTrue(shown().isEmpty());

        useInterstitial(9);
        assertEquals(Integer.valueOf(AdsManager.RESULT_NOTHING), AdsManager.shareAdsManager().configInterstitialsObserver(activity, true, true, "AdsObserver"));
        assertEquals(Arrays.asList("AdsObserver.OnCacheInterstitialFailed: Interstitial failed to cache. Be sure to initialized AdsLib before caching an interstitial."),
                Fixtures.unityMessages());
    }

    /**
     * Caching shows nothing but sets the flag; the second showCachedInterstitial finds it cleared,
     * so inter-unit shows once.
     */
    @Test
    public void admobInterstitialIsCachedAndShownLaterOnce() {
        useInterstitial(3);
        AdsLibBinding.cacheInterstitial(activity);
        idle();
        assertTrue(shown().isEmpty());
        assertTrue(AdsLibBinding.isInterstitialCached());

        AdsLibBinding.showCachedInterstitial(activity);
        AdsLibBinding.showCachedInterstitial(activity);
        assertEquals(Arrays.asList("Interstitial shown: inter-unit"), shown());
        assertFalse(AdsLibBinding.isInterstitialCached());
    }

    /**
     * The observer given to showCachedInterstitial replaces GAME_OBJECT_OBSERVER even though the
     * ad was cached for AdsObserver.
     */
    @Test
    public void mediationInterstitialIsCachedForTheObserverAndShownLaterOnce() {
        AdsLibBinding.cacheInterstitial(activity, "AdsObserver");
        idle();
        assertEquals(Arrays.asList("AdsObserver.OnCacheInterstitialSucceeded: Interstitial cached successfully."), Fixtures.unityMessages());
        assertTrue(AdsLibBinding.isInterstitialCached());

        AdsLibBinding.showCachedInterstitial(activity, "Other");
        AdsLibBinding.showCachedInterstitial(activity, "Other");
        assertEquals(Arrays.asList("Interstitial shown: med-inter"), shown());
        assertFalse(AdsLibBinding.isInterstitialCached());
        assertEquals("Other", AdsManager.GAME_OBJECT_OBSERVER);
    }

    /**
     * The flag is set by hand with nothing cached; showing still clears it.
     */
    @Test
    public void theCachedFlagIsConsumedEvenWhenNothingShows() {
        AdsManager.interstitialCached = true;
        AdsLibBinding.showCachedInterstitial(activity);
        assertFalse(AdsLibBinding.isInterstitialCached());
        assertTrue(shown().isEmpty());
    }

    /**
     * The subclass records the hook's arguments instead of running it. Under FRANCE the country
     * list gives fr-unit, and showDefaultAdProvider swaps in banner-unit as the only child. A time
     * of 0 does not reach the hook; 5000 does, with the given data, the default publisher id and
     * the time.
     */
    @Test
    public void showDefaultAdProviderUsesTheDefaultListAndForAWhileCallsTheHook() {
        final List<Object> hook = new ArrayList<Object>();
        AdsManager manager = new AdsManager() {
            @Override
            protected void showCustomDefaultAdProviderForAWhile(PublicityData publicity1, PublicityData publicity2, long time) {
                hook.addAll(Arrays.asList(publicity1, publicity2.getPublisherID(), time));
            }
        };
        AdsManager.adsManager = manager;
        Locale.setDefault(Locale.FRANCE);
        manager.configAds(activity, layout, true);
        assertEquals("fr-unit", ((AdView) layout.getChildAt(0)).getAdUnitId());

        manager.showDefaultAdProvider();
        idle();
        assertEquals(1, layout.getChildCount());
        assertEquals("banner-unit", ((AdView) layout.getChildAt(0)).getAdUnitId());

        PublicityData forAWhile = new PublicityData();
        manager.showDefaultAdProviderForAWhile(forAWhile, 0);
        assertTrue(hook.isEmpty());
        manager.showDefaultAdProviderForAWhile(forAWhile, 5000);
        // 5000L because the hook boxes a long; an Integer 5000 would not equal the Long in the
        // list.
        assertEquals(Arrays.asList(forAWhile, "banner-unit", 5000L), hook);
    }

    /**
     * The app id goes in publisherID and the signature under APP_SIGNATURE. After setup the
     * Default location is cached; showInterstitial(false) consumes it, cache then showCached logs
     * a second DID DISPLAY, and showBanner must throw.
     */
    @Test
    public void chartBoostManagerCachesAndShowsInterstitialsButNoBanner() throws Exception {
        PublicityData chartboost = new PublicityData();
        chartboost.setPublisherID("cb-app");
        chartboost.setParameters(new HashMap<String, String>());
        chartboost.getParameters().put(ChartBoostAdManager.APP_SIGNATURE, "cb-signature");
        ChartBoostAdManager manager = ChartBoostAdManager.getInstance();
        manager.setup(chartboost, activity, layout);
        assertTrue(Chartboost.hasInterstitial("Default"));

        manager.showInterstitial(false);
        assertFalse(Chartboost.hasInterstitial("Default"));
        assertEquals(1, ShadowLog.getLogsForTag("ChartBoostAdManager").stream().filter(l -> l.msg.startsWith("DID DISPLAY")).count());

        manager.cacheInterstitial();
        manager.showCachedInterstitial();
        assertEquals(2, ShadowLog.getLogsForTag("ChartBoostAdManager").stream().filter(l -> l.msg.startsWith("DID DISPLAY")).count());
        try {
            manager.showBanner();
            fail();
        } catch (ConfigAdsException expected) {
        }
    }

    /**
     * Counts cleanAds calls and answers with a fixed result.
     */
    private static class CountingEvent extends BasicMediationEvent {
        private final boolean cleaned;
        int cleanings;

        CountingEvent(boolean cleaned) {
            this.cleaned = cleaned;
        }

        @Override
        public boolean cleanAds() {
            cleanings++;
            return cleaned;
        }

        @Override
        public String getPublisher() {
            return null;
        }
    }

    /**
     * The first onAdLoaded only marks both events ready. On the next two, the event returning true
     * is cleaned once and then dropped, while the one returning false is asked each time: 1 and 2
     * calls.
     */
    @Test
    public void mediationLoadsCleanEventsOnTheSecondPassAndKeepTheUncleaned() {
        CountingEvent done = new CountingEvent(true);
        CountingEvent stuck = new CountingEvent(false);
        AdmobMediationAdManager.getInstance().addCleanableEvent(done);
        AdmobMediationAdManager.getInstance().addCleanableEvent(stuck);
        AdListener listener = AdmobMediationAdManager.getInstance().getMediationListenerBanner(false);

        listener.onAdLoaded();
        assertTrue(done.isReadyToClean() && stuck.isReadyToClean());
        assertEquals(0, done.cleanings + stuck.cleanings);
        listener.onAdLoaded();
        listener.onAdLoaded();
        assertEquals(1, done.cleanings);
        assertEquals(2, stuck.cleanings);
    }
}
