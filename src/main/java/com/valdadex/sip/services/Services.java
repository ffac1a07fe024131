/*
 * Gives access to the shared registration manager, rate checker and callback service through one
 * object.
 */
package com.valdadex.sip.services;

import com.valdadex.sip.services.callback.CallbackService;
import com.valdadex.sip.services.rates.RateChecker;
import com.valdadex.sip.services.registration.RegistrationManager;

public interface Services {

    public RegistrationManager getRegistrationManager();

    public RateChecker getRateChecker();

    public CallbackService getCallbackService();

}
