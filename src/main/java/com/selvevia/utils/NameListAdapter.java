/*
 * Supplies one name_list_item row per NameListModel. A recycled row is reused when the ListView
 * offers one, and three TextViews are then filled from the model's getters.
 */
package com.selvevia.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrario.nbaagc2016.R;

import java.util.ArrayList;

/**
 * Rows of the member look-up: name, enrolment number and year of call. The list is used as given,
 * not copied.
 */
public class NameListAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<NameListModel> mModel;

    public NameListAdapter(Context context, ArrayList<NameListModel> model) {
        mContext = context;
        mModel = model;
    }

    @Override
    public int getCount() {
        // The size is read from the caller's live list, so changes appear after
        // notifyDataSetChanged.
        return mModel.size();
    }

    @Override
    public Object getItem(int position) {
        return mModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // With attachToRoot false, the row takes the parent's layout params but is left for
            // the ListView to add.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.name_list_item, parent, false);
        }
        // No holder is kept, so every bind repeats the three findViewById lookups on the row.
        NameListModel item = mModel.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.callNumber)).setText(item.getCallNumber());
        ((TextView) convertView.findViewById(R.id.callYear)).setText(item.getCallYear());
        return convertView;
    }
}
