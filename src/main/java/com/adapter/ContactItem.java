/*
 * Holds the name, phone and letter-icon views of one contact row, found once so a recycled row can
 * be rebound without repeated lookups.
 */
package com.adapter;

import android.view.View;
import android.widget.TextView;

import com.github.ivbaranov.mli.MaterialLetterIcon;
import com.evrario.nbaagc2016.R;

class ContactItem {
    TextView tv;
    TextView tv_tel;
    MaterialLetterIcon thumbNail;

    ContactItem(View v) {
        tv = (TextView) v.findViewById(R.id.contact_name);
        tv_tel = (TextView) v.findViewById(R.id.contact_phone);
        thumbNail = (MaterialLetterIcon) v.findViewById(R.id.thumbnail);

    }
}
