/*
 * An AlertDialog set up with a title and a message. The message-only constructor passes an empty
 * title, and no buttons are added here.
 */
package com.utility;

import android.content.Context;
import android.support.v7.app.AlertDialog;

public class MyAlertDialog extends AlertDialog {


    public MyAlertDialog(Context context, String message) {

        super(context);

        setDetails("", message);
    }

    public MyAlertDialog(Context context, String title, String message) {

        super(context);

        setDetails(title, message);
    }

    private void setDetails(String title, String message) {
        super.setTitle(title);
        super.setMessage(message);
    }
}
