package com.gi.adslibrary.view;

import android.app.Activity;
import android.os.Bundle;

import com.gi.adslibrary.R;

/**
 * Cross promotion in a web view, opened by CrossPromoWebViewMediationEvent.
 */
public class CrossPromoWebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crosspromowebview);
	}
}
