package com.model;

import android.widget.TextView;

import com.ayz4sci.androidfactory.DownloadProgressView;

/**
 * One conference paper: its id, title, document URL and speaker line. It also holds the
 * DOWNLOAD/READ label and the progress view of the list row that shows it last, so a download
 * started from a tap updates that row.
 */
public class ConferenceModel {

    private String id, title, paperUrl, speakers;
    private TextView tv;
    private DownloadProgressView dpv;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPaperUrl() {
        return paperUrl;
    }

    public void setPaperUrl(String paperUrl) {
        this.paperUrl = paperUrl;
    }

    public String getSpeakers() {
        return speakers;
    }

    public void setSpeakers(String speakers) {
        this.speakers = speakers;
    }

    public TextView getTV() {
        return tv;
    }

    public void setTV(TextView tv) {
        this.tv = tv;
    }

    public DownloadProgressView getDPV() {
        return dpv;
    }

    public void setDPV(DownloadProgressView dpv) {
        this.dpv = dpv;
    }
}
