package com.valdadex.sip.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder of the SIP service, in the manner of an AIDL Stub. The service runs in the app's own
 * process, so a client gets the stub itself back from asInterface.
 */
public abstract class SipServiceStub extends Binder implements SipServiceApi {

	private static final String DESCRIPTOR = "com.valdadex.sip.service.ISipService";

	public SipServiceStub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static SipServiceApi asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		}
		IInterface local = binder.queryLocalInterface(DESCRIPTOR);
		if (local instanceof SipServiceApi) {
			return (SipServiceApi) local;
		}
		return null;
	}

	@Override
	public IBinder asBinder() {
		return this;
	}
}
