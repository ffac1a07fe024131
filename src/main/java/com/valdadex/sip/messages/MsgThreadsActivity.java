/*
 * Lists message threads of all types and offers actions on each. onCreate wires views, item
 * clicks, the avatar callback and the context menu. onResume registers with the messages manager
 * and the XMPP contact repository, clears the list, shows a loading text and starts a threads
 * loader; onPause unregisters both. Loaders report through the shared handler, and starting a new
 * loader detaches the previous one by clearing its handler, as onDestroy does for both. SIP
 * threads offer call and delete, and XMPP threads offer delete plus add-contact, whose result
 * returns with request code 101.
 */
package com.valdadex.sip.messages;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdadex.sip.R;
import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.contacts.XmppContactActivity;
import com.valdadex.sip.messages.widget.MessageThreadsList;
import com.valdadex.sip.service.xmpp.ContactListener;
import com.valdadex.sip.service.xmpp.ContactRepositoryApi;
import com.valdadex.sip.service.xmpp.XmppContact;
import com.valdadex.sip.service.xmpp.XmppException;
import com.valdadex.sip.widget.Button;
import com.jalvatra.messages.InstantMessage;
import com.jalvatra.messages.MessageThread;
import com.jalvatra.messages.MessagesProvider;
import com.jalvatra.messages.MessagesUiApi;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log2;

public class MsgThreadsActivity extends Activity implements OnClickListener, MessagesUiApi {
	
	/** Message types (0 - SIP, 1 - XMPP), created on first use */
    static int[] messageTypes;
	
    /** UI view: empty list message */
    private TextView emptyView;
    
    /** UI view: new message button */
    private Button newMessageButton;
    
    /** UI view: list of all message threads */
    MessageThreadsList threadsList;
    
    /** Thread for fetching all threads */
    private ThreadsLoader threadsLoader;
    
    /** Thread for fetching messages of one type */
    private MessageLoader messageLoader;
    
    /** UI message handler */
    Handler handler = new MsgThreadsHandler(this);
    
    /** Messages repository */
    private MessagesProvider messageRepo;
    
    /**
     * Registered with the XMPP contact repository only between onResume and onPause.
     */
    private ContactListener contactListener = new ThreadsContactListener(this, (byte) 0);
    
    /**
     * Set on the thread list in onCreate and disposed in onDestroy.
     */
    private final ThreadAvatarCallback avatarCallback = new ThreadAvatarCallback(this, (byte) 0);
    
    /**
     * Opens the messages activity for a new message of the given type.
     * @param activity activity starting the messages activity
     * @param messageType type of the new message
     */
    static void openNewMessage(MsgThreadsActivity activity, int messageType) {
        // Only the type is passed, without EXTRA_ADDRESS, so no conversation is preselected;
        // openThread passes both.
        Intent intent = new Intent(activity, MessagesActivity.class);
        intent.putExtra("MESSAGES_TYPE", messageType);
        activity.startActivity(intent);
    }
    
    static int[] getMessageTypes() {
        // Created on the first call; later calls return the same array, so every caller shares one
        // instance.
        if (messageTypes == null) {
            messageTypes = new int[] { 0, 1 };
        }
        return messageTypes;
    }
    
    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.setTitle(R.string.messages_title);
        this.setContentView(R.layout.messages_threads);
        this.emptyView = (TextView) this.findViewById(R.id.messages_message);
        this.newMessageButton = (Button) this.findViewById(R.id.btn_messages_new);
        this.newMessageButton.setOnClickListener(this);
        
        this.threadsList = (MessageThreadsList) this.findViewById(R.id.messages_threads_list);
        this.threadsList.setOnItemClickListener(new ItemClickListener(this));
        this.threadsList.setAvatarCallback(this.avatarCallback);
        
