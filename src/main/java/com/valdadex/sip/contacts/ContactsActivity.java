/*
 * Shows a searchable list of phonebook and XMPP contacts that a ContactLoaderThread builds off the
 * UI thread from two item sources sharing one ContactCache. Contact, presence and SIP registration
 * events reach this class as listener callbacks, which only post messages to the handler or go
 * through requestReload. requestReload posts message 4 while the list is marked ready; otherwise
 * it records a pending reload that setListReady replays later. Menus, context menus and dialogs
 * hand row actions to each item's own handler, which calls back into the package-level methods
 * here to start editors, calls and pickers, or to return a chosen uri. filterFlags carries the
 * shown contact types as bits: 1 is regular and 2 is XMPP, matching the filter dialog's two rows.
 */
package com.valdadex.sip.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.valdadex.sip.R;
import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.service.xmpp.ContactListener;
import com.valdadex.sip.service.xmpp.XmppContact;
import com.valdadex.sip.service.xmpp.XmppException;
import com.valdadex.sip.util.StringUtils;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactsChangeListener;
import com.jalvatra.contacts.ContactsProvider;
import com.jalvatra.sip.SipStateListener;
import com.jalvatra.util.Log2;
import com.jalvatra.util.Uri;

public class ContactsActivity extends Activity implements ContactListener, ContactsChangeListener 
{
	/**
	 * ContactsHandler for this activity. The listener callbacks post messages 3, 4 and 5 to it,
	 * and every loader thread is handed it as well.
	 */
	Handler handler;
	ContactsMode mode;
	EditText searchField;
    ContactsList contactsList;
	int filterFlags; //bit flags of the contact types shown
	private int contactNumberTypesFilter; //filter passed in by the starting activity
	
	ContactItem[] contactItems;
	String searchText;
	//xmpp contact to attach to the phonebook contact picked by the user
	XmppContact selectedXmppContact;
	
	/**
	 * Handles phonebook rows and is given to ContactListPopulator in the constructor. onDestroy
	 * drops it.
	 */
	private ContactActionHandler contactHandler = new ContactActionHandler(this, (byte) 0);	
	
	private XmppContactActionHandler xmppHandler = new XmppContactActionHandler(this, (byte) 0);
	/**
	 * The array handed to each new loader thread. onDestroy clears it only after the loader has
	 * stopped.
	 */
	private ItemSource[] itemSources;
	/**
	 * Final, and shared by both populators, so phonebook and XMPP rows read from one cache.
	 */
	final ContactCache contactCache;
	AvatarLoadCallback observer;
	private ContactLoaderThread loaderThread;
	
	/**
	 * Guarded by this object's monitor through the synchronized setListReady and requestReload.
	 * pendingReload marks a reload that was asked for while the list was not ready.
	 */
	private boolean listReady, pendingReload;
		
	/**
	 * Added to the SIP status monitor in onCreate and removed from it in onDestroy.
	 */
	private SipStateListener registrationListener = new ContactsSipListener(this, (byte) 0);	
	private SearchTextWatcher searchWatcher =  new SearchTextWatcher(this, (byte) 0);
	private ContactsScrollListener scrollListener = new ContactsScrollListener();
	
	/**
	 * Stores the mode in an intent that starts this activity; onCreate reads it back with
	 * ContactsMode.fromIntent.
	 */
	public static void putMode(ContactsMode mode, Intent intent)
	{
		mode.writeTo(intent);
	}
	
