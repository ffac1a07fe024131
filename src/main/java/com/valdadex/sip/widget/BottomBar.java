package com.valdadex.sip.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.valdadex.sip.R;

/**
 * Bottom bar is a horizontal list of buttons that can be used for
 * "global" controls, shown in the bottom portion of the screen.
 * <p>
 * View itself doesn't do much, it is only a wrapper around Button
 * widgets, that handles their placement on the Screen and user
 * actions over them. All the specifics (what buttons to show,
 * how they are arranged, what each button does to the screen)
 * are handled by an object that implements BottomBarListener
 * interface.
 * </p>
 */
public class BottomBar extends ButtonGroupView {
	
	/**
	 * Implementor of actual functionality of the bottom bar.
	 */
    private BottomBarListener listener;

	/**
	 * Creates new BottomBar instance and inflate all widgets.
	 * @param context instance of activity this view is created for 
	 * @param attrs attribute set from xml file
	 */
    public BottomBar(Context context, AttributeSet attrs) {
        // The super constructor calls inflateButtons before any listener is set, so the default
        // layout is used and no button gets listeners.
        super(context, attrs);
    	setBackgroundResource(R.drawable.bottom_bar);
    }
    
	@Override
	protected final void handleButtonUp(Button button) {
		// As in the base class, a press cancelled by cancelPress does not click on release.
		if (!button.isPressCancelled()) {
			button.onClick();
			if (listener != null) {
				listener.onButtonClicked(button);
			}
		}
	}
	
    @Override
    public final void inflateButtons() {
        super.inflateButtons();
        if (listener != null) {
            // Runs after buttons are bound, so the listener can look them up and set their state.
            listener.onBottomBarInflated(this);    // allow listener to finish initialization
        }
    }

    @Override
    protected final int getLayoutId() {
    	return (listener != null) ? listener.getLayoutId() : R.layout.bottom_bar;
    }

    @Override
    protected final int[] getButtonIds() {
    	return (listener != null) ? listener.getButtonIds() : null;
    }

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// With the listener gone, a later inflateButtons falls back to the default layout and no
		// button IDs.
		listener = null;
	}

	/**
	 * Set bottom bar listener and inflate child buttons.
	 * @param listener listener that provides the layout and handles button clicks
	 */
	public final void setListener(BottomBarListener listener) {
		this.listener = listener;
		// Re-inflates with the listener's layout and IDs, replacing children created in the
		// constructor.
		inflateButtons();
	}

}
