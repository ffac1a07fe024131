/*
 * Supplies the rows of the message-thread list. Each row shows an avatar or the default icon, a
 * presence icon when the address is in the XMPP roster, a display name with the message count, the
 * start of the last message, and its time or day. Threads live in a ThreadStore: updateThreads
 * fills it at an offset and clear empties it. getView reads the store by position and recycles row
 * views through ThreadViewHolder. After release, the store, context, inflater and callback are all
 * null.
 */
package com.valdadex.sip.messages.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdadex.sip.R;
import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.messages.ThreadStore;
import com.valdadex.sip.service.xmpp.ContactRepositoryApi;
import com.valdadex.sip.service.xmpp.PresenceIcons;
import com.valdadex.sip.service.xmpp.XmppContact;
import com.valdadex.sip.util.BitmapCallback;
import com.valdadex.sip.util.StringUtils;
import com.jalvatra.contacts.Contact;
import com.jalvatra.messages.MessageThread;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public final class ThreadsAdapter extends BaseAdapter {

    private Context context;
    /**
     * Rows from today show only hour and minute. Older rows show only month and day, with no time.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("MM-dd");
    private final DateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private LayoutInflater inflater;

    /**
     * Null until setAvatarCallback runs. While it is null, no avatar is looked up and every row
     * keeps the default icon.
     */
    private BitmapCallback avatarCallback;

    /**
     * Nulled by release, after which getCount returns 0 and getItem returns null.
     */
    private ThreadStore threads = new ThreadStore();
    
    public ThreadsAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }
    
    @Override
    public final int getCount() {
        return threads != null? threads.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return threads != null? threads.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        // Position doubles as id, so ids shift when threads are inserted ahead of a row.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final MessageThread item = (MessageThread)getItem(position);
        ThreadViewHolder holder;
        
        // The holder is built once per inflated row and reused through the view tag.
        if (convertView == null) {
            convertView = inflater.inflate(com.valdadex.sip.R.layout.messages_threads_list_row, null);
            holder = new ThreadViewHolder();
            holder.icon = (ImageView)convertView.findViewById(R.id.messages_threads_list_row_icon);
            holder.statusIcon = (ImageView)convertView.findViewById(R.id.contacts_row_status_icon);
            holder.address = (TextView)convertView.findViewById(R.id.messages_threads_list_row_address);
            holder.thumbnail = (TextView)convertView.findViewById(R.id.messages_threads_list_row_thumbnail);
            holder.date = (TextView)convertView.findViewById(R.id.messages_threads_list_row_date);
            convertView.setTag(holder);
        }
        else {
            holder = (ThreadViewHolder)convertView.getTag();
        }

        ImageView iconView = holder.icon;
        final int threadType = item.getType();

        // Type 0 threads show the contact's avatar when avatarCallback is set and an avatar is found.
        // Every other row shows the default contact icon.
        switch(threadType) {
        // A type 0 row that gets a bitmap breaks out here. Every other outcome falls through into
        // default and sets the stock icon, including no callback, no contact or a null bitmap.
        // That also replaces any avatar left on a recycled row.
        case 0:
            if (avatarCallback != null) {
                final Contact contact;
                Object o = item.getContactRef();

                if (o instanceof Contact) {
                    contact = (Contact)o;
                } else {
                    // Without a Contact reference, the contact is looked up by the thread's
                    // address.
                    contact = VippieApplication.getContactsManager().findContact(item.getAddress(), true);
                }

                if (contact != null) {
                    // The callback goes to loadPhoto together with the contact. A null result
                    // leaves this row with the default icon.
                    final Bitmap bitmap = VippieApplication.getContactsManager().loadPhoto(contact, avatarCallback);

                    if (bitmap != null) {
                        iconView.setImageBitmap(bitmap);
                        break;
                    }
                }
            }
        default:
            iconView.setImageResource(R.drawable.ic_list_contact);
            break;
        }
        
        ImageView statusIcon = holder.statusIcon;
        
        ContactRepositoryApi cr = VippieApplication.getXmppService().getContactRepository();
        // Runs for every thread type. A roster match shows the presence icon for its presence
        // code; otherwise GONE removes the icon from the layout.
        XmppContact xc = cr.getContact(item.getAddress());
        
        if(xc != null) {
            statusIcon.setImageResource(PresenceIcons.getIconResource(cr.getPresence(xc).getCode()));
            statusIcon.setVisibility(View.VISIBLE);
        }
        else {
            statusIcon.setVisibility(View.GONE);
        }
        
        String addressText;
        
        switch (threadType) {
        case 0:
            if(item.getContactRef() instanceof Contact) {
                addressText = VippieApplication.resolveDisplayName((Contact)item.getContactRef(), item.getAddress());
            }
            else {
                addressText = item.getAddress();
            }
            break;
        case 1:
            String source = item.getAddress();
            XmppContact contact = null;
            String name = null;

            ContactRepositoryApi contactRepository = VippieApplication.getXmppService().getContactRepository();
            if (contactRepository != null) {
                contact = contactRepository.getContact(item.getAddress());
                if (contact != null) {
                    name = contact.getName();
                }
            }

            // Falls back to the raw address when there is no repository, no roster entry, or a
            // blank name.
            if (contact == null || StringUtils.isBlank(name)) {
                addressText = source;
            }
            else {
                addressText = name;
            }

            break;
        default:
            addressText = item.getAddress();
            break;
        }
        
        // Example: a thread resolving to Support with 5 messages shows "Support (5)".
        addressText = addressText +
        " (" +
        item.getCount() +
        ")";
        
        holder.address.setText(addressText);
        // A recycled row may still be bold from an unread thread. The read branch therefore
        // creates an explicitly normal style instead of keeping the current one.
        Typeface normalTypeface = holder.address.getTypeface();
        
        if(item.isUnread()) {
            holder.address.setTypeface(normalTypeface, Typeface.BOLD);
        }
        else {
            holder.address.setTypeface(Typeface.create(normalTypeface, Typeface.NORMAL));
        }
        
        String thumbnail = item.getLastMessage().getBody();
        
        // Bodies longer than 32 characters are cut to their first 32 plus "...", so a 40-character
        // body shows as 35 characters. A null body passes through unchanged.
        if (thumbnail != null && thumbnail.length() > 32)
            thumbnail = thumbnail.substring(0, 32) + "...";
        
        holder.thumbnail.setText(thumbnail);

        final Date date = item.getLastMessage().getDate();
        final Date today = Calendar.getInstance().getTime();
        
        // Same calendar-day test as in the conversation rows, in local time.
        if (date.getYear() == today.getYear() &&
                date.getMonth() == today.getMonth() &&
                date.getDate() == today.getDate()) {
            
            holder.date.setText(timeFormat.format(date));
        }
        else {
            holder.date.setText(dateFormat.format(date));
        }

        return convertView;
    }

    public final void updateThreads(int offset, Vector threads) {
        // Insertion is followed by notifyDataSetChanged, so the list redraws at once.
        this.threads.insert(offset, threads);
        notifyDataSetChanged();
    }

    public final int getThreadCount() {
        return threads.size();
    }

    public final void clear() {
        // Unlike updateThreads, this does not notify the list; MessageThreadsList.refresh issues
        // that.
        this.threads.clear();
    }
    
    public final void setAvatarCallback(BitmapCallback cb) {
        this.avatarCallback = cb;
    }
    
    public final void release() {
        // After this, getCount reports 0 and getItem returns null.
        threads = null;
        context = null;
        inflater = null;
        avatarCallback = null;
    }
}
