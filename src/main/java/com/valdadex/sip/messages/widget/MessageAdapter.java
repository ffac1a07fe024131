/*
 * Feeds a ListView with the rows of one message conversation: each row shows a sender label, the
 * message body and either a receive time or a send state. The owner hands in a message list with
 * setItems and may swap single entries with updateItem, both only on the main thread. getView then
 * reads that list by position and builds or recycles a row through MessageViewHolder. Sender
 * labels come from the XMPP roster, from the application's display-name lookup using the contact
 * given to setContact, or from a fixed "me" string.
 */
package com.valdadex.sip.messages.widget;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdadex.sip.R;
import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.service.xmpp.ContactRepositoryApi;
import com.valdadex.sip.service.xmpp.XmppContact;
import com.valdadex.sip.util.StringUtils;
import com.jalvatra.contacts.Contact;
import com.jalvatra.messages.InstantMessage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public final class MessageAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Both formats are shared by every row. A message from an earlier day shows as two-digit
     * month, dash, two-digit day, a space, then hour and minute in 24-hour form.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("MM-dd");
    private final DateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private final LayoutInflater inflater;
    /**
     * Passed to resolveDisplayName for incoming SIP rows. It stays null until
     * setContact is called.
     */
    private Contact contact;
    /**
     * Holds the very Vector passed to setItems, so replacements made by updateItem are also seen
     * by whoever holds that Vector. While it is null, getCount reports 0.
     */
    private List items;
    
    public MessageAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }
    
    @Override
    public final int getCount() {
        return items != null? items.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return items != null? items.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        // Ids are the row positions, so they change whenever items shift and do not follow a
        // message.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;
        
        // A row is inflated only when the list has none to recycle. Its child views are looked up
        // once and stored as the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(com.valdadex.sip.R.layout.messages_list_row, null);
            holder = new MessageViewHolder();
            holder.icon = (ImageView)convertView.findViewById(com.valdadex.sip.R.id.messages_list_row_icon);
            holder.address = (TextView)convertView.findViewById(com.valdadex.sip.R.id.messages_list_row_address);
            holder.text = (TextView)convertView.findViewById(com.valdadex.sip.R.id.messages_list_row_text);
            holder.date = (TextView)convertView.findViewById(com.valdadex.sip.R.id.messages_list_row_date);
            convertView.setTag(holder);
        }
        else {
            holder = (MessageViewHolder)convertView.getTag();
        }

        final InstantMessage item = (InstantMessage)getItem(position);
        
        // Every row gets the default contact icon; no per-sender image is loaded here.
        holder.icon.setImageResource(com.valdadex.sip.R.drawable.ic_list_contact);

        String addressText = null;

        // Outgoing rows show the "me" label. Incoming XMPP rows show the XMPP roster name.
        // Other incoming rows use resolveDisplayName with the contact.
        switch (item.getDirection()) {
        // Direction 0 is the incoming case, since direction 1 takes the "me" label.
        case 0:
            if (item.getType() == 1) {
                // Prefer the XMPP roster name, fall back to the raw address
                String source = item.getAddress();
                ContactRepositoryApi contactRepository = VippieApplication.getXmppService().getContactRepository();
                if (contactRepository != null) {
                    // Example: if the roster entry's name is blank, the check below fails and the
                    // row falls back to the raw address. The same happens when there is no
                    // repository or no entry.
                    XmppContact contact = contactRepository.getContact(source);
                    if (contact != null) {
                        addressText = contact.getName();
                        if (!StringUtils.isBlank(addressText)) {
                            break;
                        }
                    }
                }
                addressText = source;
                break;
            }
            addressText = VippieApplication.resolveDisplayName(contact, item.getAddress());
            break;
        case 1:
            addressText = context.getString(R.string.messages_me);
            break;
        // Any other direction leaves addressText null, so the address field shows no text.
        default:
            break;
        }

        holder.address.setText(addressText);
        
        holder.text.setText(item.getBody());

        String dateText;
        
        // Incoming messages show their timestamp. Otherwise the date field shows the
        // send state.
        if (item.isIncoming()) {
            Date recDate = item.getDate();
            Date today = Calendar.getInstance().getTime();
            
            // Compares year, month and day in the device's local time, so a message received
            // yesterday at 23:59 is not labelled today even when it is under a minute old.
            if (recDate.getYear() == today.getYear() &&
                    recDate.getMonth() == today.getMonth() &&
                    recDate.getDate() == today.getDate()) {
                
                dateText =
                        context.getString(com.valdadex.sip.R.string.date_today) +
                        " " +
                        timeFormat.format(recDate);
            }
            else {
                dateText =
                        dateFormat.format(recDate) +
                        " " +
                        timeFormat.format(recDate);
            }
        }
        else {
            // The pending check comes first. Otherwise status 2 (not sent) shows the send error and any other
            // status shows nothing.
            if(VippieApplication.getMessagesManager().isPending(item)) {
                dateText = context.getResources().getString(com.valdadex.sip.R.string.messages_sending);
            }
            else {
                switch(item.getStatus()) {
                case 2:
                    dateText = context.getResources().getString(com.valdadex.sip.R.string.send_error);
                    break;
                default:
                    dateText = "";
                }
            }
            
        }

        holder.date.setText(dateText);

        return convertView;
    }

    public final void setItems(Vector items) {
        // getView reads items on the main thread, so swapping the list from another thread is
        // refused. Only the reference changes; no redraw is requested here.
        checkMainThread();

        this.items = items;
    }

    public final void setContact(Contact contact) {
        // Not thread-checked. Rows drawn after this call use the new contact.
        this.contact = contact;
    }

    public final void updateItem(InstantMessage item) {
        checkMainThread();
        
        if (items == null) {
            return;
        }
        
        // Linear scan. Only the first item with a matching id is replaced, and an item whose id is
        // not in the list is ignored. No notifyDataSetChanged is issued here.
        for (int i = 0; i < items.size(); i++) {
            final InstantMessage listItem = (InstantMessage)items.get(i);
            
            if (listItem.getId() == item.getId()) {
                items.set(i, item);
                break;
            }
        }
    }
    
    /**
     * Compares the current thread with the main looper's thread and throws IllegalStateException
     * when they differ.
     */
    private static void checkMainThread() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("Access from non-main thread!");
        }
    }
}
