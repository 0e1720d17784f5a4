/*
 * Drives the dashboard for one unpaid registration through Robolectric, against the per-test
 * server and server setting that AppTest prepares. Each test logs in through the Login screen
 * first and then builds the dashboard, so the registration it reads back through ada() is already
 * known to the server. A payment is chosen from a two-item list dialog through choose. The tests
 * then follow the started intent, the bank invoice fragment, the server's request log and the
 * stored registration record to see what each choice sent and left behind.
 */
package com.telsanor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrario.nbaagc2016.R;
import com.login.Login;
import com.main.PaymentActivity;
import com.testsupport.AppTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ConferenceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SingleUnpaidTest extends AppTest {

    private SingleUnpaid dashboard;

    @Before
    public void logInAndOpenTheDashboard() {
        // Robolectric records started activities but does not launch them. So Login is driven to
        // the point where it starts its next screen, and the dashboard is built separately
        // afterwards.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText("ada.obi@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("ada2016");
        login.findViewById(R.id.login).performClick();
        // Waiting here means the login round trip has finished before SingleUnpaid is built.
        nextStarted(login);
        dashboard = Robolectric.buildActivity(SingleUnpaid.class).setup().get();
    }

    /** Opens the payment menu and picks an item: 0 online, 1 bank. */
    private void choose(int item) {
        dashboard.findViewById(R.id.updatePayment).performClick();
        // The latest dialog is taken to be the menu the click just opened, so nothing else may
        // open a dialog in between. performItemClick goes through the list's item listener, as a
        // tap would.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(item);
    }

    private JSONObject ada() {
        // Reads the server's records on each call, so assertions see the state after the app's
        // PUT. get() throws if no record has the id rg-01.
        return server.records("registrations").stream().filter(r -> r.optString("_id").equals("rg-01")).findFirst().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void payOnlineUpdatesTheRegistrationAndOpensThePayment() {
        // The whole string is compared, including its doubled and trailing spaces.
        assertEquals("Mrs  Ada Chinwe Obi  ", text(dashboard.getWindow().getDecorView(), R.id.name));
        assertEquals("25000", text(dashboard.getWindow().getDecorView(), R.id.fees));
        choose(0);
        Intent payment = nextStarted(dashboard);
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        // The order id is the registration code and the fee joined by a hyphen: AGC1001 and 25000
        // give AGC1001-25000.
        assertEquals("AGC1001-25000", payment.getStringExtra("orderId"));
        assertEquals("25000", payment.getStringExtra("amt"));
        assertEquals("ada.obi@example.com", payment.getStringExtra("email"));
        // The currency code must be stored as an int extra; a missing extra or one of another type
        // reads as the default 0 and fails.
        assertEquals(566, payment.getIntExtra("currCode", 0));
        assertTrue(dashboard.isFinishing());
        // Each log line records method, path and status, so this shows the PUT reached rg-01 and
        // succeeded. The next two lines show that the two flags were set as opposites.
        assertTrue(server.log().contains("PUT /mobile/api/registrations/rg-01 -> 200"));
        assertTrue(ada().optBoolean("webpay"));
        assertFalse(ada().optBoolean("bankpay"));
    }

    @Test
    public void payOnlineSendsTheOrderIdTheServerReturns() throws Exception {
        // Changing the server's record changes its reply. The expected AGC2001-25000 then shows
        // the order id comes from the reply to the update, not from a code stored on the phone.
        ada().put("regCode", "AGC2001");
        choose(0);
        assertEquals("AGC2001-25000", nextStarted(dashboard).getStringExtra("orderId"));
    }

    @Test
    public void payAtTheBankShowsTheBankInvoiceThenLogin() {
        choose(1);
        // The invoice appears only after the server replies, so the test polls the fragment
        // manager by tag instead of looking at once.
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentByTag("BankInvoiceDialog") != null);
        View invoice = dashboard.getSupportFragmentManager().findFragmentByTag("BankInvoiceDialog").getView();
        assertTrue(ada().optBoolean("bankpay"));
        assertFalse(ada().optBoolean("webpay"));
        assertEquals("AGC1001-25000", text(invoice, R.id.code));
        assertEquals("25000", text(invoice, R.id.fees));
        assertEquals("08031234567", text(invoice, R.id.phoneNumber));

        invoice.findViewById(R.id.finish).performClick();
        // Finishing the invoice raises an alert, and its neutral button leads back to Login.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent login = nextStarted(dashboard);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // The flags must equal CLEAR_TOP alone; any added flag fails this.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void logOutClearsTheLoginAndOpensLogin() {
        dashboard.findViewById(R.id.logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Login.class.getName(), nextStarted(dashboard).getComponent().getClassName());
        // The default here is empty, so a key that was never written also fails.
        assertEquals("no", prefs().getString("user_logged_in", ""));
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void withoutAReplyEitherPaymentStaysHereWithAnError() throws Exception {
        // Port 0 takes any free port. Stopping the server at once leaves an origin with no
        // listener, so every request from the app fails to connect.
        ConferenceServer gone = ConferenceServer.start(0);
        System.setProperty("nba.server", gone.origin());
        gone.stop();
        // Item 0 (online) and item 1 (bank) are tried in the same dashboard. The toast reset keeps
        // the first pass's message from satisfying the second check.
        for (int item = 0; item < 2; item++) {
            ShadowToast.reset();
            choose(item);
            // The progress dialog is captured right after the choice; its closing marks the end of
            // the failed request.
            Dialog progress = ShadowDialog.getLatestDialog();
            waitFor(() -> !progress.isShowing());
            assertEquals("Something went wrong. Please try again.",
                    text(ShadowToast.getLatestToast().getView(), R.id.message));
        }
        // Neither failure may start a screen, open the invoice or finish the dashboard.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        assertNull(dashboard.getSupportFragmentManager().findFragmentByTag("BankInvoiceDialog"));
        assertFalse(dashboard.isFinishing());
    }
}
