/*
 * Tests contact-card scanning in NBAConnect, both in NBAConnectFragment opened from NavTab's
 * drawer and in the NBAConnect activity. Tapping the FAB may request camera permission; once
 * granted, a scanner dialog fragment tagged "qrcode" is shown. Text handed to its onQRCodeRead is
 * read as vCards: each card is stored through DatabaseHelper, offered to Contacts with an
 * ACTION_INSERT intent and listed. Text that is not a complete vCard stores and offers nothing. A
 * refused camera leads to a dialog whose positive button opens the app's settings page. Tests call
 * onQRCodeRead directly with the text.
 */
package com.zalnevan;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.database.DatabaseHelper;
import com.evrario.nbaagc2016.NavTab;
import com.evrario.nbaagc2016.R;
import com.github.ivbaranov.mli.MaterialLetterIcon;
import com.main.NBAConnect;
import com.model.Contact;
import com.testsupport.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NBAConnectFragmentTest extends AppTest {

    /**
     * A vCard 3.0 with CRLF line endings; its N field has family, given, two empty parts and a
     * prefix.
     */
    private static final String CARD = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Okafor;Ngozi;;Barr\r\n"
            + "TEL;TYPE=CELL:08030000001\r\nEMAIL:ngozi@example.com\r\nTITLE:Partner\r\nORG:Okafor Chambers\r\nEND:VCARD\r\n";

    /** The scanner keeps the static helper of an earlier test's database: forget it. */
    @Before
    public void forgetHelper() {
        // Runs before every test, so each test starts with the static field null.
        NBAConnectFragment.dbHelper = null;
    }

    private static NavTab navTabOnConnect() {
        NavTab navTab = Robolectric.buildActivity(NavTab.class).setup().get();
        openConnect(navTab);
        return navTab;
    }

    private static void openConnect(NavTab navTab) {
        NavigationView nav = (NavigationView) navTab.findViewById(R.id.nav_view);
        // Calls the selection handler directly with the menu item, then waits until the content
        // frame holds NBAConnectFragment.
        navTab.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_nbaconnect));
        waitFor(() -> navTab.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NBAConnectFragment);
    }

    /** Taps the FAB; answers the camera request, if one is made, with the given result. */
    private static void tapFab(FragmentActivity activity, int answer) {
        activity.findViewById(R.id.fab).performClick();
        // Null when the tap requested no permission, so the result is delivered only when a
        // request was made.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            if (answer == PackageManager.PERMISSION_GRANTED) {
                // The shadow application is granted CAMERA before the callback, so a later
                // permission check agrees with the granted result.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            }
            // Sends a single result for the request, matching one requested permission.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});
        }
        // The condition holds at once; the call is made so work posted by the callback gets a
        // chance to run before the caller looks.
        waitFor(() -> true);
    }

    private static NBAConnectFragment.ShowQRCodeScanner scanner(FragmentActivity activity) {
        // Null when no scanner fragment is present; the denial test and the rejection loop rely on
        // that.
        return (NBAConnectFragment.ShowQRCodeScanner) activity.getSupportFragmentManager().findFragmentByTag("qrcode");
    }

    private static List<Contact> stored() {
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).fetchContacts();
    }

    @Test
    public void scannedCardIsStoredOfferedToContactsAndListed() {
        NavTab navTab = navTabOnConnect();
        tapFab(navTab, PackageManager.PERMISSION_GRANTED);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        scanner(navTab).onQRCodeRead(CARD, null);
        // Reading a card dismisses the scanner dialog.
        assertFalse(dialog.isShowing());
        Contact c = stored().get(0);
        // Each non-empty N part is followed by one space, so "Okafor;Ngozi;;Barr" is expected as
        // "Okafor Ngozi Barr " with a trailing space.
        assertEquals("Okafor Ngozi Barr ", c.getName());
        assertEquals("08030000001", c.getTelephone());
        assertEquals("Okafor Chambers", c.getCompany());
        ShadowActivity.IntentForResult offer = shadowOf(navTab).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_INSERT, offer.intent.getAction());
        assertEquals(1111, offer.requestCode);
        assertEquals("ngozi@example.com", offer.intent.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("Partner", offer.intent.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE));

        ListView list = (ListView) navTab.findViewById(R.id.contact_list);
        // The list fills after the scan, so the test waits for one row before checking.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Okafor Ngozi Barr ", ((TextView) row.findViewById(R.id.contact_name)).getText().toString());
        // The letter icon shows the first letter of the stored name, here O.
        assertEquals("O", ((MaterialLetterIcon) row.findViewById(R.id.thumbnail)).getLetter());
    }

    @Test
    public void aCardScannedFromTheActivityShowsInItsList() {
        // The same flow as above, hosted by the NBAConnect activity instead of the drawer
        // fragment.
        NBAConnect connect = Robolectric.buildActivity(NBAConnect.class).setup().get();
        tapFab(connect, PackageManager.PERMISSION_GRANTED);
        scanner(connect).onQRCodeRead(CARD, null);
        ListView list = (ListView) connect.findViewById(R.id.contact_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void storedContactsReachTheFragmentsListAndTheActivitysOnlyOnTheMainThread() throws Exception {
        // One contact is stored first; both suppliers expect exactly that one row. The activity
        // supplier only calls create(), not setup().
        Contact stored = new Contact();
        stored.setName("Musa Ibrahim ");
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertContact(stored);
        assertRowsArriveOnTheMainThread(() -> (ListView) navTabOnConnect().findViewById(R.id.contact_list), 1);
        assertRowsArriveOnTheMainThread(() -> (ListView) Robolectric.buildActivity(NBAConnect.class)
                .create().get().findViewById(R.id.contact_list), 1);
    }

    @Test
    public void textThatIsNoVCardStoresNothing() {
        // The permission is granted up front, so tapFab may find no request to answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        NBAConnect connect = Robolectric.buildActivity(NBAConnect.class).setup().get();
        // With no stored contacts, the empty state shows before any scan.
        waitFor(() -> connect.findViewById(R.id.empty_state_container).getVisibility() == View.VISIBLE);
        // A plain URL and a vCard without END:VCARD that uses LF endings; neither may store
        // anything.
        for (String text : new String[]{"https://example.com/profile", "BEGIN:VCARD\nN:Musa;Ibrahim\n"}) {
            tapFab(connect, PackageManager.PERMISSION_GRANTED);
            Dialog dialog = ShadowDialog.getLatestDialog();
            scanner(connect).onQRCodeRead(text, null);
            assertFalse(dialog.isShowing());
            // Waits until the scanner fragment is gone, so the next tap's scanner is the one
            // found.
            waitFor(() -> scanner(connect) == null);
        }
        assertTrue(stored().isEmpty());
        assertNull(shadowOf(connect).getNextStartedActivity());
    }

    @Test
    public void eachCardOfSeveralIsStoredAndOffered() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        NBAConnect connect = Robolectric.buildActivity(NBAConnect.class).setup().get();
        tapFab(connect, PackageManager.PERMISSION_GRANTED);
        // Two cards in one text, separated by a blank line; the second has only a name.
        scanner(connect).onQRCodeRead(CARD + "\r\nBEGIN:VCARD\r\nN:Musa;Ibrahim\r\nEND:VCARD\r\n", null);

        Set<String> offered = new HashSet<>();
        // Drains every started activity, one Contacts offer per card.
        for (Intent offer; (offer = shadowOf(connect).getNextStartedActivity()) != null; ) {
            assertEquals(Intent.ACTION_INSERT, offer.getAction());
            // Keyed by name and phone; the expected "Musa Ibrahim /" means the second offer
            // carries an empty phone string, not a missing extra, which would give "null".
            offered.add(offer.getStringExtra(ContactsContract.Intents.Insert.NAME) + "/" + offer.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        }
        // A set is used because the order of the offers is not checked.
        assertEquals(new HashSet<>(Arrays.asList("Okafor Ngozi Barr /08030000001", "Musa Ibrahim /")), offered);
        List<Contact> contacts = stored();
        assertEquals(2, contacts.size());
        // The card read second is the first contact in the fetched list.
        assertEquals("Musa Ibrahim ", contacts.get(0).getName());

        // A new activity lists both cards from the database.
        NBAConnect again = Robolectric.buildActivity(NBAConnect.class).setup().get();
        ListView list = (ListView) again.findViewById(R.id.contact_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void refusedCameraOffersTheAppSettings() {
        FragmentActivity[] hosts = {navTabOnConnect(), Robolectric.buildActivity(NBAConnect.class).setup().get()};
        for (FragmentActivity host : hosts) {
            tapFab(host, PackageManager.PERMISSION_DENIED);
            // A denied camera shows no scanner.
            assertNull(scanner(host));
            AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Allow My NBA to use device's camera?",
                    ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> true);
            Intent settings = shadowOf(host).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            // The settings intent's data is "package:" followed by the host's package name.
            assertEquals("package:" + host.getPackageName(), settings.getDataString());
        }
    }
}
