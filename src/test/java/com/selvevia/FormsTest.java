/*
 * Fills, checks and submits each category's registration form against the server, then follows the
 * invoice to online payment or the bank slip. submit clicks Next, waits for the invoice dialog and
 * checks it against the newest registration the server stored. signUp clicks Pay or Bank, waits
 * for the confirm dialog once sign-up has stored a token, and confirms it. Other tests show that
 * missing fields, a bad email or mobile, an unchosen year or branch, no network or no server reply
 * leave the server's registration count unchanged. They also show that each category's invoice
 * stops at a toast on a record lacking a key or on a refused sign-up.
 */
package com.selvevia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.view.View;

import com.database.Branch;
import com.database.DatabaseHelper;
import com.evrario.nbaagc2016.R;
import com.login.Login;
import com.main.PaymentActivity;
import com.testsupport.AppTest;
import com.utility.MyAlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The six category forms: fee, checks, registration, invoice, then Pay or Bank. */
public class FormsTest extends AppTest {

    /**
     * Entered by person on every form, then checked on the server record, the invoice and the
     * payment intent.
     */
    private static final String EMAIL = "ada.eze@example.com";

    @Test
    public void aSanRegistersAndPaysOnline() throws Exception {
        // The branch spinner is filled from the local database, so a branch is stored before the
        // form opens; position 1 picks it, after the entry at 0.
        storeBranch();
        SANs form = open(SANs.class, new Intent());
        assertEquals("CONFERENCE FEE: 100000", text(form, R.id.fees));
        person(form, R.id.firm, "Eze Chambers", R.id.state, "Lagos");
        ((CheckBox) form.findViewById(R.id.chkSan)).setChecked(true);
        // Position 31 of the year spinner gives 1990 and position 41 gives 2000 below, so each
        // position is one year.
        choose(form, R.id.callToBarYear, 31);
        choose(form, R.id.nbaBranch, 1);
        JSONObject reg = submit(form, "sanAndBench");
        assertEquals("1990", reg.getString("yearCalled"));
        // The branch sent is the stored branch's name.
        assertEquals("Lagos", reg.getString("branch"));
        assertTrue(reg.getJSONObject("group").getBoolean("san"));
        paysOnline(form, reg);
    }

    @Test
    public void aJudgeRegistersAndPaysAtTheBank() throws Exception {
        Judges form = open(Judges.class, new Intent());
        assertEquals("CONFERENCE FEE: 75000", text(form, R.id.fees));
        // The Judges form has no branch spinner, so no branch is stored or chosen.
        person(form, R.id.court, "High Court", R.id.state, "Enugu", R.id.division, "Nsukka");
        choose(form, R.id.callToBarYear, 31);
        JSONObject reg = submit(form, "judge");
        assertEquals("High Court", reg.getString("court"));
        paysAtTheBank(form, reg);
    }

    @Test
    public void aMagistrateRegistersAndPaysOnline() throws Exception {
        Magistrates form = open(Magistrates.class, new Intent());
        assertEquals("CONFERENCE FEE: 25000", text(form, R.id.fees));
        person(form, R.id.court, "Magistrate Court", R.id.state, "Lagos", R.id.division, "Ikeja");
        choose(form, R.id.callToBarYear, 41);
        JSONObject reg = submit(form, "magistrate");
        assertEquals("2000", reg.getString("yearCalled"));
        paysOnline(form, reg);
    }

    @Test
    public void aGovernorRegistersAndPaysAtTheBank() throws Exception {
        storeBranch();
        Governors form = open(Governors.class, new Intent());
        assertEquals("CONFERENCE FEE: 100000", text(form, R.id.fees));
        person(form, R.id.designation, "Commissioner");
        choose(form, R.id.callToBarYear, 31);
        choose(form, R.id.nbaBranch, 1);
        JSONObject reg = submit(form, "others");
        assertEquals("Commissioner", reg.getString("designation"));
        paysAtTheBank(form, reg);
    }

