/*
 * Drives the conference registration screens under Robolectric against the fake server from the
 * shared test base, and checks what each form posts and which invoice, dialog or screen follows. A
 * setup step copies the server's branch records into the local database so the branch spinner has
 * entries. Helpers open a form, fill it by setting view text, walk through dialogs found by
 * fragment tag, and read back the newest registration the server stored. The legal practitioner
 * tests cover name look-up, online and bank payment, adding a missing name and the form's checks.
 * The international tests cover the country picker, dollar payment and group mode, which skips the
 * invoice.
 */
package com.selvevia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.database.Branch;
import com.database.DatabaseHelper;
import com.evrario.nbaagc2016.R;
import com.login.Login;
import com.main.PaymentActivity;
import com.testsupport.AppTest;
import com.utility.MyAlertDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistrationTest extends AppTest {

    /**
     * Runs before each test: every branch record on the server is saved in the local database, so
     * forms that fill the branch spinner from it have choices; a record missing any of the four
     * fields makes getString throw and fails the setup.
     */
    @Before
    public void storeBranches() throws Exception {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        for (JSONObject b : server.records("branches")) {
            db.insertBranch(new Branch(b.getString("_id"), b.getString("name"), b.getString("code"), b.getString("order")));
        }
    }

    /**
     * Item i of the category list must start the i-th class in forms; the count check first proves
     * there is neither a category without a form nor an extra one, and getNextStartedActivity pops
     * one intent per click, so each click is checked against its own launch.
     */
    @Test
    public void registrationListsTheCategoriesAndOpensEachForm() {
        Registration registration = Robolectric.buildActivity(Registration.class).setup().get();
        ListView list = (ListView) registration.findViewById(R.id.listView);
        Class<?>[] forms = {LegalPractitioners.class, SANs.class, Students.class, Magistrates.class, Judges.class,
                Governors.class, NonLawyers.class, International.class};
        assertEquals(forms.length, list.getAdapter().getCount());
        for (int i = 0; i < forms.length; i++) {
            shadowOf(list).performItemClick(i);
            assertEquals(forms[i].getName(), shadowOf(registration).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // ---------------------------------------------------------------- helpers

    private static DialogFragment shown(FragmentActivity activity, String tag) {
        // Waits until the fragment manager holds a fragment under the tag, then returns it; a
        // fragment of another type under that tag would fail the cast.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The id must name a TextView or a subclass such as EditText or Button, or the cast fails.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Writes the value straight into the view in place of typing; the id must name a TextView.
     */
    private static void set(View parent, int id, String value) {
        ((TextView) parent.findViewById(id)).setText(value);
    }

    /** Runs a few frames, so the views lay out and the spinner tells its listener. */
    private static void frames() {
        // idleFor moves the main looper's clock on by 100 ms and runs every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * setSelection alone only queues the selection callback; frames runs it so the form sees the
     * new branch before the next step.
     */
    private static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        frames();
    }

    /** Presses Continue on the "details sent" alert that follows signup. */
    private static void continueAfterSignup() {
        // An earlier dialog that is still the latest one keeps the wait going until the
        // MyAlertDialog is both the latest and showing; only then is its positive button pressed.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((MyAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Returns the newest record in the server's registrations list; an empty list makes get(-1)
     * throw, so call it only after a registration has been posted.
     */
    private JSONObject lastRegistration() {
        List<JSONObject> regs = server.records("registrations");
        return regs.get(regs.size() - 1);
    }

    /**
     * The trailing space in the prefix keeps log lines for longer paths that begin the same way
     * from being counted.
     */
    private long registrationsPosted() {
        return server.log().stream().filter(l -> l.startsWith("POST /mobile/api/registrations ")).count();
    }

    private static LegalPractitioners openLegalPractitioners() {
        // After setup the test waits for the branch spinner's adapter to be set, then runs frames
        // so the spinner has laid out and reported its first selection before a test changes it.
        LegalPractitioners form = Robolectric.buildActivity(LegalPractitioners.class).setup().get();
        waitFor(() -> form.nbaBranch.getAdapter() != null);
        frames();
        return form;
    }

    /** Looks up OBI Ada Chinwe, picks her and fills the rest of the form, Ikeja branch. */
    private static void fillLegalPractitioner(LegalPractitioners form, String email) {
        View v = form.getWindow().getDecorView();
        set(v, R.id.surname, "Obi");
        set(v, R.id.firstName, "Ada");
        // Clicking the enrolment field starts the look-up with the surname and first name just
        // set; exactly one match is expected in nameResultDialog, and picking it fills enrolmentId
        // and callToBarYearView.
        form.enrolmentId.performClick();
        ListView found = (ListView) shown(form, "nameResultDialog").getView().findViewById(R.id.listView);
        assertEquals(1, found.getAdapter().getCount());
        shadowOf(found).performItemClick(0);
        set(v, R.id.prefix, "Mrs");
        set(v, R.id.firm, "Obi Legal");
        set(v, R.id.mobile, "08031234567");
        set(v, R.id.email, email);
        // Position 3 is a real branch; position 0 counts as no choice, as the validation test
        // shows.
        choose(form.nbaBranch, 3);
    }

    private static DialogFragment registerLegalPractitioner(LegalPractitioners form, String email) {
        // Next posts the registration, and the invoice dialog returned here only appears once that
        // is done.
        fillLegalPractitioner(form, email);
        form.nextButton.performClick();
        return shown(form, "invoiceDialog");
    }

    // ---------------------------------------------------------------- legal practitioners

    @Test
    public void aLegalPractitionerIsLookedUpRegisteredAndPaysOnline() throws Exception {
        LegalPractitioners form = openLegalPractitioners();
        fillLegalPractitioner(form, "ada.new@example.com");
        // These values come from the look-up match picked in fillLegalPractitioner, not from
        // anything typed.
        assertEquals("SCN012345", form.enrolmentId.getText().toString());
        assertEquals("2008", form.callToBarYearView.getText().toString());
        assertEquals(View.VISIBLE, form.nextButton.getVisibility());
        assertEquals(View.GONE, form.verifyButton.getVisibility());

        form.nextButton.performClick();
        View invoice = shown(form, "invoiceDialog").getView();
        // The invoice is already showing, so the newest stored registration is the one this form
        // just posted.
        JSONObject reg = lastRegistration();
        assertEquals("me-01", reg.getString("member"));
        assertEquals("SCN012345", reg.getString("nbaId"));
        assertEquals("2008", reg.getString("yearCalled"));
        assertEquals(form.nbaBranch.getSelectedItem(), reg.getString("branch"));
        assertEquals("25000", text(invoice, R.id.fees));
        assertEquals("ada.new@example.com", text(invoice, R.id.email));
        assertEquals("Obi Legal", text(invoice, R.id.firm));
        // The order id is the server's regCode, a dash and the fee, so a fee of 25000 adds
        // "-25000".
        String orderId = reg.getString("regCode") + "-25000";
        assertEquals(orderId, text(invoice, R.id.orderId));

        // Pay first shows the details-sent alert, and only its Continue starts PaymentActivity.
        invoice.findViewById(R.id.pay).performClick();
        continueAfterSignup();
        Intent pay = nextStarted(form);
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(orderId, pay.getStringExtra("orderId"));
        assertEquals("25000", pay.getStringExtra("amt"));
        assertEquals("ada.new@example.com", pay.getStringExtra("email"));
        // fullName must hold two spaces between first name and surname, just as the form builds
        // it.
        assertEquals("Ada  Obi", pay.getStringExtra("fullName"));
        // 566 is the ISO 4217 numeric code for the Nigerian naira.
        assertEquals(566, pay.getIntExtra("currCode", 0));
        assertTrue(form.isFinishing());
        assertTrue(lastRegistration().getBoolean("webpay"));
        assertTrue(server.log().stream().anyMatch(l -> l.startsWith("MAIL to ada.new@example.com")));
    }

    @Test
    public void payingAtTheBankShowsTheBankInvoiceWhoseFinishOpensLogin() throws Exception {
        LegalPractitioners form = openLegalPractitioners();
        // The bank button is chosen here instead of Pay; after the same Continue alert, a bank
        // invoice carrying the same regCode-fee code appears.
        registerLegalPractitioner(form, "ada.bank@example.com").getView().findViewById(R.id.bank).performClick();
        continueAfterSignup();
        View bank = shown(form, "BankInvoiceDialog").getView();
        assertEquals(lastRegistration().getString("regCode") + "-25000", text(bank, R.id.code));
        assertEquals("25000", text(bank, R.id.fees));
        assertTrue(lastRegistration().getBoolean("bankpay"));

        // Finish must start Login with FLAG_ACTIVITY_CLEAR_TOP set and finish the form.
        bank.findViewById(R.id.finish).performClick();
        Intent login = nextStarted(form);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(form.isFinishing());
    }

    @Test
    public void aNameTheLookUpMissesIsAddedOnTheServer() throws Exception {
        LegalPractitioners form = openLegalPractitioners();
        set(form.getWindow().getDecorView(), R.id.surname, "Bello");
        set(form.getWindow().getDecorView(), R.id.firstName, "Tunde");
        // For a name the look-up cannot find, clicking the enrolment field opens newNameDialog,
        // where the name, year of call and court number are entered.
        form.enrolmentId.performClick();
        View dialog = shown(form, "newNameDialog").getView();
        set(dialog, R.id.name, "BELLO Tunde");
        set(dialog, R.id.year, "2010");
        set(dialog, R.id.courtNumber, "SCN099999");
        // The server holds its reply until the dialog has closed, as a real network would.
        synchronized (server) {
            dialog.findViewById(R.id.next).performClick();
            // The dialog must be gone before the block ends; leaving the block lets the held reply
            // go out, and the toast that follows it is then awaited.
            waitFor(() -> form.getSupportFragmentManager().findFragmentByTag("newNameDialog") == null);
        }
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Your name has been successfully added.",
                text(ShadowToast.getLatestToast().getView(), R.id.message));
        // The newest member record is the one just added; yearCalled is read back as a number
        // although it was typed as text.
        JSONObject member = server.records("members").get(server.records("members").size() - 1);
        assertEquals("BELLO Tunde", member.getString("name"));
        assertEquals(2010, member.getInt("yearCalled"));
        assertEquals("SCN099999", member.getString("nbaId"));
        // After a name is added, the verify button shows rather than Next.
        assertEquals(View.VISIBLE, form.verifyButton.getVisibility());
    }

    @Test
    public void theFormsChecksHoldTheRegistrationBack() {
        LegalPractitioners form = openLegalPractitioners();
        View v = form.getWindow().getDecorView();
        TextView prefix = (TextView) v.findViewById(R.id.prefix);
        TextView email = (TextView) v.findViewById(R.id.email);
        fillLegalPractitioner(form, "ada.new@example.com");

        prefix.setText("");
        form.nextButton.performClick();
        assertEquals("Input prefix", prefix.getError().toString());
        prefix.setText("Mrs");

        email.setText("ada.new@example");
        form.nextButton.performClick();
        assertEquals("Invalid email", email.getError().toString());
        email.setText("ada.new@example.com");

        // A branch left at position 0 is reported by toast, not as an error on a field.
        choose(form.nbaBranch, 0);
        form.nextButton.performClick();
        assertEquals("Select your branch", text(ShadowToast.getLatestToast().getView(), R.id.message));
        choose(form.nbaBranch, 3);

        // A changed name undoes the look-up: the enrolment number must be chosen again.
        set(v, R.id.firstName, "Adaeze");
        form.nextButton.performClick();
        // The form reports the dropped enrolment number by toast.
        assertEquals("Input enrollment number", text(ShadowToast.getLatestToast().getView(), R.id.message));

        // The international form's country check is covered here too: with pickCountry false the
        // country stays empty.
        International international = openInternational(new Intent());
        fillInternational(international, "kofi@example.com", false);
        international.next.performClick();
        assertEquals("Select country", international.country.getError().toString());

        // Queued main-looper work is run before counting, so a late post would still be seen; none
        // of the failed checks may reach the server.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, registrationsPosted());
    }

    // ---------------------------------------------------------------- international

    private static International openInternational(Intent intent) {
        // The intent reaches the activity, so extras such as isGroupRegistration take effect; the
        // wait holds until the fee text ends in 500.
        International form = Robolectric.buildActivity(International.class, intent).setup().get();
        waitFor(() -> form.fees.getText().toString().endsWith("500"));
        return form;
    }

    private static void fillInternational(International form, String email, boolean pickCountry) {
        View v = form.getWindow().getDecorView();
        set(v, R.id.prefix, "Mr");
        set(v, R.id.surname, "Mensah");
        set(v, R.id.firstName, "Kofi");
        set(v, R.id.firm, "Mensah & Co");
        set(v, R.id.designation, "Partner");
        set(v, R.id.mobile, "02441234567");
        set(v, R.id.email, email);
        // The country is chosen only when pickCountry is true; otherwise it is left empty for the
        // validation test.
        if (pickCountry) {
            form.country.performClick();
            ListView countries = (ListView) shown(form, "COUNTRY_PICKER").getView();
            // Walks the picker's adapter to the first "Ghana"; the list must contain it, or the
            // loop goes past the last item.
            int ghana = 0;
            while (!"Ghana".equals(countries.getAdapter().getItem(ghana))) {
                ghana++;
            }
            shadowOf(countries).performItemClick(ghana);
            // Idling lets the picker's dismissal run, so the fragment is gone by the time the next
            // assertions check.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Ghana", form.country.getText().toString().trim());
            assertNull(form.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER"));
        }
    }

    @Test
    public void anInternationalAttendeePicksTheCountryRegistersAndPaysInDollars() throws Exception {
        International form = openInternational(new Intent());
        // The fee is shown before anything is filled in.
        assertEquals("CONFERENCE FEE: 500", form.fees.getText().toString());
        fillInternational(form, "kofi@example.com", true);
        form.next.performClick();
        View invoice = shown(form, "invoiceDialog").getView();
        JSONObject reg = lastRegistration();
        assertEquals("Ghana", reg.getString("country"));
        assertTrue(reg.getBoolean("international"));
        assertEquals("500", text(invoice, R.id.fees));
        assertEquals("kofi@example.com", text(invoice, R.id.email));

        invoice.findViewById(R.id.pay).performClick();
        continueAfterSignup();
        Intent pay = nextStarted(form);
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(reg.getString("regCode") + "-500", pay.getStringExtra("orderId"));
        // 840 is the ISO 4217 numeric code for the US dollar, against 566 on the local form.
        assertEquals(840, pay.getIntExtra("currCode", 0));
    }

    @Test
    public void aFormInGroupModeAddsTheMemberToTheGroupAndCloses() throws Exception {
        // The group id is committed before the form opens, and the posted registration must carry
        // it as owner.
        prefs().edit().putString("user_details_group_id", "gr-01").commit();
        // A one-element array lets the anonymous receiver raise a count that the test can read.
        final int[] refreshes = {0};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes[0]++;
            }
        }, new IntentFilter("intent_group_refresh"));

        International form = openInternational(new Intent().putExtra("isGroupRegistration", true));
        fillInternational(form, "kofi@example.com", true);
        form.next.performClick();
        // In group mode Next finishes the form without an invoice; once it is finishing, exactly
        // one group refresh broadcast must have arrived.
        waitFor(form::isFinishing);
        assertEquals(1, refreshes[0]);
        JSONObject reg = lastRegistration();
        assertTrue(reg.getBoolean("isGroup"));
        assertEquals("gr-01", reg.getString("owner"));
        assertEquals("kofi@example.com", reg.getString("email"));
        assertNull(form.getSupportFragmentManager().findFragmentByTag("invoiceDialog"));
    }
}
