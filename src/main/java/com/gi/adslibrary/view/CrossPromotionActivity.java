package com.gi.adslibrary.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.gi.adslibrary.R;
import com.gi.adslibrary.mediation.CrossPromotionMediationEvent;

/**
 * Full screen cross promotion opened by CrossPromotionMediationEvent: the promoted app's icon on
 * its background, a button to its store page and one to close. Each step is reported to the
 * event's listener.
 */
public class CrossPromotionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crosspromo);

		// appBackgroundId and appIconId are drawable names, and appBundleId is the store package
		// id.
		final Intent intent = getIntent();
		// The drawables are found by name in the app's package, as the library finds layoutAdsGroup.
		findViewById(R.id.LayoutPromo).setBackgroundResource(getResources().getIdentifier(intent.getStringExtra("appBackgroundId"), "drawable", getPackageName()));
		((ImageView) findViewById(R.id.imageViewPromo)).setImageResource(getResources().getIdentifier(intent.getStringExtra("appIconId"), "drawable", getPackageName()));

		findViewById(R.id.installButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reported before the store opens. This activity stays open, so closing it later
				// still reports onDismissScreen.
				CrossPromotionMediationEvent.customEventInterstitialListener.onLeaveApplication();
				// Uses the market scheme, so the store app handles it rather than the web page
				// used by CrossPromoWebViewActivity.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intent.getStringExtra("appBundleId"))));
			}
		});

		findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CrossPromotionMediationEvent.customEventInterstitialListener.onDismissScreen();
				finish();
			}
		});

		// Reported once both buttons are wired, at the end of onCreate.
		CrossPromotionMediationEvent.customEventInterstitialListener.onPresentScreen();
	}
}
