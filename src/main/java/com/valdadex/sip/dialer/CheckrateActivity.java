package com.valdadex.sip.dialer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdadex.sip.R;
import com.valdadex.sip.VippieApplication;
import com.valdadex.sip.services.rates.RateChecker;
import com.valdadex.sip.services.checkrate.RateListener;
import com.valdadex.sip.settings.AppSettings;
import com.valdadex.sip.widget.Button;
import com.jalvatra.util.Log2;

/**
 * Application check rate activity.
 */
public class CheckrateActivity extends Activity {
	
	/** Handler used for handling callbacks. */
	Handler handler = new CheckrateHandler(this);
	
	/** Prefix entered. */
	String prefix;
	
	/** Header of layout. */
    private TextView resultTitle;
    
	/** Layout prefix. */
    EditText prefixInput;
    
    /** Layout destination row. */
    TextView destinationView;
    
    /** Layout rate row. */
    TextView rateView;
    
    /** Layout duration row. */
    TextView durationView;
    
    /** Layout search button. */
    private Button checkrateButton;
    
    /** Layout close button. */
    private Button cancelButton;
    
    /** Rate checker listener. */
    private RateListener rateListener = new CheckrateListener(this);
    
    /** Rate checker instance used in application. */
    private RateChecker rateChecker;

	/**
	 * Create activity. Checks the rate at once if started with a prefix.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Without a rate checker the activity closes before any view is set. onDestroy checks for
		// null to cover this path.
		rateChecker = VippieApplication.getServices().getRateChecker(); 
		if (rateChecker == null) {
			// rate checker is not present so finish
			finish();
			return;
		}
		// set contents
		setContentView(R.layout.checkrate);
		// get query
		this.prefix = getIntent().getStringExtra("EXTRA_PREFIX");
		// title
		this.resultTitle = (TextView) findViewById(R.id.checkrate_title);
		// Set from a resource, so the title does not depend on the intent.
		this.resultTitle.setText(R.string.checkrate_title);
		// prefix
		this.prefixInput = (EditText) findViewById(R.id.checkrate_prefix);
		// dest info
		this.destinationView = (TextView) findViewById(R.id.checkrate_info_destination_value);
		this.rateView = (TextView) findViewById(R.id.checkrate_info_rate_value);
		this.durationView = (TextView) findViewById(R.id.checkrate_info_duration_value);
		// buttons
		this.checkrateButton = (Button) findViewById(R.id.checkrate_btn_checkrate);
		this.cancelButton = (Button) findViewById(R.id.checkrate_btn_cancel);
		// set listeners
		this.checkrateButton.setOnClickListener(new CheckrateSearchClickListener(this));
		this.cancelButton.setOnClickListener(new CheckrateCloseClickListener(this));
		// add listeners
		this.rateChecker.addListener(rateListener);
		// set data
		if (prefix != null) {
			// A prefix from the intent hides the input and search button and starts the check at
			// once.
			prefixInput.setVisibility(View.GONE);
			checkrateButton.setVisibility(View.GONE);
			checkRate();
		}
	}
	
	/**
	 * Remove rate listener.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (rateChecker != null) {
			// Detaches the listener added in onCreate, so the rate checker keeps no reference to
			// the destroyed activity.
			rateChecker.removeListener(rateListener);
			rateChecker = null;
		}
	}
	
	/**
	 * Check rate for prefix.
	 */
	protected final void checkRate() {
		// A null or empty prefix requests nothing and leaves the views as they are.
		if (prefix == null || prefix.length() == 0) {
			return;
		}
		// reset content
		destinationView.setText(null);
		rateView.setText(null);
		durationView.setText(null);
		// update
		try {
			AppSettings settings = VippieApplication.getSettings();
			settings.getUserName();
			settings.getPassword();
			// The result arrives through rateListener. An exception is only logged, and the views
			// stay empty.
			rateChecker.checkRate(prefix);
		} catch (Exception e) {
			Log2.inspect();
		}
	}
}
