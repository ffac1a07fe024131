/*
 * A rate check result: destination, rate and duration as trimmed text lines of the server's reply.
 */
package com.valdadex.sip.services.checkrate;

public final class RateResponse {

	public final String destination;
	public final String rate;
	public final String duration;

	public RateResponse(String destination, String rate, String duration) {
		this.destination = destination;
		this.rate = rate;
		this.duration = duration;
	}
}
