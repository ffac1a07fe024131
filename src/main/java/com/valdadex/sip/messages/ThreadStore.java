package com.valdadex.sip.messages;

import java.util.Vector;

/**
 * The listed threads, one slot per message type; insert replaces the slot at the offset, and
 * positions run through the slots in order.
 */
public final class ThreadStore {

	private Vector[] slots = new Vector[0];

	public ThreadStore() {
	}

	public final int size() {
		int size = 0;
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null) {
				size += slots[i].size();
			}
		}
		return size;
	}

	public final Object get(int position) {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null) {
				if (position < slots[i].size()) {
					return slots[i].get(position);
				}
				position -= slots[i].size();
			}
		}
		throw new IndexOutOfBoundsException();
	}

	public final void insert(int offset, Vector threads) {
		if (offset >= slots.length) {
			Vector[] grown = new Vector[offset + 1];
			System.arraycopy(slots, 0, grown, 0, slots.length);
			slots = grown;
		}
		slots[offset] = threads;
	}

	public final void clear() {
		slots = new Vector[0];
	}
}
