/*
 * Lists conference papers, showing each one's title and speakers and labelling its download
 * control DOWNLOAD or READ depending on whether the paper's file already sits in local paper
 * storage. Each bind also hands that row's label and progress view to the model, so the model for
 * a visible row points at the views currently showing it.
 */
package com.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.appp.AppController;
import com.ayz4sci.androidfactory.DownloadProgressView;
import com.model.ConferenceModel;
import com.evrario.nbaagc2016.R;
import com.utility.NBAConstants;

import java.io.File;
import java.util.List;

public class FeedListAdapter extends BaseAdapter {
    /**
     * Taken from the app-wide controller when the adapter is created; getView fetches it again if
     * it is still null.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private Activity activity;
    private LayoutInflater inflater;
    private List<ConferenceModel> mConferenceModelList;

    public FeedListAdapter(Activity activity, List<ConferenceModel> conferenceModelList) {
        this.activity = activity;
        mConferenceModelList = conferenceModelList;
    }

    @Override
    public int getCount() {
        return mConferenceModelList.size();
    }

    @Override
    public Object getItem(int location) {
        return mConferenceModelList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contenView, ViewGroup parent) {
        // The inflater is fetched lazily on the first bind and kept for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (contenView == null)
            contenView = inflater.inflate(R.layout.list_conferences, null);

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();


        TextView title = (TextView) contenView.findViewById(R.id.title);
        TextView speakers = (TextView) contenView.findViewById(R.id.speakers);
        DownloadProgressView dpv = (DownloadProgressView) contenView.findViewById(R.id.download_progress_view);
        TextView downloadText = (TextView) contenView.findViewById(R.id.download_text);


        ConferenceModel m = mConferenceModelList.get(position);
        m.setTV(downloadText);
        m.setDPV(dpv);

        // The local file name is the last slash-separated part of the paper URL, e.g.
        // papers/2016/a.pdf gives a.pdf, and it is looked up under the papers directory.
        String[] tmp = m.getPaperUrl().split("/");
        String fileName = tmp[tmp.length - 1];
        File f = new File(NBAConstants.PAPERS_STORAGEPATH + fileName);
        if (!f.exists())
            downloadText.setText("DOWNLOAD");
        else
            downloadText.setText("READ");
        title.setText(m.getTitle());
        speakers.setText(m.getSpeakers());


        return contenView;
    }


}
