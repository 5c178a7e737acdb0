/*
 * Dialog with the privacy layout and a custom style that cannot be closed by back or an outside
 * touch, so only its own buttons close it.
 */
package com.zenvivel.hgame;

import android.app.Dialog;
import android.content.Context;

public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context, R.style.dialog_user_center_setting);
        setContentView(R.layout.dialog_privacyhd);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
