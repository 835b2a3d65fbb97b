/*
 * A node that groups child nodes parsed from a menu element. Its URL is the path that Site
 * resolved against the parent base.
 */
package com.valbetor.android.lib.webfeeder.data;

import java.util.List;

public class Menu extends Node {

	private final String path;
	private final List<? extends Node> menuItems;
	
	protected Menu(Site site, String title,String path,List<? extends Node> items) {
		super(site, title);
		this.path = path;
		this.menuItems = items;
	}

	@Override
	public String getUrl() {
		return path;
	}

	public List<? extends Node> getItems() {
		return menuItems;
	}

}
