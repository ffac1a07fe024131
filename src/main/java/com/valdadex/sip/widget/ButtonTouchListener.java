package com.valdadex.sip.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Button touch listener for {@link ButtonGroupView} class.
 * <p>
 * This listener reacts to user actions on button and:
 * <ul>
 *     <li>gives click feedback in response to the button being touched</li>
 *     <li>fires the <code>onClick</code> button action when the button gets
 *     released</li>
 * </ul>
 * </p>
 */
final class ButtonTouchListener implements View.OnTouchListener {

    final ButtonGroupView group;

    ButtonTouchListener(ButtonGroupView group) {
        this.group = group;
    }

    /**
     * {@inheritDoc} 
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        Button button = (Button) v;
        // Moves are ignored, so sliding a finger off the button does not cancel the press.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                ButtonGroupView.pressButton(button);
                break;
            }
            case MotionEvent.ACTION_UP: {
                group.handleButtonUp(button);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE: {
                ButtonGroupView.cancelButton(button);
                break;
            }
        }
        // Returning false lets the button process the event too, keeping its pressed state and
        // long-click detection working.
        return false;    // pass event to button as well
    }

}
