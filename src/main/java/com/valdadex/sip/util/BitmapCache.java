/*
 * Marker interface with no members; ImageCache implements it.
 */
package com.valdadex.sip.util;

public interface BitmapCache {
}
