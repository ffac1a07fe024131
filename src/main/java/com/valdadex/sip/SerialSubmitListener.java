/*
 * Reads the serial field when the button is clicked. Unless the text is exactly empty, it passes
 * the text and the owning screen to SerialInput.activate.
 */
package com.valdadex.sip;

import android.view.View;

final class SerialSubmitListener
  implements android.view.View.OnClickListener
{

    final SerialInput serialInput;

    SerialSubmitListener(SerialInput serialinput)
    {
        serialInput = serialinput;
    }

    @Override
    public final void onClick(View view)
    {
        String serial = serialInput.serialInput.getText().toString();
        if (!serial.equals(""))
            SerialInput.activate(serialInput, serial);
    }
}
