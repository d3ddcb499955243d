/* Stand-in for Unity's player (com.unity3d.player): no game is running, so each message is written to the Android log under the tag Unity. */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
