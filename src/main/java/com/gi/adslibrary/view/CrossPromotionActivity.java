package com.gi.adslibrary.view;

import android.app.Activity;
import android.os.Bundle;

import com.gi.adslibrary.R;

/**
 * Full screen cross promotion opened by CrossPromotionMediationEvent.
 */
public class CrossPromotionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crosspromo);
	}
}
