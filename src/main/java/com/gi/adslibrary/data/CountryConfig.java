/*
 * Holds one country's ad setup: an ISO code plus two lists of weighted publishers, one for banners
 * and one for interstitials. It is a plain mutable holder with no checks, and every getter and
 * setter passes the lists by reference.
 */
package com.gi.adslibrary.data;

import java.util.ArrayList;
import java.util.List;

public class CountryConfig {

	// Attributes
	private List<PublisherWeight> bannerPublishers;  // Banner publishers
	private List<PublisherWeight> interstitialPublishers;  // Interstitial publishers
	protected String isoCode;  // Two letters ISO country

	/** constructor */
	public CountryConfig(){
		// The no-arg form gives an empty code and two new empty lists, so callers can add entries
		// without null checks.
		this("", new ArrayList<PublisherWeight>(), new ArrayList<PublisherWeight>());
	}
	
	/**
	 * The lists are kept as passed in, not copied, so later changes made by the caller show
	 * through the getters.
	 */
	public CountryConfig(String isoCode, List<PublisherWeight> bannerPublishers, List<PublisherWeight> interstitialPublishers){
		this.isoCode = isoCode;
		this.bannerPublishers = bannerPublishers;
		this.interstitialPublishers = interstitialPublishers;
	}

	// Getters
	public List<PublisherWeight> getBannerPublishers() { return bannerPublishers; }
	public List<PublisherWeight> getInterstitialPublishers() { return interstitialPublishers; }
	public String getIsoCode() { return isoCode; }

	// Setters
	public void setBannerPublishers(List<PublisherWeight> bannerPublishers) { this.bannerPublishers = bannerPublishers; }
	public void setInterstitialPublishers(List<PublisherWeight> interstitialPublishers) { this.interstitialPublishers = interstitialPublishers; }
	public void setIsoCode(String isoCode) { this.isoCode = isoCode; }
}
