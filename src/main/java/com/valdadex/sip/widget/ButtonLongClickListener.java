/*
 * Passes each long click on a managed Button to its group, whose handleLongClick result says
 * whether the click is consumed.
 */
package com.valdadex.sip.widget;

import android.view.View;

/**
 * Button long click listener for {@link ButtonGroupView} class.
 */
final class ButtonLongClickListener implements View.OnLongClickListener {
    final ButtonGroupView group;

    ButtonLongClickListener(ButtonGroupView buttonGroupView) {
        group = buttonGroupView;
    }

	@Override
	public final boolean onLongClick(View v) {
        return group.handleLongClick((Button) v);
	}
	
}
