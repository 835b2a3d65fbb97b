package com.valbetor.android.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.valbetor.android.apps.thaisoccerfriend.R;

/**
 * Helper Class to add advertising. This is abstraction
 * for Adding Ad using the AdMob Mediation Network.
 * 
 * @see AdMobHelper
 * 
 */

public class ValbetorAdsHelper {
	/**
	 * This must be an Activity, because installAdMobMediationNetwork casts it.
	 */
	private Context mContext;
	private LinearLayout mllAds;
	
	public ValbetorAdsHelper(Context context,LinearLayout llAds)
	{
		mContext = context;
		mllAds = llAds;
	}
	
	public void installAds(){
		installAdMobMediationNetwork();
	}
	
	private void installAdMobMediationNetwork()
	{
		// Only the emulator is registered as a test device here.
		String[] testDeviceIds = new String[]{AdRequest.TEST_EMULATOR};
		// The publisher ID comes from the mediation string resource.
		AdMobHelper.installAdMob((Activity)mContext, mllAds, mContext.getString(R.string.app_mediation_id_publisher),testDeviceIds);
	}
}
