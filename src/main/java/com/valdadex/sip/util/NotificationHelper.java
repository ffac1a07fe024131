package com.valdadex.sip.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valdadex.sip.R;
import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.dialer.CallingActivity;
import com.valdadex.sip.dialer.DialerActivity;
import com.valdadex.sip.messages.MessagesActivity;
import com.jalvatra.sip.SipAccount;
import com.jalvatra.sip.SipController;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log2;

/**
 * Helper class for showing and canceling notifications.
 * <p>
 * The class makes it easy to show two kinds of notifications:
 * the *ongoing* notifications and new message notifications.
 * </p>
 * <h3>Ongoing notifications</h3>
 * <p>
 *  Ongoing notifications can be shown in two visual variants :
 *  <ul>
 *      <li>Registration notification - shows details of SIP registration state</li>
 *      <li>Calling notification - shows that phone is currently on a call</li>
 *  </ul>
 * </p>
 * <p>
 * In order to conserve system resources, the same notification is (re)used when
 * showing ongoing notifications. Showing a new one *replaces* the old one.
 * </p>
 */
public final class NotificationHelper {
    
    /**
     * Show notification indicating current state of SIP registration.
     * <p>
     * Notification shows a short "status" message and below that longer "details" text.
     * If user is registered or trying to register, the text will show the SIP URI of
     * his account. If he is neither registered nor trying to register, the text will
     * display information about last registration error, or be null if there is none.
     * </p>
     * <p>
     * Pressing on the notification will bring up DialerActivity.
     * </p>
     * 
     * @param context android context
     */
    public static void showRegistrationNotification(Context context) {
        // Registration state, account and last status code are read once, so the whole
        // notification reflects a single snapshot.
        Log2.check();
    	SipController sm = VippieApplication.getSipManager();
    	int r = sm.getRegistrationStatusCode();
    	boolean is_registered = sm.isRegistered();
    	boolean is_registering = sm.isRegistering();
    	SipAccount a = sm.getAccount();
    	String registerStatus = null;
    	String details = null;
    	// The account is only dereferenced in this branch, so getAccount must return non-null
    	// while registered or registering.
    	if (is_registered || is_registering) {
    		registerStatus = is_registered
    				? context.getText(R.string.account_registered).toString()
    				: context.getText(R.string.account_trying_register).toString();
    		String hostname;
    		int port = a.port;
    		// The default SIP port is left out of the shown URI; port 5070 on host "h" gives
    		// "h:5070", and 5060 gives just "h".
    		if (port != 5060) {
    			hostname = a.server + ":" + port;
    		} else {
    			hostname = a.server;
    		}
    		details = SipUri.create(a.userName, hostname, a.displayName, "").toString();
    	} else {
    		registerStatus = context.getText(R.string.account_not_registered).toString();
    		// Only a positive status code produces a details line; zero or a negative code leaves
    		// the details null.
    		if (r > 0) {
    			StringBuilder sb = new StringBuilder();
    			String err = null;
				// Known SIP response codes map to a reason phrase; any other code falls back to
				// its own number, so 499 shows as "499 499".
				switch(r)
				{
				case 100: err = "Trying"; break;				
				case 180: err = "Ringing"; break;
				case 181: err = "Call Being Forwarded"; break;
				case 182: err = "Call Queued"; break;
				case 183: err = "Session Progress"; break;

				case 200: err = "Ok"; break;
				case 202: err = "Accepted"; break;
				case 300: err = "Multiple Choices"; break;
				case 301: err = "Moved Permanently"; break;
				case 302: err = "Moved Temporarily"; break;
				case 305: err = "Use Proxy"; break;
				case 380: err = "Alternative Service"; break;
				case 400: err = "Bad Request"; break;
				case 401: err = "Unauthorized"; break;
				case 402: err = "Payment Required"; break;
				case 403: err = "Forbidden"; break;
				case 404: err = "Not Found"; break;
				case 405: err = "Method Not Allowed"; break;
				case 406: err = "Not Acceptable"; break;
				case 407: err = "Proxy Authentication Required"; break;
				case 408: err = "Request Timeout"; break;
				case 409: err = "Conflict"; break;
				case 410: err = "Gone"; break;
				case 411: err = "Length Required"; break;
				case 413: err = "Request Entity Too Large"; break;
				case 414: err = "Request URI Too Long"; break;
				case 415: err = "Unsupported Media Type"; break;
				case 416: err = "Unsupported URI Scheme"; break;
				case 420: err = "Bad Extention"; break;
				case 421: err = "Extension Required"; break;
				case 423: err = "Interval Too Brief"; break;
				case 480: err = "Temporarily Unavailable"; break;
				case 481: err = "Call Or Transaction Does Not Exist"; break;
				case 482: err = "Loop Detected"; break;
				case 483: err = "Too Many Hops"; break;
				case 484: err = "Address Incomplete"; break;
				case 485: err = "Ambiguous"; break;
				case 486: err = "Busy Here"; break;
				case 487: err = "Request Terminated"; break;
				case 488: err = "Not Acceptable Here"; break;
				case 491: err = "Request Pending"; break;
				case 493: err = "Undecipherable"; break;

				case 500: err = "Server Internal Error"; break;
				case 501: err = "Not Implemented"; break;
				case 502: err = "Bad Gateway"; break;
				case 503: err = "Service Unanvailable"; break;
				case 504: err = "Server Timeout"; break;
				case 505: err = "Version Not Supported"; break;
				case 513: err = "Message Too Large"; break;

				case 600: err = "Busy Everywhere"; break;
				case 603: err = "Declined"; break;
				case 604: err = "Does Not Exist Anywhere"; break;
				case 605: err = "Not Acceptable"; break;
				default : err = String.valueOf(r); break;
				}
				// Details read "phrase code", e.g. 403 gives "Forbidden 403".
				sb.append(err).append(" ").append(r);
    			details = sb.toString();
    		}
    	}
    	// Only a completed registration gets the active icon; trying to register still shows the
    	// inactive one.
    	int iconId = is_registered ? R.drawable.icon : R.drawable.icon_inactive;
    	Class<?> activityClass = DialerActivity.class;
    	// No ticker is passed, so registration updates replace the ongoing notification without
    	// scrolling text.
    	postNotification(context, activityClass, iconId, null, registerStatus, details);
    }
    
