package com.valdadex.sip.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * View that wraps a set of Button widgets.
 * <p>
 * This view is used to wrap a set of Button objects and implement standardized
 * button handling policy:
 * <ol>
 *     <li>Pressing a button calls {@link Button#performClickFeedback}</li>
 *     <li>Releasing a button attempts to call {@link Button#onClick}</li>
 *     <li>Cancelling the touch or touching outside of the button will cancel
 *     button press logic.</li>
 * </ol>
 * Button long press is left to the button implementation to handle.
 * </p>
 * <p>
 * Subclasses need to implement the following methods:
 * <ul>
 *     <li>{@link #getLayoutId} to tell the view what layout file to use for this
 *     view.</li>
 *     <li>{@link #getButtonIds()} to tell the view what buttons to manage</li>
 * </ul>
 * </p>
 */
public abstract class ButtonGroupView extends LinearLayout {

	/**
	 * Both listener instances are shared by every button in this group.
	 */
	private View.OnTouchListener touchListener = new ButtonTouchListener(this);
	private View.OnLongClickListener longClickListener = new ButtonLongClickListener(this);

    /**
     * Buttons currently being managed by this view. 
     */
	private Button[] buttons;

    /**
     * Constructor of the view, used when the view is inflated from XML.
     * @param context android application context
     * @param attrs attribute set
     */
    public ButtonGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs from the constructor, before subclass fields are assigned; overrides of getLayoutId
        // and getButtonIds must cope with that.
        inflateButtons();
    }

    /**
     * (Re)inflate buttons.
     * <p>
     * This method uses <code>getLayoutId</code> and <code>getButtonIds</code>
     * in order to inflate the buttons. If layout id is zero, the inflation is
     * skipped; if button id array is null, no buttons get listeners.
     * </p>
     */
    public void inflateButtons() {
        // get resource identifiers used in this method from subclass
        int layoutId = getLayoutId();
        // Layout ID 0 skips everything, keeping the current children and managed buttons.
        if (layoutId != 0) {
        	// Old children are removed first, so repeated inflation does not stack layouts.
        	removeAllViewsInLayout();
	        LayoutInflater inflater = LayoutInflater.from(getContext());	    	        
	        inflater.inflate(layoutId, this);
	        // Done after inflating because the previous buttons are no longer children; their
	        // listeners and references are dropped.
	        clearButtonListeners();
	        
	        int[] buttonIds = getButtonIds();
	        if (buttonIds != null) {
		        buttons = new Button[buttonIds.length];
		        for (int i = 0; i < buttonIds.length; i++) {
		            // Every ID must resolve to a Button in the inflated layout, or this lookup or
		            // the next call throws.
		            Button button = (Button) findViewById(buttonIds[i]);
		            buttons[i] = button;
		            button.setOnTouchListener(touchListener);
		            button.setOnLongClickListener(longClickListener);
		        }
	        }
        }
    }

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Listeners are not restored on reattach until inflateButtons runs again.
		clearButtonListeners();
	}
    
	/**
	 * Detach touch and long click listeners from all buttons we're managing.
	 */
    private void clearButtonListeners() {
		// allow GC move our buttons when the view is removed from screen
		if (buttons != null) {
			for (Button button : buttons) {
            	button.setOnTouchListener(null);
            	button.setOnLongClickListener(null);
			}
        	buttons = null;
		}
    }

    /**
     * Cancel press over all buttons in this view.
     * <p>
     * This marks every button as cancelled, so that releasing it
     * does not perform the "click" action.
     * </p>
     */
    public final void cancelAllButtons() {
        // Requires a non-null ID array and looks the buttons up by ID, not through the managed
        // array.
        int[] buttonIds = getButtonIds();
        for (int i = 0; i < buttonIds.length; i++) {
            Button button = (Button) findViewById(buttonIds[i]);
            button.cancelPress();
        }
    }

    /**
     * Handle button down action.
     * <p>
     * When button is pressed, it is reenabled for click and gives
     * its click feedback.
     * </p>
     * 
     * @param button Button that was pressed.
     */
    protected static void pressButton(Button button) {
        button.performClickFeedback();
    }

    /**
     * Handle button up action.
     * <p>
     * Called when the button is released. Button is only activated
     * if it is still in active mode.
     * </p>
     * 
     * @param button button on which was the finger when it was released.
     */
    protected void handleButtonUp(Button button) {
        // A press cancelled by ACTION_CANCEL or ACTION_OUTSIDE does not click on release.
        if (!button.isPressCancelled()) {
            button.onClick();
        }
    }

    /**
     * Called when user cancels the press over a button.
     * <p>
     * This marks the button as "not clickable" and prevents it
     * from performing the "click" action when the finger is released.
     * </p>
     * 
     * @param button button that will be cancelled
     */
    protected static void cancelButton(Button button) {
    	button.cancelPress();
    }

    /**
     * Handle long click on one of the buttons.
     * <p>
     * This method is called whenever the user long clicks on one of the
     * buttons. It returns boolean, that tells whether the long click
     * has been consumed.
     * </p>
     *
     * @param button button that was "long" clicked
     * 
     * @return the value of {@link Button#supportsLongPress()} for the button
     */
    protected boolean handleLongClick(Button button) {
    	// Returning true consumes the long click.
    	return button.supportsLongPress();
    }
    
    /**
     * Return identifier of the layout resource to use in this view.
     * 
     * @return layout resource identifier, or zero if the view is empty
     */
    protected abstract int getLayoutId();
    
    /**
     * Return identifiers of the buttons managed by this view.
     * @return array of button ids
     */
    protected abstract int[] getButtonIds();

    /**
     * Find a button in this view by its identifier.
     * @param buttonId button identifier
     * @return button with given identifier
     */
    protected final Button getButton(int buttonId) {
        return (Button) findViewById(buttonId);
    }
}
