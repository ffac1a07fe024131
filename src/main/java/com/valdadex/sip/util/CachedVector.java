/*
 * A synchronized Vector that also keeps its contents as an array, built lazily by getCachedArray
 * through the subclass's createArray so the array can have a concrete element type. Any change
 * that can alter size or order drops the array, and the next getCachedArray rebuilds it. set and
 * setElementAt instead patch the existing array in place. Iteration goes through
 * CachedVectorIterator so removals made by an iterator also drop it.
 */
package com.valdadex.sip.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public abstract class CachedVector extends Vector {

	/**
	 * Null means stale; otherwise every getCachedArray returns this same instance until the next
	 * change, so callers share it.
	 */
	Object[] cachedArray;

	public final synchronized Object[] getCachedArray() {
		buildCache();
		return cachedArray;
	}

	private void buildCache() {
		if (cachedArray == null) {
			// E.g. with three elements, createArray(3) gives a three-slot array that toArray fills
			// in place and that then becomes the cache.
			final Object[] result = createArray(size());
			toArray(result);
			cachedArray = result;
		}
	}

	private void updateCache(final int index, final Object element) {
		buildCache();
		cachedArray[index] = element;
	}

	/**
	 * Must return an array of exactly size slots, since the array passed to toArray is kept and
	 * its return value is not.
	 */
	public abstract Object[] createArray(final int size);

	public CachedVector(int initialCapacity) {
		super(initialCapacity);
	}

	public CachedVector() {
	}

	@Override
	public synchronized void add(int index, Object element) {
		super.add(index, element);
		cachedArray = null;
	}

	@Override
	public synchronized boolean add(Object o) {
		boolean result = super.add(o);
		// Dropped only when the vector actually changed; the other boolean-returning mutators use
		// the same test.
		if (result) {
			cachedArray = null;
		}
		return result;
	}

	@Override
	public synchronized boolean addAll(Collection c) {
		boolean result = super.addAll(c);
		if (result) {
			cachedArray = null;
		}
		return result;
	}

	@Override
	public synchronized boolean addAll(int index, Collection c) {
		boolean result = super.addAll(index, c);
		if (result) {
			cachedArray = null;
		}
		return result;
	}

	@Override
	public synchronized void addElement(Object obj) {
		super.addElement(obj);
		cachedArray = null;
	}

	@Override
	public synchronized void clear() {
		super.clear();
		cachedArray = null;
	}

	@Override
	public synchronized void insertElementAt(Object obj, int index) {
		super.insertElementAt(obj, index);
		cachedArray = null;
	}

	@Override
	public synchronized Object remove(int index) {
		Object result = super.remove(index);
		cachedArray = null;
		return result;
	}

	@Override
	public synchronized boolean remove(Object o) {
		boolean result = super.remove(o);
		if (result) {
			cachedArray = null;
		}
		return result;
	}

	@Override
	public synchronized boolean removeAll(Collection c) {
		boolean result = super.removeAll(c);
		if (result) {
			cachedArray = null;
		}
		return result;
	}

	@Override
	public synchronized void removeAllElements() {
		super.removeAllElements();
		cachedArray = null;
	}

	@Override
	public synchronized boolean removeElement(Object obj) {
		boolean result = super.removeElement(obj);
		if (result) {
			cachedArray = null;
		}
		return result;
	}

	@Override
	public synchronized void removeElementAt(int index) {
		super.removeElementAt(index);
		cachedArray = null;
	}

	@Override
	protected synchronized void removeRange(int fromIndex, int toIndex) {
		super.removeRange(fromIndex, toIndex);
		cachedArray = null;
	}

	@Override
	public synchronized Object set(int index, Object element) {
		Object result = super.set(index, element);
		// The size is unchanged, so the array is patched rather than dropped; if none exists yet,
		// updateCache first builds one from the already-updated contents.
		updateCache(index, element);
		return result;
	}

	@Override
	public synchronized void setElementAt(Object obj, int index) {
		super.setElementAt(obj, index);
		updateCache(index, obj);
	}

	@Override
	public Iterator iterator() {
		// Wrapped so that Iterator.remove also drops the cached array.
		return new CachedVectorIterator(this, super.iterator());
	}

	@Override
	public synchronized boolean equals(Object o) {
		return super.equals(o);
	}

	@Override
	public synchronized int hashCode() {
		return super.hashCode();
	}
}
