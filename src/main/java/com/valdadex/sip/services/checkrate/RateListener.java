/*
 * Callback for the result of a rate check.
 */
package com.valdadex.sip.services.checkrate;

public interface RateListener {

	public void onRateChecked(RateResponse response);
}