    /**
     * Cancel all displayed notifications created by this class.
     * @param context android context
     */
    public static void cancelNotifications(Context context) {
        // These IDs must match the ones used in postNotification and showMessageNotification.
        cancelNotification(context, 1);    // ongoing
        cancelNotification(context, 2);    // message
    }
    
    /**
     * Show notification informing of a new message. 
     * <p>
     * The notification shows the address of the sender and
     * the contents of the message.
     * </p>
     * 
     * @param messagesType value passed to the messages screen as its messages type
     * @param context android context
     * @param name address of the sender
     * @param message contents of the message being sent
     */
    public static void showMessageNotification(int messagesType,
            Context context, String name, String message) {
        Log2.check();
    	NotificationManager nm = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, MessagesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("MESSAGES_TYPE", messagesType);
        intent.putExtra("EXTRA_ADDRESS", name);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras are
        // overwritten and tapping opens the latest sender's address.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	
    	String details = null;
    	String status = null;
        
		// compose notification's base text
		status = context.getText(R.string.message_notification_title) + ": " + name;

		// compose notification summary line (first 32 characters of the message)
		if (message != null) {
			// Null message leaves details null; a 40-character message becomes its first 29
			// characters plus "...", 32 in total.
			if (message.length() > 32) {
				details = message.substring(0, 29) + "...";	 // 3 points + 29 characters = 32
			} else {
				details = message;
			}
		}

        Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.ic_stat_chat)
                .setTicker(context.getText(R.string.message_notification_ticked)).setWhen(System.currentTimeMillis())
                .setContentTitle(status).setContentText(details).setContentIntent(pendingIntent).build();

        // Send the notification. We use id 2 for message notifications.
        try {
        	// ID 2 is separate from the ongoing ID 1, so a message never replaces the registration
        	// or calling notification, but each new message replaces the previous one.
        	nm.notify(2, notification);
        } catch (Throwable e) { Log2.probe(); }
    }
    
    /**
     * Show notification informing that phone is now on a call.
     * 
     * @param context android context
     */
    public static void showCallingNotification(Context context) {
        Log2.check();
    	String ticker = context.getText(R.string.calling_notification_ticker).toString();
    	String status = context.getText(R.string.calling_notification_title).toString();
    	String text = context.getText(R.string.calling_notification_text).toString();
        Class<?> klass = CallingActivity.class;
    	// This uses the same ongoing ID as the registration notification, so each one replaces the
    	// other.
    	postNotification(context, klass, R.drawable.icon, ticker, status, text);
    }
    
    /**
     * Place ongoing notification to the notification bar.
     * 
     * @param context android context
     * @param _class activity that will be triggered if user clicks the notification
     * in the notification area.
     * @param icon icon to display in the notification area
     * @param ticker string to show (scrolling) in the notification area
     * @param status string to display in the status
     * @param text text to display in the status bar
     */
    private static void postNotification(Context context, Class _class,
                       int icon, String ticker, String status, String text) {
        NotificationManager nm = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, _class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // When is 0, so ongoing notifications carry no event time.
        Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(ticker).setWhen(0)
                .setContentTitle(status).setContentText(text).setContentIntent(pendingIntent).build();
        // Ongoing flag: the user cannot clear it; it stays until ID 1 is cancelled or replaced.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        // We use id 1 for the ongoing notifications.
        try {
        	// Any failure from notify is caught so callers never see an exception.
        	nm.notify(1, notification);
        } catch (Throwable e) { Log2.probe(); }

    }
    
    /**
     * Cancel a previously placed notification.   
     * 
     * @param context android context
     * @param id ID that was used to identify notification when it was placed
     * in notification bar.
     */
    private static void cancelNotification(Context context, int id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        try {
        	nm.cancel(id);
        } catch (Throwable e) { Log2.probe(); }
    }
	
}
