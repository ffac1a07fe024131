package com.valdadex.sip.messages;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdadex.sip.DatabaseHelper;
import com.jalvatra.messages.InstantMessage;
import com.jalvatra.messages.MessageThread;
import com.jalvatra.util.Log2;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

/**
 * Messages database store base class.
 */
public abstract class MessageRepository {
    
    /** Columns for fetching message records */
    private static final String[] COLUMNS = new String[] { "id", "address", "body", "status", "date", "folder" };
    
    /** Connection to the database */
    private SQLiteDatabase database = DatabaseHelper.getDatabase();
    
    /** Date format for the {@linkplain SQLiteDatabase}; the loaders share it, so it is used under its own lock */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    /** 
     * Return table (store) name where messages of particular type should go to. 
     * @return store (table) name
     */
    protected abstract String getTableName();
    
    /**
     * Return message type to which particular message repository implementation
     * applies. This field specifies which repository handles particular type of messages.
     * @return message type specific for this repository
     */
    protected abstract int getMessageType();
    
    /**
     * Return protocol which repository of particular kind is using.
     * @return protocol (e.g. "xmpp" for Xmpp messages)
     */
    protected abstract String getProtocol();
    
    /**
     * Creates instance of a repository.
     */
    protected MessageRepository() {
    }
    
    /**
     * Remove scheme from the {@code address}.
     * @param address address which scheme should be removed
     * @return address without scheme
     */
    private String stripScheme(String address) {
        // The scheme is the protocol plus a colon: "xmpp:bob@host" becomes "bob@host"; other
        // prefixes are left alone.
        String scheme = this.getProtocol() + ":";
        if (address.startsWith(scheme)) {
            // remove the scheme prefix
            address = address.substring(scheme.length());
        }
        
        return address;
    }
    
    /**
     * Prepend scheme to the address if it is missing.
     * @param address address to prepend the scheme to
     * @return address with scheme
     */
    private String addScheme(String address) {
        String scheme = this.getProtocol() + ":";
        if (!address.startsWith(scheme)) {
            // "bob@host" becomes "xmpp:bob@host"; an address that already has the scheme is
            // unchanged.
            address = String.format("%s%s", scheme, address);
        }
        
        return address;
    }
    
    private String formatDate(Date date) {
        synchronized (this.dateFormat) {
            return this.dateFormat.format(date);
        }
    }
    
    /**
     * Save message to the database.
     * @param message message to save
     * @return saved message
     */
    public final InstantMessage save(InstantMessage message) {
        ContentValues values = new ContentValues();
        values.put("address", message.getAddress());
        values.put("body", message.getBody());
        values.put("status", message.getStatus());
        // Dates are stored as "yyyy-MM-dd HH:mm:ss" text, so ordering by the column is
        // chronological; milliseconds are dropped.
        values.put("date", this.formatDate(message.getDate()));
        
        // SQLite insert returns -1 on failure, and that id is set on the message; callers check
        // getId() < 0 for this.
        long id = this.database.insert(this.getTableName(), null, values);
        // The same instance is updated and returned.
        message.setId(id);
        
        return message;
    }
    
    /**
     * Update existing message in the database.
     * @param message message to update
     * @return number of updated messages (should be 1)
     */
    public final int update(InstantMessage message) {
        ContentValues values = new ContentValues();
        values.put("address", message.getAddress());
        values.put("body", message.getBody());
        values.put("status", message.getStatus());
        values.put("date", this.formatDate(message.getDate()));
        
        String where = "id = ?";
        // Matches by id only; returns 0 when no row has that id.
        String[] args = new String[] { String.valueOf(message.getId()) };
        
        return this.database.update(this.getTableName(), values, where, args);
    }
    
    /**
     * Return message by it's id.
     * @param messageId id of a message
     * @return message or <code>null</code>
     */
    public final InstantMessage getById(long messageId) {
        InstantMessage message = null;
        
        Vector messages = this.query("id = ?", new String[] { String.valueOf(messageId) });
        // Returns null unless exactly one row matches.
        if (messages.size() == 1) {
            message = (InstantMessage) messages.get(0);
        }
        
        return message;
    }
    
