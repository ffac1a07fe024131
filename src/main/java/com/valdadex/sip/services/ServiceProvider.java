/*
 * Holds the lazily created, process-wide Services instance, built once under the class lock and
 * returned to every later caller. Its registration manager, rate checker and callback client are
 * created with the instance and never replaced.
 */
package com.valdadex.sip.services;

import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.services.callback.CallbackClient;
import com.valdadex.sip.services.callback.CallbackService;
import com.valdadex.sip.services.rates.RateChecker;
import com.valdadex.sip.services.rates.SipRateChecker;
import com.valdadex.sip.services.registration.RegistrationManager;
import com.valdadex.sip.services.registration.SipRegistrationManager;

public class ServiceProvider implements Services {

    private static Services services = null;

    public static Services getInstance() {
        synchronized (ServiceProvider.class) {
            if (services == null) {
                services = new ServiceProvider();
            }
            return services;
        }
    }

    private ServiceProvider() {
    }

    /**
     * The SIP manager is read once, when the first getInstance call builds the singleton, and both
     * objects keep that reference afterwards.
     */
    private RegistrationManager registrationManager = new SipRegistrationManager(VippieApplication.getSipManager());
    private RateChecker rateChecker = new SipRateChecker(VippieApplication.getSipManager());
    private CallbackService callbackService = new CallbackClient();

    @Override
    public RegistrationManager getRegistrationManager() {
        return registrationManager;
    }

    @Override
    public RateChecker getRateChecker() {
        return rateChecker;
    }

    @Override
    public CallbackService getCallbackService() {
        return callbackService;
    }
}
