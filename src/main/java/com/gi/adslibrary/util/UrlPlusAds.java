package com.gi.adslibrary.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.json.JSONTokener;

public class UrlPlusAds {
	/**
	 * Ten seconds in milliseconds, used for both connect and read timeouts.
	 */
	private static int TIME_OUT_CONNECTION = 10 * 1000;

	public static final String ENCODING_UTF8 = "UTF-8";

	/**
	 * Método existsUrl.
	 *
	 * @param url URL
	 * @return la respuesta al método
	 */
	public static boolean existsUrl(URL url) {
		try {
			final InputStreamReader input;
			// Any failure, including a bad response code or timeout, counts as the URL not
			// existing.
			final URLConnection uc = url.openConnection();

			uc.setConnectTimeout(TIME_OUT_CONNECTION);

			input = new InputStreamReader(uc.getInputStream());
			input.close();
			return true;
		} catch (final Exception e) {
			return false;
		}
	}

	/**
	 * Método readContentUrl.
	 *
	 * @param urlString String
	 * @return la respuesta al método
	 * @throws Exception lanza Exception
	 */
	public static String readContentUrl(final String urlString) throws Exception {
		return readContentUrl(urlString, ENCODING_UTF8, false);
	}

	/**
	 * Método readContentUrl.
	 *
	 * @param urlString String
	 * @param enc String
	 * @param openGZIP boolean
	 * @return la respuesta al método
	 * @throws Exception lanza Exception
	 */
	private static String readContentUrl(final String urlString, final String enc, final boolean openGZIP) throws Exception {
		String resultIn = "";
		try {
			final URL url = new URL(urlString);
			final URLConnection urlc = url.openConnection();

			urlc.setReadTimeout(TIME_OUT_CONNECTION);
			urlc.setConnectTimeout(TIME_OUT_CONNECTION);

			final InputStream connectionStream = urlc.getInputStream();
			// The mark lets the stream be rewound if the gzip header check fails below; a stream
			// that is not already gzip-decoded is buffered so that it supports mark.
			final InputStream inr = connectionStream instanceof GZIPInputStream ? connectionStream : new BufferedInputStream(connectionStream);
			inr.mark(Integer.MAX_VALUE);

			BufferedReader in;

			if (openGZIP) {
				// A stream that is already gzip-decoded is wrapped directly, without applying the
				// enc charset.
				if (inr instanceof GZIPInputStream) {
					in = new BufferedReader(new InputStreamReader(inr));
				} else {
					try {
						final GZIPInputStream gzInput = new GZIPInputStream(inr);
						in = new BufferedReader(new InputStreamReader(gzInput));
					} catch (final Exception ex) {
						// Not gzip data: rewind and read it as plain text
						inr.reset();
						// After a failed gzip attempt the rewound body is read again, using the
						// requested charset.
						in = new BufferedReader(new InputStreamReader(inr, enc));
					}
				}
			} else {
				in = new BufferedReader(new InputStreamReader(inr, enc));
			}

			// Lines are read until the end of the body.
			String line;
			while ((line = in.readLine()) != null) {

				// This removes carriage returns; readLine already drops line terminators.
				line = line.replace("\r", "");

				// Lines are joined with no separator, so for example "a" and "b" become "ab".
				resultIn += line;
			}
			in.close();
		} catch (final MalformedURLException e) {
			e.printStackTrace();
			throw e;
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
			throw e;
		} catch (final IOException e) {
			e.printStackTrace();
			throw e;
		}

		return resultIn;
	}

	/**
	 * Método readContentUrlRequest.
	 *
	 * @param urlString String
	 * @param enc String
	 * @param openGZIP boolean
	 * @return la respuesta al método
	 * @throws Exception lanza Exception
	 */
	private static String readContentUrlRequest(final String urlString, final String enc, final boolean openGZIP) throws Exception {
		final HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
		StringBuilder sb = null;
		try {
			// This path ignores enc and openGZIP, always decodes UTF-8 and sets no timeouts.
			final BufferedInputStream in = new BufferedInputStream(connection.getInputStream());

			sb = new StringBuilder();

			int ch;
			try {
				final Reader r = new BufferedReader(new InputStreamReader(in, ENCODING_UTF8));
				while ((ch = r.read()) != -1) {
					sb.append((char) ch);
				}
			} finally {
				// Disconnect runs even if reading fails partway.
				connection.disconnect();
			}
		} catch (final Exception e) {
			// Errors are printed and passed on to the caller.
			e.printStackTrace();
			throw e;
		}

		return sb.toString();
	}

	/**
	 * Método readUrlInJson.
	 *
	 * @param urlString String
	 * @param enc String
	 * @return la respuesta al método
	 * @throws Exception lanza Exception
	 */
	public static Object readUrlInJson(final String urlString, final String enc) throws Exception {
		// The short overload defaults to trying gzip decoding.
		return readUrlInJson(urlString, enc, true);
	}

	/**
	 * Método readUrlInJson.
	 *
	 * @param urlString String
	 * @param enc String
	 * @param openGZIP boolean
	 * @return la respuesta al método
	 * @throws Exception lanza Exception
	 */
	public static Object readUrlInJson(final String urlString, final String enc, final boolean openGZIP) throws Exception {
		String resultIn = readContentUrl(urlString, enc, openGZIP);

		final JSONTokener tokener = new JSONTokener(resultIn);

		// A top-level JSON array or scalar makes this cast throw ClassCastException.
		return (JSONObject) tokener.nextValue();
	}

	/**
	 * Método readUrlInJsonRequest.
	 *
	 * @param urlString String
	 * @param enc String
	 * @param openGZIP boolean
	 * @return la respuesta al método
	 * @throws Exception lanza Exception
	 */
	public static Object readUrlInJsonRequest(final String urlString, final String enc, final boolean openGZIP) throws Exception {
		String resultIn = readContentUrlRequest(urlString, enc, openGZIP);

		final JSONTokener tokener = new JSONTokener(resultIn);

		return (JSONObject) tokener.nextValue();
	}

}
