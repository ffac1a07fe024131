package com.valdadex.sip.contacts;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import com.valdadex.sip.R;

/**
 * Three tabs, each a PresenceSubscriptionsList started with a "type" extra. Judging by the labels,
 * 1 is pending, 2 is allowed and 3 is denied.
 */
public class PresenceSubscriptions extends TabActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.presence_subscriptions);
		setTitle(R.string.presence_subscriptions);
	    
	    Resources res = getResources(); // Resource object to get Drawables
		
	    TabHost tabHost = getTabHost();  // The activity TabHost
	    TabHost.TabSpec spec;  // Reusable TabSpec for each tab
	    Intent intent;  // Reusable Intent for each tab
	    String label;
	
	    // Create an Intent to launch an Activity for the tab
	    intent = new Intent().setClass(this, PresenceSubscriptionsList.class);
	    // The one activity class serves all tabs; this extra is the only thing that tells the
	    // lists apart.
	    intent.putExtra("type", 1);
	    
	    // Initialize a TabSpec for each tab and add it to the TabHost
        label = res.getString(R.string.presence_subscriptions_pending);
	    // Tags "pending", "allowed" and "denied" must stay unique, because the TabHost identifies
	    // each tab by its tag.
	    spec = tabHost.newTabSpec("pending").setIndicator(label, res.getDrawable(R.drawable.ic_contact_pending)).setContent(intent);
	    tabHost.addTab(spec);
	
	    // Do the same for the other tabs
	    intent = new Intent().setClass(this, PresenceSubscriptionsList.class);
	    intent.putExtra("type", 2);
        label = res.getString(R.string.presence_subscriptions_allowed);
	    spec = tabHost.newTabSpec("allowed").setIndicator(label, res.getDrawable(R.drawable.ic_contact_allowed)).setContent(intent);
	    tabHost.addTab(spec);
	    
	    intent = new Intent().setClass(this, PresenceSubscriptionsList.class);
	    intent.putExtra("type", 3);
        label = res.getString(R.string.presence_subscriptions_denied);
        spec = tabHost.newTabSpec("denied").setIndicator(label, res.getDrawable(R.drawable.ic_contact_denied)).setContent(intent);
        tabHost.addTab(spec);
        
	    // The pending tab is the first one shown.
	    tabHost.setCurrentTab(0);		
	}
}
