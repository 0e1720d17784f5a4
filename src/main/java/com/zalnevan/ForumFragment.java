package com.zalnevan;

/**
 * Shows the forum page of the feed site in a WebView, as TwitterFragment shows its page.
 */
public class ForumFragment extends TwitterFragment {

    @Override
    protected String pageUrl() {
        return "http://social.example/feed/forum.html";
    }
}
