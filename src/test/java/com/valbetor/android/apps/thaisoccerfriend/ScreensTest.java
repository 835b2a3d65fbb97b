/*
 * Drives the app's screens the way a user reaches them: the start list, the filter box, a site's
 * menu, a feed and an article. Pages are served by the local Pages server, and waitUntil idles the
 * main looper so background fetches and filtering can post their results before the assertions
 * run. open() follows each tap by taking the intent that Robolectric recorded and building the
 * target activity itself, since recorded intents are not started on their own.
 */
package com.valbetor.android.apps.thaisoccerfriend;

import static com.valbetor.android.lib.webfeeder.Pages.serve;
import static com.valbetor.android.lib.webfeeder.Pages.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;
import com.valbetor.android.lib.http.ValbetorHttpClient;
import com.valbetor.android.lib.webfeeder.activity.Lister;
import com.valbetor.android.lib.webfeeder.activity.Reader;
import com.valbetor.android.lib.webfeeder.data.Content;
import com.valbetor.android.lib.webfeeder.data.Site;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What a user does, each run through the app's own screens as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Reads each row by asking the adapter for a new view, so it sees the adapter's whole current
	 * list rather than only what fits on screen.
	 */
	private static List<String> rows(ListActivity activity) {
		ListView list = activity.getListView();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		return rows;
	}

	/** Taps the row with this title and starts the activity that the tap asks for. */
	private static Activity open(ListActivity activity, String title) {
		// The title must equal a row's displayed text exactly for the click to land on that row.
		int position = rows(activity).indexOf(title);
		activity.getListView().performItemClick(null, position, position);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Article intents go to Reader; any other target is treated as a Lister.
		Class<? extends Activity> next = intent.getComponent().getClassName().equals(Reader.class.getName())
				? Reader.class : Lister.class;
		// setup() runs the create, start and resume steps, so the views exist before the caller
		// reads them.
		return Robolectric.buildActivity(next, intent).setup().get();
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.textViewTitle)).getText().toString();
	}

	@Test
	public void startShowsSitesAndBanner() {
		ThaiSoccerFriend main = Robolectric.setupActivity(ThaiSoccerFriend.class);
		assertEquals("Thai Soccer Friend", title(main));
		assertEquals(Arrays.asList("Baan Pol Ball", "Ball Thai", "Football Inter", "Guide Ball", "Live Score",
				"M Thai Sport", "Sanook Sport", "Siam Sport", "Soccer League", "Soccer Suck"), rows(main));
		assertTrue(((android.view.ViewGroup) main.findViewById(R.id.linearLayoutAdmob)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void filterKeepsMatchingTitles() throws Exception {
		ThaiSoccerFriend main = Robolectric.setupActivity(ThaiSoccerFriend.class);
		View bar = main.findViewById(R.id.linearLayoutFilter);
		// Ten rows don't fit on the screen, so the filter bar shows, and stays while a filter is typed.
		assertEquals(View.VISIBLE, bar.getVisibility());
		EditText filter = main.findViewById(R.id.editTextFilter);
		// Upper case against titles such as "Soccer League" checks that matching ignores case; the
		// filter publishes its result asynchronously, hence the wait.
		filter.setText("SOCCER");
		waitUntil(() -> rows(main).size() < 10);
		assertEquals(Arrays.asList("Soccer League", "Soccer Suck"), rows(main));
		assertEquals(View.VISIBLE, bar.getVisibility());
		filter.setText("");
		// Clearing the filter brings back all ten rows.
		waitUntil(() -> rows(main).size() == 10);
	}

	@Test
	public void openSiteShowsMenuAndLinksTitleToSite() {
		Activity site = open(Robolectric.setupActivity(ThaiSoccerFriend.class), "Sanook Sport");
		assertEquals(Arrays.asList("News"), rows((ListActivity) site));
		assertEquals("Sanook Sport", title(site));
		// Tapping the header title asks for a VIEW intent on the site's address.
		site.findViewById(R.id.textViewTitle).performClick();
		Intent view = shadowOf(site).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://sport.sanook.com/", view.getDataString());
	}

	@Test
	public void openFeedListsArticlesReloadsAndFails() throws Exception {
		// Three links are served, but only those inside h3 elements become rows, and the second
		// one's relative href must resolve, giving "Goal" then "Derby".
		serve("http://www.siamsport.co.th/", "<h3><a href='/news/1.html'>Goal</a></h3><p><a href='/x'>skip</a></p>"
				+ "<h3><a href='../news/2.html'>Derby</a></h3>");
		// Two taps: the site in the start list, then its News feed.
		ListActivity feed = (ListActivity) open((ListActivity) open(Robolectric.setupActivity(ThaiSoccerFriend.class),
				"Siam Sport"), "News");
		View progress = feed.findViewById(R.id.progressBarLoad);
		waitUntil(() -> progress.getVisibility() == View.INVISIBLE);
		assertEquals(Arrays.asList("Goal", "Derby"), rows(feed));

		serve("http://www.siamsport.co.th/", "<h3><a href='/news/3.html'>Final</a></h3>");
		feed.findViewById(R.id.imageButtonRefresh).performClick();
		// The progress bar turns visible as soon as refresh is tapped, before the fetch completes.
		assertEquals(View.VISIBLE, progress.getVisibility());
		waitUntil(() -> progress.getVisibility() == View.INVISIBLE);
		assertEquals(Arrays.asList("Final"), rows(feed));

		// Serving null removes the page, so the server answers 404 and the feed shows a fetching
		// error toast.
		serve("http://www.siamsport.co.th/", (String) null);
		feed.findViewById(R.id.imageButtonRefresh).performClick();
		waitUntil(() -> progress.getVisibility() == View.INVISIBLE);
		assertEquals("Fetching error : Cannot retrive target content.", ShadowToast.getTextOfLatestToast());

		// A space in the href makes the link an invalid URL, which is reported as a malformed URL.
		serve("http://www.siamsport.co.th/", "<h3><a href='/news/a b.html'>Space</a></h3>");
		feed.findViewById(R.id.imageButtonRefresh).performClick();
		waitUntil(() -> progress.getVisibility() == View.INVISIBLE);
		assertEquals("Error : Malform URL.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void readArticleShowsExtractedHtml() throws Exception {
		serve("http://www.soccersuck.com/", "<h3><a href='/news/7.html'>Match report</a></h3>");
		// Only the article element should survive extraction: the menu div and the script go, and
		// the image and link addresses become absolute.
		serve("http://www.soccersuck.com/news/7.html", "<div>menu</div><article><img src='/img/7.png' alt='photo'>"
				+ "<p>Full time</p><a href='../news/8.html'>next</a><script>track()</script></article>");
		ListActivity feed = (ListActivity) open((ListActivity) open(Robolectric.setupActivity(ThaiSoccerFriend.class),
				"Soccer Suck"), "News");
		waitUntil(() -> rows(feed).size() == 1);
		Reader reader = (Reader) open(feed, "Match report");
		assertEquals("Match report", title(reader));
		WebView web = reader.findViewById(R.id.webViewReaderArticle);
		// The shadow records the last loadDataWithBaseURL call; it stays null until the article
		// fetch has finished.
		waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("Full time") && html.contains("src=\"http://www.soccersuck.com/img/7.png\"")
				&& html.contains("href=\"http://www.soccersuck.com/news/8.html\""));
		assertFalse(html, html.contains("menu") || html.contains("script"));
		// Content that starts with an image loads with the image's URL as its base.
		assertEquals("http://www.soccersuck.com/img/7.png", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);

		// Started with no extras there is no site id; with an id that matches no site, the lookup
		// fails; each case shows its own toast.
		Robolectric.buildActivity(Reader.class).setup();
		assertEquals("Error : cannot load a content of target site because null site id.",
				ShadowToast.getTextOfLatestToast());
		Robolectric.buildActivity(Reader.class, new Intent().putExtra("site", "unknown")).setup();
		assertEquals("Error : cannot load a content of target site because the site is not found.",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rawTextFetchDecodesCharset() throws Exception {
		// The bytes are Thai text encoded in TIS-620 and served as text/html with no charset, so
		// the result shows that rawTextFetch decodes with the charset it is given.
		serve("http://www.ballthai.com/thai.txt", "ฟุตบอลไทย".getBytes("TIS-620"));
		assertEquals("ฟุตบอลไทย", ValbetorHttpClient.rawTextFetch("http://www.ballthai.com/thai.txt", "TIS-620"));
	}

	@Test
	public void loadContentExtractsRawHtml() throws Exception {
		Site site = Site.buildFromXml(RuntimeEnvironment.getApplication().getResources().getXml(R.xml.guideball),
				"guideball");
		// Built directly with the site's "default" content extractor, skipping any fetch;
		// loadContent takes the HTML as a string.
		Content content = new Content(site, "t", "http://www.guideball.com/1", null, site.getContentExtractor("default"));
		content.loadContent("<div>menu</div><article>Kick-off<script>x()</script><img src='/p.png'></article>");
		// The script is dropped and the image's root-relative src resolves against the content
		// URL's host.
		assertEquals("Kick-off<img src=\"http://www.guideball.com/p.png\">", content.getContent());
	}
}
