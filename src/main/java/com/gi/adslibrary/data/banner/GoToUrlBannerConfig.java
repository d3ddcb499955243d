package com.gi.adslibrary.data.banner;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

/**
 * Sets the banner type to BANNER_TYPE_VISIT_URL and leaves only the drawable to subclasses.
 */
public abstract class GoToUrlBannerConfig extends DefaultBannerConfig {
	private String url;
	private static final String TAG = GoToUrlBannerConfig.class.getSimpleName();

	/**
	 * Constructor.
	 * @param url the url to open when banner is clicked
	 */
	public GoToUrlBannerConfig(String url) {
		super(DefaultBannerConfig.BANNER_TYPE_VISIT_URL);
		this.url = url;
	}

	/**
	 * Gets the drawable used as banner
	 * @return the banner drawable
	 */
	@Override
	public abstract Drawable getImage();
	
	/**
	 * Gets listener for OnClick the banner image
	 * @param context the aplication context
	 * @return the listener that opens the url
	 */
	@Override
	public View.OnClickListener getListener(final Context context) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Uri.parse fails on a null url, and startActivity throws when no app handles
					// the intent. The catch turns either failure into a printed stack trace, so
					// the click simply does nothing.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
}
