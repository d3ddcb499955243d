package com.gi.adslibrary.data;

/**
 * The banner and interstitial publisher lists used for countries that have no entry of their own.
 */
public class DefaultConfig extends CountryConfig {
}
