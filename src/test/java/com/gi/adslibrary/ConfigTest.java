/*
 * Robolectric tests of loading the ads config: downloads from a local server set up by
 * Fixtures.serve, JSON given directly, country lookup, weighted publisher lists, and failures
 * reported to the Unity observer. Each test resets Fixtures and forces the US locale; downloads
 * run inline, but results posted to the main thread wait until the looper is idled.
 * Fixtures.requests records each path asked for.
 */
package com.gi.adslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.gi.adslibrary.data.PublisherWeight;
import com.gi.adslibrary.parser.AdsParser;
import com.gi.adslibrary.remoteconfig.parser.ConfigParserAds;
import com.gi.adslibrary.util.UrlPlusAds;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    private static final String CONFIG = "{\"ads\":" + Fixtures.ADS + "}";
    /**
     * The file named after the package; as the request lists show, it is asked for with ?version=1
     * appended.
     */
    private static final String PATH = "/config_com.gi.adslibrary.json";

    /**
     * Captured per test instance before setUp changes it, so tearDown can restore the JVM-wide
     * default.
     */
    private final Locale locale = Locale.getDefault();
    private Activity activity;
    private AdsParser parser;

    @Before
    public void setUp() {
        // Background downloads run at once on the calling thread; their results still wait for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Fixtures.reset();
        Locale.setDefault(Locale.US);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parser = AdsParser.shareAdsParser();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /**
     * Its publisherID is the banner unit picked for the current default locale.
     */
    private String bannerUnit() {
        return parser.getBannerPublisherByCountryIsoCode(false).getPublisherID();
    }

    /**
     * One request, for the versioned path; OnInitSucceeded only arrives after the looper runs.
     */
    @Test
    public void loadAdsConfigDownloadsTheVersionedConfigAndTellsTheObserver() throws Exception {
        Fixtures.serve(PATH, CONFIG);
        AdsLibBinding.loadAdsConfig(activity, "AdsObserver");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(PATH + "?version=1"), Fixtures.requests);
        assertEquals("banner-unit", bannerUnit());
        assertEquals(Arrays.asList("AdsObserver.OnInitSucceeded: AdsLib initialized successfully."), Fixtures.unityMessages());
    }

    /**
     * Fixtures.serve returns a base ending in a slash; the result is checked without idling, so
     * this call has loaded the parser by the time it returns.
     */
    @Test
    public void deprecatedLoadAdsConfigReadsTheGivenUrl() throws Exception {
        String base = Fixtures.serve("/custom.json", CONFIG);
        AdsLibBinding.loadAdsConfig(base + "custom.json");
        assertEquals("banner-unit", bannerUnit());
    }

    /**
     * Fixtures.reset between the loads keeps the second result from coming from the first; the
     * mediation interstitial keeps its unit under "interstitial" in parameters, not in
     * publisherID.
     */
    @Test
    public void loadAdsCustomAndLoadAdsTakeTheirJson() {
        AdsLibBinding.loadAdsConfigCustom(CONFIG);
        assertEquals("banner-unit", bannerUnit());

        Fixtures.reset();
        AdsLibBinding.loadAds(Fixtures.ADS);
        assertEquals("med-inter", parser.getInterstitialPublisherByCountryIsoCode(false).getParameters().get("interstitial"));
        assertEquals("inter-unit", parser.getPublicityPublisher(3).getPublisherID());
    }

    /**
     * Only the Amazon file is served: false asks for the plain path, which fails and leaves no
     * banner, and true asks for the _amazon file.
     */
    @Test
    public void adsManagerLoadConfigAsksForThePlainOrTheAmazonConfig() throws Exception {
        Fixtures.serve("/config_com.gi.adslibrary_amazon.json", CONFIG);
        AdsManager.shareAdsManager().loadConfig(activity, false);
        assertNull(parser.getBannerPublisherByCountryIsoCode(false));

        AdsManager.shareAdsManager().loadConfig(activity, true);
        assertEquals(Arrays.asList(PATH + "?version=1", "/config_com.gi.adslibrary_amazon.json?version=1"), Fixtures.requests);
        assertEquals("banner-unit", bannerUnit());
    }

    /**
     * Besides returning the root, the call loads the parser, so the banner lookup works at once.
     */
    @Test
    public void configParserAdsLoadsThePackageConfig() throws Exception {
        Fixtures.serve(PATH, CONFIG);
        JSONObject root = ConfigParserAds.sharedConfigParserAds().loadConfigParser(activity, false);
        assertTrue(root.has("ads"));
        assertEquals("banner-unit", bannerUnit());
    }

    @Test
    public void configParserAdsLoadsAGivenUrl() throws Exception {
        String base = Fixtures.serve("/other.json", CONFIG);
        ConfigParserAds.sharedConfigParserAds().loadConfigParser(base + "other.json");
        assertEquals("banner-unit", bannerUnit());
    }

    /**
     * Port 0 takes a free port; length 0 sends the body chunked, in two writes 300 ms apart. The
     * expected string lacks the body's line breaks, so the reader drops them.
     */
    @Test
    public void urlPlusAdsReadsAPlainBodyThatArrivesInPieces() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("{\"ads\":\n".getBytes(StandardCharsets.UTF_8));
                out.flush();
                Thread.sleep(300);
                out.write("\"ab\"}\n".getBytes(StandardCharsets.UTF_8));
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/config.json";
            assertEquals("{\"ads\":\"ab\"}", UrlPlusAds.readContentUrl(url));
            assertEquals("ab", ((JSONObject) UrlPlusAds.readUrlInJson(url, UrlPlusAds.ENCODING_UTF8)).getString("ads"));
        } finally {
            server.stop(0);
        }
    }

    /**
     * France has its own lists, fr-unit and inter-unit; Germany has none and falls back to
     * banner-unit and med-inter.
     */
    @Test
    public void aListedCountryUsesItsOwnListsAndAnUnlistedOneTheDefault() {
        AdsLibBinding.loadAdsConfigCustom(CONFIG);
        Locale.setDefault(Locale.FRANCE);
        assertEquals("fr-unit", bannerUnit());
        assertEquals("inter-unit", parser.getInterstitialPublisherByCountryIsoCode(false).getPublisherID());

        Locale.setDefault(Locale.GERMANY);
        assertEquals("banner-unit", bannerUnit());
        assertEquals("med-inter", parser.getInterstitialPublisherByCountryIsoCode(false).getParameters().get("interstitial"));
    }

    /**
     * With its only entry at weight 0, all twenty tries return no banner.
     */
    @Test
    public void weightsUnder100CanPickNothing() {
        AdsLibBinding.loadAds("{\"publicityDefault\":[{\"id\":1,\"weight\":0}],"
                + "\"publicityPublishers\":[{\"id\":1,\"name\":\"admob\"}]}");
        for (int i = 0; i < 20; i++) {
            assertNull(parser.getBannerPublisherByCountryIsoCode(false));
        }
    }

    /**
     * The entry without an id is dropped despite the top weight of 90; the rest sort 50, 30, 20,
     * giving ids 2, 3, 1.
     */
    @Test
    public void weightListsDropEntriesWithoutIdAndPutTheHighestWeightFirst() {
        AdsLibBinding.loadAds("{\"publicityDefault\":[{\"id\":1,\"weight\":20},{\"weight\":90},"
                + "{\"id\":2,\"weight\":50},{\"id\":3,\"weight\":30}]}");
        List<Integer> ids = new ArrayList<Integer>();
        for (PublisherWeight publisher : parser.getPublishersDefault().getBannerPublishers()) {
            ids.add(publisher.getId());
        }
        assertEquals(Arrays.asList(2, 3, 1), ids);
    }

    /**
     * "six" is not an int, so parsing throws; id 5, listed first and valid, is not added and id 1
     * from before remains, so a failed list leaves the old publishers as they were.
     */
    @Test
    public void aMalformedPublisherListThrowsAndKeepsThePreviousPublishers() throws Exception {
        AdsLibBinding.loadAdsConfigCustom(CONFIG);
        try {
            parser.loadAdsParser(new JSONObject("{\"publicityPublishers\":[{\"id\":5},{\"id\":\"six\"}]}"));
            fail();
        } catch (JSONException expected) {
            assertEquals("banner-unit", parser.getPublicityPublisher(1).getPublisherID());
            assertNull(parser.getPublicityPublisher(5));
        }
    }

    /**
     * A missing file and truncated JSON each send OnInitFailed once; valid JSON without "ads"
     * sends nothing. ShadowLog.clear keeps each count to its own step.
     */
    @Test
    public void aFailedDownloadTellsTheObserverOnceAndABodyWithoutAdsTellsNothing() throws Exception {
        Fixtures.serve("/elsewhere.json", "{}");
        AdsManager.GAME_OBJECT_OBSERVER = "AdsObserver";
        String failed = "AdsObserver.OnInitFailed: AdsLib failed to initialize. Be sure to upload a valid JSON config file"
                + " at Amazon S3, named as your bundle identifier, and with public read permissions.";
        AdsLibBinding.loadAdsConfig(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(failed), Fixtures.unityMessages());

        ShadowLog.clear();
        Fixtures.serve(PATH, "{\"ads\": [");
        AdsLibBinding.loadAdsConfig(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(failed), Fixtures.unityMessages());

        ShadowLog.clear();
        Fixtures.serve(PATH, "{\"version\": 1}");
        AdsLibBinding.loadAdsConfig(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Fixtures.unityMessages().isEmpty());
    }
}
