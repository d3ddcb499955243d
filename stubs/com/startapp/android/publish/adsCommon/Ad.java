/* Stand-in for the StartApp SDK (com.startapp.android.publish): it reaches no ad server and shows no real ad. */
package com.startapp.android.publish.adsCommon;

public abstract class Ad {
}
