/*
 * A compound view that inflates the contacts_list layout and holds a message line, an add button
 * and a ListView backed by a ContactsAdapter with two registered row view types. The activity
 * pushes items, filters and flags through it to the adapter, and applyFilter shows the add button
 * only when nothing matches. onDetachedFromWindow drops the listeners, releases the adapter and
 * sets it to null. Most methods check for null afterward, but setFilterFlags and
 * setOnScrollListener do not.
 */
package com.valdadex.sip.contacts;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valdadex.sip.R;
import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.widget.Button;
import com.jalvatra.util.Log2;

public class ContactsList extends LinearLayout 
{
    private TextView messageView;
    private Button addButton;
    private ListView listView;

    /**
     * Package-level so the click listeners can reach it. It is null after detach, and most methods
     * test for that.
     */
    ContactsAdapter adapter;

    public ContactsList(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        Log2.ping();
        LayoutInflater.from(context).inflate(R.layout.contacts_list, this);
        messageView = (TextView) findViewById(R.id.contacts_message);
        addButton = (Button) findViewById(R.id.btn_contacts_add);

        listView = (ListView) findViewById(R.id.contacts_list_contacts);
        addButton.setOnClickListener(new AddContactClickListener(this));

        // The adapter is built on the application context, not on this view's context.
        adapter = new ContactsAdapter(VippieApplication.getAppContext());
        adapter.addItemType(ContactRowView.class);
        adapter.addItemType(XmppRowView.class);

        listView.setOnItemClickListener(new ContactItemClickListener(this));
        listView.setAdapter(adapter);
    }

    /**
     * Opens the info screen by SIP uri, whereas the activity opens it by contact id.
     */
    public final void openContactEditor(String contactSipUri) 
    {
        Intent intent = new Intent(VippieApplication.getAppContext(), ContactInfoActivity.class);
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra("EXTRA_CONTACT_SIP_URI", contactSipUri);
        getContext().startActivity(intent);
    }

    public final void setItems(ContactItem[] items) 
    {
        if (adapter != null) 
           adapter.setItems(items);
    }

    public final void setFilter(ContactFilter filter) 
    {
        if (adapter != null) 
            adapter.setFilter(filter);
    }

    public final void setOnScrollListener(AbsListView.OnScrollListener scrollListener) 
    {
        listView.setOnScrollListener(scrollListener);
    }

    public final void applyFilter(String text) 
    {
        if (adapter != null) 
        {
            adapter.applyFilter(text);
            // Example: text that matches no contact leaves a count of 0, which shows the add
            // button; a single match hides it.
            if (adapter.getCount() == 0) 
                addButton.setVisibility(VISIBLE);
            else 
                addButton.setVisibility(GONE);
        }
    }

    public final void hideMessage() 
    {
        messageView.setVisibility(GONE);
        // The text is cleared as well as hidden, so showing the view again starts with no stale
        // message.
        messageView.setText(null);
    }

    public final void showLoadingMessage() 
    {
        messageView.setVisibility(VISIBLE);
        messageView.setText(R.string.msg_loading);
    }

    public final ListAdapter getAdapter() 
    {
        return adapter;
    }

    public final ListView getListView() 
    {
        return listView;
    }

    public final void refreshAdapter() 
    {
        if (adapter != null) 
            adapter.notifyDataSetChanged();
    }

    public final void setFilterFlags(int filterFlags) 
    {
        adapter.setFilterFlags(filterFlags);
    }

    @Override
    protected void onDetachedFromWindow() 
    {
        super.onDetachedFromWindow();
        addButton.setOnClickListener(null);
        listView.setOnItemClickListener(null);
        listView.setOnScrollListener(null);
        listView = null;
        // Releases the adapter before dropping the reference.
        adapter.release();
        adapter = null;
    }    
}
