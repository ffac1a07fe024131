/*
 * Binds a shared list of call items to list rows that show each call's name, state text, state
 * icon and a selection check box. getView recycles row views through a ViewHolder stored in the
 * view's tag. It colors the active call differently from the held ones. It also wires each check
 * box to a CheckedChangeListener, which records the choice on the item and reports it to the
 * subclass through onItemChecked. getStateText and getIconId map the same numeric call states to
 * resources.
 */
package com.valdadex.sip.dialer.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdadex.sip.R;
import com.valdadex.sip.VippieApplication;
import com.jalvatra.sip.ConferenceCall;
import com.jalvatra.sip.SipCall;

import java.util.List;

public abstract class CallListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    /**
     * Items are CallItem objects, and the list is kept by reference, so changes made by its owner
     * show up in getCount and getView on the next refresh.
     */
    private final List items;

    private Context context;

    public CallListAdapter(Context context, List items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        CallItem localCallItem = (CallItem) this.items.get(paramInt);
        ViewHolder localViewHolder;
        // A null convertView means there is no row to reuse, so one is inflated and its child
        // views are cached in a holder so that later binds skip findViewById.
        if (paramView == null) {
            paramView = this.inflater.inflate(R.layout.calling_calls_list_row, null);
            localViewHolder = new ViewHolder(this);
            localViewHolder.numberView = ((TextView) paramView.findViewById(R.id.calls_list_row_number));
            localViewHolder.stateView = ((TextView) paramView.findViewById(R.id.calls_list_row_state));
            localViewHolder.iconView = ((ImageView) paramView.findViewById(R.id.calls_list_row_icon));
            localViewHolder.checkBox = ((CheckBox) paramView.findViewById(R.id.calls_list_row_checkbox));
            paramView.setTag(localViewHolder);
        } else {
            localViewHolder = (ViewHolder) paramView.getTag();
        }
        localViewHolder.numberView.setText(getCallText(localCallItem.call));
        // This compares by identity against the calls manager's active call, and every other call
        // is drawn in the held color.
        if (localCallItem.call == VippieApplication.getSipManager().getCallsManager().getActiveCall())
            localViewHolder.numberView.setTextColor(this.context.getResources().getColor(R.color.calling_info_active));
        else
            localViewHolder.numberView.setTextColor(this.context.getResources().getColor(R.color.calling_info_held));
        localViewHolder.stateView.setText(getStateText(localCallItem.call));
        localViewHolder.iconView.setImageResource(getIconId(localCallItem.call));
        // The check box is hidden while at most one call is listed.
        localViewHolder.checkBox.setVisibility(this.items.size() <= 1 ? View.GONE : View.VISIBLE);
        // A recycled row's old listener is bound to a different item, so it is removed before
        // setChecked; otherwise setting the state would write it into that other item and fire
        // onItemChecked for it.
        localViewHolder.checkBox.setOnCheckedChangeListener(null);
        localViewHolder.checkBox.setChecked(localCallItem.selected);
        localViewHolder.checkBox.setOnCheckedChangeListener(new CheckedChangeListener(this, localCallItem));
        return paramView;
    }


    /**
     * Called after a check box change, with the item's selected flag already updated.
     */
    protected abstract void onItemChecked(CallItem paramCallItem);

    /**
     * Maps call states to row icons: 1 is incoming, 2 and 3 are outgoing, 4 is in-call (with a
     * video icon for video calls) and 5 is hung up; any other state gives 0.
     */
    private int getIconId(SipCall paramSipCall) {
        switch (paramSipCall.getState()) {
            default:
                return 0;
            case 1:
                return R.drawable.ic_list_incoming;
            case 2:
                return R.drawable.ic_list_outgoing;
            case 3:
                return R.drawable.ic_list_outgoing;
            case 4:
                if (paramSipCall.isVideo())
                    return R.drawable.ic_list_incall_video;
                return R.drawable.ic_list_incall;
            case 5:
                return R.drawable.ic_list_hang;
        }
    }

    /**
     * A conference call lists each member's text on its own line, recursing per member, with no
     * trailing newline, so three members give "a\nb\nc". A plain call shows the remote display
     * name, falling back to the user part of the URI when the name is null.
     */
    private String getCallText(SipCall paramSipCall) {
        if ((paramSipCall instanceof ConferenceCall)) {
            ConferenceCall localConferenceCall = (ConferenceCall) paramSipCall;
            int i = localConferenceCall.getCallCount();
            String str = "";
            for (int j = 0; j < i; j++) {
                str = str + getCallText(localConferenceCall.getCall(j));
                if (j < -1 + i)
                    str = str + "\n";
            }
            return str;
        }
        String str = paramSipCall.getRemoteUri().getDisplayName();
        if (str == null) {
            str = paramSipCall.getRemoteUri().getUser();
        }
        return str;
    }

    /**
     * Returns a string resource id rather than text. States 0 and 2 both show dialing, and for
     * state 4 local hold takes priority over remote hold, which takes priority over active.
     */
    private int getStateText(SipCall paramSipCall) {
        switch (paramSipCall.getState()) {
            default:
                return 0;
            case 0:
            case 2:
                return R.string.call_state_dialing;
            case 1:
                return R.string.call_state_incoming;
            case 3:
                return R.string.call_state_ringing;
            case 4:
                if (paramSipCall.isOnHold())
                    return R.string.call_state_hold;
                if (paramSipCall.isRemoteHold())
                    return R.string.call_state_remote_hold;
                return R.string.call_state_active;
            case 5:
                return R.string.call_state_disconnected;
        }
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int paramInt) {
        return Integer.valueOf(paramInt);
    }

    public long getItemId(int paramInt) {
        return paramInt;
    }

    /**
     * getView resolves row colors through the context, so rows can only be bound while it is set.
     */
    public final void clearContext() {
        this.context = null;
    }
}
