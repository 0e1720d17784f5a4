package com.utility;

/**
 * A PUT of a JSON body to one URL (through the server setting). process() returns the reply's
 * body, or "" on any failure. It blocks: every caller runs it in an AsyncTask's doInBackground.
 */
public class HttpPutRequest {

    private String url;
    private String body;

    public HttpPutRequest(String url, String body) {
        this.url = url;
        this.body = body;
    }

    public String process() {
        return HttpExchange.send("PUT", url, body, false);
    }
}
