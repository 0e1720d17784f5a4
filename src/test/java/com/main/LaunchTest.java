/*
 * Checks how the launcher MainActivity routes a device and how it fails on first run. routeOf()
 * clears preferences and marks the device set up, then sets the login flag, account type and
 * payment stage. It returns the class the launcher started before finishing. shownError() reads
 * the error dialog's message and closes the dialog with its neutral button. It then checks that
 * the launcher finishes without starting anything and leaves user_set_up at "no".
 */
package com.main;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.login.Login;
import com.telsanor.SinglePaid;
import com.telsanor.SingleUnpaid;
import com.telsanor.group.Group;
import com.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.ConferenceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {

    private static String routeOf(boolean loggedIn, int accountType, int paymentStage) {
        // clear() comes first, so keys from an earlier call can't sway the next route.
        prefs().edit().clear().putString("user_set_up", "yes").putString("user_logged_in", loggedIn ? "yes" : "no")
                .putInt("user_details_account_type", accountType).putInt("user_details_payment_stage", paymentStage).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aSetUpDeviceRoutesByLoginAccountTypeAndPaymentStage() {
        // A logged-out user goes to the advert, whatever the account type and stage (here 1 and 1)
        // would otherwise choose.
        assertEquals(AdvertActivity.class.getName(), routeOf(false, 1, 1));
        // An individual (type 0) is routed by payment stage, 0 unpaid and 1 paid; a group (type 1)
        // goes to Group.
        assertEquals(SingleUnpaid.class.getName(), routeOf(true, 0, 0));
        assertEquals(SinglePaid.class.getName(), routeOf(true, 0, 1));
        assertEquals(Group.class.getName(), routeOf(true, 1, 0));
    }

    private static String shownError(Activity activity) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> !dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("no", prefs().getString("user_set_up", "no"));
        return message;
    }

    @Test
    public void firstRunOfflineOrWithoutAReplyShowsItsErrorAndStaysUnset() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network info is kept so it can be put back for the second half of the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Please, check your internet connection", shownError(offline));
        // Offline, no request reaches the server.
        assertTrue(server.log().isEmpty());

        // Back online, but the server setting points at a server that no longer answers.
        shadowOf(cm).setActiveNetworkInfo(online);
        ConferenceServer gone = ConferenceServer.start(0);
        // The origin is read before stop(), so requests go to an address that is no longer served.
        System.setProperty("nba.server", gone.origin());
        gone.stop();
        MainActivity noReply = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This error comes only after the failed request, so the test waits for the dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Something went wrong. Please, try again", shownError(noReply));
    }

    @Test
    public void theAdvertLeadsOnToLogin() {
        AdvertActivity advert = Robolectric.buildActivity(AdvertActivity.class).setup().get();
        // R is fully qualified because this test sits in com.main, not in the app's package.
        advert.findViewById(com.evrario.nbaagc2016.R.id.continueButton).performClick();
        assertEquals(Login.class.getName(), shadowOf(advert).getNextStartedActivity().getComponent().getClassName());
        assertTrue(advert.isFinishing());
    }
}
