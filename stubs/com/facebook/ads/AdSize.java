/* Stand-in for the Facebook Audience Network SDK (com.facebook.ads): it reaches no ad server and shows no real ad. */
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50,
    BANNER_HEIGHT_90
}
