package com.utility;

/**
 * A GET to one URL (through the server setting). process() returns the reply's body, or "" on
 * any failure. It blocks: every caller runs it in an AsyncTask's doInBackground.
 */
public class HttpGetRequest {

    private String url;

    public HttpGetRequest(String url) {
        this.url = url;
    }

    public String process() {
        return HttpExchange.send("GET", url, null, false);
    }
}
