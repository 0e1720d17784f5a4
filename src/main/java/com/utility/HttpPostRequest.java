package com.utility;

/**
 * A POST of a JSON body to one URL (through the server setting). process() returns the reply's
 * body, or "" on any failure. It blocks: every caller runs it in an AsyncTask's doInBackground.
 */
public class HttpPostRequest {

    private String url;
    private String body;

    public HttpPostRequest(String url, String body) {
        this.url = url;
        this.body = body;
    }

    public String process() {
        return HttpExchange.send("POST", url, body, false);
    }

    /**
     * Like process(), but a 401 reply's body is returned too, since the server explains a refused
     * attend or unattend in it ({"message": ...}).
     */
    public String processWith401() {
        return HttpExchange.send("POST", url, body, true);
    }
}
