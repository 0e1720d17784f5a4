package com.model;

import android.widget.TextView;

import com.ayz4sci.androidfactory.DownloadProgressView;

/**
 * One newsletter: its title and document URL. It also holds the DOWNLOAD/READ label and the
 * progress view of the list row that shows it last, so a download started from a tap updates
 * that row.
 */
public class NBADaily {

    private String title, url;
    private TextView tv;
    private DownloadProgressView dpv;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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
