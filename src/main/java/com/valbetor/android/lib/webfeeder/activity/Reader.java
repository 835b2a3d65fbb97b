/*
 * An Activity that shows the active Content node of the Site named by the "site" intent extra.
 * onCreate sets the custom title bar and layout, installs ads, sets up the WebView, then calls
 * loadContent. loadContent looks up the Site again and asks its active node to load, sending each
 * delivered item into the WebView and driving the progress bar from the start, end and fail
 * callbacks. An item that starts with an img tag is loaded with the image's own URL as the base
 * URL.
 */
package com.valbetor.android.lib.webfeeder.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.valbetor.android.apps.thaisoccerfriend.R;
import com.valbetor.android.lib.ui.AdMobHelper;
import com.valbetor.android.lib.ui.ValbetorAdsHelper;
import com.valbetor.android.lib.webfeeder.IFeedEventHandler;
import com.valbetor.android.lib.webfeeder.data.Content;
import com.valbetor.android.lib.webfeeder.data.Site;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Reader extends Activity {

	private WebView mWebViewArticle;

	protected void loadContent() {
		// Extras are null when the activity starts without any, so this check guards the getString
		// call. A missing id or a missing site both end with a toast and no load.
		String site_id = getIntent().getExtras() == null ? null : getIntent()
				.getExtras().getString("site");
		if (site_id == null) {
			showToast("Error : cannot load a content of target site because null site id.");
			return;
		}
		Site st = Site.getSite(site_id);
		if (st == null || st.getActiveNode() == null) {
			showToast("Error : cannot load a content of target site because the site is not found.");
			return;
		}
		// Precondition: the active node must be a Content, or this cast throws ClassCastException.
		Content c = (Content) st.getActiveNode();
		Log.d("ThaiSoccerFriend Debug", " See if anything in content?  "+c.getContent());
		
		// If the content was already fetched, Content.load calls onNewItem straight away. That is
		// why mWebViewArticle must already be set up before this call.
		c.load(new IFeedEventHandler<String>() {

			@Override
			public void onNewItem(String item) {
				if (item.startsWith("<img")) {
					showToast("Loading Image... Please Wait"); 
					String url = "";
					try {
						
					Pattern p = Pattern.compile("<img .*src=\"([^ ]*)\" .*/?>");
					Matcher m = p.matcher(item);
					if(m.find())
					{
						url = m.group(1);
					}
					// Anything that is not an http or https URL, including "" from a failed match,
					// becomes a null base URL.
					if (!isWebUrl(url)) {
						url = null;
					}
					Log.d("URL Extraction","We get "+url);
					}catch (Exception e) {
						showToast("Sorry, cannot load the image.");
					}

					// The item HTML is still rendered when extraction fails. Only the base URL
					// falls back to null.
					mWebViewArticle.loadDataWithBaseURL(url,
							item, "text/html", "UTF-8", null);
				}else {
					mWebViewArticle
					.loadDataWithBaseURL(null, item, "text/html", "UTF-8", null);
				}
				
			}

			@Override
			public void onFeedFail(String msg) {
				showToast(msg);
				setLoading(false);
			}

			@Override
			public void onFeedEnd() {
				setLoading(false);
			}

			@Override
			public void onFeedStart() {
				setLoading(true);
			}

		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title;
		String site_id = getIntent().getExtras() == null ? null : getIntent()
				.getExtras().getString("site");
		if (site_id == null) {
			title = "Please reselect article...";
		} else {
			Site st = Site.getSite(site_id);

			if (st == null || st.getActiveNode() == null) {
				title = "Please reselect article...";
			} else {
				title = st.getActiveNode().getTitle();
			}
		}
		// This must run first: it requests the title feature and calls setContentView, and every
		// findViewById below depends on that layout.
		initCustomTitlebar(title);

		LinearLayout llAds = (LinearLayout) findViewById(R.id.linearLayoutAdmob);
		ValbetorAdsHelper adsHelper = new ValbetorAdsHelper(this, llAds);
		adsHelper.installAds();

		// The WebView must be ready before loadContent, because cached content is delivered
		// synchronously.
		initArticlePane();

		loadContent();

	}

	/**
	 * Returning true after loading the URL in the same view keeps link clicks inside this WebView.
	 */
	private class ReaderWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	protected void initArticlePane() {
		mWebViewArticle = (WebView) findViewById(R.id.webViewReaderArticle);
		mWebViewArticle.getSettings().setBuiltInZoomControls(true);
		mWebViewArticle.getSettings().setSupportZoom(true);
		mWebViewArticle.getSettings().setPluginsEnabled(true);
		mWebViewArticle.getSettings().setJavaScriptEnabled(true);
		mWebViewArticle.setWebViewClient(new ReaderWebViewClient());
	}

	protected void initCustomTitlebar(String title) {
		// use a custom titlebar layout
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.reader);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		// set titlebar text
		if (title != null && title.length() > 0) {
			((TextView) findViewById(R.id.textViewTitle)).setText(title);
		}
	}

	private void installAdMob() {
		// initializing admob
		String[] test_devices = new String[] {};
		try {
			test_devices = getResources().getStringArray(
					R.array.app_admob_test_device);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

		// The emulator constant always takes index 0, followed by the configured ids. For example,
		// two ids in the resource give a three-element list. A missing resource leaves just the
		// emulator entry.
		String[] deviceList = new String[test_devices.length + 1];
		deviceList[0] = AdRequest.TEST_EMULATOR;
		if (test_devices.length > 0) {
			System.arraycopy(test_devices, 0, deviceList, 1,
					test_devices.length);
		}

		LinearLayout container = (LinearLayout) findViewById(R.id.linearLayoutAdmob);
		if (container == null) {
			throw new java.lang.Error("Ad container not found");
		}
		// The container must be a direct child of the activity's relative layout; otherwise a
		// java.lang.Error is thrown.
		if (container.getParent() != findViewById(R.id.relativeLayoutActivity)) {
			throw new java.lang.Error(
					"Some problem occurs while initializing layout.");
		}

		ViewGroup.LayoutParams p = container.getLayoutParams();
		p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		p.width = ViewGroup.LayoutParams.FILL_PARENT;
		container.setLayoutParams(p);

		AdMobHelper.installAdMob(this, container,
				getString(R.string.app_admob_id_publisher), deviceList);
	}

	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String lower = url.trim().toLowerCase(java.util.Locale.US);
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	protected void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}

	protected void setLoading(boolean t) {
		// INVISIBLE hides the bar but keeps its space in the layout.
		findViewById(R.id.progressBarLoad).setVisibility(
				t ? View.VISIBLE : View.INVISIBLE);
	}
}
