/*
 * Lists contacts stored in the local database and adds new ones by scanning a vCard QR code with
 * the camera. The floating button checks the camera permission. Once it is held, either at once or
 * through onRequestPermissionsResult, a ShowQRCodeScanner dialog fragment is added with this
 * fragment as its target. The scanner parses the decoded text, stores each card through the static
 * dbHelper it shares with this fragment, and opens the system insert-contact screen. It then asks
 * the target fragment or the hosting NBAConnect activity to reload its list. If the permission is
 * denied, a dialog offers to open this app's settings page.
 */
package com.zalnevan;

import a_vcard.android.syncml.pim.PropertyNode;
import a_vcard.android.syncml.pim.VDataBuilder;
import a_vcard.android.syncml.pim.VNode;
import a_vcard.android.syncml.pim.vcard.VCardException;
import a_vcard.android.syncml.pim.vcard.VCardParser;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.adapter.NBAConnectAdapter;
import com.database.DatabaseHelper;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.model.Contact;
import com.main.NBAConnect;
import com.evrario.nbaagc2016.R;
import com.utility.MyAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NBAConnectFragment extends Fragment {

    /**
     * Backing list handed to the adapter; updateUI refills this same instance, so
     * notifyDataSetChanged is enough for the list to show new rows.
     */
    ArrayList<Contact> contacts;
    NBAConnectAdapter adapter;
    ListView listView;
    /**
     * Static so the nested static ShowQRCodeScanner can store contacts through it; onCreateView
     * replaces it each time, and the scanner builds one itself if it is still null.
     */
    static DatabaseHelper dbHelper;
    LinearLayout emptyStateContainer;
    /**
     * Request code given to requestPermissions and matched in onRequestPermissionsResult, which
     * handles no other code.
     */
    static final int MY_PERMISSIONS_REQUEST_CAMERA = 1000;
    /**
     * Request code for the settings screen opened by goToSettings; onActivityResult only branches
     * on 1111.
     */
    static final int REQUEST_APP_SETTINGS = 34;
    FloatingActionButton fab;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nbaconnect, container, false);

        contacts = new ArrayList<>();

        // Must be set before updateUI runs, because the background load reads dbHelper.
        dbHelper = new DatabaseHelper(getActivity());
        emptyStateContainer = (LinearLayout) view.findViewById(R.id.empty_state_container);

        listView = (ListView) view.findViewById(R.id.contact_list);
        adapter = new NBAConnectAdapter(getActivity(), contacts);
        listView.setAdapter(adapter);
        // The load is asynchronous, so the list stays as it is until onPostExecute swaps the
        // stored rows in.
        updateUI();

        fab = (FloatingActionButton)view.findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Either opens the scanner at once or asks for the camera permission first.
                requestPermission();
            }
        });

        return view;
    }

    /**
     * Reads the contacts off the main thread and refills the shared list on the main thread.
     * Visibility is switched only once loading finishes.
     */
    private void updateUI() {
        // The thread-pool executor lets this load run beside other AsyncTasks instead of queuing
        // behind them on the serial executor.
        new AsyncTask<Void, Void, ArrayList<Contact>>() {

            @Override
            protected void onPostExecute(ArrayList<Contact> result) {

                // An empty result shows the empty-state view and hides the list. The list is
                // refilled and the adapter notified only when rows exist.
                if (result.size() <= 0) {
                    emptyStateContainer.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    contacts.clear();
                    contacts.addAll(result);
                    adapter.notifyDataSetChanged();
                    emptyStateContainer.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected ArrayList<Contact> doInBackground(Void... voids) {
                // Only the returned list crosses to onPostExecute, which makes every view change
                // on the main thread.
                return dbHelper.fetchContacts();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * When a permission request is made here, the scanner is opened later by
     * onRequestPermissionsResult, not by this method.
     */
    public void requestPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // No explanation needed, we can request the permission.

            requestPermissions(
                    new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA);

            // MY_PERMISSIONS_REQUEST_CAMERA is an
            // app-defined int constant. This fragment's onRequestPermissionsResult
            // gets the result of the request.
        } else {
            // Permission has already been granted
            Fragment prev = new ShowQRCodeScanner();
            // The scanner reloads this fragment's list after it stores a contact.
            prev.setTargetFragment(this, 0);
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Added with no container view, so the DialogFragment shows as a dialog; the tag
            // "qrcode" names it in the fragment manager.
            ft.add(prev, "qrcode");
            ft.commit();
        }
    }

    private void goToSettings() {
        // Opens the system details page for this app's package, built as "package:" plus
        // getPackageName(), where the user can grant the camera by hand.
        Intent myAppSettings = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getActivity().getPackageName()));
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK starts the settings screen in its own task.
        myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(myAppSettings, REQUEST_APP_SETTINGS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any request code other than the camera one falls through the switch and does nothing.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Camera permission granted: open the QR code scanner.
                    Fragment prev = new ShowQRCodeScanner();
                    // Same target link as in requestPermission, so the scanner can reload this
                    // list after storing a card.
                    prev.setTargetFragment(this, 0);
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(prev, "qrcode");
                    ft.commit();

                } else {

                    // Permission denied: offer to open the app settings.
                    final MyAlertDialog al = new MyAlertDialog(getActivity(), "Allow My NBA to use device's camera?");
                    // "Yes" leads to the app settings; the "Not now" listener below is empty.
                    al.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goToSettings();
                        }
                    });
                    al.setButton(DialogInterface.BUTTON_NEGATIVE, "Not now", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    al.show();
                }
                return;
            }
        }
    }

    /**
     * Static nested class, so it holds no reference to an outer instance; it reaches the database
     * through the static dbHelper and the list through getTargetFragment or the activity.
     */
    public static class ShowQRCodeScanner extends DialogFragment implements QRCodeReaderView.OnQRCodeReadListener {

        /**
         * Kept from getDialog so onQRCodeRead can tell whether this scan is still open.
         */
        Dialog mDialog;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View fragView = inflater.inflate(R.layout.qrcode_scanner, container, false);

            mDialog = getDialog();
            // A tap outside does not close the scanner; a successful read dismisses it.
            mDialog.setCanceledOnTouchOutside(false);

            com.dlazaro66.qrcodereaderview.QRCodeReaderView qrc = (com.dlazaro66.qrcodereaderview.QRCodeReaderView) fragView.findViewById(R.id.qrdecoderview);

            // Preview starts as soon as the view is built; decoded text then arrives in
            // onQRCodeRead because this fragment is the listener.
            qrc.getCameraManager().startPreview();
            qrc.setOnQRCodeReadListener(this);

            return fragView;
        }

        @Override
        public void onQRCodeRead(String text, PointF[] points) {
            // The camera may decode the same code on further frames; only the first read counts.
            if (!mDialog.isShowing())
                return;
            // Dismissing first makes later frames with the same code stop at the check above.
            mDialog.dismiss();


            VCardParser vCardParser = new VCardParser();
            VDataBuilder vDataBuilder = new VDataBuilder();

            try {
                // When parse returns false nothing is stored, no insert screen opens and no list
                // is reloaded.
                if (vCardParser.parse(text, "UTF-8", vDataBuilder)) {

                    List<VNode> pimContacts = vDataBuilder.vNodeList;
                    // One scan may hold several cards; each one becomes its own database row and
                    // its own insert screen.
                    for (VNode contact : pimContacts) {
                        ArrayList<PropertyNode> props = contact.propList;

                        // Empty strings are the defaults, so a card without, say, EMAIL stores an
                        // empty email rather than null.
                        String mName = "";
                        String mPhoneNumber = "";
                        String mEmail = "";
                        String mTitle = "";
                        String mOrganization = "";

                        for (PropertyNode prop : props) {
                            if ("N".equals(prop.propName)) {
                                String mFullName = prop.propValue.replace(";;", ";");
                                // Splits on semicolons and spaces and joins the non-empty pieces
                                // with a trailing space; once a piece at index 3 or above is added
                                // the loop stops. E.g. "Doe;;;Dr.;Jr." gives
                                // ["Doe","","","Dr.","Jr."], so mName is "Doe Dr. ", and
                                // "Doe;John;;;" gives "Doe John ".
                                String[] mArray = prop.propValue.split("[; ]");
                                for (int i = 0; i < mArray.length; i++) {
                                    if (!mArray[i].isEmpty()) {
                                        mName += (mArray[i] + " ");
                                        if (i > 2) {
                                            break;
                                        }
                                    }
                                }
                            }
                            // If a card has several TEL, EMAIL, TITLE or ORG lines, the last one
                            // read overwrites the earlier ones.
                            if ("TEL".equals(prop.propName)) {
                                mPhoneNumber = prop.propValue;
                            }
                            if ("EMAIL".equals(prop.propName)) {
                                mEmail = prop.propValue;
                            }
                            if ("TITLE".equals(prop.propName)) {
                                mTitle = prop.propValue;
                            }
                            if ("ORG".equals(prop.propName)) {
                                mOrganization = prop.propValue;
                            }
                        }

                        Contact newContact = new Contact();
                        newContact.setName(mName);
                        newContact.setTitle(mTitle);
                        newContact.setTelephone(mPhoneNumber);
                        newContact.setCompany(mOrganization);
                        newContact.setEmail(mEmail);

                        // Normally set by the outer fragment's onCreateView; built here from the
                        // host activity when no list fragment has set it yet.
                        if (dbHelper == null)
                            dbHelper = new DatabaseHelper(getActivity());
                        dbHelper.insertContact(newContact);


                        // Prefills the system insert-contact screen with the same fields, so the
                        // user can also save the card to the phone's contacts.
                        Intent intent = new Intent(Intent.ACTION_INSERT);
                        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                        intent.putExtra(ContactsContract.Intents.Insert.NAME, mName)
                                .putExtra(ContactsContract.Intents.Insert.PHONE, mPhoneNumber)
                                .putExtra(ContactsContract.Intents.Insert.EMAIL, mEmail)
                                .putExtra(ContactsContract.Intents.Insert.JOB_TITLE, mTitle)
                                .putExtra(ContactsContract.Intents.Insert.COMPANY, mOrganization);
                        // Started on the activity, so the result for code 1111 goes to the
                        // activity's onActivityResult.
                        getActivity().startActivityForResult(intent, 1111);


                    }
                    // The NBA Connect fragment or activity that opened the scanner shows the new contacts.
                    if (getTargetFragment() != null)
                        ((NBAConnectFragment) getTargetFragment()).updateUI();
                    else if (getActivity() instanceof NBAConnect)
                        ((NBAConnect) getActivity()).updateUI();
                }
            } catch (VCardException e) {
                // A parse failure is only logged; no contact is stored and the list is not
                // reloaded.
                e.printStackTrace();
            } catch (IOException e) {
            }

        }

        /**
         * Both callbacks are empty: no camera, or a frame without a code, leaves the dialog open
         * with no message.
         */
        @Override
        public void cameraNotFound() {

        }

        @Override
        public void QRCodeNotFoundOnCamImage() {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logs every result that reaches this fragment, e.g. "-1 req 1111"; code 1111 gets one
        // more log line.
        Log.d("CONTACT Frag", resultCode + " req " + requestCode);
        if (requestCode == 1111) {
            Log.d("TAG Frag", "saved " + resultCode);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
