/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): it reaches no ad server and shows no real ad. */
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
