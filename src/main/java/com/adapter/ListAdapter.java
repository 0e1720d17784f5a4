/*
 * Feeds a ListView one row per NotificationModel. A row layout is inflated only when no recycled
 * row is offered, and its two TextViews are found once and kept in a NotifHolder stored as the
 * row's tag. Each bind then writes the date and message straight into that holder's views.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrario.nbaagc2016.R;
import com.main.NotificationModel;

import java.util.List;

/**
 * Binds the stored notifications, each row its date and message. The list is used as given, not
 * copied.
 */
public class ListAdapter extends BaseAdapter {

    Context mContext;
    List<NotificationModel> mNotifs;

    public ListAdapter(Context context, List<NotificationModel> notifs) {
        mContext = context;
        mNotifs = notifs;
    }

    @Override
    public int getCount() {
        // The size is read from the live list on each call, so adds and removals show after
        // notifyDataSetChanged.
        return mNotifs.size();
    }

    @Override
    public Object getItem(int position) {
        return mNotifs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position; it follows the row, not the notification.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotifHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.notification_list_item, parent, false);
            holder = new NotifHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row was inflated by the branch above, which set its tag to a NotifHolder.
            holder = (NotifHolder) convertView.getTag();
        }
        NotificationModel notif = mNotifs.get(position);
        holder.date.setText(notif.getDate());
        holder.message.setText(notif.getMessage());
        return convertView;
    }

    class NotifHolder {
        TextView date;
        TextView message;

        NotifHolder(View v) {
            // These lookups run once per inflated row, not on every bind.
            date = (TextView) v.findViewById(R.id.notification_date);
            message = (TextView) v.findViewById(R.id.notification_message);
        }
    }
}
