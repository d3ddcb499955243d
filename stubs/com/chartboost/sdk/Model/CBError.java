/* Stand-in for the Chartboost SDK (com.chartboost.sdk): it reaches no ad server and shows no real ad. */
package com.chartboost.sdk.Model;

public final class CBError {

    public enum CBImpressionError {
        NO_AD_FOUND,
        SESSION_NOT_STARTED
    }

    public enum CBClickError {
    }
}
