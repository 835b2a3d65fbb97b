/*
 * Shows either the top-level site list built from XML resources, when started without a "site"
 * extra, or the active node of that site: a menu's items, or a feed's entries loaded
 * asynchronously. The adapter field is the shared state; xmlLoad and loadNode each replace it, and
 * setListAdapter must follow them. Tapping a row records the chosen node as its site's active node
 * and opens a Reader or another Lister with only the site ID. The next screen then finds the node
 * through Site.getSite.
 */
package com.valbetor.android.lib.webfeeder.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.valbetor.android.apps.thaisoccerfriend.R;
import com.valbetor.android.lib.webfeeder.IFeedEventHandler;
import com.valbetor.android.lib.webfeeder.data.Content;
import com.valbetor.android.lib.webfeeder.data.DataItem;
import com.valbetor.android.lib.webfeeder.data.Feed;
import com.valbetor.android.lib.webfeeder.data.Menu;
import com.valbetor.android.lib.webfeeder.data.Node;
import com.valbetor.android.lib.webfeeder.data.Site;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class Lister extends DefaultListActivity {
	private MenuListAdapter<DataItem> adapter; // a List Adapter use to display
												// Data in List view

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// start new Reader or Lister activity with the passed siteID
		Intent i;
		Node n;
		// Top-level rows are Sites and open their root node; every other row is used as a Node.
		DataItem d = (DataItem)l.getItemAtPosition(position);
		if(d instanceof Site){
			n = ((Site) d).getNode();
		}else{
			n = (Node) d;
		}
		if (n instanceof Content)  // Sort of hack; If it is Content show the Reader Activity
			i = new Intent(this, Reader.class);
		else
			i = new Intent(this, Lister.class);

		// pass the siteID
		n.getSite().setActiveNode(n);
		// The new screen receives only the site ID and reads the node that was just made active.
		i.putExtra("site", n.getSite().getSiteId());
		startActivity(i);
	}

	protected void loadContent() {
		// Get Site name from site ID if present.
		String site_id = null;

		if (getIntent().getExtras() != null)
			site_id = getIntent().getExtras().getString("site");

		if (site_id == null) {
			xmlLoad();

		} else {
			final String s = site_id;
			ImageButton imgBtnRefresh = (ImageButton) findViewById(R.id.imageButtonRefresh);
			imgBtnRefresh.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// loadNode builds a new adapter, so it has to be set on the list again.
					loadNode(s);
					setListAdapter(adapter);
					Log.d("RELOADDDD", s);
				}
			});
			loadNode(site_id);
		}

		setListAdapter(adapter);
		// The last visible row is known once the list is laid out. The filter bar shows while some
		// rows don't fit, and stays while a filter is typed.
		final TextView filterText = (TextView) findViewById(R.id.editTextFilter);
		final View filterBar = findViewById(R.id.linearLayoutFilter);
		getListView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				if (filterText.length() > 0)
					return;
				// Example: with 5 rows and row 4 the last visible, all rows fit and the bar is
				// hidden; if row 3 is the last visible, the bar shows.
				if (getListView().getLastVisiblePosition() >= adapter.getCount() - 1)
					filterBar.setVisibility(View.GONE);
				else
					filterBar.setVisibility(View.VISIBLE);
			}
		});

	}

	@Override
	protected void onFilterTextChanged(String s) {
		// Filtering is delegated to the adapter's own Filter.
		adapter.getFilter().filter(s);
	}

	private void loadNode(String site_id) {

		Site site = Site.getSite(site_id);

		// An unknown ID makes xmlLoad build the sites, followed by a second lookup. xmlLoad also
		// sets the adapter to the site list, which the node branches below replace.
		if (site == null) {
			xmlLoad();
			site = Site.getSite(site_id);
		}

		if (site != null) {
			// Add on click listener to Title bar
			final String url = site.getUrl();
			final TextView tv = (TextView) findViewById(R.id.textViewTitle);
			// Tapping the title opens the site's URL in a browser.
			tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);
				}
			});
		}

		Node n;
		try {
			n = site.getActiveNode();
		} catch (NullPointerException ex) {
			// With no site the method stops and the adapter keeps its previous value.
			return;
		}

		if (n instanceof Menu) {
			adapter = new MenuListAdapter<DataItem>(this, ((Menu) n).getItems());
		} else if (n instanceof Feed) {
			Feed f = (Feed) n;
			// A feed starts with an empty list, and the handler adds each Content as it arrives.
			adapter = new MenuListAdapter<DataItem>(this, new ArrayList<DataItem>());
			final ImageButton imgBtnRefresh = (ImageButton) findViewById(R.id.imageButtonRefresh);

			IFeedEventHandler<Content> fHandler =  new IFeedEventHandler<Content>(){
				public synchronized void onNewItem(Content item){
					adapter.add(item);
					Log.d("Item Added",item.getTitle());
					adapter.notifyDataSetChanged();
				}
				public void onFeedFail(String msg){
					showToast(msg);
					setLoading(false);
					imgBtnRefresh.setVisibility(View.VISIBLE);
				}
				public void onFeedEnd(){
					setLoading(false);
					imgBtnRefresh.setVisibility(View.VISIBLE);
				}
				// The refresh button is hidden while loading and shown again on end or failure, so
				// it can't start a second load meanwhile.
				public void onFeedStart(){
					setLoading(true);
					adapter.notifyDataSetChanged();
					imgBtnRefresh.setVisibility(View.INVISIBLE);
				}
				
			};
			// A feed that is already loaded is reloaded rather than loaded a second time.
			if(f.isFeedLoaded())
				f.reload(fHandler);
			else
				f.load(fHandler);
		}
	}

	private void xmlLoad() {
		// main view load site from preset
		String[] arrSiteId = getResources().getStringArray(R.array.app_main_array_site_id_list);
		int xmlId;
		List<DataItem> unsorted = new ArrayList<DataItem>();
		for (String id : arrSiteId) {
			// Each listed ID must name an xml resource. A site whose XML fails to parse is
			// skipped, and the rest keep the array's order.
			xmlId = getResources().getIdentifier(id, "xml", getPackageName());
			XmlResourceParser parser = getResources().getXml(xmlId);
			try {
				Site currentSite = Site.buildFromXml(parser, id);
				unsorted.add(currentSite);
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				// The parser is closed whether or not building succeeds.
				parser.close();
			}
		}
		adapter = new MenuListAdapter<DataItem>(this, unsorted);
	}

	/**
	 * This class is the means of putting data into the list view, using the
	 * list_item layout.
	 * 
	 * @param <T>
	 *            - the type of items shown in the list
	 */
	private class MenuListAdapter<T extends DataItem> extends DefaultItemAdapter<T> {

		public MenuListAdapter(Context context, List<? extends T> items) {
			super(context, R.layout.list_item, R.id.textViewListItem, items);
		}
	}

	public void loadSplash() {

	}

	public void onTitleTouch() {

	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

}