    /**
     * Get all messages for particular address.
     * @param address address which messages are fetched, with or without the
     *                protocol scheme
     * @return all messages for address sorted by date and time of their creation
     */
    public final Vector getByAddress(String address) {
        // Rows may hold the address with or without the scheme, so both forms are queried;
        // "bob@host" and "xmpp:bob@host" return the same messages.
        Vector messages = this.query(String.format("%s = ? OR %s = ?", "address", "address"), 
            new String[] { this.stripScheme(address), this.addScheme(address) });
        
        return messages;
    }
    
    /**
     * Delete message by its id.
     * @param id message id
     */
    public final void deleteById(long id) {
        String where = "id = ?";
        String[] args = new String[] { String.valueOf(id) };
        
        this.database.delete(this.getTableName(), where, args);
    }
    
    /**
     * Delete messages by address.
     * @param address address which messages will be deleted
     */
    public final void deleteByAddress(String address) {
        // A null address deletes nothing.
        if (address != null) {
            String where = String.format("%s = ? OR %s = ?", "address", "address");
            String[] args = new String[] { this.stripScheme(address), this.addScheme(address) };
            
            this.database.delete(this.getTableName(), where, args);
        }
    }
    
    /**
     * Fetch all message threads of this repository at once. Threads are ordered
     * descending by date.
     * @return vector of {@link MessageThread}
     */
    public final Vector getThreads() {
    	long started = System.currentTimeMillis();
    	
        // Grouping by address gives one row per address; the full message list of each is then
        // fetched by a separate query.
        Cursor cursor = this.database.query(
                true, this.getTableName(), MessageRepository.COLUMNS,
                null, null, 
                "address", null, 
                "date desc", null);
        
        Vector threads = new Vector(cursor.getCount());
        
        while (cursor.moveToNext()) {
            String address = cursor.getString(1); // use SQL 'address' column
            // Rows without an address produce no thread.
            if (address != null) {
                Vector messages = this.getByAddress(address);
                // A grouped row's date is not its newest one, so each thread goes before the
                // first one whose newest message is older.
                Date newest = ((InstantMessage) messages.lastElement()).getDate();
                int at = 0;
                while (at < threads.size() && !((MessageThread) threads.get(at)).getLastMessage().getDate().before(newest)) {
                    at++;
                }
                threads.add(at, new MessageThread(messages, this.getMessageType()));
            }
        }
        
        cursor.close();
        long fetchTime = System.currentTimeMillis() - started;
       
        String.format("DbMessageRepository: fetching threads took: %dms", fetchTime);
		Log2.verify();
        
        return threads;
    }
    
    /**
     * Process database query selecting messages.
     * @param selection list of 'WHERE' condition columns
     * @param args query arguments
     * @return vector of {@link InstantMessage}
     */
    private Vector query(String selection, String[] args) {
    	long started = System.currentTimeMillis();
    	
        Cursor cursor = this.database.query(
                true, this.getTableName(), MessageRepository.COLUMNS, 
                selection, args,
                null, null, 
                "date asc", null);
        
        // The cursor count only presizes the vector.
        Vector messages = new Vector(cursor.getCount());
        
        while (cursor.moveToNext()) {
            InstantMessage message = this.fromCursor(cursor);
            messages.add(message);
        }
        
        cursor.close();
        
        long elapsed = System.currentTimeMillis() - started;
        
        String operation = String.format("DbMessageRepository: fetching %s : %s - %d ms", 
            			selection, Arrays.toString(args), elapsed);
		
        Log2.ping();
		
        return messages;
    }
    
    /**
     * Create message object from SQL database cursor.
     * @param cursor database cursor pointing to message record
     * @return database message object
     */
    private InstantMessage fromCursor(Cursor cursor) {
        String columnDate = cursor.getString(4); // use SQL 'date' column
        Date dateObj = null;
        try {
            // An unparsable date is logged and the message keeps a null date.
            synchronized (this.dateFormat) {
                dateObj = this.dateFormat.parse(columnDate);
            }
        }
        catch (ParseException e) {
        	Log2.inspect();
        }
        
        long id = cursor.getLong(0); // use SQL 'id' column
        // The type comes from the repository, not from a column.
        int type = this.getMessageType();
        String address = cursor.getString(1); // use SQL 'address' column
        String body = cursor.getString(2); // use SQL 'body' column
        int status = cursor.getInt(3); // use SQL 'status' column
        cursor.getString(5); // 'folder' column is read but not used
        
        return new ChatMessage(id, type, address, body, dateObj, status);
    }
}
