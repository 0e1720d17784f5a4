/*
 * Drives PaymentActivity through its web view. The activity loads an HTML form carrying the
 * order's fields, with the assets folder as base url. When a page finishes at the return address,
 * it asks the server about the order, records the reply on the logged-in user's registration and
 * opens Login. pay builds the activity from intent extras, and pageFinished calls the installed
 * web view client's onPageFinished directly, so no page is really loaded.
 */
package com.main;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.evrario.nbaagc2016.R;
import com.login.Login;
import com.testsupport.AppTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import standin.ConferenceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentActivityTest extends AppTest {

    /** Where the gateway sends the browser back once it has processed the payment. */
    private static final String RETURN_URL = "https://events-portal.example/registration/complete";

    /** Ada (rg-01) is logged in; an older order id is still stored. */
    @Before
    public void logIn() {
        // The stored order id differs from the one in the extras, so the checks on the payment
        // record show that the extras' id is the one sent.
        prefs().edit().putString("app_pref_user_details_id", "rg-01")
                .putString("user_details_order_id", "AGC0999-1").commit();
    }

    /** Opens the payment with the extras SingleUnpaid passes. */
    private static PaymentActivity pay() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class)
                .putExtra("orderId", "AGC1001-25000").putExtra("email", "ada.obi@example.com")
                .putExtra("amt", "25000").putExtra("fullName", "Ada Chinwe Obi").putExtra("currCode", 566);
        return Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
    }

    /** Plays the gateway: the web view finishes loading the given page. */
    private static void pageFinished(PaymentActivity activity, String url) {
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    private JSONObject ada() {
        // Picks the logged-in user's record from the server's registrations by _id; get throws if
        // it is absent.
        return server.records("registrations").stream().filter(r -> r.optString("_id").equals("rg-01")).findFirst().get();
    }

    @Test
    public void theGatewayFormCarriesTheOrderAndItsDeclineIsRecordedBeforeLogin() throws Exception {
        PaymentActivity activity = pay();
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", page.baseUrl);
        assertTrue(page.data.contains("name=\"orderId\" value=\"AGC1001-25000\""));
        assertTrue(page.data.contains("name=\"amt\" value=\"25000\""));
        assertTrue(page.data.contains("name=\"currCode\" value=\"566\""));
        assertTrue(page.data.contains("name=\"prod\" value=\"NBA AGC 2016 Registration for Ada Chinwe Obi\""));
        assertTrue(page.data.contains("src=\"jquery-1.8.0.min.js\""));
        // Opening the asset shows that the script the page names is present, so the form can load
        // it through the assets base url.
        activity.getAssets().open("jquery-1.8.0.min.js").close();

        pageFinished(activity, RETURN_URL);
        Intent login = nextStarted(activity);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        JSONObject payment = server.records("payments").get(0);
        assertEquals("AGC1001-25000", payment.getString("OrderID"));
        // With the default server the reply is a decline: its code and the payment's transaction
        // reference land on the registration.
        assertEquals("Z6", ada().getString("ResponseCode"));
        assertEquals(payment.getString("TransactionRef"), ada().getString("TransactionRef"));
        assertTrue(ada().getBoolean("responseGotten"));
        assertFalse(ada().getBoolean("paymentSuccessful"));
    }

    @Test
    public void anApprovedPaymentMakesTheRegistrationPaid() throws Exception {
        // Swaps the shared server for one whose gatewayApproves returns true, on a free port, and
        // points the app at it through the nba.server property.
        server.stop();
        server = new ConferenceServer() {
            @Override
            protected boolean gatewayApproves(String orderId) {
                return true;
            }
        }.listen(0);
        System.setProperty("nba.server", server.origin());

        PaymentActivity activity = pay();
        pageFinished(activity, RETURN_URL);
        // The started Login intent is only taken here; the checks that follow read the server's
        // records.
        nextStarted(activity);
        assertTrue(ada().getBoolean("paymentSuccessful"));
        // An approved payment gives the registration a code starting with NBA16- and response code
        // 00.
        assertTrue(ada().getString("registrationCode").startsWith("NBA16-"));
        assertEquals("00", ada().getString("ResponseCode"));
        assertTrue(ada().getBoolean("responseGotten"));
    }

    @Test
    public void otherPagesAreIgnoredAndWithoutAReplyLoginStillOpens() throws Exception {
        PaymentActivity activity = pay();
        // Any page other than the return address only hides the progress bar; nothing starts and
        // the server logs no request.
        pageFinished(activity, "https://cipg.accessbankplc.com/MerchantServices/MakePayment.aspx");
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(server.log().isEmpty());

        // Starting a server and stopping it again leaves an origin where nothing listens, so the
        // status request fails.
        ConferenceServer gone = ConferenceServer.start(0);
        System.setProperty("nba.server", gone.origin());
        gone.stop();
        pageFinished(activity, RETURN_URL);
        assertEquals(Login.class.getName(), nextStarted(activity).getComponent().getClassName());
        // With no reply nothing is written to the registration, yet Login still opens.
        assertFalse(ada().has("responseGotten"));
    }
}
