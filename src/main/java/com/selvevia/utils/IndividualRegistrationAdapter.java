package com.selvevia.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrario.nbaagc2016.R;

/**
 * Lists the registration categories, one title a row, in the order the caller gives them. The
 * caller's click handler maps each position to its form.
 */
public class IndividualRegistrationAdapter extends BaseAdapter {

    Context mContext;
    String[] mList;

    public IndividualRegistrationAdapter(Context context, String[] list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.length;
    }

    @Override
    public Object getItem(int position) {
        return mList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.registration_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.category)).setText(mList[position]);
        return convertView;
    }
}
