package com.gi.adslibrary.mediation;

/**
 * A mediation event whose ads can be cleaned up once AdMob has moved on.
 */
public interface IMediationEvent {

	/**
	 * @return true when the ads are cleaned, false to be asked again later
	 */
	boolean cleanAds();
}
