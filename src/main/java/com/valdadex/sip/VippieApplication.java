/*
 * Application class that holds process-wide state and static entry points for the SIP and XMPP
 * layers. The shared state is the app context, the running flag, the error dialog, the last native
 * number, a single-thread executor and a pending-message queue. Static helpers route contact
 * actions to SIP calls or the messages screen, build and register the SIP account from settings,
 * and show one registration error at a time. The constructor must run before any helper that uses
 * appContext, and onCreate creates the dispatcher that reconnectIfNeeded and onConnectionLost
 * need. The running flag is switched on by openSipManager and off by logout or onTerminate, and
 * the connectivity receiver reads it to decide whether to reconnect.
 */
package com.valdadex.sip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Message;
import android.widget.Toast;

import com.valdadex.sip.contacts.ContactPicker;
import com.valdadex.sip.contacts.ContactsManager;
import com.valdadex.sip.callslog.CallsLogManager;
import com.valdadex.sip.dialer.DialerActivity;
import com.valdadex.sip.dialer.NativeCallmodeActivity;
import com.valdadex.sip.messages.MessageQueue;
import com.valdadex.sip.messages.MessagesActivity;
import com.valdadex.sip.messages.MessagesManager;
import com.valdadex.sip.services.ServiceProvider;
import com.valdadex.sip.services.Services;
import com.valdadex.sip.service.xmpp.XmppAccount;
import com.valdadex.sip.service.xmpp.XmppManagerInterface;
import com.valdadex.sip.service.xmpp.core.XmppManager;
import com.valdadex.sip.settings.AppSettings;
import com.valdadex.sip.settings.SipSettings;
import com.valdadex.sip.sip.SipManager;
import com.valdadex.sip.util.NotificationHelper;
import com.valdadex.sip.util.StringUtils;
import com.valdadex.sip.util.VippieLogger;
import com.jalvatra.callslog.CallsLogProvider;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactEntry;
import com.jalvatra.contacts.ContactsProvider;
import com.jalvatra.messages.MessagesProvider;
import com.jalvatra.settings.AccountSettings;
import com.jalvatra.sip.CallException;
import com.jalvatra.sip.SipAccount;
import com.jalvatra.sip.SipController;
import com.jalvatra.sip.SipException;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VippieApplication extends Application {

    /**
     * One shared instance is added on open and removed on logout and terminate, so removal finds
     * the same object that was added.
     */
    protected static final SipEventListener sipListener = new SipEventListener();
    /**
     * Receives the contact-added messages posted by sendContactAddedNotification.
     */
    protected static ToastHandler handler = new ToastHandler();
    
    static int retryCount = 0;    
    /**
     * Set in the constructor. Static helpers use it for toasts, system services and starting
     * activities, so they need the application object to exist first.
     */
    static Context appContext;
    /**
     * In this class it is written only by setAppRunning, always to the same value as appRunning.
     */
    static boolean sipEnabled;
    /**
     * Non-null while a registration error dialog is up. showRegistrationError shows nothing new
     * until a dialog button or a cancel sets it back to null.
     */
    static AlertDialog errorDialog;
    /**
     * The last number taken over from a native call. NativeCallReceiver compares each new number
     * against it, and callSip clears it once a SIP call has been placed.
     */
    static String lastNativeTel;
    
    /**
     * Created in onCreate. reconnectIfNeeded starts it and onConnectionLost stops it, so both need
     * onCreate to have run.
     */
    private static EventDispatcher lifecycleHelper;
    private static boolean initialized = false;
    /**
     * Read and written only through the synchronized accessors at the end of the class.
     */
    private static boolean appRunning;
    /**
     * Stopped with shutdownNow in onTerminate; any exception from that call is ignored.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * getPendingMessages returns this one queue to every caller.
     */
    private static MessageQueue messageQueue = new MessageQueue();
    
    public VippieApplication() {
        super();
        
        // The logger is installed before the first log call, so ping already goes through it.
        Log2.setLogger(new VippieLogger());
        Log2.ping();        
        
        // Set here rather than in onCreate, so the context is available as soon as the application
        // object exists.
        appContext = this;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        Log2.ping();
        
        // The database opened here is closed again in onTerminate.
        DatabaseHelper.open(this);
        lifecycleHelper = new EventDispatcher();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log2.logDebug("VippieApplication.onLowMemory()");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log2.ping();
                
        // Clearing the running flag before closing SIP means a connectivity broadcast that arrives
        // during shutdown does not trigger a reconnect.
        setAppRunning(false);
        SipController sipManager = getSipManager();
        sipManager.close();
        // The listener is removed after close; logout uses the same order.
        sipManager.removeListener(sipListener);
        
        DatabaseHelper.closeDatabase();
        
        try {
            // shutdownNow interrupts any running task; a failure here is ignored so that the
            // dispatcher below still quits.
            executor.shutdownNow();
        } catch (Exception ex) {
        }
        
        if (lifecycleHelper != null)
            lifecycleHelper.quit();
    }

    /**
     * True only when neither the user name nor the password is blank according to
     * StringUtils.isBlank.
     */
    public static boolean isRegisterPossible() {
        AppSettings settings = SipSettings.getInstance();
        String username = settings.getUserName();
        String password = settings.getPassword();
        
        boolean userValid = !StringUtils.isBlank(username);
        boolean passwordValid = !StringUtils.isBlank(password);
        boolean registerPossible = userValid && passwordValid;
                
        String desc = String.format("registerPossible: %b userValid: %b passwordValid: %b", 
                registerPossible, userValid, passwordValid);
        Log2.check();
        
        return registerPossible;    
    }
    
    /**
     * The result is just the XMPP-enabled setting; no other condition is checked.
     */
    public static boolean isAutoRegisterPossible() {
        boolean autoRegisterPossible = SipSettings.getInstance().isXmppEnabled();
        String desc = String.format("autoRegisterPossible: %b", autoRegisterPossible);
        Log2.check();
        
        return autoRegisterPossible;
    }

    /**
     * True only when the active network's state is CONNECTED and it also reports both connected
     * and available. No active network, or any exception, gives false.
     */
    public static boolean isInternetAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null)
                return false;
            
            NetworkInfo.State state = networkInfo.getState();
            boolean isConnected = networkInfo.isConnected();
            boolean isAvailable = networkInfo.isAvailable();
            String desc = String.format("Internet connection state: %s connected: %b available: %b", 
                    state, isConnected, isAvailable);
            Log2.check();
            
            return (state == NetworkInfo.State.CONNECTED && isConnected && isAvailable);

        } catch (Exception ex) {
            Log2.logDebug("Error while checking internet connection availability: " + ex);
        }

        return false;
    }

    public static Context getAppContext() {
        return appContext;
    }
    
    public static SipController getSipManager() {
        return SipManager.getInstance();
    }
    
    public static Services getServices() {
        return ServiceProvider.getInstance();
    }
    
    public static XmppManagerInterface getXmppService() {
        return XmppManager.getInstance();
    }
    
    public static AppSettings getSettings() {
        return SipSettings.getInstance();
    }
        
    public static void resetSettings() {
        SipSettings.resetInstance();
    }
    
    public static ContentResolver getAppContentResolver() {
        return appContext.getContentResolver();
    }
    
    public static ContactsProvider getContactsManager() {
        return ContactsManager.getInstance();
    }
    
    public static MessagesProvider getMessagesManager() {
        return MessagesManager.getInstance();
    }
    
    public static CallsLogProvider getCallsLogManager() {
        return CallsLogManager.getInstance();
    }
    
    /**
     * The number is URL-decoded before it is wrapped as a tel URI, so %2B48 becomes +48. NEW_TASK
     * is needed because the context used is the application, not an activity.
     */
    public static void callNativeNumber(String number) {
        Intent callIntent = new Intent("android.intent.action.CALL", Uri.fromParts("tel", Uri.decode(number), null));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(callIntent);
    }
    
    /**
     * NEW_TASK lets this start from a non-activity context such as a broadcast receiver; the
     * number travels in EXTRA_NUMBER.
     */
    public static void startNativeCall(Context context, String to) {
        Intent nativeCallIntent = new Intent(context, NativeCallmodeActivity.class);
        nativeCallIntent.putExtra("EXTRA_NUMBER", to);
        nativeCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(nativeCallIntent);
    }
    
    public static void clearNativeTel() {
        VippieApplication.lastNativeTel = null;
    }
    
    /**
     * Picks, in order: the contact's own display name, when the id is at least 0 and the name is
     * not blank after trimming; else the contact's primary entry value, when no fallback name is
     * given; else the fallback itself, which may be null. For example, a contact with id -1 and
     * fallback "123" yields "123".
     */
    public static String resolveDisplayName(Contact contact, String infoDisplayName) {
        String displayName;
        if (contact!= null && contact.getId() >= 0L && contact.getDisplayName() != null && !contact.getDisplayName().trim().equals("")) {
            displayName = contact.getDisplayName();
        } else if ((infoDisplayName == null) && contact != null) {
            ContactEntry info = contact.getPrimaryEntry();
            displayName = info != null ? info.getValue() : null;
        } else {
            displayName = infoDisplayName;
        }

        return displayName; 
    }
    
    /**
     * The number is passed as the fallback, so a number with no matching contact resolves to
     * itself.
     */
    public static String lookupDisplayName(String number) {
        ContactsProvider contactsManager = getContactsManager();
        Contact contact = contactsManager.findContact(number, true);
        
        return resolveDisplayName(contact, number);
    }
    
    /**
     * Action 2 always opens messages. Action 1 calls only sip URIs and logs anything else. Action
     * 0 calls sip URIs, opens messages for xmpp, and logs other schemes. A null or invalid URI
     * shows the empty-number toast, while an unknown action, or action 0 with a null scheme, does
     * nothing.
     */
    public static void performAction(Context context, com.jalvatra.util.Uri uri, int actionType) {
        if (uri != null && uri.isValid()) {
            switch (actionType) {
                case 2:
                    openMessages(context, uri);
                    break;
                case 1:
                    if (isSipUri(uri)) {
                        callSip(context, (SipUri)uri);
                    } else {
                        reportUnsupportedAction(actionType, uri);
                    }
                    break;
                case 0:
                    String scheme = uri.getScheme();
                    if (scheme != null) {
                        if (isSipUri(uri)) {
                            callSip(context, (SipUri)uri);
                        } else if (!scheme.equals("xmpp")) {
                            reportUnsupportedAction(actionType, uri);
                        } else {
                            openMessages(context, uri);
                        }                        
                    }
                    break;
            }
        } else {
            Toast.makeText(VippieApplication.appContext, R.string.empty_number_error, Toast.LENGTH_LONG).show();
        }
    }
    
    private static boolean isSipUri(com.jalvatra.util.Uri uri) {
        return "sip".equals(uri.getScheme());
    }
    
    private static void reportUnsupportedAction(int actionType, com.jalvatra.util.Uri uri) {
        String desc = String.format("Can't perform action %d for uri: %s", actionType, uri);
        Log2.logDebug(desc);
    }
  
    /**
     * Fills a missing domain from the current account. Port 5060 gives the bare server; any other
     * port is appended, so server H with port 1366 gives H:1366. A URI that already has a domain,
     * or a missing account, returns the input unchanged.
     */
    public static SipUri withOutboundProxy(SipUri sipUri) {
        SipUri updatedUri = sipUri;
        SipController sipManager = getSipManager();
        SipAccount account = sipManager.getAccount();
        
        if (sipUri.lacksDomain() && account != null) {
            String proxy = account.port == 5060 ? account.server : account.server + ":" + account.port;
            updatedUri = SipUri.withDomain(sipUri, proxy);
        }
        
        return updatedUri;
    }
    
    /**
     * Rebuilds the URI with the matched contact's display name, keeping the user, host and
     * parameters. With no contact, or a negative id, the input is returned as is.
     */
    public static SipUri withContactName(SipUri sipUri) {
        SipUri sipContactUri = sipUri;
        ContactsProvider contactsManager = getContactsManager();
        Contact contact = contactsManager.findContact(sipUri.getUser(), true);
        
        if (contact != null && contact.getId() >= 0L) {
            String displayName = contact.getDisplayName();
            sipContactUri = SipUri.create(sipUri.getUser(), sipUri.getHost(), displayName, sipUri.getParameters());
        }
        
        return sipContactUri;
    }
    
    /**
     * Echo cancellation is set before the registration check, so it is applied even when no call
     * is made. Only a registered manager completes the URI with the proxy domain and places the
     * call.
     */
    private static void callSip(Context context, SipUri uri) {        
        SipController sipManager = getSipManager();
        AppSettings settings = getSettings();
        sipManager.getCallSoundManager().setEchoCancellation(settings.getEchoCancellation());
        
        if (sipManager.isRegistered()) {
            SipUri sipUri = VippieApplication.withOutboundProxy(uri);
            
            try {
                // If prepare or makeCall throws CallException, the calling screen stays open and
                // lastNativeTel keeps its value.
                sipManager.getCallsManager().prepare();
                sipManager.getCallsManager().makeCall(sipUri, 0);
                
                // Clearing it lets the next native call to the same number be taken over again.
                lastNativeTel = null;                
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;

                    // The dialer stays open after the call starts; any other calling activity is
                    // finished.
                    if (!(activity instanceof DialerActivity))
                        activity.finish();
                }
            } catch (CallException ex) {
            
            }
        } else {
            Toast.makeText(VippieApplication.appContext, R.string.regstate_default_error, Toast.LENGTH_LONG).show();
        }
    }
    
    private static void openMessages(Context context, com.jalvatra.util.Uri uri) {
        Intent messagesIntent = new Intent(context, MessagesActivity.class);
        // The address is sent in short form, and MESSAGES_TYPE is 1 for xmpp URIs and 0 for any
        // other scheme.
        messagesIntent.putExtra("EXTRA_ADDRESS", uri.toShortString());
        messagesIntent.putExtra("MESSAGES_TYPE", 
                "xmpp".equals(uri.getScheme()) ? 1 : 0);
        context.startActivity(messagesIntent);
    }
    
    /**
     * Messages actions (2) look up addresses of kind 3; every other action uses kind 1.
     */
    public static void callContact(Context context, Contact contact, int actionType) {
        callContactByType(context, contact, actionType, getContactKind(actionType));
    }
    
    public static void callContactByType(Context context, Contact contact, int actionType, int contactType) {
        // More than one matching address opens a choice dialog built from the picker's labels, and
        // ContactChoiceListener then acts on the picked address. With one address it is used
        // directly; with none, nothing happens.
        if (ContactPicker.countAddresses(contact, contactType) > 1) {
            ContactPicker contactPicker = new ContactPicker();
            contactPicker.load(context, contact, contactType);
            showChoiceDialog(context, contact.getDisplayName(),
                    contactPicker.getLabels(), new ContactChoiceListener(contactPicker, context, actionType));
            
        } else {
            com.jalvatra.util.Uri uri = ContactPicker.findAddress(contact, contactType);
            if (uri != null)
                performAction(context, uri, actionType);
        }
    }
    
    private static int getContactKind(int actionType) {
        int kind = 1;
        switch (actionType) {
            case 2:
                kind = 3;
                break;
        }
        
        return kind;
    }

    public static void showChoiceDialog(Context context, String title, String[] items,
            DialogInterface.OnClickListener listener) {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setItems(items, listener);
        builder.create().show();
    }
    
    /**
     * Always returns true. The only work is starting the lifecycle dispatcher, which must already
     * exist from onCreate.
     */
    public static boolean reconnectIfNeeded() {
        lifecycleHelper.start();
        return true;
    }

    public static void openSipManager() {
        Log2.verify();
        startSipManager();
    }

    /**
     * The app is marked running before opening, so it counts as running for connectivity handling
     * even if open throws. The listener is attached before open is called.
     */
    private static synchronized void startSipManager() {
        Log2.check();
        setAppRunning(true);
        try {
            SipController sipManager = getSipManager();
            sipManager.addListener(sipListener);
            sipManager.open();
        } catch (SipException ex) {
            Log2.logDebug("Opening sip manager error: " + ex);
        }
    }
    
    /**
     * Builds a SIP account from settings and registers it. The port is 5060 unless a tunnel is
     * enabled and is not the new kind, in which case it is 1366. The user, password and server
     * must all be non-empty, judged by isEmptyString, which does not trim. If any is empty, the
     * account is unregistered and the configure-account toast is shown.
     */
    static synchronized void registerAccount() {
        Log2.check();
        try {
            SipController sipManager = getSipManager();
            AccountSettings settings = SipSettings.getInstance();
            String username = settings.getUserName();
            String password = settings.getPassword();
            String proxy = settings.getSipServer();

            boolean isTunnelEnabled = sipManager.isTunnelEnabled();
            boolean isNewTunnel = sipManager.isNewTunnel();
            String txt = String.format("Tunnel isTunnelEnabled: %b isNewTunnel: %b", isTunnelEnabled, isNewTunnel);
            Log2.ping();
            
            int port = 5060;
            if (isTunnelEnabled && !isNewTunnel)
                port = 1366;
            
            String authUserName = settings.getAuthUserName();
            String displayName = settings.getDisplayName();
            String outboundProxy = settings.getOutboundProxy();
            boolean allowContactRewrite = settings.isAllowContactRewrite();
            
            boolean userProvided = !isEmptyString(username);
            boolean passwordProvided = !isEmptyString(password);
            boolean proxyProvided = !isEmptyString(proxy);
            boolean portProvided = port > 0;
            txt = String.format("User - userProvided: %b passwordProvided: %b proxyProvided: %b portProvided: %b",
                    userProvided, passwordProvided, proxyProvided, portProvided);
            Log2.ping();
            
            if (userProvided && passwordProvided && proxyProvided && portProvided) {
                try {                    
                    SipAccount account = new SipAccount();
                    account.userName = username;
                    account.password = password;
                    account.server = proxy;
                    account.port = port;
                    account.authUserName = authUserName;
                    account.displayName = displayName;
                    account.outboundProxy = outboundProxy;
                    account.allowContactRewrite = allowContactRewrite;

                    Log2.check();
                    // A registration failure is only logged; any other exception falls through to
                    // the outer catch.
                    sipManager.register(account);

                } catch (SipException ex) {
                    Log2.logDebug("Error while registering: " + ex);
                }
            } else {
                unregisterAccount();
                Toast.makeText(appContext, appContext.getString(R.string.error_configure_account),
                        Toast.LENGTH_LONG).show();
            }
            
        } catch (Exception ex) {
            Log2.inspect();
        }
    }
    
    /**
     * Needs onCreate to have created the dispatcher.
     */
    public static void onConnectionLost() {
        lifecycleHelper.stop();
    }
    
    public static void unregisterAccount() {
        SipController sipManager = getSipManager();
        
        try {
            // An unregister failure is logged and not rethrown.
            sipManager.unregister();
        } catch (SipException ex) {
            Log2.logDebug("Error while unregistering: " + ex);
        }
    }

    /**
     * At most one error dialog shows at a time; while errorDialog is set, new errors are dropped.
     * Code 403 selects the authentication message, 408 and 502 the server message, and anything
     * else the unknown-error message.
     */
    public static void showRegistrationError(Context context, int errorCode) {
        if (errorDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);        

            builder.setTitle(R.string.regstate_error_title);
            int errorMsg = R.string.regstate_unknown_error;
            switch (errorCode) {
            case 403:
                errorMsg = R.string.regstate_authentification_error;
                break;
            case 408:
            case 502:
                errorMsg = R.string.regstate_server_error;
                break;
            default:
                break;
            }

            builder.setMessage(errorMsg);
            // Both buttons and the cancel listener set errorDialog back to null. The settings
            // button also opens the settings screen.
            builder.setNeutralButton(R.string.regstate_ok_button, new DismissDialogListener());
            builder.setPositiveButton(R.string.regstate_settings_button, new OpenSettingsListener(context));
            builder.setOnCancelListener(new DismissDialogListener());

            errorDialog = builder.create();
            errorDialog.show();
        }
    }
    
    /**
     * Cancelling resets errorDialog to null through the dialog's cancel listener, as its buttons do.
     */
    public static void dismissErrorDialog() {
        if (errorDialog != null)
            errorDialog.cancel();
    }

    private static boolean isEmptyString(String s) {
        // Only null and the exact empty string count as empty, so " " counts as filled.
        return s == null || s.equals("");
    }

    public static void connectXmpp() {
        XmppManagerInterface xmppManager = XmppManager.getInstance();
        xmppManager.startService(appContext);
    }

    public static MessageQueue getPendingMessages() {
        return messageQueue;
    }
    
    /**
     * Shows an ongoing notification with id 10 while the XMPP account is enabled; its title and
     * icon follow the connection state and its text is the JID. When the account is disabled, that
     * same id is cancelled. getAccount must not return null, because the JID is read before the
     * enabled check.
     */
    public static void updateRegisterNotification() {
        Context context = appContext;
        XmppManagerInterface xmppManager = XmppManager.getInstance();
        boolean registered = xmppManager.isConnected();
        XmppAccount xmppAccount = xmppManager.getAccount();
        String logMessage = String.format("XmppNotificationHelper - updateRegisterNotification registered: %b, jid: %s", 
                registered, xmppAccount.getJid());
        Log2.check();
        
        if (xmppAccount.isEnabled()) {
            String messageTitle = (registered) ? context.getText(R.string.account_registered).toString() :
                context.getText(R.string.account_not_registered).toString();

            String messageJid = xmppAccount.getJid();
            int iconId = (registered) ? R.drawable.ic_xmpp_registered : R.drawable.ic_xmpp_unregistered;
            Log2.check();

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notificationIntent = new Intent(context, DialerActivity.class);
            // Request code 0 together with FLAG_UPDATE_CURRENT reuses one pending intent, which
            // opens the dialer.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new Notification.Builder(context).setSmallIcon(iconId).setWhen(0L)
                    .setContentTitle(messageTitle).setContentText(messageJid).setContentIntent(contentIntent).build();
            // The ongoing flag keeps the user from swiping the notification away.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;

            try {
                // Posting again with the same id replaces the earlier status notification. Any
                // Throwable from the notification manager is caught and only logged.
                nm.notify(10, notification);
            } catch (Throwable ex) {
                Log2.probe();
            }
        } else {
            Log2.check();
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            try {
                nm.cancel(10);
            } catch (Throwable ex) {
                Log2.probe();
            }
        }
    }

    public static void sendContactAddedNotification(Object... args) {
        // The handler gets message code 6, with the contact-added string id as arg1 and the
        // argument array as obj.
        Message msg = handler.obtainMessage(6,
                R.string.contact_xmpp_contact_added_notification, 0, args);
        handler.sendMessage(msg);
    }

    /**
     * Follows the same order as onTerminate: the running flag goes off first, then SIP is closed
     * and its listener removed, then the XMPP service is stopped and notifications are cancelled.
     * The database and dispatcher stay open.
     */
    public static void logout() {
        Log2.check();
        
        setAppRunning(false);
        Log2.ping();

        SipController sipManager = getSipManager();
        sipManager.close();
        sipManager.removeListener(VippieApplication.sipListener);
        
        XmppManagerInterface xmppManager = XmppManager.getInstance();
        xmppManager.stopService(appContext);
        
        NotificationHelper.cancelNotifications(appContext);
    }
    
    static synchronized boolean isAppRunning() {
        return appRunning;
    }
    
    /**
     * sipEnabled is written together with appRunning under the same class lock.
     */
    public static synchronized void setAppRunning(boolean running) {
        VippieApplication.appRunning = running;
        sipEnabled = running;
    }
}
