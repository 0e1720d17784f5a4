/*
 * Builds a hidden HTML payment form from intent extras and loads it into a WebView, where a script
 * submits it as soon as the page is ready. The WebView client then watches each finished page for
 * the redirect back to the registration site. On that redirect a background task posts the order
 * ID and amount, turns the XML reply into JSON with xmlParser, and adds status flags. It then PUTs
 * that JSON to the user's registration record, keyed by a stored preference. Whatever the outcome,
 * the activity finishes and opens the login screen with clear-top.
 */
package com.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.login.Login;
import com.evrario.nbaagc2016.R;
import com.utility.HttpPostRequest;
import com.utility.HttpPutRequest;
import com.utility.NBAActivity;
import com.utility.NBAUtility;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PaymentActivity extends NBAActivity {


    /**
     * Holds the form markup that onCreate later wraps in a full HTML page.
     */
    String pageBody = "";

    /*
            *
            * To use jQuery inside the WebView
            *
    */
    String jQuery = "<script type=\"text/javascript\" src=\"jquery-1.8.0.min.js\"></script>";
    /**
     * Submits every form on the page once the document is ready; it relies on the jQuery tag
     * above, which loads from the asset base URL.
     */
    String js = "<script>$(document).ready(function (e) {$('form').submit();});</script>";

    WebView webView;
    ProgressBar progressBar;
    String bundleData;

    NBAUtility nbaUtility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_webview);

        nbaUtility = new NBAUtility(this);

        Intent i = getIntent();
        String mercId = "YOUR_MERCHANT_ID";
        // Defaults to 566 when the extra is absent; the same value also picks which gatekey input
        // goes into the form.
        int currCode = i.getIntExtra("currCode", 566);
        final String amt = i.getStringExtra("amt");
        final String orderId = i.getStringExtra("orderId");
        // Product text and email are HTML-encoded before insertion; String.valueOf turns a missing
        // email into the text "null".
        String prod = "NBA AGC 2016 Registration for " + i.getStringExtra("fullName");
        String email = i.getStringExtra("email");

        Log.i("Details", amt + " " + orderId + " " + prod + " " + email);


        // The form sits in a hidden div, so the user sees only the progress bar until the gateway
        // page loads.
        String pageBodyHidden = "<div style=\"visibility: hidden\">\n" +

                "    <form action=\"https://cipg.accessbankplc.com/MerchantServices/MakePayment.aspx\" method=\"post\" id=\"pay_form\">\n" +
                "\n" +
                "        <input type=\"text\" name=\"mercId\" value=\"" + mercId + "\"><br>\n" +
                "        <input type=\"text\" name=\"currCode\" value=\"" + currCode + "\"><br>\n" +
                "        <input type=\"text\" name=\"amt\" value=\"" + amt + "\"><br>\n" +
                "        <input type=\"text\" name=\"orderId\" value=\"" + orderId + "\"><br>\n" +
                "        <input type=\"text\" name=\"prod\" value=\"" + TextUtils.htmlEncode(String.valueOf(prod)) + "\"><br>\n" +
                "        <input type=\"text\" name=\"email\" value=\"" + TextUtils.htmlEncode(String.valueOf(email)) + "\"><br>\n" +
                ((currCode != 566) ?

                        "<input type=\"text\" name=\"gatekey\" value=\" + ISW + \"><br>\n"

                        : "<input type=\"text\" name=\"gatekey\" value=\" + VISIN + \"><br>\n")  +

                "        <input type=\"submit\" value=\"Submit\">\n" +


                "\n" +
                "    </form>\n" +
                "</div>";

        pageBody = pageBodyHidden;


        Log.i("PAGE BODY", pageBody);


        //Code to change the action bar.
        ActionBar actionBar = getSupportActionBar();
        // Hides the default home icon and title so only the custom layout appears.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.action_bar_layout);
        //To set the appropriate values for the action bar parent
        Toolbar parent = (Toolbar) getSupportActionBar().getCustomView().getParent();
        // Zero insets and padding let the custom view span the whole toolbar.
        parent.setContentInsetsAbsolute(0, 0);
        parent.setPadding(0, 0, 0, 0);
        //Initialising and populating the action bar variables
        TextView barTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.barTitle);
        ImageView backButton = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backButton);
        ImageView menuButton = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.menuButton);
        // INVISIBLE rather than GONE, so the button still takes its layout space.
        menuButton.setVisibility(View.INVISIBLE);//Making the menu button invisible
        barTitle.setText("PAYMENT");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);


        // Shows a spinner while any page loads, and watches for the return redirect to finish the
        // payment flow.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                //Show the loading progress bar
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);

                //Hide the progress bar
                Log.i("URL- Webview", url);
                progressBar.setVisibility(View.GONE);


                // The gateway redirects back to the registration site once payment is processed
                if (url.startsWith("https://events-portal.example")) {

                    Log.i("URL- Webview finished", url);

                    AsyncTask<Void, Void, String> postPay = new AsyncTask<Void, Void, String>() {
                        // Keeps the latest server reply: first the POST response, then the PUT
                        // response if that step is reached.
                        String response = "";

                        @Override
                        protected String doInBackground(Void... params) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("orderID", orderId);
                                json.put("amount", amt);

                                HttpPostRequest req = new HttpPostRequest("https://events-portal.example/mobile/api/registrations/postPay", json.toString());
                                response = req.process();

                                // Parses the POST reply as XML into a JSON object; unknown
                                // elements are skipped.
                                JSONObject res = xmlParser(response);
                                // These two flags are always set once parsing returns, whatever
                                // the response code says.
                                res.put("completed", true);
                                res.put("responseGotten", true);
                                // "00", "0", "001" or "APPROVED" (any case) count as success and
                                // add nothing; any other code adds paymentSuccessful=false, so
                                // that key is present only on failure.
                                if (res.getString("ResponseCode").equals("00") || res.getString("ResponseCode").equals("0") || res.getString("ResponseCode").equals("001") || res.getString("ResponseCode").equalsIgnoreCase("APPROVED")) {
                                    //Successful payment....
                                } else {
                                    //Not successful payment...
                                    res.put("paymentSuccessful", false);
                                }

                                // The record id comes from the "nba_prefs" preferences; when it is
                                // missing the URL ends at ".../registrations/".
                                String url = "https://events-portal.example/mobile/api/registrations/" + nbaUtility.loadPreference("nba_prefs").getString("app_pref_user_details_id", "");
                                HttpPutRequest reqP = new HttpPutRequest(url, res.toString());
                                Log.i("URL- res to string", res.toString());

                                response = reqP.process();
                                Log.i("URL- response after", response);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return response;
                        }

                        @Override
                        protected void onPostExecute(String s) {

                            // The result string is not inspected; the activity always closes and
                            // opens Login with clear-top once the task ends.
                            finish();
                            startActivity(new Intent(PaymentActivity.this, Login.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));



                        }
                    };

                    postPay.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                }


            }
        });

        // The scripts come after the body, and the ready handler runs once the form exists.
        String pagedata = "<html><head></head>"
                + "<body>"
                + pageBody
                + "</body>"
                + jQuery
                + js
                + "</html>";

        // The asset base URL lets the relative jQuery src resolve to the app's bundled assets.
        webView.loadDataWithBaseURL("file:///android_asset/", pagedata, "text/html", "UTF-8", null);

        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the auto-submit script to run.
        webSettings.setJavaScriptEnabled(true);
        webView.clearCache(false);
        webView.clearFormData();
    }

    /**
     * Steps back through the WebView's own history first and closes the activity only when there
     * is none.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Pull-parses the reply and copies the text of each recognised element into a JSON object
     * under the same name; later duplicates overwrite earlier ones.
     */
    private JSONObject xmlParser(String xmlString) {
        JSONObject jsonObject = new JSONObject();
        try {
            XmlPullParserFactory pullParserFactory;

            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser p = pullParserFactory.newPullParser();

            // getBytes uses the platform default charset, and setInput with a null encoding lets
            // the parser detect it.
            InputStream stream = new ByteArrayInputStream(xmlString.getBytes());
            p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            p.setInput(stream, null);

            int event = p.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                // getName is null for non-tag events, but name is only read in the START_TAG case.
                String name = p.getName();

                switch (event) {

                    case XmlPullParser.START_TAG:
                        if (name.equals("MerchantID")) {
                            // nextText reads the element's text and leaves the parser on its end
                            // tag, so the next() at the loop bottom moves past it.
                            name = p.nextText();
                            jsonObject.put("MerchantID", name);
                        } else if (name.equals("OrderID")) {
                            name = p.nextText();
                            jsonObject.put("OrderID", name);
                        } else if (name.equals("Status")) {
                            name = p.nextText();
                            jsonObject.put("Status", name);
                        } else if (name.equals("StatusCode")) {
                            name = p.nextText();
                            jsonObject.put("StatusCode", name);
                        } else if (name.equals("Amount")) {
                            name = p.nextText();
                            jsonObject.put("Amount", name);
                        } else if (name.equals("Date")) {
                            name = p.nextText();
                            jsonObject.put("Date", name);
                        } else if (name.equals("TransactionRef")) {
                            name = p.nextText();
                            jsonObject.put("TransactionRef", name);
                        } else if (name.equals("PaymentRef")) {
                            name = p.nextText();
                            jsonObject.put("PaymentRef", name);
                        } else if (name.equals("PaymentGateway")) {
                            name = p.nextText();
                            jsonObject.put("PaymentGateway", name);
                        } else if (name.equals("ResponseCode")) {
                            name = p.nextText();
                            jsonObject.put("ResponseCode", name);
                        } else if (name.equals("ResponseDescription")) {
                            name = p.nextText();
                            jsonObject.put("ResponseDescription", name);
                        } else if (name.equals("CurrencyCode")) {
                            name = p.nextText();
                            jsonObject.put("CurrencyCode", name);
                        } else if (name.equals("AmountIntegrityCode")) {
                            name = p.nextText();
                            jsonObject.put("AmountIntegrityCode", name);
                        } else if (name.equals("Error")) {
                            name = p.nextText();
                            jsonObject.put("Error", name);
                        } else {
                            Log.d("XML PARSER", "Other node " + name);
                        }

                        break;

                    default:
                        break;
                }
                event = p.next();
                Log.d("XML PARSER", "JSON result " + jsonObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
