/*
 * Adds a banner AdView to a given container and loads its first ad with a request that lists
 * optional test device IDs.
 */
package com.valbetor.android.lib.ui;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AdMobHelper {
	public static void installAdMob(Activity context, ViewGroup container, String pubID, String[] testDeviceIDs)
	{
		AdView adView =new AdView(context, AdSize.BANNER, pubID);
		container.addView(adView);
		addTestDevice(adView, testDeviceIDs);
	}

	public static void installAdMob(Activity context, ViewGroup container, String pubID)
	{
		// An empty array yields a request with no test devices.
		installAdMob(context,container,pubID,new String[0]);
	}
	
	private static void addTestDevice(AdView view,String[] testDevices)
	{
		 AdRequest req = new AdRequest();
		 for(String deviceID : testDevices)
			 req.addTestDevice(deviceID);
		 // The ad is requested only after the view is already in the container.
		 view.loadAd(req);
	}
}
