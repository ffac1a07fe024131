package com.valdadex.sip.messages;

import com.valdadex.sip.VippieApplication;

final class MessagesLoader extends Thread {
    
    final MessagesActivity activity;
    final int messageType;
    final String address;
    
    MessagesLoader(MessagesActivity activity, int messageType, String address) {
        this.activity = activity;
        this.messageType = messageType;
        this.address = address;
    }
    
    @Override
    public final void run() {
        // Runs off the UI thread; the fields are written before code 0 is posted, and a
        // pending reload starts only after the messages are loaded.
        activity.messages = activity.messageStore.getMessages(this.messageType, this.address);
        activity.contact = VippieApplication.getContactsManager().findContact(
            this.address, true);
        
        // arg1 1: unread messages of this partner were shown, so their notification goes
        activity.uiHandler.sendMessage(activity.uiHandler.obtainMessage(0, activity.markMessagesRead() ? 1 : 0, 0));
        activity.onLoadFinished();
    }
}
