/* Stand-in for the InMobi SDK (com.inmobi): it reaches no ad server and shows no real ad. */
package com.inmobi.sdk;

import android.content.Context;

public final class InMobiSdk {

    /** Nothing to start: the stand-in's ads need no account. */
    public static void init(Context context, String accountId) {
    }
}
