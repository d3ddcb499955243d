package com.gi.adslibrary.data.banner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Base for in-house banners. Subclasses supply the drawable and the click action, and this class
 * wraps them in an ImageView.
 */
public abstract class DefaultBannerConfig {
	private String bannerType;
	private static final String TAG = DefaultBannerConfig.class.getSimpleName();

	// Constants: banner types which can be displayed
	public static final String BANNER_TYPE_VISIT_URL = "BannerTypeVisitUrl";
	public static final String BANNER_TYPE_LAUNCH_APP = "BannerTypeLaunchApp";

	/**
	 * Constructor.
	 * @param bannerType the banner type to build
	 */
	protected DefaultBannerConfig(String bannerType) {
		this.bannerType = bannerType;
	}	
	
	/**
	 * Gets banner to be displayed and also adds the corresponding listener
	 * @param context the application context
	 * @return the banner View, or null if context is null
	 */
	public View getBanner(final Context context) {
		// This stays null when context is null, so callers must check the result before adding it
		// to a layout.
		ImageView bannerView = null;
		
		if (context != null) {			
			bannerView = new ImageView(context);
			// getImage and getListener are called anew on each call, so every returned view is a
			// separate instance.
			bannerView.setImageDrawable(this.getImage());
			bannerView.setOnClickListener(this.getListener(context));
		}
		
		return bannerView;
	}
	
	/**
	 * Gets the banner type
	 * @return the banner type
	 */
	public String getBannerType() {
		return bannerType;
	}
	
	/**
	 * Gets the banner drawable
	 * @return the banner drawable
	 */
	public abstract Drawable getImage();
	
	/**
	 * Gets listener for OnClick the banner image
	 * @param context the aplication context
	 * @return the click listener
	 */
	public abstract View.OnClickListener getListener(final Context context);

	// Setters
	/**
	 * Sets banner type
	 * @param bannerType the banner type
	 */
	public void setBannerType(String bannerType) {
		this.bannerType = bannerType;
	}
}
