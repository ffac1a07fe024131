/*
 * Holds a fixed video frame width and height, set once.
 */
package com.jalvatra.settings;

/**
 * A video frame size.
 */
public final class Resolution {

	public final int width;
	public final int height;

	public Resolution(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
