/*
 * Operations for callback calls; starting, hanging up and ending the session report their results
 * to registered CallbackListener objects.
 */
package com.valdadex.sip.services.callback;

public interface CallbackService {

    public void addListener(CallbackListener listener);

    public void removeListener(CallbackListener listener);

    public void startCall(String login, String password, String srcNumber,
            String dstNumber, int optimalisation);

    public void hangUp();

    public void endSession();

    boolean isActive();
}
