package com.gi.adslibrary.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.gi.adslibrary.R;
import com.gi.adslibrary.mediation.CrossPromoWebViewMediationEvent;

/**
 * Cross promotion opened by CrossPromoWebViewMediationEvent: the promoted app's store page in a
 * web view, and a button to close. Each step is reported to the event's listener.
 */
public class CrossPromoWebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crosspromowebview);

		((WebView) findViewById(R.id.webViewCrossPromo)).loadUrl("https://play.google.com/store/apps/details?id=" + getIntent().getStringExtra("appBundleId"));

		findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dismissal is reported before finish() closes the screen.
				CrossPromoWebViewMediationEvent.customEventInterstitialListener.onDismissScreen();
				finish();
			}
		});

		// Reported last, after the page load has started. The static listener must be set by the
		// mediation event before this activity is launched.
		CrossPromoWebViewMediationEvent.customEventInterstitialListener.onPresentScreen();
	}
}
