package com.zalnevan;

/**
 * Shows the feed site's live page in a WebView, as TwitterFragment shows its page.
 */
public class LiveFragment extends TwitterFragment {

    @Override
    protected String pageUrl() {
        return "http://social.example/feed/live.html";
    }
}
