/*
 * Gives the tests one JSON ad config, a local HTTP server that answers from the bodies map and
 * logs every request URI, a reset of the library's static state, and a reader for messages logged
 * under the Unity tag. The server starts on the first serve call and keeps running across tests.
 * reset empties the bodies map and the request log, so a test must call serve after reset for its
 * path to be answered.
 */
package com.gi.adslibrary;

import com.gi.adslibrary.data.DefaultConfig;
import com.gi.adslibrary.manager.AdmobAdManager;
import com.gi.adslibrary.manager.AdmobMediationAdManager;
import com.gi.adslibrary.parser.AdsParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowLog;

/**
 * Shared by the tests: a config, a config server on 127.0.0.1, the library's shared state reset
 * and the messages the Unity stand-in logged.
 */
final class Fixtures {

    /** Banners: admob (id 1) by default, admob (id 4) in France; interstitials: admobmediation (id 2). */
    static final String ADS = "{\"publicityDefault\":[{\"id\":1,\"weight\":100}],"
            + "\"publicityInterstitialDefault\":[{\"id\":2,\"weight\":100}],"
            + "\"publicityByCountry\":[{\"iso_code\":\"fr\",\"publisher\":[{\"id\":4,\"weight\":100}],"
            + "\"publisher_interstitial\":[{\"id\":3,\"weight\":100}]}],"
            + "\"publicityPublishers\":[{\"id\":1,\"name\":\"admob\",\"publisherID\":\"banner-unit\"},"
            + "{\"id\":2,\"name\":\"admobmediation\",\"hasInterstitial\":true,\"parameters\":["
            + "{\"key\":\"banner\",\"value\":\"med-banner\"},{\"key\":\"fullBanner\",\"value\":\"med-full\"},"
            + "{\"key\":\"leaderboard\",\"value\":\"med-leader\"},{\"key\":\"interstitial\",\"value\":\"med-inter\"}]},"
            + "{\"id\":3,\"name\":\"interstitial_admob\",\"publisherID\":\"inter-unit\"},"
            + "{\"id\":4,\"name\":\"admob\",\"publisherID\":\"fr-unit\"}]}";

    /**
     * Response bodies keyed by request path. It is concurrent because the server's dispatcher
     * thread reads it while test code writes it.
     */
    static final Map<String, String> bodies = new ConcurrentHashMap<String, String>();
    /**
     * Each request URI, query included, in arrival order. The server thread appends to it and
     * tests read it.
     */
    static final List<String> requests = new CopyOnWriteArrayList<String>();
    private static HttpServer server;

    /** Serves body at path (404 elsewhere) and points adslibrary.bucket at the server's "config_". */
    static String serve(String path, String body) throws IOException {
        // Created once on port 0, so the system picks a free port. Later calls only add a body and
        // set the property again.
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", Fixtures::answer);
            server.start();
        }
        // Calling serve twice for the same path replaces the earlier body.
        bodies.put(path, body);
        // The returned base ends at "/" and does not carry the "config_" prefix that the property
        // gets.
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("adslibrary.bucket", base + "config_");
        return base;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        // The body is looked up by path only, so a query string does not change which body is
        // served, though requests keeps the full URI.
        String body = bodies.get(exchange.getRequestURI().getPath());
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        // The content length is the UTF-8 byte count rather than the string length, so bodies with
        // non-ASCII text are sent whole.
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Empties the parser and the shared observer, flag and manager, as at the app's start. */
    static void reset() {
        // The parser's three config holders are replaced with empty ones, so a config loaded by an
        // earlier test cannot pick a later test's publisher.
        AdsParser.shareAdsParser().setPublishersDefault(new DefaultConfig());
        AdsParser.shareAdsParser().setPublishersByCountryMap(new HashMap<>());
        AdsParser.shareAdsParser().setPublishersConfigMap(new HashMap<>());
        AdsManager.GAME_OBJECT_OBSERVER = "";
        AdsManager.adsManager = null;
        AdsManager.interstitialCached = false;
        AdmobAdManager.getInstance().cleanCachedInterstitial();
        AdmobMediationAdManager.getInstance().cleanCachedInterstitial();
        // The server itself is left running, and only the served bodies and the request log are
        // emptied.
        bodies.clear();
        requests.clear();
        // Clearing the log means unityMessages returns only what was logged after this reset.
        ShadowLog.clear();
    }

    /**
     * Returns the msg of each log entry under the tag "Unity" since the last ShadowLog.clear,
     * oldest first.
     */
    static List<String> unityMessages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
