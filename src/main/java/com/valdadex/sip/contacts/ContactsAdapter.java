/*
 * Filters and displays ContactItem rows. setItems, setFilter, applyFilter and setFilterFlags each
 * store their input and call update(), which rebuilds the shown list from all items and redraws.
 * View types are indexes into the registered row classes.
 */
package com.valdadex.sip.contacts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the rows whose kinds pass the filter flags and that match the search text. Each row type
 * must be registered with addItemType before the adapter is set on its list.
 */
final class ContactsAdapter extends BaseAdapter {

	private Context context;
	private final List itemTypes = new ArrayList();
	private ContactItem[] items = new ContactItem[0];
	private List shown = new ArrayList();
	private ContactFilter filter;
	private String filterText;
	/**
	 * All bits set, so every row with at least one kind passes until flags are set.
	 */
	private int filterFlags = Integer.MAX_VALUE;

	ContactsAdapter(Context context) {
		this.context = context;
	}

	final void addItemType(Class type) {
		itemTypes.add(type);
	}

	/**
	 * null stands for no rows.
	 */
	final void setItems(ContactItem[] items) {
		this.items = items != null ? items : new ContactItem[0];
		update();
	}

	final void setFilter(ContactFilter filter) {
		this.filter = filter;
		update();
	}

	/**
	 * A null text shows every row.
	 */
	final void applyFilter(String text) {
		this.filterText = text;
		update();
	}

	final String getFilterText() {
		return filterText;
	}

	final void setFilterFlags(int filterFlags) {
		this.filterFlags = filterFlags;
		update();
	}

	final void release() {
		context = null;
		items = new ContactItem[0];
		shown = new ArrayList();
	}

	/**
	 * A row stays when its kinds share a bit with the flags and, if there is search text, the
	 * custom filter accepts it (or, with no filter, its own matches does). Example: flags 1, a row
	 * with kinds 3 is kept, but one with kinds 2 is hidden.
	 */
	private void update() {
		List result = new ArrayList();
		for (int i = 0; i < items.length; i++) {
			ContactItem item = items[i];
			if ((item.getKinds() & filterFlags) != 0 && (filterText == null
					|| (filter != null ? filter.accept(item, filterText) : item.matches(filterText)))) {
				result.add(item);
			}
		}
		shown = result;
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return shown.size();
	}

	@Override
	public final Object getItem(int position) {
		return shown.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Ids are positions in the filtered list, so they change whenever the filter does.
		return position;
	}

	@Override
	public final int getViewTypeCount() {
		// At least 1, because an adapter needs one view type even before any type is registered.
		return Math.max(1, itemTypes.size());
	}

	@Override
	public final int getItemViewType(int position) {
		// The type is the row class's index in registration order.
		return itemTypes.indexOf(((ContactItem) shown.get(position)).getViewType());
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		return ((ContactItem) shown.get(position)).getView(context, convertView);
	}
}
