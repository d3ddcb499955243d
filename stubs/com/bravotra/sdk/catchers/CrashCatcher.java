/* Stand-in for the BravoTra SDK (com.bravotra.sdk): no log server is reached. */
package com.bravotra.sdk.catchers;

import android.content.Context;
import android.util.Log;

import com.bravotra.sdk.networking.AsyncCallback;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Writes each record to the Android log under the tag GrayLog instead of sending it.
 */
public final class CrashCatcher {

    public static void postToGrayLog(Context context, JSONObject record, AsyncCallback callback) {
        if (record == null) {
            throw new IllegalArgumentException("record is null");
        }
        Log.i("GrayLog", record.toString());
        callback.onComplete(0, record, Collections.emptyMap());
    }
}
