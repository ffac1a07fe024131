/*
 * Maps a numeric status code from the callback service to a localized string resource, using the
 * application context. Codes without a case get the default message, so every code yields some
 * text.
 */
package com.valdadex.sip.services.callback;

import android.content.Context;

import com.valdadex.sip.R;
import com.valdadex.sip.VippieApplication;

public final class CallbackStatusMessages {
	protected static String getStatusMessage(int statusCode) {
		String str = null;
        // Read from the application class on each call; it must be set before any worker thread
        // asks for a message, or the resource lookups below cannot run.
        Context context = VippieApplication.getAppContext();
		// Cases are listed out of numeric order (16 and 17 follow 33), which has no effect in a
		// switch.
		switch (statusCode) {
		case 2:
			str = context.getResources().getString(R.string.callback_message_login_incorrect);
			break;
		case 3:
			str = context.getResources().getString(R.string.callback_message_registered_successful);
			break;
		case 4:
			str = context.getResources().getString(R.string.callback_message_hang_up);
			break;
		case 9:
			str = context.getResources().getString(R.string.callback_message_clients_connected);
			break;
		case 10:
			str = context.getResources().getString(R.string.callback_message_busy);
			break;
		case 11:
			str = context.getResources().getString(R.string.callback_message_no_answer);
			break;
		case 12:
			str = context.getResources().getString(R.string.callback_message_call_rejected);
			break;
		case 24:
			str = context.getResources().getString(R.string.callback_message_wrong_source_number);
			break;
		case 25:
			str = context.getResources().getString(R.string.callback_message_wrong_destination_number);
			break;
		case 26:
			str = context.getResources().getString(R.string.callback_message_destination_is_alerting);
			break;
		case 27:
			str = context.getResources().getString(R.string.callback_message_source_is_alerting);
			break;
		case 28:
			str = context.getResources().getString(R.string.callback_message_source_connected);
			break;
		case 29:
			str = context.getResources().getString(R.string.callback_message_destination_connected);
			break;
		case 30:
			str = context.getResources().getString(R.string.callback_message_destination_ended_call);
			break;
		case 31:
			str = context.getResources().getString(R.string.callback_message_source_ended_call);
			break;
		case 32:
			str = context.getResources().getString(R.string.callback_message_source_has_insufficient_funds);
			break;
		case 33:
			str = context.getResources().getString(R.string.callback_message_destination_has_insufficient_funds);
			break;
		case 16:
			str = context.getResources().getString(R.string.callback_message_insufficient_funds);
			break;
		case 17:
			str = context.getResources().getString(R.string.callback_message_call_ended_because_of_insufficient_funds);
			break;
		// CallStartThread treats 100 and 103 as a started call and passes any other code here to
		// build its error text.
		case 100:
 			str = context.getResources().getString(R.string.callback_message_ok);
			break;
		case 101:
 			str = context.getResources().getString(R.string.callback_message_faild);
			break;
		case 102:
 			str = context.getResources().getString(R.string.callback_message_autorization_faild);
			break;
		case 103:
 			str = context.getResources().getString(R.string.callback_message_login_success);
			break;
		case 104:
 			str = context.getResources().getString(R.string.callback_message_wrong_parameters);
			break;
		// Any unlisted value lands here, including values between listed codes such as 13.
		default:
			str = context.getResources().getString(R.string.callback_message_default);
			break;
		}
		return str;
	}
}
