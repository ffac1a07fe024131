/*
 * A ListView that builds its own ThreadsAdapter and forwards inserting, clearing, counting and
 * looking up threads to it. When it leaves the window, it removes its listeners and adapter and
 * releases the adapter.
 */
package com.valdadex.sip.messages.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.valdadex.sip.util.BitmapCallback;
import com.jalvatra.messages.MessageThread;

import java.util.Vector;

public class MessageThreadsList extends ListView {

    private ThreadsAdapter threadsAdapter;
    
    public MessageThreadsList(Context context, AttributeSet attrs) {
        super(context, attrs);

        threadsAdapter = new ThreadsAdapter(getContext());
        setAdapter(threadsAdapter);
    }

    public final void insertThreads(int offset, Vector threads) {
        // The adapter calls notifyDataSetChanged itself after inserting.
        threadsAdapter.updateThreads(offset, threads);
    }

    public final void clearThreads() {
        // No redraw follows. Call refresh afterwards to update the visible rows.
        threadsAdapter.clear();
    }

    public final int getThreadCount() {
        return threadsAdapter.getThreadCount();
    }

    public final MessageThread getThread(int position) {
        return (MessageThread)threadsAdapter.getItem(position);
    }

    public final void refresh() {
        threadsAdapter.notifyDataSetChanged();
    }
    
    public final void setAvatarCallback(BitmapCallback cb) {
        if (threadsAdapter != null) {
            threadsAdapter.setAvatarCallback(cb);
        }
    }

    /**
     * After detach the adapter field is null. Only setAvatarCallback checks for that, so the other
     * methods must not be called once the view has left the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        // Listeners are removed first so no callback reaches code that reads the adapter during
        // teardown.
        setOnItemClickListener(null);
        setOnItemLongClickListener(null);
        setOnItemSelectedListener(null);

        // The adapter is unset from the list before release nulls its fields, so the list stops
        // calling into it.
        setAdapter(null);
        threadsAdapter.release();
        threadsAdapter = null;
        
        super.onDetachedFromWindow();
    }
}
