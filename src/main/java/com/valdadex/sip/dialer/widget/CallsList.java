/*
 * Keeps the ongoing calls as CallItems in a linked list shared with the list adapter, so rows
 * follow the list order and the click listener maps a position straight to an entry. addCall and
 * removeCall change only the data; refreshList must follow for the view to show it. The selection
 * queries walk the same list, reading each item's selected flag and, in the active variants, the
 * call's isActive.
 */
package com.valdadex.sip.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valdadex.sip.R;
import com.jalvatra.sip.SipCall;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * List of ongoing calls to select.
 */
public class CallsList extends LinearLayout {

	private ListView listView;

	private CallListAdapter adapter;

	List calls;

	CallsListener listener;

	public CallsList(Context context, AttributeSet attrs) {

		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.calling_calls_list, this);

		// Created here, before onFinishInflate hands it to the adapter, which then shares this
		// same list.
		calls = new LinkedList();

	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();

		listView = (ListView) findViewById(R.id.calls_list_list);

		adapter = new CallsAdapter(this, getContext(), calls);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new CallItemClickListener(this));

	}

	public final void setListener(CallsListener listener) {

		this.listener = listener;

	}

	/**
	 * Matches by identity and removes only the first item holding the call; if none matches, item
	 * ends up null and nothing is removed.
	 */
	public final void removeCall(SipCall call) {

		CallItem item = null;

		for (Iterator i = calls.iterator(); i.hasNext();) {

			item = (CallItem) i.next();

			if (item.call != call) {

				item = null;

			} else {

				break;

			}

		}

		calls.remove(item);
	}

	public final int getCallCount() {

		return calls.size();

	}

	public final void addCall(SipCall call) {

		calls.add(new CallItem(this, call));

	}

	public final void refreshList() {

		adapter.notifyDataSetChanged();

	}

	/**
	 * Returns a new list of the selected calls in list order, empty when none are selected.
	 */
	public final List getSelectedCalls() {

		List result = new LinkedList();

		for (Iterator i = calls.iterator(); i.hasNext();) {

			CallItem item = (CallItem) i.next();

			if (item.selected) {

				result.add(item.call);

			}

		}

		return result;

	}

	public final int countSelected() {

		int count = 0;

		for (Iterator i = calls.iterator(); i.hasNext();) {

			CallItem item = (CallItem) i.next();

			if (item.selected) {

				count++;

			}

		}

		return count;
	}

	public final List getSelectedActiveCalls() {

		List result = new LinkedList();

		for (Iterator i = calls.iterator(); i.hasNext();) {

			CallItem item = (CallItem) i.next();

			// isActive is checked only on selected items, so unselected calls are never asked.
			if (item.selected && item.call.isActive()) {

				result.add(item.call);

			}

		}

		return result;

	}

	public final int countSelectedActiveCalls() {

		int count = 0;

		for (Iterator i = calls.iterator(); i.hasNext();) {

			CallItem item = (CallItem) i.next();

			if (item.selected && item.call.isActive()) {

				count++;

			}

		}

		return count;
	}

	/**
	 * Unhooks the list view and drops the adapter's context; refreshList must not be called after this.
	 */
	@Override
	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();

		listView.setOnItemClickListener(null);
		listView.setAdapter(null);
		listView = null;

		if (adapter != null) {

			adapter.clearContext();
			adapter = null;

		}

	}
}
