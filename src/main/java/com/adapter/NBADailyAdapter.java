/*
 * Lists newsletter issues by title and labels each row's download control DOWNLOAD or READ
 * according to whether the issue's file already exists in local newsletter storage. Row views are
 * reused via a holder in the view tag, and every bind passes that row's progress view and label to
 * the issue model so the model refers to the views on screen.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ayz4sci.androidfactory.DownloadProgressView;
import com.model.NBADaily;
import com.evrario.nbaagc2016.R;
import com.utility.NBAConstants;

import java.io.File;
import java.util.ArrayList;

public class NBADailyAdapter extends BaseAdapter {

    ArrayList<NBADaily> mNbaDailyList;
    Context mContext;

    public NBADailyAdapter(Context context, ArrayList<NBADaily> nbaDailyList) {
        mNbaDailyList = nbaDailyList;
        mContext = context;
    }


    @Override
    public int getCount() {
        return mNbaDailyList.size();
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
        // The inflater is looked up on every bind but only used when no recycled view is given.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        NBADailyItem holder;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.nba_daily_row, parent, false);
            holder = new NBADailyItem(convertView);
            convertView.setTag(holder);
        } else {
            holder = (NBADailyItem) convertView.getTag();
        }
        NBADaily nbaDaily = mNbaDailyList.get(position);
        nbaDaily.setDPV(holder.dpv);
        nbaDaily.setTV(holder.downloadtv);
        // The file name is the URL's last slash-separated part, e.g. issues/june.pdf gives
        // june.pdf, checked under the newsletter storage path.
        String[] tmp = nbaDaily.getUrl().split("/");
        String fileName = tmp[tmp.length - 1];
        File f = new File(NBAConstants.NEWS_LETTER_STORAGEPATH + fileName);
        if (!f.exists())
            holder.downloadtv.setText("DOWNLOAD");
        else
            holder.downloadtv.setText("READ");
        holder.tv.setText(mNbaDailyList.get(position).getTitle());


        return convertView;
    }

    /**
     * Caches the four child views of one newsletter row; created once per inflated view and read
     * back from its tag.
     */
    class NBADailyItem {
        TextView tv;
        ImageView iv;
        DownloadProgressView dpv;
        TextView downloadtv;

        NBADailyItem(View v) {
            tv = (TextView) v.findViewById(R.id.nba_daily_title);
            iv = (ImageView) v.findViewById(R.id.thumbnail);
            dpv = (DownloadProgressView) v.findViewById(R.id.download_progress_view);
            downloadtv = (TextView) v.findViewById(R.id.download_text);

        }
    }
}