	/**
	 * This body runs after the field initializers, so contactHandler and xmppHandler already exist
	 * when the populators get them. Both populators share the one contactCache.
	 */
	public ContactsActivity()
	{
		super();
		handler = new ContactsHandler(this);
		mode = ContactsMode.NORMAL;
		contactCache = new ContactCache();
		itemSources = new ItemSource[]{
			new ContactListPopulator(contactHandler, contactCache),
			new XmppContactListPopulator(xmppHandler, contactCache)
		};		
		observer = new AvatarLoadCallback(this, (byte) 0);
	}			
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.contacts_title);
		setContentView(R.layout.contacts);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Replaces the NORMAL default set in the constructor with the mode carried by the starting
		// intent.
		mode = ContactsMode.fromIntent(getIntent());
		
		String.format("Contact activity mode: %s", mode.name());
		Log2.ping();
		
		searchField = (EditText)findViewById(R.id.contacts_search);		
		contactsList = (ContactsList)findViewById(R.id.contacts_list);		
		contactsList.setOnScrollListener(scrollListener);
		// Registers the inner ListView, not the wrapper, so long presses on rows reach
		// onCreateContextMenu.
		registerForContextMenu(contactsList.getListView());
		searchField.addTextChangedListener(searchWatcher);
        
        final ContactsProvider contactsManager = VippieApplication.getContactsManager();
        // The three listeners are added before the first load starts. A change that arrives during
        // that load only sets pendingReload until the list is marked ready.
        contactsManager.addListener(this);                
        VippieApplication.getSipManager().getStatusMonitor().addListener(registrationListener);
        VippieApplication.getXmppService().getContactRepository().addListener(this);
        
        // Integer.MAX_VALUE means the caller passed no filter. All bits below the sign bit are
        // set, so both (flags & 1) and (flags & 2) are nonzero and every type shows.
        // onCreateOptionsMenu also reads this value to decide whether to offer the filter item.
        contactNumberTypesFilter = getIntent().getIntExtra("contact_number_types_filter", Integer.MAX_VALUE);
        filterFlags = contactNumberTypesFilter;
        contactsList.setFilterFlags(filterFlags);

        // The first load shows the loading message; the flags are already on the list at this
        // point.
        loadContacts(true);
	}
	
    /**
     * When the list becomes ready, a reload requested in the meantime runs once. This method and
     * requestReload share the monitor, so the ready check and the pending mark cannot interleave.
     */
    synchronized void setListReady(boolean ready) 
    {
        listReady = ready;
        if (ready && pendingReload) 
            requestReload(false);
    }


    /**
     * Posts message 4 only while the list is ready, clearing the pending flag. Otherwise it sets
     * pendingReload, so any number of requests during a load collapse into a single later reload.
     */
    final synchronized void requestReload(boolean isSipLogOut)
    {            	
        if(listReady)
        {
            pendingReload = false;
            handler.sendEmptyMessage(4);        	
        }
        else
        {
            pendingReload = true;
        }
        	            
    }	
        	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The keyboard is hidden each time the screen comes back, in addition to the
		// SOFT_INPUT_STATE_ALWAYS_HIDDEN set in onCreate.
		hideKeyboard();							
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	/**
	 * The loader thread is stopped before itemSources is cleared, because the running loader
	 * was given that array. The listeners added in onCreate are removed so the managers stop
	 * calling this activity.
	 */
	@Override
	protected void onDestroy()
	{		
		unregisterForContextMenu(contactsList.getListView());
	
		stopLoader();
		itemSources = null;
		
		searchField.removeTextChangedListener(searchWatcher);
		searchField = null;		
		
		contactsList.setOnScrollListener(null);
		scrollListener = null;
		
		contactHandler = null;		
		xmppHandler = null;
		
		VippieApplication.getSipManager().getStatusMonitor().removeListener(registrationListener);
		// Cancels the avatar callback before dropping it, so loads still in flight have nothing
		// left to call on this activity.
		observer.cancel();
		observer = null;
		
        final ContactsProvider contactsManager = VippieApplication.getContactsManager();
        contactsManager.removeListener(this);        
        VippieApplication.getXmppService().getContactRepository().removeListener(this);
        
		super.onDestroy();
	}	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for every request code.
        if (resultCode == RESULT_OK) 
        {
            XmppContact contact;
            switch (requestCode) 
            {
                // Result of the insert intent from options item 0. The info screen opens for the
                // manager's last added contact, if there is one.
                case 0:
                    Contact addedContact = VippieApplication.getContactsManager().getLastAddedContact();
                    if (addedContact != null)
                        openContactInfo(addedContact);
                    break;

                // Result of options item 1; the new XmppContact comes back in the "contact" extra.
                case 101:
                    contact = (XmppContact)data.getParcelableExtra("contact");
                    String.format("XMPP adding contact: %s", contact);
                    Log2.check();
                    try
                    {
                    	VippieApplication.getXmppService().addContact(contact);
                    }
                    catch(XmppException xe)
                    {
                    	Log2.probe();
                    	// Status code 7 has its own message; any other XmppException shows the
                    	// generic add error, as other exceptions do.
                    	if(xe.getError().getCode() == 7)
                    		showToast(R.string.xmpp_not_registered_error);
                    	else
                    		showToast(R.string.contact_add_error);
                    }
                    catch(Exception e)
                    {
                    	Log2.inspect();	
                    	showToast(R.string.contact_add_error);
                    }
                    break;
                    
                // Result of editXmppContact, which starts the editor with request code 102.
                case 102:
                    contact = (XmppContact)data.getParcelableExtra("contact");
                    
                    String.format("XMPP edited contact: %s", contact);
                    Log2.check();
                    try
                    {
                    	VippieApplication.getXmppService().updateContact(contact);
                    }
                    catch(XmppException xe)
                    {
                    	Log2.probe();
                    	if(xe.getError().getCode() == 7)
                    		showToast(R.string.xmpp_not_registered_error);
                    	else
                    		showToast(R.string.contact_edit_error);
                    }
                    catch(Exception e)
                    {
                    	Log2.inspect();	
                    }                    
                    
                    break;
                // Result of pickPhonebookContact. data holds the picked phonebook contact, and
                // selectedXmppContact must already have been set there, because its jid goes into
                // the editor intent as the IM handle.
                case 1:
                    if (resultCode == RESULT_OK)
                    {
                        android.net.Uri resultUri = data.getData();

                        Intent intent = new Intent(Intent.ACTION_EDIT, resultUri);
                        ContactsProvider contactsManager = VippieApplication.getContactsManager();

                        //attach xmpp user
                        intent.putExtra(contactsManager.resolveKey("intent_insert_im_protocol"), 7);
                        intent.putExtra(contactsManager.resolveKey("intent_insert_im_handle"), selectedXmppContact.getUri().getJid());

                        startActivity(intent);
                    }
                    break;
            }
        }
    }
	
	/**
	 * Item ids 0, 1 and 2 match the cases in onOptionsItemSelected. The add items appear only for
	 * the contact types that filterFlags currently shows.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean result = super.onCreateOptionsMenu(menu);
		
		//add
		if((filterFlags & 1) != 0)
			menu.add(Menu.NONE, 0, 1, R.string.menu_add_contact).setIcon(R.drawable.ic_menu_add_contact);
		if((filterFlags & 2) != 0)
			menu.add(Menu.NONE, 1, 2, R.string.menu_add_xmpp_contact).setIcon(R.drawable.ic_menu_add_contact);
		
		//filter option is shown only when no filter was passed in
		if(contactNumberTypesFilter == Integer.MAX_VALUE)
			menu.add(0, 2, 0, R.string.menu_filter).setIcon(R.drawable.ic_menu_settings);
		
		return result;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result;
		switch(item.getItemId())
		{
			case 0:
				//add contact
				startActivityForResult(VippieApplication.getContactsManager().getInsertContactIntent(), 0);
				result = true;
				break;
			case 1:
				Intent addIntent = new Intent(this, XmppContactActivity.class);
				XmppContactActivity.setRequestCode(addIntent, 101);
				startActivityForResult(addIntent, 101);
				result = true;
				break;
				
			// Dialog row 0 maps to bit 1 and row 1 to bit 2. Both listeners receive the same
			// enabled array. Cancel has no listener, so it only closes the dialog and leaves
			// filterFlags as it was.
			case 2:
		        String[] filterOptions = {getResources().getString(R.string.contacts_regular), getResources().getString(R.string.contacts_xmpp)};
		        final boolean[] enabled = {(filterFlags & 1) != 0, (filterFlags & 2) != 0};
		        result = true;
		        
		        new AlertDialog.Builder(this)
		           	.setIcon(R.drawable.ic_menu_settings)
		            .setTitle(R.string.menu_filter)		                               
		            .setMultiChoiceItems(filterOptions, enabled, new FilterChoiceListener(this, enabled))
		            .setPositiveButton(R.string.button_ok, new FilterConfirmListener(this, enabled))
		            .setNegativeButton(R.string.button_cancel, null)
		            .create()
		            .show();
			
				break;
				
				default:
					result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}

	/**
	 * Menus whose info is not an AdapterContextMenuInfo, or is null, get no items. Otherwise the
	 * row at info.position fills the menu through its own handler, so phonebook and XMPP rows
	 * offer different items.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{				
		hideKeyboard();
		final AdapterView.AdapterContextMenuInfo info;
		try
		{			
			info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		}
		catch(ClassCastException cce)
		{
			Log2.inspect();
			return;			
		}
		
		if(info == null)
			return;
		
		final ContactItem contactItem = (ContactItem)contactsList.getAdapter().getItem(info.position);	                        
		contactItem.getHandler().onCreateContextMenu(contactItem, menu);					
	}
	
	/**
	 * Handles both menus. Options items carry no AdapterContextMenuInfo and go to the default
	 * dispatch, which reaches onOptionsItemSelected. Context items go to the handler of the row
	 * they were opened on.
	 */
	@Override
	public boolean  onMenuItemSelected(int featureId, MenuItem item)
	{
		boolean result;
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		if(menuInfo == null)
			result = super.onMenuItemSelected(featureId, item);
		else
		{		
			ContactItem contactItem = (ContactItem)contactsList.getAdapter().getItem(menuInfo.position);	                        
			result = contactItem.getHandler().onContextItemSelected(contactItem, featureId, item);
		}
		
		return result;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    switch (keyCode) 
	    {
        	// The call key is consumed, so it does nothing while this screen is in front.
        	case KeyEvent.KEYCODE_CALL:
	            return true;

	        default:
	            return super.onKeyDown(keyCode, event);
	    }
   }
	
	/**
	 * Presence changes only redraw the rows, through message 3, the same message
	 * onRefreshRequested posts.
	 */
	@Override
	public final void onPresenceChanged() 
	{		
		handler.sendEmptyMessage(3);	
	}
	
	@Override
	public final void onPresencesCleared() 
	{
		handler.sendEmptyMessage(3);	
	}
	
	@Override
	public final void onContactUpdated(XmppContact contact) 
	{
		// The updated contact travels as message 5's obj, so the handler needs no shared field.
		Message m = handler.obtainMessage(5, contact);
		
		handler.sendMessage(m);		
	}
	
	@Override
	public final void onContactsChanged() 
	{
		// Phonebook changes do a full reload through requestReload, so they obey the ready and
		// pending rules.
		requestReload(false);
	}

	@Override
	public final void onDataInvalidated() 
	{			
		requestReload(false);		
	}	
	
	final void loadContacts(boolean showLoadingMessage)
	{
		if(showLoadingMessage)
            contactsList.showLoadingMessage();            			
		
		startLoader();
	}
	
	private synchronized void stopLoader() 
	{
        if (loaderThread != null) 
        {
        	loaderThread.destroy();
            loaderThread = null;
        }
    }
	
    /**
     * Stops any running loader first, so at most one runs at a time. The new loader gets the
     * current filterFlags value and the itemSources array; it runs at minimum priority so the UI
     * thread stays responsive.
     */
    private synchronized void startLoader() 
    {
    	stopLoader();                    
        loaderThread = new ContactLoaderThread(handler, filterFlags, itemSources);
        loaderThread.setPriority(Thread.MIN_PRIORITY);
        loaderThread.start();
    }
	
	final void openContactInfo(final Contact contact)     
	{	
		// Opens the info screen with ACTION_EDIT, while viewContactInfo sends the same id without
		// an action.
		final Intent intent = new Intent(ContactsActivity.this, ContactInfoActivity.class);
		intent.setAction(Intent.ACTION_EDIT);						
		intent.putExtra("EXTRA_CONTACT_ID", contact.getId());
		startActivity(intent);			
	}
			
    final void hideKeyboard()
	{			
		//dismiss keyboard
		InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Uses the search field's window token, so it must run before onDestroy clears
		// searchField.
		mgr.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
	}    
	
    final void showToast(int msgId)
    {
    	Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
    }

    //sets or clears one contact type flag and applies the result to the list
    final void setFilterFlag(int flag, boolean enabled)
    {
    	// Example: with flags 3, disabling flag 1 gives 3 & ~1 = 2. Only the list's filter changes
    	// here; no reload starts.
    	if (enabled)
    		filterFlags |= flag;
    	else
    		filterFlags &= ~flag;
    	contactsList.setFilterFlags(filterFlags);
    }

    final void showContactNumbers(Context context, Contact contact)
    {
    	// The picker loads the contact's numbers under the current filterFlags. Its labels become
    	// the dialog rows, and NumberChoiceListener receives the same picker.
    	ContactPicker numbers = new ContactPicker();
    	numbers.load(context, contact, filterFlags);
    	VippieApplication.showChoiceDialog(context, contact.getDisplayName(), numbers.getLabels(), new NumberChoiceListener(this, numbers));
    }

    final void showAddToPhonebookDialog(XmppContact contact)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.menu_add_to_phonebook);
    	// Row 0 creates a new phonebook contact and row 1 picks an existing one; the listener
    	// receives the XMPP contact.
    	builder.setItems(new String[]{getResources().getString(R.string.menu_create_new_contact),
    			getResources().getString(R.string.menu_choose_existing_contact)}, new PhonebookChoiceListener(this, contact));
    	builder.create().show();
    }

    final void viewContactInfo(Contact contact)
    {
    	Intent intent = new Intent(this, ContactInfoActivity.class);
    	intent.putExtra("EXTRA_CONTACT_ID", contact.getId());
    	startActivity(intent);
    }

    /**
     * Ends the activity with RESULT_OK and puts the uri in the "uri" extra for the caller.
     */
    final void returnUri(Uri uri)
    {
    	String.format("Returning uri: %s", uri);
    	Log2.ping();
    	Intent intent = new Intent();
    	intent.putExtra("uri", uri);
    	setResult(RESULT_OK, intent);
    	finish();
    }

    /**
     * The listener runs only on Delete; Cancel has no listener and just closes the dialog.
     */
    final void showDeleteConfirmation(String name, DialogInterface.OnClickListener listener)
    {
    	String message = getResources().getString(R.string.contact_delete_confirmation_dialog_content, new Object[]{name});
    	new AlertDialog.Builder(this)
    		.setIcon(android.R.drawable.ic_dialog_alert)
    		.setTitle(R.string.contact_delete_confirmation_dialog_title)
    		.setMessage(message)
    		.setPositiveButton(R.string.button_delete, listener)
    		.setNegativeButton(R.string.button_cancel, null)
    		.show();
    }

    final void editXmppContact(XmppContact contact)
    {
    	Intent intent = new Intent(this, XmppContactActivity.class);
    	// Request code 102 sends the editor's result to the matching case in onActivityResult.
    	XmppContactActivity.setRequestCode(intent, 102);
    	intent.putExtra("contact", contact);
    	startActivityForResult(intent, 102);
    }

    final void startUriAction(Uri uri)
    {
    	VippieApplication.performAction(this, uri, 2);
    }

    final void createPhonebookContact(XmppContact contact)
    {
    	Intent intent = VippieApplication.getContactsManager().getInsertContactIntent();
    	String name = contact.getName();
    	ContactsProvider contactsManager = VippieApplication.getContactsManager();
    	// A blank name is left out so the editor's name field starts empty. The IM protocol and
    	// jid are always set.
    	if (!StringUtils.isBlank(name))
    		intent.putExtra(contactsManager.resolveKey("intent_insert_name"), name);
    	intent.putExtra(contactsManager.resolveKey("intent_insert_im_protocol"), 7);
    	intent.putExtra(contactsManager.resolveKey("intent_insert_im_handle"), contact.getUri().getJid());
    	startActivity(intent);
    }

    final void startPrimaryContactAction(Contact contact)
    {
    	VippieApplication.callContact(this, contact, 1);
    }

    //remembers the xmpp contact and lets the user pick an existing phonebook contact
    final void pickPhonebookContact(XmppContact contact)
    {
    	selectedXmppContact = contact;
    	// Request code 1 routes the picked contact to the matching case in onActivityResult.
    	startActivityForResult(VippieApplication.getContactsManager().getPickContactIntent(), 1);
    }

    final void startSecondaryContactAction(Contact contact)
    {
    	VippieApplication.callContact(this, contact, 2);
    }

    //redraws the rows; called from any thread
    final void onRefreshRequested()
    {
    	handler.sendEmptyMessage(3);
    }

    //opens the phonebook's own editor for the contact
    final void editContact(Contact contact)
    {
    	startActivity(VippieApplication.getContactsManager().getEditContactIntent(contact));
    }

    /**
     * Lets row handlers fall back to Activity's default dispatch. Going through this class's
     * override would only send the item back to the row handler.
     */
    final boolean handleOtherItem(int featureId, MenuItem item)
    {
    	return super.onMenuItemSelected(featureId, item);
    }
}