        // Used to add and remove this activity as a MessagesUiApi listener in onResume and
        // onPause.
        this.messageRepo = VippieApplication.getMessagesManager();
        // Unregistered in onDestroy, which must happen before threadsList is set to null there.
        this.registerForContextMenu(this.threadsList);
    }
    
    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();
        // Change callbacks such as onMessagesChanged arrive only between this registration and its
        // removal in onPause.
        this.messageRepo.addListener(this);
        
        ContactRepositoryApi repository = VippieApplication.getXmppService().getContactRepository();
        // A null repository skips the listener here, and onPause checks the same way before
        // removing it.
        if (repository != null) {
        	repository.addListener(contactListener);
        }
        
        // load the threads
        this.threadsList.clearThreads();
        // Threads shown on an earlier resume are cleared before a fresh load starts.
        this.threadsList.refresh();
        emptyView.setText(R.string.msg_loading);
        emptyView.setVisibility(View.VISIBLE);
        this.loadThreads();
    }
    
    /** {@inheritDoc} */
    @Override
    protected void onPause() {
    	ContactRepositoryApi repository = VippieApplication.getXmppService().getContactRepository();
    	if (repository != null) {
    		repository.removeListener(this.contactListener);
    	}
        
        this.messageRepo.removeListener(this);
        super.onPause();
    }
    
    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
        this.unregisterForContextMenu(this.threadsList);
        this.threadsList = null;
        
        if (this.messageLoader != null) {
            // Detaches the loader with a null handler, the same step loadMessages and loadThreads
            // take before replacing one.
            this.messageLoader.setHandler(null);
        }
        this.messageLoader = null;
        
        if (this.threadsLoader != null) {
            this.threadsLoader.setHandler(null);
        }
        this.threadsLoader = null;
        
        this.avatarCallback.dispose();
       
        super.onDestroy();
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The call key is consumed and does nothing on this screen; every other key keeps the
            // default handling.
            case KeyEvent.KEYCODE_CALL:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
    	AdapterView.AdapterContextMenuInfo info;
        // Only adapter-view menu info carries the row position; any other kind is logged and the
        // menu gets no items.
        try {
             info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
        	Log2.inspect();
            return;
        }
        
        MessageThread msgThread = 
            (MessageThread) this.threadsList.getAdapter().getItem(info.position);
        
        // The header shows the display name looked up for the thread's address.
        String displayName = VippieApplication.lookupDisplayName(msgThread.getAddress());
        menu.setHeaderTitle(displayName);
        
        // Item ids 0, 1 and 2 added here are the cases onMenuItemSelected handles; a thread type
        // other than 0 or 1 gets only the header title.
        switch (msgThread.getType()) {
            // SIP thread
            case 0: {
                menu.add(Menu.NONE, 0, Menu.NONE, 
                        R.string.menu_call);
                menu.add(Menu.NONE, 1, Menu.NONE,
                        R.string.menu_delete);
                break;
            }
            // XMPP thread
            case 1: {
                String address = msgThread.getAddress();
                // Add-contact appears only for addresses missing from the XMPP contact repository;
                // if the lookup throws, for example because the repository is null, it is left out
                // and delete is still added.
                try {
                    if (VippieApplication.getXmppService().getContactRepository().getContact(address) == null) {
                        menu.add(Menu.NONE, 2, Menu.NONE, 
                            R.string.menu_add_xmpp_contact);
                    }
                } catch (Exception e) {
                    Log2.probe();
                }                
                
                menu.add(Menu.NONE, 1, Menu.NONE, 
                    R.string.menu_delete);
                break;
            }
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result = false;
        AdapterView.AdapterContextMenuInfo info = 
            (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        
        // A null menu info means the item did not come from the thread list's context menu, so the
        // default handling runs.
        if (info == null) {
        	result = super.onMenuItemSelected(featureId, item);
        }
        else {
        	MessageThread thread = 
                (MessageThread) this.threadsList.getAdapter().getItem(info.position);
            
            switch (item.getItemId()) {
                // call
                case 0: {
                	Log2.check();
                	String address = thread.getAddress();
                    if (address != null) {
                        // Parses the address as a SIP URI, asks the application to perform action
                        // 1 on it, then recycles the URI after the call returns.
                        SipUri uri = SipUri.parse(address);
                        VippieApplication.performAction(this, uri, 1);
                        uri.recycle();
                    }
                    
                    result = true;
                    break;
                }
                // delete
                case 1: {
                	Log2.check();
                	String address = thread.getAddress();
                    if (address != null) {
                        // A failed delete is logged and the item still counts as handled.
                        try {
                        	VippieApplication.getMessagesManager().deleteThread(thread.getType(), address);
                        }
                        catch (Exception e) {
                        	Log2.inspect();
                        }
                    }
                    
                    result = true;
                    break;
                }
                // add XMPP contact
                case 2: {
                    String address = thread.getAddress();
                    
                    Intent intent = new Intent(this, XmppContactActivity.class);
                    // The same request code 101 is given to the contact activity and to
                    // startActivityForResult, and onActivityResult matches it.
                    XmppContactActivity.setRequestCode(intent, 101);
                    // A null address opens the contact form without a preset jid.
                    if (address != null) {
                        intent.putExtra("jid", address);
                    }
                    
                    this.startActivityForResult(intent, 101);
                    
                    result = true;
                    break;
                }
                default: {
                    result = super.onMenuItemSelected(featureId, item);
                    break;
                }
            }
        }
        
        return result;
    }
    
    /**
     * Starts message loading task. Loads all messages of particular type.
     * @param messageType type of messages to load
     */
    private synchronized void loadMessages(int messageType) {
        // Detaches the previous loader before replacing it, so only the newest loader is given the
        // handler; synchronized so two calls cannot interleave this swap.
        if (messageLoader != null) {
            this.messageLoader.setHandler(null);
        }
        
        this.messageLoader = new MessageLoader(messageType);
        this.messageLoader.setHandler(this.handler);
        this.messageLoader.start();
    }
    
    /** 
     * Starts threads loading task. Loads all message threads. 
     */
    private synchronized void loadThreads() {
        // Same swap as loadMessages, applied to the threads loader.
        if (this.threadsLoader != null) {
            this.threadsLoader.setHandler(null);
        }
        
        this.threadsLoader = new ThreadsLoader((byte) 0);
        this.threadsLoader.setHandler(this.handler);
        this.threadsLoader.start();
    }

    
    /**
     * Opens thread of messages with one address in the messages activity.
     * @param thread thread to show
     */
    protected final void openThread(MessageThread thread) {
        // Passes both address and type so the messages activity opens that conversation; a null
        // thread opens nothing.
        if (thread != null) {
            Intent i = new Intent(this, MessagesActivity.class);
            i.putExtra("EXTRA_ADDRESS", thread.getAddress());
            i.putExtra("MESSAGES_TYPE", thread.getType());
            this.startActivity(i);
        }
    }
    
    /**
     * Hiding also clears the loading text set in onResume; showEmptyView always replaces it with
     * the empty-list text.
     */
    protected final void hideEmptyView() {
        this.emptyView.setVisibility(View.GONE);
        this.emptyView.setText(null);
    }
    
    protected final void showEmptyView() {
        this.emptyView.setVisibility(View.VISIBLE);
        this.emptyView.setText(R.string.messages_empty_list);
    }
    
    /** {@inheritDoc} */
    @Override
    public void onClick(View view) {
        if (view == this.newMessageButton) {
            // A new dialog is built on each click, and each type button's listener receives this
            // activity and that dialog.
            Dialog typeDialog = new Dialog(this);
            typeDialog.setContentView(R.layout.message_type_dialog);
            typeDialog.setTitle(R.string.message_type_dialog_title);
            android.widget.Button sipButton = (android.widget.Button) typeDialog.findViewById(R.id.message_type_dialog_sip);
            sipButton.setOnClickListener(new SipTypeClickListener(this, typeDialog));
            android.widget.Button xmppButton = (android.widget.Button) typeDialog.findViewById(R.id.message_type_dialog_xmpp);
            xmppButton.setOnClickListener(new XmppTypeClickListener(this, typeDialog));
            typeDialog.show();
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public final void onMessagesChanged(int messageType) {
        // A change in any message type reloads messages of that type, replacing a running message
        // loader.
        loadMessages(messageType);
    }
    
    /**
     * A received message does nothing on this screen.
     */
    @Override
    public final void onMessageReceived(InstantMessage message) {
    	
    }
    
    /** {@inheritDoc} */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only successful results are handled, and only for request code 101 from the add-contact
    	// menu item.
    	if (resultCode == Activity.RESULT_OK) {
    		switch (requestCode) {
    			case 101: {
    				handleAddContact(data);
    				break;
    			}
    		}
    	}
    }
    
    private void handleAddContact(Intent data) {
    	// The contact activity returns the contact as the parcelable extra named contact.
    	XmppContact contact = (XmppContact) data.getParcelableExtra("contact");
	        
	    String.format("XMPP adding contact: %s", contact);
		Log2.check();
    	
	    // Any other XMPP error code, and any other exception, ends in the generic contact-add
	    // error toast.
	    try {
	    	VippieApplication.getXmppService().addContact(contact);
    	} catch (XmppException ex) {
    		Log2.probe();
    		// code 7: not registered
    		if (ex.getError().getCode() == 7) {
    			this.showToast(R.string.xmpp_not_registered_error);
    		} else {
    			this.showToast(R.string.contact_add_error);
    		}
		} catch (Exception e) {
			Log2.inspect();
			this.showToast(R.string.contact_add_error);
		}
    }
    
    private void showToast(int messageId) {
    	Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
    }
}
