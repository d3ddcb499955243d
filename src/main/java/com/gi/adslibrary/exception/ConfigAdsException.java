package com.gi.adslibrary.exception;

/**
 * Checked exception raised when an ad manager lacks the provider data, activity or view it needs.
 */
public class ConfigAdsException extends Exception {

	/**
	 * Fixed so that serialized instances stay compatible when the class changes.
	 */
	private static final long serialVersionUID = -2284563117734395208L;

	public ConfigAdsException() {
		super();
	}
}
