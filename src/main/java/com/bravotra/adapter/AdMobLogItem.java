/*
 * Builds JSON log records about ad events and sends them through CrashCatcher.postToGrayLog, with
 * a callback that only writes to the Android log. Both getJSON overloads fill the same keys, but
 * the exception variant stores the exception text under "ua" and its stack frames under "core" in
 * place of the user agent and the fixed core tag. Each post overload builds its record and hands
 * it off, catching any failure.
 */
package com.bravotra.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bravotra.sdk.catchers.CrashCatcher;
import com.bravotra.sdk.networking.AsyncCallback;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdMobLogItem {
	
	public static final String[] short_message = {"load()", "noFill", "onLoaded", "onError", "onShown", "onRequest"};
	
	public static JSONObject getJSON(Context context,
			String id, String invh, String shortMessage, String facility, Bundle extras) {
		JSONObject json = null;
		try {
			json = new JSONObject();
			// A WebView is built only to read the default user agent, so this must run on a thread
			// where creating a WebView is allowed. It is destroyed once the agent is read.
			WebView webView = new WebView(context);
			WebSettings webSettings = webView.getSettings();
			String userAgent = webSettings.getUserAgentString();
			webView.destroy();
			json.put("ua", userAgent);
			json.put("id", id);
			json.put("host", context.getPackageName());
			json.put("core", "Core_3.1.7");
			json.put("invh", invh);
			json.put("short_message", shortMessage);
			json.put("facility", facility);
			// pubId holds the Bundle's toString text as one string, not its separate entries.
			json.put("pubId", extras.toString());
			json.put("platform", "android");

		} catch (Throwable t) {
			// Any failure, such as a null extras or a WebView that cannot be built, drops the
			// partly filled object and returns null.
			json = null;
		}
		return json;
	}
	
	public static JSONObject getJSON(Context context,
			String id, String invh, String shortMessage, String facility, Bundle extras, Exception exception) {
		JSONObject json = null;
		try {
			JSONArray stackArray = new JSONArray();
			for (StackTraceElement element : exception.getStackTrace()) {
				// Each frame becomes one string, for example "com.x.Foo, Foo.java:42 >> bar()".
				String info = element.getClassName() + ", " + element.getFileName()
						+ ":" + element.getLineNumber() + " >> "
						+ element.getMethodName() + "()";
				stackArray.put(info);
			}

			json = new JSONObject();
			// Holds exception.toString(), the exception class and message, not a user agent.
			String userAgent = exception.toString();
			json.put("ua", userAgent);
			json.put("id", id);
			json.put("host", context.getPackageName());
			json.put("core", stackArray);
			json.put("invh", invh);
			json.put("short_message", shortMessage);
			json.put("facility", facility);
			json.put("pubId", extras.toString());
			json.put("platform", "android");

		} catch (Throwable t) {
			// A null exception also ends here, so the caller gets null just as with the other
			// overload.
			json = null;
		}
		return json;
	}
	
	public static void post(Context context,
			String id, String invh, String shortMessage, String facility, Bundle extras) {
		try {
			// getJSON may return null and that value is passed on unchanged; anything thrown here
			// is caught below and only logged, so callers never see a failure.
			CrashCatcher.postToGrayLog(context, getJSON(context, id, invh, shortMessage, facility, extras), new AsyncCallback() {
			    @Override
			    public void onComplete(int status, Object data, Map<String, List<String>> headers) {
			        Log.d("BravoTraBanner", "log complete");
			    }
			    @Override
			    public void onError(Exception e) {  Log.d("BravoTraBanner", "log error"); }
			});
		} catch (Throwable t) {
			Log.d("BravoTraBanner", "send log failed: " + t.toString());
		}
	}
	
	public static void post(Context context,
			String id, String invh, String shortMessage, String facility, Bundle extras, Exception exception) {
		try {
			CrashCatcher.postToGrayLog(context, getJSON(context, id, invh, shortMessage, facility, extras, exception), new AsyncCallback() {
			    @Override
			    public void onComplete(int status, Object data, Map<String, List<String>> headers) {
			        Log.d("BravoTraBanner", "log complete");
			    }
			    @Override
			    public void onError(Exception e) {  Log.d("BravoTraBanner", "log error"); }
			});
		} catch (Throwable t) {
			Log.d("BravoTraBanner", "send log failed: " + t.toString());
		}
	}
	
}
