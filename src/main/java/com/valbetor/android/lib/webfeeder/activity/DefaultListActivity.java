/*
 * Base list screen. onCreate sets up a custom title bar showing the current site node's title,
 * wires the filter box to the onFilterTextChanged hook, installs the ad banner, and finally calls
 * loadContent so a subclass can fill the list. The site is found through a "site" intent extra
 * holding its ID. Subclasses also get helpers for toasts and the loading progress bar.
 */
package com.valbetor.android.lib.webfeeder.activity;

import android.app.ListActivity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.valbetor.android.apps.thaisoccerfriend.R;
import com.valbetor.android.lib.ui.AdMobHelper;
import com.valbetor.android.lib.ui.ValbetorAdsHelper;
import com.valbetor.android.lib.webfeeder.data.Node;
import com.valbetor.android.lib.webfeeder.data.Site;

public abstract class DefaultListActivity extends ListActivity {

	/**
	 * Perform when user change filter input.
	 */
	protected void onFilterTextChanged(String text){}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get the active node's title from site ID if present.
		String site_id = null;
		Site site = null;
		String title = null;
		if (getIntent().getExtras() != null) 
			site_id = getIntent().getExtras().getString("site");
		if (site_id != null)
			try {
				// A missing site or node throws NullPointerException here, which is swallowed, so
				// title stays null and the layout's own title is kept.
				site = Site.getSite(site_id);
				Node currentNode = site.getActiveNode();
				if (currentNode == null)
					currentNode = site.getNode();
				title = currentNode.getTitle();
			} catch (NullPointerException ex) {}
		
		// initialize title bar
		initCustomTitlebar(title);
		
		// install filter
		installFilterCallback(); 

		// This runs after initCustomTitlebar, whose setContentView makes these views findable.
		LinearLayout llAds = (LinearLayout) findViewById(R.id.linearLayoutAdmob);
		ValbetorAdsHelper adsHelper = new  ValbetorAdsHelper(this, llAds);
		adsHelper.installAds();
		
		// loadContent comes last, once the layout, filter and ads exist.
		loadContent();
	
	}

	// Add filtering to ListActivity
	private void installFilterCallback() {
		final EditText edtFilter = (EditText) findViewById(R.id.editTextFilter);
		edtFilter.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Only the final text matters, so the other two callbacks do nothing.
				onFilterTextChanged(s.toString());
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
	}
	
	/**
	 * requestWindowFeature must come before setContentView, so this method has to run before any
	 * findViewById. A null or empty title leaves the title the layout already shows.
	 */
	protected void initCustomTitlebar(String title)
	{
		// Initialize Layout
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);	
		
        
		if (title != null && title.length() > 0) {
			((TextView) findViewById(R.id.textViewTitle)).setText(title);
		}
	}

	protected abstract void loadContent();
	
	private void installAdMob()
	{		
		String[] testDevices = new String[0]; 
		try{
			testDevices = getResources().getStringArray(R.array.app_admob_test_device);
			}catch(Resources.NotFoundException e){e.printStackTrace();}
		
		// The emulator is always the first ID, followed by the resource entries; for example, two
		// entries give an array of three.
		String[] testDeviceIDs = new String[testDevices.length + 1];
		testDeviceIDs[0] = AdRequest.TEST_EMULATOR; 
		
		if (testDevices.length > 0)
		{
			System.arraycopy(testDevices, 0, testDeviceIDs, 1, testDevices.length);
		}
		LinearLayout container = (LinearLayout)findViewById(R.id.linearLayoutAdmob);
		
		// Give the container an explicit height and width.
		if(container != null)
		{
			// The container must sit directly under relativeLayoutActivity. Otherwise, or when the
			// container is absent, an Error is thrown before any ad is added.
			if(container.getParent() == findViewById(R.id.relativeLayoutActivity))
			{
				 ViewGroup.LayoutParams params = container.getLayoutParams();
				 params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				 params.width = ViewGroup.LayoutParams.FILL_PARENT;
				 container.setLayoutParams(params);
			}
			else
			{
				throw new Error("Some problem occurs while initializing layout.");
			}
		}
		else
			throw new Error("Ad container not found");
		
		//installAdMob
		Log.d("PubId","="+getString(R.string.app_admob_id_publisher));
		AdMobHelper.installAdMob(this,(ViewGroup) findViewById(R.id.linearLayoutAdmob), getString(R.string.app_admob_id_publisher),testDeviceIDs);
	}
	
	protected void showToast(String msg)
	{
		Toast.makeText(getApplicationContext(), msg,
				Toast.LENGTH_LONG).show();		
	}
	
	protected void setLoading(boolean t)
	{
		// INVISIBLE rather than GONE keeps the bar's space, so the layout doesn't shift.
		findViewById(R.id.progressBarLoad).setVisibility(t?View.VISIBLE:View.INVISIBLE);
	}
}
