package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the old ad SDK's banner, which no package registry serves: a plain labelled view of
 * the banner's height. No ad service is reached, so loadAd shows no ad.
 */
public class AdView extends TextView {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		setText("Ad banner");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
		float density = activity.getResources().getDisplayMetrics().density;
		setMinWidth((int) (adSize.getWidth() * density));
		setMinHeight((int) (adSize.getHeight() * density));
	}

	public void loadAd(AdRequest request) {
	}
}
