/*
 * Anything that has a display title, such as a Node or a Site.
 */
package com.valbetor.android.lib.webfeeder.data;

public interface DataItem {
	public String getTitle();
}
