package com.valdadex.sip;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Two platform rules that Robolectric doesn't keep: implicit service intents are refused only to
 * apps that target API 21 or later (ContextImpl.validateServiceIntent), and unbinding never calls
 * the connection's onServiceDisconnected (only a service that dies does).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class PlatformContextShadow extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.KITKAT)
			super.validateServiceIntent(service);
	}

	@Implementation
	@Override
	protected void unbindService(ServiceConnection connection) {
		shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
		super.unbindService(connection);
	}
}
