/*
 * Starts a callback call on its own thread. It reconciles the client's cached credentials and
 * session guid, sends a login or connect request, then tells the client's listeners whether the
 * call started. On success it launches a status poller thread; on any failure it stops the current
 * poller and reports an error. It reads and writes the client's package-private fields directly,
 * sharing that state with the hang-up and end threads.
 */
package com.valdadex.sip.services.callback;

import com.jalvatra.util.Log2;

import java.net.URL;
import java.util.concurrent.CopyOnWriteArraySet;

final class CallStartThread extends Thread {
    final CallbackClient client;
    final String login;
    final String password;
    final String sourceNumber;
    final String destinationNumber;
    final int callType;

    CallStartThread(CallbackClient client, String login, String password, String sourceNumber,
                    String destinationNumber, int callType) {
        this.client = client;
        this.login = login;
        this.password = password;
        this.sourceNumber = sourceNumber;
        this.destinationNumber = destinationNumber;
        this.callType = callType;
    }

    @Override
    public final void run() {
        boolean loginChanged = false;
        URL url = null;

        // A change of login or password invalidates the session; the first call always counts as
        // changed because the cache is null.
        if (this.client.login == null || !this.client.login.equals(login)) {
            this.client.login = login;
            loginChanged = true;
        }

        if (this.client.password == null
                || !this.client.password.equals(password)) {
            this.client.password = password;
            loginChanged = true;
        }

        // Same credentials and a live guid reuse the session with a connect request. Otherwise any
        // old session is ended and guid cleared first, because buildLoginUrl yields null while a
        // guid is set.
        if (this.client.guid != null && loginChanged == false) {
            url = this.client.buildConnectUrl(sourceNumber,
                    destinationNumber, callType);
        } else {
            if (this.client.guid != null) {
                CallbackClient.parseResponse(this.client.buildEndUrl());
                this.client.guid = null;
            }

            url = this.client.buildLoginUrl(login, password, sourceNumber,
                    destinationNumber, callType);
        }

        if (url != null) {
            CallbackResponse response = CallbackClient.parseResponse(url);

            String logMsg = "Callback: Call: " + response;
            Log2.verify();

            if (response != null) {
                // A login reply supplies the guid; after a connect request the existing guid is
                // kept.
                if (this.client.guid == null) {
                    this.client.guid = response.guid;
                }

                // Example: a login answered with code 103 and a guid stores the guid, fires
                // onCallStarted and starts polling.
                if (response.code == 103 || response.code == 100) {
                    Log2.ping();

                    // CopyOnWriteArraySet iterates a snapshot, so listeners may add or remove
                    // themselves during the loop.
                    for (CallbackListener listener : (CopyOnWriteArraySet<CallbackListener>) this.client.listeners) {
                        listener.onCallStarted();
                    }

                    this.client.statusPoller = new CallbackStatusPoller(this.client,
                            (byte) 0);
                    new Thread(this.client.statusPoller).start();
                }
                else {
                    Log2.ping();
                    CallbackStatusPoller poller = this.client.statusPoller;
                    if (poller != null) {
                        poller.stop();
                    }
                    for (CallbackListener listener : (CopyOnWriteArraySet<CallbackListener>) this.client.listeners) {
                        listener.onCallError(CallbackStatusMessages
                                .getStatusMessage(response.code));
                    }
                }
            } else  {
                Log2.ping();
                CallbackStatusPoller poller = this.client.statusPoller;
                if(poller != null) {
                    poller.stop();
                }
                for (CallbackListener listener : (CopyOnWriteArraySet<CallbackListener>)this.client.listeners) {
                    listener.onCallError(null);
                }
            }
        } else  {
            Log2.ping();
            CallbackStatusPoller poller = this.client.statusPoller;
            if(poller != null) {
                poller.stop();
            }
            for (CallbackListener listener : (CopyOnWriteArraySet<CallbackListener>)this.client.listeners) {
                listener.onCallError(null);
            }
        }
    }
}
