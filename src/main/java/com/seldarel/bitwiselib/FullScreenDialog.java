/*
 * A ProgressDialog subclass that only forwards the context constructor.
 */
package com.seldarel.bitwiselib;

import android.app.ProgressDialog;
import android.content.Context;

public class FullScreenDialog extends ProgressDialog {

    public FullScreenDialog(Context context) {
        super(context);
    }
}
