/*
 * Launch screen that sets the device up on first run and otherwise routes to the right start
 * screen from saved preferences. On first run ("user_set_up" still "no") with a connection, it
 * fetches the branch list on a background thread, stores each Branch, marks setup done and opens
 * AdvertActivity; any failure shows a dialog that closes the activity. On first run without a
 * connection, it shows a connection dialog and closes. After setup, a user who is not logged in
 * goes to AdvertActivity; otherwise the account type and payment stage preferences pick
 * SingleUnpaid, SinglePaid or Group.
 */
package com.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.telsanor.SinglePaid;
import com.telsanor.SingleUnpaid;
import com.telsanor.group.Group;
import com.database.Branch;
import com.database.DatabaseHelper;
import com.evrario.nbaagc2016.R;
import com.utility.HttpGetRequest;
import com.utility.NBAActivity;
import com.utility.NBAUtility;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends NBAActivity {
    DilatingDotsProgressBar mDilatingDotsProgressBar;
    TextView message;
    NBAUtility nbaUtility;
    DatabaseHelper dbHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView, so the layout is first drawn without
        // the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        mDilatingDotsProgressBar = (DilatingDotsProgressBar)findViewById(R.id.progress);
        mDilatingDotsProgressBar.showNow();
        message = (TextView)findViewById(R.id.message);
        message.setText("LOADING...");
        nbaUtility = new NBAUtility(this);
        dbHelper = new DatabaseHelper(this);
        // A missing preference defaults to "no", so a fresh install counts as not set up.
        if(nbaUtility.loadPreference("nba_prefs").getString("user_set_up", "no").equals("no"))
        {
            if(nbaUtility.isInternetAvailable()) {
                message.setText("SETTING UP DEVICE...");
                new AsyncTask<Void, Void, String>
                        () {
                    String response = "";

                    @Override
                    protected String doInBackground(Void... voids) {
                        String url = "https://conference.example/mobile/api/registrations/branch";
                        HttpGetRequest hr = new HttpGetRequest(url);
                        response = hr.process();
                        return response;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        Log.i("RESPONSE", "json response " + s);
                        // One try block covers parsing, the inserts and navigation, so any
                        // exception, such as a body without "data" or an entry missing a key,
                        // leads to the error dialog. Branches inserted before the failing entry
                        // stay stored.
                        try {
                            JSONObject jsonResponse = new JSONObject(s);
                            JSONArray jsonArray = jsonResponse.getJSONArray("data");
                            for (int k = 0; k < jsonArray.length(); k++) {
                                JSONObject jsonObj = jsonArray.getJSONObject(k);
                                String id = jsonObj.getString("_id");
                                String name = jsonObj.getString("name");
                                String code = jsonObj.getString("code");
                                String order = jsonObj.getString("order");
                                Branch b = new Branch(id, name, code, order);
                                dbHelper.insertBranch(b);
                            }
                            // The flag is written only after every branch is stored, so a failed
                            // run repeats setup on the next launch.
                            nbaUtility.editPreference("nba_prefs", "user_set_up", "yes");
                            Thread.sleep(1000);
                            message.setText("SET UP WAS SUCCESSFUL");
                            startActivity(new Intent(MainActivity.this, AdvertActivity.class));
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The dialog cannot be dismissed with back; its OK button closes the
                            // activity.
                            AlertDialog db = new AlertDialog.Builder(MainActivity.this)
                                .setTitle("ERROR")
                                .setCancelable(false)
                                .setMessage("Something went wrong. Please, try again")
                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        MainActivity.this.finish();
                                    }
                                }).create();
                            db.show();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else
            {
                // First run without a connection cannot continue, so the only way out is OK, which
                // closes the activity.
                AlertDialog db = new AlertDialog.Builder(this)
                        .setTitle("CONNECTION ERROR")
                        .setCancelable(false)
                        .setMessage("Please, check your internet connection")
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                MainActivity.this.finish();
                            }
                        }).create();
                db.show();
            }
        }
        else
        {
            // Reached only once setup has succeeded; a missing "user_logged_in" also counts as
            // "no".
            if(nbaUtility.loadPreference("nba_prefs").getString("user_logged_in", "no").equals("no"))
            {
                startActivity(new Intent(this, AdvertActivity.class));
                finish();
            }
            else
            {
                // Account type 0, which is also the default when none is saved, leads to
                // SingleUnpaid or SinglePaid; any other value leads to Group.
                if(nbaUtility.loadPreference("nba_prefs").getInt("user_details_account_type", 0) == 0)
                {
                    // Payment stage 0, or none saved, opens SingleUnpaid; any other value opens
                    // SinglePaid.
                    if(nbaUtility.loadPreference("nba_prefs").getInt("user_details_payment_stage", 0) == 0)
                    {
                        startActivity(new Intent(this, SingleUnpaid.class));
                        finish();
                    }
                    else {
                        startActivity(new Intent(this, SinglePaid.class));
                        finish();
                    }
                }
                else {
                    startActivity(new Intent(this, Group.class));
                    finish();
                }
                finish();
            }
        }
    }
}
