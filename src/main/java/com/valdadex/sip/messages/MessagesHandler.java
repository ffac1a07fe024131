/*
 * Applies loader and listener results to the messages activity on the looper of the thread that
 * created the handler, dispatching on msg.what. Code 0 follows a load: it gives the adapter the
 * activity's contact and messages, shows the chat, cancels notifications when arg1 is 1, toggles
 * the empty state and refreshes. Other codes update one message from obj, refresh the list, set
 * the title panel status from arg1, or toast the string in obj.
 */
package com.valdadex.sip.messages;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jalvatra.messages.InstantMessage;

final class MessagesHandler extends Handler {
    
    final MessagesActivity activity;
    
    MessagesHandler(MessagesActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
	        // Messages loaded
	        case 0: {
	            activity.messageAdapter.setContact(activity.contact);
	            activity.messageAdapter.setItems(activity.messages);
	            
	            activity.showChatContainer();
	            if (msg.arg1 == 1) {
	            	activity.cancelNotifications();
	            }
	            
	            // A null list shows the empty state just as an empty one does.
	            if (activity.messages != null && activity.messages.size() > 0) {
	            	activity.hideEmptyState();
	            } else {
	            	activity.showEmptyState();
	            }
	            
	            activity.messageAdapter.notifyDataSetChanged();
	            break;
	        }
            // New message
            case MessagesActivity.MESSAGE_UPDATED: {
                InstantMessage message = (InstantMessage) msg.obj;
                // A null obj is ignored instead of being passed to the adapter.
                if (message != null) {
                    activity.messageAdapter.updateItem(message);
                    activity.messageAdapter.notifyDataSetChanged();
                }
                break;
            }
            // Data set changed
            case 2: {
                activity.messageAdapter.notifyDataSetChanged();
                break;
            }
            case MessagesActivity.PRESENCE_UPDATED: {
                int status = msg.arg1;
                activity.titlePanel.setStatus(status);
                break;
            }
            // Toast with the text in obj
            case 4: {
                Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
                break;
            }
        }
    }
}
