package com.zalnevan;

/**
 * Shows the feed site's Facebook page in a WebView, as TwitterFragment shows its page.
 */
public class FacebookFragment extends TwitterFragment {

    @Override
    protected String pageUrl() {
        return "http://social.example/feed/facebook.html";
    }
}
