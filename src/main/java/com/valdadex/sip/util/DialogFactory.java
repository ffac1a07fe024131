package com.valdadex.sip.util;

import android.app.Dialog;
import android.content.Context;

/**
 * GlobalDialog passes itself as the context and shows the returned dialog.
 */
public interface DialogFactory {
	/**
	 * Creates a dialog instance for specified context.
	 * 
	 * @param context
	 * @return Created Dialog.
	 */
	Dialog createDialog(Context context);
}
