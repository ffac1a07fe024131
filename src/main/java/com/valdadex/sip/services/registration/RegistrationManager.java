/*
 * Starts SIP registration and lets listeners follow its status codes.
 */
package com.valdadex.sip.services.registration;

public interface RegistrationManager {

    public void addListener(RegistrationListener listener);

    public void removeListener(RegistrationListener listener);

    public void register();

}
