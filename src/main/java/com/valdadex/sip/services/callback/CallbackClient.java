/*
 * Client for an HTTP callback-call service that keeps one server session, identified by guid,
 * across calls. Each public operation returns at once and runs its request on a new thread
 * (CallStartThread, HangUpThread or EndCallThread). Those threads build URLs here, fetch and parse
 * the XML reply with parseResponse, update guid and statusPoller, and report through the
 * registered listeners. A non-null guid is what isActive reports as an active session.
 */
package com.valdadex.sip.services.callback;

import com.jalvatra.util.Log2;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLConnection;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class CallbackClient implements CallbackService {
    private final String baseUrl = "http://sip.provider.example/vsservices/callback.aspx?";

    /**
     * Raw set holding CallbackListener objects, which the worker threads cast when notifying;
     * copy-on-write lets them iterate while listeners are added or removed.
     */
    CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();
    /**
     * Session id from the server; volatile because worker threads set and clear it while callers
     * read it through isActive.
     */
    volatile String guid;
    /**
     * Credentials of the current session, compared by CallStartThread to decide whether to log in
     * again.
     */
    String login;
    String password;
    /**
     * Poller of the running call, replaced by CallStartThread and stopped by the hang-up and end
     * threads.
     */
    volatile CallbackStatusPoller statusPoller;

    public CallbackClient() {
        Log2.check();
    }

    /**
     * Only the message reaches listeners; the code goes into the log text.
     */
    static void notifyStatusChanged(CallbackClient client, int code, String message) {
        String logMsg = "Callback: onStatusChanged: code=" + code + " message=" + message;
        Log2.ping();
        for (CallbackListener listener : (CopyOnWriteArraySet<CallbackListener>) client.listeners) {
            listener.onStatusChanged(message);
        }
    }

    @Override
    public final void addListener(CallbackListener listener) {
        // Null is ignored, and adding a listener that is already present leaves the set unchanged.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public final void removeListener(CallbackListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public final void startCall(String login, String password,
                                String srcNumber, String dstNumber, int optimalisation) {
        String str;
        str = "Callback: call srcNumber=" + srcNumber + " dstNumber="
                + dstNumber + " type=" + optimalisation;
        Log2.verify();

        // Returns before the request is made; the outcome arrives through listener callbacks.
        new CallStartThread(this, login, password, srcNumber, dstNumber, optimalisation).start();
    }

    @Override
    public final void hangUp() {
        new HangUpThread(this).start();
    }

    @Override
    public final void endSession() {
        new EndCallThread(this).start();
    }

    @Override
    public final boolean isActive() {
        return this.guid != null;
    }

    /**
     * The result comes from the handler even after an error. A parse that fails after the code
     * element returns that partial response, and a failed connection returns null. Every exception
     * is logged and swallowed.
     */
    static CallbackResponse parseResponse(URL url) {
        CallbackResponseHandler callbackResponseHandler = new CallbackResponseHandler();
        InputSource inSource = null;

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser()
                    .getXMLReader();
            try {
                // Disables fetching external general and parameter entities while parsing.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // the parser does not support switching these features
            }
            reader.setContentHandler(callbackResponseHandler);

            URLConnection uconn = url.openConnection();
            // A stalled connect or read fails after 5000 ms and ends up as a null response.
            uconn.setConnectTimeout(5000);
            uconn.setReadTimeout(5000);

            InputStream inputStream = uconn.getInputStream();
            try {
                inSource = new InputSource(inputStream);

                reader.parse(inSource);
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            Log2.inspect();
        } catch (Exception e) {
            Log2.inspect();
        }

        return callbackResponseHandler.getResponse();
    }

    // url's
    final URL buildLoginUrl(String login, String password, String srcNumber,
                            String dstNumber, int optimalisation) {
        URL url = null;

        try {
            // A login URL is built only when there is no session; with a guid set this returns
            // null.
            if (this.guid == null) {
                url = new URL(this.baseUrl + "login=" + encode(login) + "&password="
                        + encode(password) + "&dest=" + encode(dstNumber) + "&source="
                        + encode(srcNumber) + "&type=" + optimalisation);
            }
        } catch (MalformedURLException e) {
            Log2.inspect();
            return null;
        }

        String logMsg = "Callback: Login URL: " + url;
        Log2.ping();

        return url;
    }

    final URL buildConnectUrl(String srcNumber, String dstNumber,
                              int optimalisation) {
        URL url = null;

        try {
            // Connect, status, hang-up and end URLs all need a guid and return null without one.
            if (this.guid != null) {
                url = new URL(this.baseUrl + "guid=" + this.guid
                        + "&cmd=connect" + "&source=" + encode(srcNumber) + "&dest="
                        + encode(dstNumber) + "&type=" + optimalisation);
            }
        } catch (MalformedURLException e) {
            Log2.inspect();
            return null;
        }

        String logMsg = "Callback: Connect URL: " + url;
        Log2.ping();

        return url;
    }

    /**
     * Encodes as UTF-8 form data, e.g. "+1 555" becomes "%2B1+555"; null stays null, and the raw
     * value is returned if UTF-8 is unavailable.
     */
    private static String encode(String value) {
        try {
            return value != null ? URLEncoder.encode(value, "UTF-8") : null;
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    final URL buildStatusUrl() {
        URL url = null;

        try {
            if (this.guid != null) {
                url = new URL(this.baseUrl + "guid=" + this.guid
                        + "&cmd=getStatus");
            }
        } catch (MalformedURLException e) {
            Log2.inspect();
            return null;
        }

        String logMsg = "Callback: GetStatus URL: " + url;
        Log2.ping();

        return url;
    }

    final URL buildHangUpUrl() {
        URL url = null;

        try {
            if (this.guid != null) {
                url = new URL(
                        this.baseUrl + "guid=" + this.guid + "&cmd=hangUp");
            }
        } catch (MalformedURLException e) {
            Log2.inspect();
            return null;
        }

        String logMsg = "Callback: HangUp URL: " + url;
        Log2.ping();

        return url;
    }

    final URL buildEndUrl() {
        URL url = null;

        try {
            if (this.guid != null) {
                url = new URL(this.baseUrl + "guid=" + this.guid + "&cmd=end");
            }
        } catch (MalformedURLException e) {
            Log2.inspect();
            return null;
        }

        String logMsg = "Callback: End URL: " + url;
        Log2.ping();

        return url;
    }
}
