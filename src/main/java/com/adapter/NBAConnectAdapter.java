/*
 * Lists contacts with name, phone number and a square letter icon showing the first character of
 * the name. Row views are recycled through a ContactItem holder in each view's tag, and icon
 * colors come from the colors array resource.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.github.ivbaranov.mli.MaterialLetterIcon;
import com.model.Contact;
import com.evrario.nbaagc2016.R;

import java.util.ArrayList;
import java.util.Random;

public class NBAConnectAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<Contact> mContactList;
    Random r = new Random();
    int[] mMaterialColors;

    public NBAConnectAdapter(Context context, ArrayList<Contact> contactList) {
        this.mContext = context;
        this.mContactList = contactList;
        // Loaded once here; getView picks from it by random index, so the array resource must be
        // non-empty.
        mMaterialColors = context.getResources().getIntArray(R.array.colors);

    }

    @Override
    public int getCount() {
        return mContactList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        ContactItem holder;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.contact_row, parent, false);
            holder = new ContactItem(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContactItem) convertView.getTag();
        }
        holder.tv.setText(mContactList.get(position).getName());
        holder.tv_tel.setText(mContactList.get(position).getTelephone());
        // The name must be non-empty, since its first character is taken; the icon shows that
        // single letter at size 30.
        holder.thumbNail.setLetter(mContactList.get(position).getName().charAt(0) + "");
        holder.thumbNail.setInitials(true);
        holder.thumbNail.setLetterSize(30);
        holder.thumbNail.setInitialsNumber(1);
        // A fresh random color is drawn on every bind, so a contact's icon color is not fixed and
        // may change when its row is redrawn.
        holder.thumbNail.setShapeColor(mMaterialColors[r.nextInt(mMaterialColors.length)]);
        holder.thumbNail.setShapeType(MaterialLetterIcon.Shape.RECT);

        return convertView;
    }
}
