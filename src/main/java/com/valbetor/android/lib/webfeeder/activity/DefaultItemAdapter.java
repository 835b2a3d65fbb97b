/*
 * Keeps two lists: mItems holds every item in the order given or added, and mShown holds the ones
 * passing the current filter. Counts, items and rows are read from mShown only, so positions refer
 * to filtered rows. The Filter builds a fresh matching list from a snapshot of mItems, and
 * publishResults swaps it in and stores the filter text that add() then checks new items against.
 */
package com.valbetor.android.lib.webfeeder.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valbetor.android.lib.webfeeder.data.DataItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows each item's title in a row, and filters the rows by their titles. The items are copied,
 * so filtering never changes the caller's list.
 */
public class DefaultItemAdapter<T extends DataItem> extends BaseAdapter implements Filterable {
	private final LayoutInflater mInflater;
	private final int mResource;
	private final int mTextViewResourceId;
	private final List<T> mItems;
	private List<T> mShown;
	private String mFilterText = "";

	public DefaultItemAdapter(Context context, int resource, int textViewResourceId, List<? extends T> items) {
		mInflater = LayoutInflater.from(context);
		mResource = resource;
		mTextViewResourceId = textViewResourceId;
		mItems = new ArrayList<T>(items);
		// A separate list from mItems, so add() can append to both without the item appearing
		// twice in either.
		mShown = new ArrayList<T>(mItems);
	}

	public void add(T item) {
		mItems.add(item);
		// Checked against the last published filter: with filter "soc", a title "Soccer League"
		// joins both lists, while "Live Score" joins only mItems.
		if (matches(item, mFilterText))
			mShown.add(item);
	}

	public int getCount() {
		return mShown.size();
	}

	public T getItem(int position) {
		return mShown.get(position);
	}

	public long getItemId(int position) {
		// The id is the filtered position, so one item's id changes with the filter.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView == null ? mInflater.inflate(mResource, parent, false) : convertView;
		((TextView) row.findViewById(mTextViewResourceId)).setText(getItem(position).getTitle());
		return row;
	}

	// A row matches when its title holds the filter text, ignoring case.
	private static boolean matches(DataItem item, String text) {
		String title = item.getTitle() == null ? "" : item.getTitle();
		return title.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
	}

	private static String text(CharSequence constraint) {
		return constraint == null ? "" : constraint.toString();
	}

	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				String text = text(constraint);
				List<T> shown = new ArrayList<T>();
				// Iterates a copy, as Filter runs performFiltering off the main thread while add()
				// may change mItems.
				for (T item : new ArrayList<T>(mItems))
					if (matches(item, text))
						shown.add(item);
				FilterResults results = new FilterResults();
				results.values = shown;
				results.count = shown.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				mFilterText = text(constraint);
				mShown = (List<T>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
