package com.valbetor.android.lib.webfeeder;

/**
 * Callbacks for one feed load: a start, then the items, then either an end or a failure.
 */
public interface IFeedEventHandler<T> {
	
	public void onFeedStart();
	public void onFeedFail(String msg);
	public void onFeedEnd();	// Thread guaranteed to run in UI Thread. 
	public void onNewItem(T item);
}
