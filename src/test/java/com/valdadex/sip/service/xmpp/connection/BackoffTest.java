/*
 * Checks that Backoff's delays double from 4000 ms to a 60000 ms cap over six calls, and that
 * after reset the next delay is 4000 with one attempt counted.
 */
package com.valdadex.sip.service.xmpp.connection;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class BackoffTest {

	@Test
	public void delaysDoubleFromFourSecondsToAMinuteAndStartOverAfterALogin() {
		Backoff backoff = new Backoff(new ConnectionStateHandler());
		long[] delays = new long[8];
		for (int i = 0; i < 6; i++)
			delays[i] = backoff.nextDelay();
		backoff.reset();
		delays[6] = backoff.nextDelay();
		delays[7] = backoff.getAttempts();
		assertArrayEquals(new long[] { 4000, 8000, 16000, 32000, 60000, 60000, 4000, 1 }, delays);
	}
}
