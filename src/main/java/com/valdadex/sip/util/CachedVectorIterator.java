/*
 * Iterator that delegates to the vector's own iterator and drops the owner's cached array after
 * each remove, because a removal shifts the later elements.
 */
package com.valdadex.sip.util;

import java.util.Iterator;

final class CachedVectorIterator implements Iterator {

	final CachedVector owner;

	public CachedVectorIterator(final CachedVector owner, final Iterator delegate) {
		this.owner = owner;
		this.delegate = delegate;
	}
	
	private Iterator delegate;

	@Override
	public final boolean hasNext() {
		return delegate.hasNext();
	}

	@Override
	public final Object next() {
		return delegate.next();
	}

	@Override
	public final void remove() {
		delegate.remove();
		owner.cachedArray = null;
	}
}
