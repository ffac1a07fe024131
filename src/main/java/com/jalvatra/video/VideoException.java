/*
 * Checked exception for video errors, with or without a message.
 */
package com.jalvatra.video;

public class VideoException extends Exception {

	private static final long serialVersionUID = 1L;

	public VideoException() {
		super();
	}

	public VideoException(String message) {
		super(message);
	}
}
