package com.utility;

/**
 * The server setting. When the system property nba.server holds an origin such as
 * http://127.0.0.1:8080, of() sends an absolute http or https URL there: the URL's scheme and host
 * (and port) are replaced by that origin, and its path and query are kept. For example,
 * "https://conference.example/mobile/api/speakers" becomes
 * "http://127.0.0.1:8080/mobile/api/speakers". With the property unset, or for a null or non-http
 * URL, the URL is returned as it is.
 */
public class ServerUrl {

    public static String of(String url) {
        String server = System.getProperty("nba.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }

        int hostStart;
        if (url.regionMatches(true, 0, "http://", 0, 7)) {
            hostStart = 7;
        } else if (url.regionMatches(true, 0, "https://", 0, 8)) {
            hostStart = 8;
        } else {
            return url;
        }

        // The host (and port) ends where the path, query or fragment begins.
        int rest = url.length();
        for (int i = hostStart; i < url.length(); i++) {
            char ch = url.charAt(i);
            if (ch == '/' || ch == '?' || ch == '#') {
                rest = i;
                break;
            }
        }

        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(rest);
    }
}
