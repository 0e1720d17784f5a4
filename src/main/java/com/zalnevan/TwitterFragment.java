/*
 * Shows a social feed page in a WebView with JavaScript on, or an offline message when there is no
 * connection. A progress dialog covers the load, and pDialog keeps it so onDestroyView can close
 * it if the view goes before the page finishes.
 */
package com.zalnevan;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrario.nbaagc2016.R;
import com.utility.MyProgressDialog;
import com.utility.NBAUtility;
import com.utility.ServerUrl;

public class TwitterFragment extends Fragment {

    private MyProgressDialog pDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView wv = (WebView) inflater.inflate(R.layout.fragment_twitter,container,false);

        wv.getSettings().setJavaScriptEnabled(true);

        // Shown at once. It is dismissed by onPageFinished when online, right after the offline
        // message, or when the view is destroyed before the page finishes.
        final MyProgressDialog dialog = new MyProgressDialog(getActivity(), "");
        pDialog = dialog;
        dialog.setIndeterminate(true);
        dialog.show();

        if (new NBAUtility(getActivity()).isInternetAvailable()) {
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    dialog.dismiss();
                }
            });

            // pageUrl is protected, so a subclass can show a different page; the address goes
            // through ServerUrl.of before loading.
            wv.loadUrl(ServerUrl.of(pageUrl()));
        } else {
            // Inline HTML takes the place of the page, so nothing is fetched while offline.
            wv.loadData("<html><body>Seems you are not connected to the internet. You" +
                    " need to be online to watch this space</body></html>", "text/html", null);
            dialog.dismiss();
        }

        return wv;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing a dialog that onPageFinished has already closed has no further effect.
        pDialog.dismiss();
    }

    /** The feed site's page this fragment shows. */
    protected String pageUrl() {
        return "http://social.example/feed/twitter.html";
    }
}
