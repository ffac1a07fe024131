package com.jalvatra.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a Uri from the fields writeToParcel wrote.
 */
final class UriCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel in) {
		return new Uri(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Uri[size];
	}
}
