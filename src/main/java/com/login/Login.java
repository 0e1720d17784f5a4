/*
 * Runs the sign-in screen: it checks connectivity, validates the username and password fields,
 * posts them as JSON to the login endpoint on a background task, and on success writes the
 * returned account fields through nbaUtility.editPreference under "nba_prefs" before replacing
 * itself with NavTab. A register button opens Registration. The nested ForgotPassword dialog posts
 * an email to the recover endpoint and shows the server's message. Both network paths treat an
 * empty response string as failure. Preference writes, the "user_logged_in" flag and navigation
 * all happen on the UI thread once the response arrives.
 */
package com.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selvevia.Registration;
import com.evrario.nbaagc2016.NavTab;
import com.evrario.nbaagc2016.R;
import com.utility.AppToast;
import com.utility.HttpPostRequest;
import com.utility.MyAlertDialog;
import com.utility.MyProgressDialog;
import com.utility.NBAActivity;
import com.utility.NBAUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends NBAActivity {

    /**
     * View references are bound in onCreate and read by doLogin and the text watchers, so they are
     * only valid after setContentView.
     */
    EditText userName, password;
    Button login, register;
    TextView forgotPassword;
    NBAUtility nbaUtility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is applied before setContentView, so the layout is laid out without
        // the status bar from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.login);
        userName = (EditText) findViewById(R.id.userName);
        password = (EditText) findViewById(R.id.password);
        login = (Button) findViewById(R.id.login);
        register = (Button) findViewById(R.id.register);
        forgotPassword = (TextView) findViewById(R.id.forgotPassword);
        // Built after the views so the click handlers can use it for connectivity checks and
        // preference writes.
        nbaUtility = new NBAUtility(this);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection, a dismiss-only alert is shown and no request is attempted.
                if (nbaUtility.isInternetAvailable()) {
                    doLogin();
                } else {
                    // Declared final so the anonymous button listener can capture it and dismiss
                    // the same dialog.
                    final MyAlertDialog ad = new MyAlertDialog(Login.this, "Check your internet connection");
                    ad.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ad.dismiss();
                        }
                    });
                    ad.show();
                }
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Login.this.doRegistration();
            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment tag lets the support fragment manager track the dialog by name.
                new ForgotPassword().show(getSupportFragmentManager(), "ForgotPassword");
            }
        });

        // Typing in a field clears any validation error that doLogin set on it.
        userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                userName.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                password.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Validates both fields, then runs the login request off the main thread and handles the
     * result in onPostExecute. No request is made unless both trimmed values are non-empty and a
     * connection is available.
     */
    private void doLogin() {
        // Input is trimmed, so a field containing only spaces counts as empty and is not sent.
        final String u = userName.getText().toString().trim();
        final String p = password.getText().toString().trim();
        final MyProgressDialog pd = new MyProgressDialog(this);

        // The two checks are independent, so both fields can show an error at the same time.
        if (u.isEmpty()) {
            userName.setError("Input username");
        }

        if (p.isEmpty()) {
            password.setError("Input password");
        }

        if (!u.isEmpty() && !p.isEmpty()) {
            if (nbaUtility.isInternetAvailable()) {
                // doInBackground runs the HTTP call on a worker thread, while onPreExecute and
                // onPostExecute run on the UI thread. The thread-pool executor lets this task run
                // alongside other AsyncTasks instead of queuing serially.
                new AsyncTask<Void, Void, String>() {
                    // Starts as "" so a JSONException while building the body returns an empty
                    // string, which onPostExecute treats as failure.
                    String response = "";

                    @Override
                    protected String doInBackground(Void... params) {
                        JSONObject jsonObject = new JSONObject();

                        try {
                            String url = "https://conference-portal.example/mobile/auth/login";
                            Log.i("LOGIN URL", url);
                            // The request body is the JSON object {"email": u, "password": p}.
                            jsonObject.put("email", u);
                            jsonObject.put("password", p);
                            HttpPostRequest request = new HttpPostRequest(url, jsonObject.toString());
                            response = request.process();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        return response;
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        pd.show();
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        Log.i("LOGIN RESPONSE", "this is " + s);
                        super.onPostExecute(s);
                        pd.dismiss();

                        // Only a non-empty response is parsed; any parse error or missing key
                        // lands in the catch below and shows the generic error toast.
                        if (!s.equals("")) {
                            try {
                                JSONObject obj = new JSONObject(s);
                                boolean isGroup = obj.getBoolean("isGroup");
                                // Group accounts store only the account type and group id; the
                                // per-person fields in the else branch are not written for them.
                                if (isGroup) {
                                    String groupId = obj.getString("groupId");
                                    nbaUtility.editPreference("nba_prefs", "user_details_account_type", 1);
                                    nbaUtility.editPreference("nba_prefs", "user_details_group_id", groupId);
                                } else {
                                    // The user record is the first element of the "data" array; an
                                    // empty array throws and falls to the catch.
                                    JSONObject jsonObject = obj.getJSONArray("data").getJSONObject(0);
                                    // The three name parts are joined with single spaces, e.g.
                                    // "Ada", "B", "Lee" becomes "Ada B Lee".
                                    nbaUtility.editPreference("nba_prefs", "user_details_name", jsonObject.getString("firstName") + " " + jsonObject.getString("middleName") + " " + jsonObject.getString("surname"));
                                    nbaUtility.editPreference("nba_prefs", "user_details_prefix", jsonObject.getString("prefix"));
                                    nbaUtility.editPreference("nba_prefs", "user_details_suffix", jsonObject.getString("suffix"));
                                    // Booleans are stored as 1 or 0, so a paymentSuccessful of
                                    // true stores 1 for the payment stage.
                                    nbaUtility.editPreference("nba_prefs", "user_details_account_type", (jsonObject.getBoolean("isGroup") ? 1 : 0));
                                    nbaUtility.editPreference("nba_prefs", "user_details_payment_stage", (jsonObject.getBoolean("paymentSuccessful") ? 1 : 0));
                                    nbaUtility.editPreference("nba_prefs", "user_details_fees", String.valueOf(jsonObject.getInt("conferenceFee")));
                                    nbaUtility.editPreference("nba_prefs", "user_details_branch", jsonObject.getString("branch"));
                                    nbaUtility.editPreference("nba_prefs", "user_details_firm", jsonObject.getString("company"));
                                    nbaUtility.editPreference("nba_prefs", "user_details_email", jsonObject.getString("email"));
                                    nbaUtility.editPreference("nba_prefs", "user_details_address", jsonObject.getString("address"));
                                    nbaUtility.editPreference("nba_prefs", "user_details_phone_number", jsonObject.getString("mobile"));
                                    nbaUtility.editPreference("nba_prefs", "user_details_transaction_reference", jsonObject.getString("TransactionRef"));
                                    nbaUtility.editPreference("nba_prefs", "user_details_payment_reference", jsonObject.getString("PaymentRef"));
                                    // The registration code is written only for paid users, so an
                                    // unpaid login leaves any previously stored code in place.
                                    if (jsonObject.getBoolean("paymentSuccessful")) {
                                        nbaUtility.editPreference("nba_prefs", "user_details_registration_code", jsonObject.getString("registrationCode"));
                                    }
                                    // The order id joins regCode and conferenceFee with a hyphen,
                                    // e.g. regCode "R12" and fee 5000 give "R12-5000".
                                    nbaUtility.editPreference("nba_prefs", "user_details_order_id", jsonObject.getString("regCode") + "-" + jsonObject.getInt("conferenceFee"));
                                    nbaUtility.editPreference("nba_prefs", "user_details_status", jsonObject.getString("Status"));
                                    nbaUtility.editPreference("nba_prefs", "user_details_response_code", jsonObject.getString("ResponseCode"));
                                    nbaUtility.editPreference("nba_prefs", "user_details_response_description", jsonObject.getString("ResponseDescription"));
                                    nbaUtility.editPreference("nba_prefs", "user_details_transaction_date", jsonObject.getString("DateTime"));
                                    nbaUtility.editPreference("nba_prefs", "user_details_due_at_switch", jsonObject.getString("Amount"));
                                    nbaUtility.editPreference("nba_prefs", "user_details_is_international", jsonObject.getBoolean("international"));
                                    nbaUtility.editPreference("nba_prefs", "app_pref_user_details_id", jsonObject.getString("_id"));
                                }
                                // Reached only if every read above succeeds. A key that is missing
                                // part way through throws after earlier keys are already written,
                                // while "user_logged_in" stays unset.
                                Toast.makeText(Login.this, "Successful", Toast.LENGTH_SHORT).show();
                                // The logged-in flag is written before navigation, so NavTab and
                                // later launches can read it. finish() only schedules this
                                // activity's teardown, so the following startActivity still runs.
                                nbaUtility.editPreference("nba_prefs", "user_logged_in", "yes");
                                Login.this.finish();
                                startActivity(new Intent(Login.this, NavTab.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppToast.showToast(Login.this, "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                            }
                        } else {
                            AppToast.showToast(Login.this, "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                        }
                        pd.dismiss();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // This branch runs if connectivity is lost between the button click check and this
                // second check.
                AppToast.showToast(this, "Please check your internet connection. \n You need internet to proceed.", Toast.LENGTH_LONG, 0);
            }
        }
    }

    /**
     * Opens Registration on top of this screen without finishing it, so back returns here.
     */
    private void doRegistration() {
        startActivity(new Intent(Login.this, Registration.class));
    }

    /**
     * Static so the framework can recreate the fragment through its no-argument constructor
     * without a reference to the enclosing activity.
     */
    public static class ForgotPassword extends DialogFragment {

        TextView email;
        NBAUtility nbaUtility;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
            // Created here rather than in a constructor because getActivity() is only available
            // once the fragment is attached.
            nbaUtility = new NBAUtility(getActivity());
            View fragView = inflater.inflate(R.layout.recover_password, container, false);
            email = (TextView) fragView.findViewById(R.id.email);
            // Captured so the async callbacks can dismiss this dialog after the request completes.
            final DialogFragment dialogFragment = this;

            fragView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no connection, the click does nothing; with an empty email, only the
                    // field error is set.
                    if (nbaUtility.isInternetAvailable()) {
                        String e = email.getText().toString().trim();
                        if(e.isEmpty()){
                            email.setError("Input email");
                        }else {
                            forgotPassword(e, dialogFragment);
                        }
                    }
                }
            });
            return fragView;
        }

        /**
         * Posts {"email": email} to the recover endpoint in the background, then shows the
         * server's message or a not-found message and closes the fragment.
         */
        private void forgotPassword(final String email, final DialogFragment dialogFragment) {
            new AsyncTask<Void, Void, String>() {
                // Created when the task object is constructed on the UI thread, so getActivity()
                // is resolved before the background work starts.
                MyProgressDialog pd = new MyProgressDialog(getActivity(), "", "Recovering password...", 0);

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    pd.show();
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    // A non-empty response must contain a "message" string, which is shown in an
                    // information dialog.
                    if(!s.isEmpty()){
                        try {
                            JSONObject object = new JSONObject(s);
                            String message = object.getString("message");
                            AlertDialog dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).setMessage(message).setTitle("INFORMATION").setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialogFragment.dismiss();
                    }else{
                        AlertDialog dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).setMessage("The email address you entered does not exist in our records.").setTitle("INFORMATION").setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                        dialog.show();
                        dialogFragment.dismiss();
                    }
                    // The progress dialog is dismissed last, after whichever result dialog has
                    // been shown.
                    pd.dismiss();
                }

                @Override
                protected String doInBackground(Void... params) {
                    String response = "";
                    try {
                        String url = "https://conference-portal.example/mobile/auth/recoverPassword";
                        JSONObject jsonObject = new JSONObject();
                        // The email is trimmed again here, although the submit handler has already
                        // trimmed it.
                        jsonObject.put("email", email.trim());
                        HttpPostRequest req = new HttpPostRequest(url, jsonObject.toString());
                        response = req.process();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return response;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

}
