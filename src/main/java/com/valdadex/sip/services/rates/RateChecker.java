/*
 * Asynchronous rate lookup by number prefix, with results delivered to registered RateListeners.
 */
package com.valdadex.sip.services.rates;

import com.valdadex.sip.services.checkrate.RateListener;

public interface RateChecker {

	public void addListener(RateListener listener);

	public void removeListener(RateListener listener);

	public void checkRate(String prefix);
}
