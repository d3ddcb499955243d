package com.gi.adslibrary.remoteconfig.parser;

import com.gi.adslibrary.util.UrlPlusAds;

import org.json.JSONObject;

/**
 * Base para los parsers de configuración remota.
 */
public abstract class ConfigParserBase {

	/**
	 * Carga el parser con una url especificada
	 * @param url
	 * @return configParser
	 * @throws Exception si falla la carga o el parseo.
	 */
	public abstract JSONObject loadConfigParser(String url) throws Exception;

	/**
	 * Descarga el JSON de la url.
	 * @param url
	 * @return raíz del JSON
	 * @throws Exception si falla la descarga o el JSON no es un objeto.
	 */
	public JSONObject loadConfigParserRequest(String url) throws Exception {
		// A body that parses to an array or any other non-object fails the cast with
		// ClassCastException. Callers receive it as an Exception.
		return (JSONObject) UrlPlusAds.readUrlInJsonRequest(url, UrlPlusAds.ENCODING_UTF8, false);
	}
}