    @Test
    public void aNonLawyerRegistersAndPaysOnline() throws Exception {
        NonLawyers form = open(NonLawyers.class, new Intent());
        assertEquals("CONFERENCE FEE: 50000", text(form, R.id.fees));
        person(form, R.id.firm, "Eze Ventures", R.id.designation, "Director");
        JSONObject reg = submit(form, "non_lawyer");
        assertEquals("Eze Ventures", reg.getString("company"));
        paysOnline(form, reg);
    }

    @Test
    public void aStudentRegistersAndPaysAtTheBank() throws Exception {
        Students form = open(Students.class, new Intent());
        assertEquals("CONFERENCE FEE: 5000", text(form, R.id.fees));
        person(form, R.id.designation, "Student", R.id.lawSchool, "Lagos Campus");
        JSONObject reg = submit(form, "law_students");
        assertEquals("Lagos Campus", reg.getString("company"));
        paysAtTheBank(form, reg);
    }

    @Test
    public void inGroupModeAFormSendsTheOwnerClosesAndRefreshesTheGroup() throws Exception {
        // A stored group id makes the submit a group member registration owned by that id.
        prefs().edit().putString("user_details_group_id", "gr-01").commit();
        int[] refreshes = {0};
        // Counts the local broadcast the form sends once a group submit is done.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes[0]++;
            }
        }, new IntentFilter("intent_group_refresh"));
        Students form = open(Students.class, new Intent().putExtra("isGroupRegistration", true));
        person(form, R.id.designation, "Student", R.id.lawSchool, "Abuja Campus");
        // In group mode Next sends at once; no invoice is awaited, and the form finishes after the
        // broadcast.
        form.findViewById(R.id.next).performClick();
        waitFor(() -> refreshes[0] == 1);
        assertTrue(form.isFinishing());
        // The group submit appends to the server's registrations, so last returns it.
        JSONObject reg = last();
        assertTrue(reg.getBoolean("isGroup"));
        assertEquals("gr-01", reg.getString("owner"));
    }

    /** Each form marks its own required fields; the year is a toast. Nothing is sent. */
    @Test
    public void eachFormMarksItsEmptyRequiredFieldsAndSendsNothing() {
        // The count before any form is used; sentNothing compares against it once background work
        // settles.
        int seeded = server.records("registrations").size();
        refused(SANs.class, R.id.prefix, R.id.surname, R.id.firstName, R.id.firm, R.id.mobile, R.id.email);
        // Only the latest toast can be read, so the branch toast is checked right after SANs and
        // the year toast right after Judges.
        assertEquals("Select your branch", toast());
        refused(Governors.class, R.id.prefix, R.id.surname, R.id.firstName, R.id.designation, R.id.mobile, R.id.email);
        refused(Judges.class, R.id.prefix, R.id.surname, R.id.firstName, R.id.court, R.id.state, R.id.division,
                R.id.mobile, R.id.email);
        assertEquals("Select your year of call", toast());
        refused(Magistrates.class, R.id.prefix, R.id.surname, R.id.firstName, R.id.court, R.id.state, R.id.division,
                R.id.mobile, R.id.email);
        refused(NonLawyers.class, R.id.prefix, R.id.surname, R.id.firstName, R.id.firm, R.id.designation,
                R.id.mobile, R.id.email);
        refused(Students.class, R.id.prefix, R.id.surname, R.id.firstName, R.id.designation, R.id.lawSchool,
                R.id.mobile, R.id.email);
        sentNothing(seeded);
    }

    @Test
    public void aBadEmailOrAMobileNotOfElevenDigitsIsRefused() {
        int seeded = server.records("registrations").size();
        NonLawyers form = open(NonLawyers.class, new Intent());
        // Both values break the form's checks: ada@example is refused as an email, and 0803123456
        // has ten digits.
        person(form, R.id.firm, "Eze Ventures", R.id.designation, "Director", R.id.email, "ada@example",
                R.id.mobile, "0803123456");
        form.findViewById(R.id.next).performClick();
        assertEquals("Invalid email", ((EditText) form.findViewById(R.id.email)).getError().toString());
        assertEquals("Phone number must be 11 digits", ((EditText) form.findViewById(R.id.mobile)).getError().toString());
        // Judges checks the length as well, but marks nothing.
        Judges judges = open(Judges.class, new Intent());
        // Twelve digits break the eleven-digit rule too; the count check below shows that nothing
        // went out.
        person(judges, R.id.court, "High Court", R.id.state, "Enugu", R.id.division, "Nsukka", R.id.mobile, "080312345678");
        choose(judges, R.id.callToBarYear, 31);
        judges.findViewById(R.id.next).performClick();
        assertNull(((EditText) judges.findViewById(R.id.mobile)).getError());
        sentNothing(seeded);
    }

    @Test
    public void theYearAndTheBranchMustBeChosen() {
        storeBranch();
        int seeded = server.records("registrations").size();
        Governors form = open(Governors.class, new Intent());
        person(form, R.id.designation, "Commissioner");
        // With the branch chosen and the year left at 0, the year toast appears; after that,
        // position 0 of the branch spinner counts as no branch.
        choose(form, R.id.nbaBranch, 1);
        form.findViewById(R.id.next).performClick();
        assertEquals("Select your year of call", toast());
        choose(form, R.id.callToBarYear, 31);
        choose(form, R.id.nbaBranch, 0);
        form.findViewById(R.id.next).performClick();
        assertEquals("Select your branch", toast());
        sentNothing(seeded);
    }

    /** Offline nothing is sent; Magistrates' Pay, unlike the others, asks in an alert. */
    @Test
    public void offlineTheFormSendsNothingAndMagistratesPayAsksForTheConnection() throws Exception {
        int seeded = server.records("registrations").size();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the real network can be restored before the invoice step.
        NetworkInfo network = cm.getActiveNetworkInfo();
        Magistrates form = open(Magistrates.class, new Intent());
        person(form, R.id.court, "Magistrate Court", R.id.state, "Lagos", R.id.division, "Ikeja");
        choose(form, R.id.callToBarYear, 41);
        // Set offline only after the form opened, so the fee could still load.
        shadowOf(cm).setActiveNetworkInfo(null);
        form.findViewById(R.id.next).performClick();
        assertEquals("Please check your internet connection. \n You need internet to proceed.", toast());
        sentNothing(seeded);
        shadowOf(cm).setActiveNetworkInfo(network);
        // Back online the form submits and shows its invoice; going offline again then makes Pay
        // show an alert.
        View invoice = submitted(form);
        shadowOf(cm).setActiveNetworkInfo(null);
        invoice.findViewById(R.id.pay).performClick();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Check your internet connection", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void withNoReplyTheFeeIsNotCalculatedAndTheFormSaysSomethingWentWrong() throws Exception {
        // Binding a loopback socket on a free port and closing it leaves a port where nothing
        // listens, so every request to it is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("nba.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        Students form = open(Students.class, new Intent());
        assertEquals("CONFERENCE FEE: not calculated yet", text(form, R.id.fees));
        person(form, R.id.designation, "Student", R.id.lawSchool, "Lagos Campus");
        form.findViewById(R.id.next).performClick();
        // The toast follows the failed background request, so it is waited for.
        waitFor(() -> "Something went wrong. Please try again.".equals(toast()));
        // No invoice dialog was added after the failure.
        assertNull(form.getSupportFragmentManager().findFragmentByTag("invoiceDialog"));
    }

    /** Every form's invoice: Pay on a record that lacks a key goes no further than a toast. */
    @Test
    public void payOnARecordLackingAKeySendsNothing() throws Exception {
        // seeded returns a fresh copy, so removing company leaves the server's record intact.
        JSONObject reg = seeded();
        reg.remove("company");
        // Registration hosts the invoice dialogs, which are shown on its fragment manager.
        FragmentActivity host = Robolectric.buildActivity(Registration.class).setup().get();
        for (DialogFragment invoice : invoices()) {
            pay(host, invoice, reg);
        }
        waitForTasks();
        // Log lines start with the method and path, so this shows no invoice sent a sign-up
        // request.
        assertTrue(server.log().stream().noneMatch(l -> l.startsWith("POST /mobile/auth/signup")));
        // The invoice from com.selmebex is only shown, not paid; built by newInstance from the
        // same record, it still lays out its order id view.
        DialogFragment plain = com.selmebex.InvoiceDialog.newInstance(reg.toString());
        plain.showNow(host.getSupportFragmentManager(), "plain");
        assertNotNull(plain.getView().findViewById(R.id.orderId));
    }

    /** Every form's invoice: a refused sign-up (the email has an account) keeps the token and stops. */
    @Test
    public void aRefusedSignUpKeepsTheTokenAndStops() throws Exception {
        // A token stored beforehand must survive a refused sign-up.
        prefs().edit().putString("nba_pref_token", "earlier").commit();
        FragmentActivity host = Robolectric.buildActivity(Registration.class).setup().get();
        for (DialogFragment invoice : invoices()) {
            pay(host, invoice, seeded());
        }
        waitForTasks();
        // Idling the main looper delivers the results the finished tasks posted, before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Each of the eight invoices sends one sign-up, and the server answers each with 409.
        assertEquals(invoices().length, server.log().stream().filter(l -> l.equals("POST /mobile/auth/signup -> 409")).count());
        assertEquals("earlier", prefs().getString("nba_pref_token", null));
        assertEquals("Something went wrong. Please try again.", toast());
        // No confirm dialog appears, so payment goes no further.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof MyAlertDialog));
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the form and waits until its fee is shown and Next is wired. */
    private static <T extends FragmentActivity> T open(Class<T> form, Intent intent) {
        // The fee text is filled only after the server replies, so open waits for it; frame then
        // lays out the spinners.
        T activity = Robolectric.buildActivity(form, intent).setup().get();
        waitFor(() -> text(activity, R.id.fees).startsWith("CONFERENCE FEE"));
        frame();
        return activity;
    }

    /** One frame: layout runs, so the spinners report their selection. */
    private static void frame() {
        // Idling 100 ms of main-looper time lets posted layout and selection callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void choose(Activity form, int spinner, int position) {
        ((Spinner) form.findViewById(spinner)).setSelection(position);
        frame();
    }

    /** Fills the name, mobile and email, then the given field ids and texts. */
    private static void person(Activity form, Object... idsAndTexts) {
        // The common pairs are set first, so a pair the caller gives for the same id, such as
        // email or mobile, overwrites them.
        Object[] common = {R.id.prefix, "Mrs", R.id.surname, "Eze", R.id.middleName, "Chinwe",
                R.id.firstName, "Ada", R.id.mobile, "08031234567", R.id.email, EMAIL};
        for (Object[] pairs : new Object[][]{common, idsAndTexts}) {
            for (int i = 0; i < pairs.length; i += 2) {
                ((EditText) form.findViewById((Integer) pairs[i])).setText((String) pairs[i + 1]);
            }
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Returns null before any toast has shown, so waitFor can poll it safely before the first
        // one.
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView(), R.id.message);
    }

    /** Once the forms' background work is done, the server holds no new registration. */
    private void sentNothing(int seeded) {
        // AsyncTask's default pool is a ThreadPoolExecutor; with no active and no queued task, any
        // submit that was going to send has had its chance.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        assertEquals(seeded, server.records("registrations").size());
    }

    private JSONObject last() {
        List<JSONObject> regs = server.records("registrations");
        // The newest registration on the server, the one the form just sent.
        return regs.get(regs.size() - 1);
    }

    private static View dialog(FragmentActivity form, String tag) {
        // A shown DialogFragment is committed and laid out later, so this waits for both the
        // fragment and its view.
        waitFor(() -> form.getSupportFragmentManager().findFragmentByTag(tag) != null
                && form.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return ((DialogFragment) form.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    private static View submitted(FragmentActivity form) {
        form.findViewById(R.id.next).performClick();
        return dialog(form, "invoiceDialog");
    }

    /** Sends the filled form; the server holds the registration and the invoice shows it. */
    private JSONObject submit(FragmentActivity form, String registrationType) throws Exception {
        View invoice = submitted(form);
        JSONObject reg = last();
        assertEquals(registrationType, reg.getString("registrationType"));
        assertEquals(EMAIL, reg.getString("email"));
        assertEquals(EMAIL, text(invoice, R.id.email));
        assertEquals(reg.getString("conferenceFee"), text(invoice, R.id.fees));
        // The order id is regCode, a dash and the fee: regCode AGC1001 with fee 25000 gives
        // AGC1001-25000.
        assertEquals(reg.getString("regCode") + "-" + reg.getString("conferenceFee"), text(invoice, R.id.orderId));
        return reg;
    }

    /** Clicks Pay or Bank on the invoice, lets sign-up store its token, and continues. */
    private static void signUp(FragmentActivity form, int button) {
        dialog(form, "invoiceDialog").findViewById(button).performClick();
        // Sign-up runs in the background and its confirm dialog shows once it has answered; by
        // then the token must be stored.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyAlertDialog);
        assertTrue(prefs().getString("nba_pref_token", "").length() > 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void paysOnline(FragmentActivity form, JSONObject reg) throws Exception {
        signUp(form, R.id.pay);
        Intent payment = nextStarted(form);
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals(reg.getString("regCode") + "-" + reg.getString("conferenceFee"), payment.getStringExtra("orderId"));
        assertEquals(reg.getString("conferenceFee"), payment.getStringExtra("amt"));
        assertEquals(EMAIL, payment.getStringExtra("email"));
        // The full name joins the first, middle and surname entered by person.
        assertEquals("Ada Chinwe Eze", payment.getStringExtra("fullName"));
        assertEquals(566, payment.getIntExtra("currCode", 0));
        assertTrue(form.isFinishing());
    }

    private static void paysAtTheBank(FragmentActivity form, JSONObject reg) throws Exception {
        signUp(form, R.id.bank);
        View bank = dialog(form, "BankInvoiceDialog");
        // The slip joins prefix, surname, middle and first names, each followed by a space, so the
        // text ends in one.
        assertEquals("Mrs Eze Chinwe Ada ", text(bank, R.id.name));
        assertEquals(reg.getString("regCode") + "-" + reg.getString("conferenceFee"), text(bank, R.id.code));
        assertEquals(reg.getString("conferenceFee"), text(bank, R.id.fees));
        bank.findViewById(R.id.finish).performClick();
        Intent login = nextStarted(form);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // Flags are compared whole, so FLAG_ACTIVITY_CLEAR_TOP is the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags());
        assertTrue(form.isFinishing());
    }

    /** Next on the empty form: each listed field shows an error. */
    private static void refused(Class<? extends FragmentActivity> form, int... required) {
        FragmentActivity activity = open(form, new Intent());
        activity.findViewById(R.id.next).performClick();
        for (int id : required) {
            // The resource entry name labels a failing assertion with the field that showed no
            // error.
            assertNotNull(activity.getResources().getResourceEntryName(id),
                    ((EditText) activity.findViewById(id)).getError());
        }
    }

    /** The seeded registration, whose email already has an account. */
    private JSONObject seeded() throws Exception {
        // Parsing the string form gives a copy that can be changed without touching the server's
        // record.
        return new JSONObject(server.records("registrations").get(0).toString());
    }

    private static DialogFragment[] invoices() {
        // Eight invoice dialogs, one nested in each form class.
        return new DialogFragment[]{new LegalPractitioners.InvoiceDialog(), new SANs.InvoiceDialog(),
                new Judges.InvoiceDialog(), new Magistrates.InvoiceDialog(), new Governors.InvoiceDialog(),
                new NonLawyers.InvoiceDialog(), new Students.InvoiceDialog(), new International.InvoiceDialog()};
    }

    private static void pay(FragmentActivity host, DialogFragment invoice, JSONObject reg) {
        Bundle args = new Bundle();
        args.putString("data", reg.toString());
        invoice.setArguments(args);
        // showNow commits at once, so getView is ready for the Pay click; the class name gives
        // each dialog its own tag.
        invoice.showNow(host.getSupportFragmentManager(), invoice.getClass().getName());
        invoice.getView().findViewById(R.id.pay).performClick();
    }

    /** The branch the first run would have stored. */
    private static void storeBranch() {
        // The branch name Lagos is what the forms send as branch.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertBranch(new Branch("br-04", "Lagos", "LAG", "4"));
    }
}
