package com.utility;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner dialog that the user can neither cancel nor dismiss by touching outside it. Only code
 * can close it.
 */
public class MyProgressDialog extends ProgressDialog{

    private static final boolean INDETERMINATE = false;
    private static final boolean CANCELLABLE = false;
    private int myGravity;

    public MyProgressDialog(Context context, String title, String Message, int gravity) {

        super(context);

        // Only this constructor sets a gravity. The other two leave myGravity at 0, which keeps the
        // window's default (centred) gravity.
        myGravity = gravity;
        setDialog(title, Message);
    }

    public MyProgressDialog(Context context, String title) {

        super(context);

        setDialog(title, "Loading...");
    }

    public MyProgressDialog(Context context){

        super(context);

        setDialog("", "Loading...");
    }

    private void setDialog(String title, String Message){
        super.setTitle(title);
        super.setMessage(Message);
        super.setIndeterminate(INDETERMINATE);
        super.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Gravity is applied before the dialog is shown, so a value passed as gravity takes effect
        // on the first show.
        if (myGravity != 0)
            super.getWindow().setGravity(myGravity);
        super.setCancelable(false);
        super.setCanceledOnTouchOutside(false);
    }

}
