/*
 * Shows the invoice layout in a dialog fragment, with one string passed in through the fragment's
 * arguments under the key "bundle".
 */
package com.selmebex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrario.nbaagc2016.R;

public class InvoiceDialog extends DialogFragment {

    /**
     * Stores the string in the arguments Bundle rather than a field, so the value survives the
     * fragment being recreated by the framework.
     */
    public static InvoiceDialog newInstance(String bundle) {
        InvoiceDialog frag = new InvoiceDialog();
        Bundle args = new Bundle();
        args.putString("bundle", bundle);
        frag.setArguments(args);
        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getArguments().getString("bundle");
        return inflater.inflate(R.layout.invoice, container, false);
    }
}
