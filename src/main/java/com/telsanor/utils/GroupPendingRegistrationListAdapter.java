package com.telsanor.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrario.nbaagc2016.R;

import java.util.ArrayList;

/**
 * Rows of Pending: the group's unpaid registrations, each with its name, fee and enrolment
 * number. Every row goes on the invoice, so rows carry no selection. The list is the caller's own,
 * so notifyDataSetChanged shows its changes.
 */
public class GroupPendingRegistrationListAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<GroupRegistrationListModel> mModel;

    public GroupPendingRegistrationListAdapter(Context context, ArrayList<GroupRegistrationListModel> model) {
        mContext = context;
        mModel = model;
    }

    @Override
    public int getCount() {
        return mModel.size();
    }

    @Override
    public Object getItem(int position) {
        return mModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.group_registration_list_item, parent, false);
        }
        GroupRegistrationListModel item = mModel.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.fees)).setText("NGN " + item.getConferenceFee());
        ((TextView) convertView.findViewById(R.id.nbaId)).setText(item.getNbaId());
        return convertView;
    }
}
