/*
 * Lists the contacts stored in the database and, from the floating button, opens a QR code scanner
 * fragment once camera permission is held. updateUI reloads the contacts into the list the adapter
 * shares. requestPermission either asks the system for the camera permission or adds the scanner
 * straight away. The answer arrives in onRequestPermissionsResult, which adds the scanner when
 * permission is granted and otherwise offers to open the app's system settings page. dbHelper is
 * static, so each onCreate replaces the helper used by every instance.
 */
package com.main;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.adapter.NBAConnectAdapter;
import com.database.DatabaseHelper;
import com.zalnevan.NBAConnectFragment;
import com.model.Contact;
import com.evrario.nbaagc2016.R;
import com.utility.MyAlertDialog;

import java.util.ArrayList;

public class NBAConnect extends AppCompatActivity {

    /**
     * Request code sent with the settings intent in goToSettings.
     */
    static final int REQUEST_APP_SETTINGS = 34;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    static final int MY_PERMISSIONS_REQUEST_CAMERA = 1000;
    ListView listView;
    NBAConnectAdapter adapter;
    /**
     * Static, so the field is shared by all instances and reassigned on every onCreate.
     */
    static DatabaseHelper dbHelper;
    ArrayList<Contact> contacts;
    LinearLayout emptyStateContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nbaconnect);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("NBA Connect");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               requestPermission();
            }
        });
        // This list object is the one the adapter holds; updateUI refills it in place and never
        // replaces it.
        contacts = new ArrayList<>();
        dbHelper = new DatabaseHelper(this);
        emptyStateContainer = (LinearLayout)findViewById(R.id.empty_state_container);
        listView = (ListView)findViewById(R.id.contact_list);
        adapter = new NBAConnectAdapter(this, contacts);
        listView.setAdapter(adapter);
        updateUI();
    }
    /**
     * Reads the contacts from the database off the main thread, then refills the list on the main
     * thread and shows either the list or the empty state.
     */
    public void updateUI()
    {
        // The database read runs on the thread pool, and onPostExecute refills the list on the
        // main thread.
        new AsyncTask<Void, Void, ArrayList<Contact>>() {
            @Override
            protected void onPostExecute(ArrayList<Contact> stored) {
                contacts.clear();
                contacts.addAll(stored);
                adapter.notifyDataSetChanged();
                // An empty result shows the empty-state container in place of the list.
                if(contacts.size() <= 0 )
                {
                    emptyStateContainer.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                else
                {
                    emptyStateContainer.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected ArrayList<Contact> doInBackground(Void... voids) {
                return dbHelper.fetchContacts();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    public  void requestPermission(){
        // Without camera permission only the system request is made here; the scanner is added
        // later, in onRequestPermissionsResult.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED))
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.CAMERA }, MY_PERMISSIONS_REQUEST_CAMERA);
        else {
            // The fragment is added by tag with no container view, so it is not placed into this
            // layout.
            Fragment fragment = new NBAConnectFragment.ShowQRCodeScanner();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(fragment, "qrcode");
            ft.commit();
        }
    }
    private void goToSettings()
    {
        // The package URI opens this app's own details page, where the camera permission can be
        // switched on by hand.
        Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        // The flag starts the settings screen as a new task.
        myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(myAppSettings, REQUEST_APP_SETTINGS);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Fragment fragment = new NBAConnectFragment.ShowQRCodeScanner();
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(fragment, "qrcode");
                    // commitAllowingStateLoss avoids the IllegalStateException that commit throws
                    // if the activity's state has already been saved when this callback runs.
                    ft.commitAllowingStateLoss();

                } else {
                    // On denial, "Yes" sends the user to the app's system settings page, and "Not
                    // now" only closes the dialog.
                    final MyAlertDialog al = new MyAlertDialog(this, "Allow My NBA to use device's camera?");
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
                break;
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
