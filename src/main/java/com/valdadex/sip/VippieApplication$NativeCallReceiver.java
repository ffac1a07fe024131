/*
 * Intercepts an outgoing native call and, when the conditions below hold, hands its number to the
 * app's native-call screen instead. Otherwise it clears the remembered number and lets the call go
 * on unchanged.
 */
package com.valdadex.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.util.Log2;

public class VippieApplication$NativeCallReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String resultData = this.getResultData();
        final int nativeCallMode = VippieApplication.getSettings().getNativeCallMode();
        Log2.logError(String.format("NativeCallReceiver: %s tel: %s lastNativeTel: %s", intent.getAction(), resultData, VippieApplication.lastNativeTel));
        // The call is taken over only when there is a number, it differs from the last one taken,
        // call mode is 0 and SIP is registered. A repeat of the same number passes through and
        // resets lastNativeTel to null.
        if (resultData != null && !resultData.equals(VippieApplication.lastNativeTel) && nativeCallMode == 0 && VippieApplication.getSipManager().isRegistered()) {
            // Clearing the result data stops the number from reaching the native dialer.
            this.setResultData(null);
            VippieApplication.lastNativeTel = resultData;
            VippieApplication.startNativeCall(context, resultData);
            return;
        }
        VippieApplication.lastNativeTel = null;
    }
}
