package com.gi.adslibrary.remoteconfig.parser;

import android.content.Context;

import com.gi.adslibrary.parser.AdsParser;

import org.json.JSONObject;

/**
 * Parser para JSON de AdsLibrary.
 */
public class ConfigParserAds extends ConfigParserBase {
	/**
	 * Base location. The final name is formed by appending the app's package name and a suffix.
	 */
	private static final String S3_ADSLIBRARY_BUCKET = "http://ads-config.example/Android/";

	private static final String TAG_CONFIGURATION = "configuration";

	private static ConfigParserAds configParserAds = null;
	
	/**
	 * Obtiene el parser.
	 * @return configParserAds
	 */
	public static ConfigParserAds sharedConfigParserAds() {
		if (configParserAds == null) {
			configParserAds = new ConfigParserAds();
		}
		return configParserAds;	
	}
	
	/**
	 * Parsea el JSON donde están todos los datos para adslibrary.
	 * @param context
	 * @param isAmazonApp, para saber si es una app de amazon y pedir un Json u otro.
	 * @return configParser
	 * @throws Exception si falla la carga o el parseo.
	 */
	public JSONObject loadConfigParser(Context context, boolean isAmazonApp) throws Exception {	
		// For example, package "com.x.app" gives ".../Android/com.x.app.json", or
		// ".../Android/com.x.app_amazon.json" when isAmazonApp is true.
		// The system property adslibrary.bucket, when set, replaces the base.
		String urlRequest = System.getProperty("adslibrary.bucket", S3_ADSLIBRARY_BUCKET) + context.getPackageName();
						
		if (isAmazonApp) {
			urlRequest += "_amazon.json";
		} else {
			urlRequest += ".json";
		}
		
		JSONObject root = super.loadConfigParserRequest(urlRequest);
		
		if (root != null) {
			// Only the "ads" object is handed to AdsParser. The whole root is returned so callers
			// can read other sections.
			if (root.has(AdsParser.TAG_ADS)) {
				JSONObject adsRoot = root.getJSONObject(AdsParser.TAG_ADS);
				if (adsRoot != null) {
					AdsParser.shareAdsParser().loadAdsParser(adsRoot);
				}
			}
		}
		
		return root;
	}
	
	/**
	 * Carga el parser con una url especificada
	 * @param url
	 * @return configParser
	 * @throws Exception si falla la carga o el parseo.
	 */
	@Override
	public JSONObject loadConfigParser(String url) throws Exception {
		// Same flow as the context variant, but it fetches from the given url.
		JSONObject root = super.loadConfigParserRequest(url);
		
		if (root != null) {
			if (root.has(AdsParser.TAG_ADS)) {
				JSONObject adsRoot = root.getJSONObject(AdsParser.TAG_ADS);
				if (adsRoot != null) {
					AdsParser.shareAdsParser().loadAdsParser(adsRoot);
				}
			}
		}
		
		return root;
	}
		
	
}
