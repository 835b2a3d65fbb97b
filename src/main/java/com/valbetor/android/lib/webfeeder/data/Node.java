/*
 * The base class for menu, feed and content entries. It keeps the owning Site and the title, and
 * each subclass supplies its own URL.
 */
package com.valbetor.android.lib.webfeeder.data;

public abstract class Node implements DataItem{

	private final Site site;
	private final String title;
	protected Node(Site site,String title) {
		this.site = site;
		this.title = title;
	}
	public abstract String getUrl();
	public String getTitle() {
		return title;
	}
	public Site getSite() {
		return site;
	}
	
}
