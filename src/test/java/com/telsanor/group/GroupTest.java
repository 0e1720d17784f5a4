/*
 * Exercises the group dashboard, whose two tabs (Pending and Completed) list members split by
 * payment, against the per-test server. Login state is written straight into preferences instead
 * of going through Login. Each test calls open, which builds the activity, finds both tab
 * fragments and, when online, waits for both lists to get adapters. The tabs reload on the local
 * broadcast intent_group_refresh, and refresh sends it. The count of groupDetails POST lines in
 * the server log shows how many loads ran since open. closeGroup destroys the activity after each
 * test so the tabs' receivers do not outlive it.
 */
package com.telsanor.group;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrario.nbaagc2016.R;
import com.main.PaymentActivity;
import com.selvevia.NonLawyers;
import com.testsupport.AppTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupTest extends AppTest {

    /**
     * Kept so closeGroup can take the activity through pause, stop and destroy. It stays null when
     * a test fails before open.
     */
    private ActivityController<Group> controller;
    private Group group;
    /**
     * Set by open from the fragment manager. They stay null if a tab is missing, and later waits
     * then throw.
     */
    private Pending pending;
    private Completed completed;

    /** What Login stores for a group account: its type and id. */
    @Before
    public void logInAsTheGroup() {
        // commit writes synchronously, so these values are in place before open builds the
        // dashboard.
        prefs().edit().putString("user_logged_in", "yes").putInt("user_details_account_type", 1)
                .putString("user_details_group_id", "gr-01").commit();
    }

    /** The tabs' receivers stay with the app-wide LocalBroadcastManager until the dashboard is destroyed. */
    @After
    public void closeGroup() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens the dashboard and waits for both tabs' first load when online. */
    private void open() {
        controller = Robolectric.buildActivity(Group.class).setup();
        group = controller.get();
        // Polls until exactly two fragments have been added, so the loop below can find both tabs.
        waitFor(() -> group.getSupportFragmentManager().getFragments().size() == 2);
        for (Fragment f : group.getSupportFragmentManager().getFragments()) {
            if (f instanceof Pending) {
                pending = (Pending) f;
            } else if (f instanceof Completed) {
                completed = (Completed) f;
            }
        }
        // Uses the tab's own connectivity check. Offline, no adapter is set, so waiting for one
        // would only time out.
        if (pending.nbaUtility.isInternetAvailable()) {
            waitFor(() -> pending.listView.getAdapter() != null && completed.listView.getAdapter() != null);
        }
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row per position, so the names
            // come from the adapter's data, not from the rows on screen.
            names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Null when no toast has been shown since the last reset, which lets callers poll for one.
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView(), R.id.message);
    }

    private int requests(String line) {
        // Counts only exact lines, so a different status or path does not match.
        return (int) server.log().stream().filter(line::equals).count();
    }

    /** Answers "Ok" on the message the app shows once the server has replied. */
    private void okOnMessage(String message) {
        // Confirmations and progress dialogs are also the latest dialog at times. So the wait
        // needs an AlertDialog that is showing and carries this exact message before it presses
        // Ok.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Add: the category list. */
    private Pending.Registration categories() {
        pending.newRegistration.performClick();
        // The category fragment is added after the click is handled, so it is polled for by tag.
        waitFor(() -> group.getSupportFragmentManager().findFragmentByTag("Registration") != null);
        return (Pending.Registration) group.getSupportFragmentManager().findFragmentByTag("Registration");
    }

    private View makeInvoice() {
        pending.generateInvoice.performClick();
        // The invoice fragment appears only once the server has answered, hence the poll.
        waitFor(() -> group.getSupportFragmentManager().findFragmentByTag("invoiceDialog") != null);
        return group.getSupportFragmentManager().findFragmentByTag("invoiceDialog").getView();
    }

    @Test
    public void membersAreSplitByPaymentAndTheirInvoiceIsPaidOnline() {
        open();
        assertEquals(Arrays.asList("Ibrahim   Musa"), names(pending.listView));
        assertEquals(Arrays.asList("Ngozi  Amaka Okafor"), names(completed.listView));

        View invoice = makeInvoice();
        // The invoice code is made by the server, so it is read back, not fixed in the test. The
        // order id is that code and the total, 50000, joined by a hyphen.
        String code = server.records("invoices").get(0).optString("code");
        assertEquals(code + "-50000", text(invoice, R.id.orderId));
        assertEquals("NGN 50000", text(invoice, R.id.fees));
        assertEquals("Okafor Chambers", text(invoice, R.id.groupName));
        ViewGroup rows = (ViewGroup) invoice.findViewById(R.id.names);
        // There is one row per pending member; Completed's member is not invoiced.
        assertEquals(1, rows.getChildCount());
        assertEquals("Mr  Ibrahim   Musa  ", text(rows.getChildAt(0), R.id.name));

        invoice.findViewById(R.id.pay).performClick();
        Intent payment = nextStarted(group);
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals(code + "-50000", payment.getStringExtra("orderId"));
        assertEquals("50000", payment.getStringExtra("amt"));
        // Starting the payment finishes the dashboard.
        assertTrue(group.isFinishing());
    }

    @Test
    public void anAddedMemberIsRegisteredInGroupModeAndPendingReloads() {
        open();
        Pending.Registration categories = categories();
        // Position 6 in the category list must open the NonLawyers form, flagged as a group
        // registration.
        shadowOf(categories.listView).performItemClick(6);
        Intent next = nextStarted(group);
        assertEquals(NonLawyers.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isGroupRegistration", false));

        // The form is built from the started intent, so it carries the group flag.
        NonLawyers form = Robolectric.buildActivity(NonLawyers.class, next).setup().get();
        // The fee label shows that the form's first load has finished before the fields are
        // filled.
        waitFor(() -> text(form.getWindow().getDecorView(), R.id.fees).startsWith("CONFERENCE FEE: "));
        int[] ids = {R.id.prefix, R.id.surname, R.id.firstName, R.id.firm, R.id.designation, R.id.mobile, R.id.email};
        String[] values = {"Mr", "Bello", "Tunde", "Okafor Chambers", "Clerk", "08060000000", "tunde@example.com"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(values[i]);
        }
        form.findViewById(R.id.next).performClick();
        waitFor(form::isFinishing);
        // After the form finishes, Pending reloads and must hold two rows: the old member and the
        // new one.
        waitFor(() -> pending.listView.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Ibrahim   Musa", "Tunde   Bello"), names(pending.listView));
        // The new record is the fourth on the server (index 3) and belongs to the logged-in group.
        assertEquals("gr-01", server.records("registrations").get(3).optString("owner"));
    }

    @Test
    public void deletingAMemberRemovesItAndReloads() {
        open();
        // Calls the long-click listener directly for position 0, with a null view and id 0, which
        // opens the delete confirmation answered below.
        pending.listView.getOnItemLongClickListener().onItemLongClick(pending.listView, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        okOnMessage("Registration deleted");
        // Open waits for one load per tab, two POSTs in all, so a count of three means one reload
        // followed the delete.
        waitFor(() -> requests("POST /mobile/api/registrations/groupDetails -> 200") == 3);
        assertTrue(names(pending.listView).isEmpty());
        assertTrue(server.records("registrations").stream().noneMatch(r -> r.optString("_id").equals("rg-03")));
    }

    @Test
    public void deletingTheInvoiceClosesItAndReloadsBothTabs() {
        open();
        makeInvoice().findViewById(R.id.cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        okOnMessage("Invoice deleted");
        // Two loads at open plus one per tab after the delete give four, so both tabs reloaded.
        waitFor(() -> requests("POST /mobile/api/registrations/groupDetails -> 200") == 4);
        assertNull(group.getSupportFragmentManager().findFragmentByTag("invoiceDialog"));
        assertTrue(server.records("invoices").isEmpty());
        assertEquals(Arrays.asList("Ibrahim   Musa"), names(pending.listView));
    }

    @Test
    public void offlineNothingLoadsAndNothingIsSent() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app's connectivity check sees none, both for the first loads
        // and for the actions below.
        shadowOf(cm).setActiveNetworkInfo(null);
        open();
        assertEquals(View.VISIBLE, pending.getView().findViewById(R.id.internetView).getVisibility());
        assertEquals(View.VISIBLE, completed.getView().findViewById(R.id.internetView).getVisibility());

        pending.generateInvoice.performClick();
        // The invoice button is refused at once with a toast, without a request.
        assertEquals("Check your internet connection", toast());
        Pending.Registration categories = categories();
        shadowOf(categories.listView).performItemClick(0);
        assertEquals("Please check your internet connection. \n You need internet to proceed.", toast());
        // Choosing a category offline keeps the dialog open and starts nothing.
        assertTrue(categories.getDialog().isShowing());
        assertNull(shadowOf(group).getNextStartedActivity());
        // An empty log shows that no request was sent at all, not even the tabs' first loads.
        assertTrue(server.log().isEmpty());
    }

    @Test
    public void offlineAtStartARefreshLoadsBothTabs() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved before clearing, so it can be restored after open.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        open();
        shadowOf(cm).setActiveNetworkInfo(network);
        // Both tabs loaded nothing at start, so rows can only come from this refresh.
        refresh();
        assertEquals(Arrays.asList("Ibrahim   Musa"), names(pending.listView));
        assertEquals(Arrays.asList("Ngozi  Amaka Okafor"), names(completed.listView));
    }

    /** The tabs' views are made again (as a pager does for a page out of reach); a refresh then runs once per tab. */
    @Test
    public void recreatedTabsListEachMemberOnceAndReloadOnce() {
        open();
        // Detaching and attaching destroys and remakes the fragments' views while the fragment
        // instances stay.
        group.getSupportFragmentManager().beginTransaction().detach(pending).detach(completed).commitNow();
        group.getSupportFragmentManager().beginTransaction().attach(pending).attach(completed).commitNow();
        waitForTasks();
        // Still one row: a remade view that added to the old rows would list the member twice.
        assertEquals(Arrays.asList("Ibrahim   Musa"), names(pending.listView));
        refresh();
        // Counts every load since open. The method's note says the refresh runs once per tab, so a
        // receiver registered twice would push this count up.
        assertEquals(6, requests("POST /mobile/api/registrations/groupDetails -> 200"));
        assertEquals(Arrays.asList("Ngozi  Amaka Okafor"), names(completed.listView));
    }

    @Test
    public void refreshedRowsReachBothTabsOnlyOnTheMainThread() throws Exception {
        open();
        for (ListView list : new ListView[]{pending.listView, completed.listView}) {
            assertRowsArriveOnTheMainThread(() -> {
                // sendBroadcastSync delivers on this thread at once. The tasks the receivers start
                // are therefore caught by the held executor before it runs them on another thread;
                // each tab expects one row.
                LocalBroadcastManager.getInstance(group).sendBroadcastSync(new Intent("intent_group_refresh"));
                return list;
            }, 1);
        }
    }

    private void refresh() {
        // sendBroadcast delivers through the main looper, which the waits below run.
        LocalBroadcastManager.getInstance(group).sendBroadcast(new Intent("intent_group_refresh"));
        waitFor(() -> pending.listView.getAdapter() != null && completed.listView.getAdapter() != null);
        waitForTasks();
    }

    @Test
    public void anUnknownGroupShowsAnErrorAndGetsNoInvoice() {
        // With a group id the server does not know, the first load fails with a toast, and Pending
        // shows its empty view.
        prefs().edit().putString("user_details_group_id", "gr-99").commit();
        open();
        assertEquals("An error occurred", toast());
        assertEquals(View.VISIBLE, pending.emptyView.getVisibility());
        // The reset lets the wait below see only the invoice's toast.
        ShadowToast.reset();
        pending.generateInvoice.performClick();
        waitFor(() -> toast() != null);
        assertEquals("Something went wrong. Please try again.", toast());
        assertNull(group.getSupportFragmentManager().findFragmentByTag("invoiceDialog"));
    }
}
