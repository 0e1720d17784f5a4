/*
 * Shows the dashboard for a registrant who has not yet paid: a pending banner, the name and fee, a
 * payment chooser and a logout button. Picking an option from the chooser shows a blocking
 * progress dialog and, on a background thread, sends a PUT to the registration endpoint. The
 * webpay and bankpay flags in that request mark the chosen method. When the reply's statusCode is
 * 200, the order id "regCode-conferenceFee" is written to the "nba_prefs" preferences. Online
 * payment then closes this screen and starts the payment activity. Bank payment shows
 * BankInvoiceDialog, which reads that saved order id back, so the write must come first. Every
 * failure shows the same toast and leaves this screen open.
 */
package com.telsanor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.database.DatabaseHelper;
import com.login.Login;
import com.main.PaymentActivity;
import com.evrario.nbaagc2016.R;
import com.utility.AppToast;
import com.utility.HttpPutRequest;
import com.utility.NBAActivity;
import com.utility.NBAUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleUnpaid extends NBAActivity {

    DatabaseHelper dbHelper;
    NBAUtility nbaUtility;
    TextView pendingPayment, fees, name;
    SharedPreferences sharedPreferences;
    Button updatePayment, logout;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.dashboard_single_unpaid);

        nbaUtility = new NBAUtility(this);

        // The "nba_prefs" file loaded here is the one written through editPreference below and
        // read again by BankInvoiceDialog.
        sharedPreferences = nbaUtility.loadPreference("nba_prefs");

        mContext = this;

        // The item positions drive the choice below: which 0 is online payment and any other
        // position is bank payment.
        String[] items = {"Pay Online","Bank Payment"};

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this, android.R.layout.select_dialog_item, items);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("");

        // The chooser is built once here and shown each time the update button is tapped.
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (which == 0){

                    //pay online

                    final Intent payment = new Intent(SingleUnpaid.this, PaymentActivity.class);
                    // These extras are read when the item is clicked, before the request below
                    // runs, so they carry the values stored at that moment. The order id is set
                    // again from the server's reply before the payment starts.
                    payment.putExtra("orderId", sharedPreferences.getString("user_details_order_id", ""));
                    payment.putExtra("email", sharedPreferences.getString("user_details_email", ""));
                    // The amount is passed as a string, and "0" is used when no fee has been
                    // stored.
                    payment.putExtra("amt", sharedPreferences.getString("user_details_fees","0"));
                    payment.putExtra("fullName",sharedPreferences.getString("user_details_name", ""));
                    // The currency code is an int that depends only on the international flag. The
                    // flag defaults to false, so a registrant with no stored flag gets 566.
                    if(sharedPreferences.getBoolean("user_details_is_international", false)) {
                        payment.putExtra("currCode", 840);
                    }else{
                        payment.putExtra("currCode", 566);
                    }

                    // The progress dialog cannot be cancelled by back or outside taps, so the user
                    // waits for the reply; onPostExecute dismisses it on every path.
                    final ProgressDialog progressDialog = new ProgressDialog(SingleUnpaid.this);
                    progressDialog.setMessage("Updating payment...");
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setIndeterminate(true);
                    progressDialog.show();

                    // doInBackground runs the network call off the UI thread; onPostExecute
                    // receives its string back on the UI thread, where views, preferences and
                    // activities can be touched.
                    new AsyncTask<Void, Void, String>() {

                        @Override
                        protected String doInBackground(Void... params) {

                            // result starts empty, so a JSONException while building the body
                            // returns "", and onPostExecute treats that as a failed request.
                            String result = "";

                            try {

                                String url = "https://conference-api.example/mobile/api/registrations/"+sharedPreferences.getString("app_pref_user_details_id", "");
                                JSONObject jsonObject = new JSONObject();
                                // This body marks online payment (webpay true, bankpay false); the
                                // bank branch sends the reverse pair to the same URL.
                                jsonObject.put("webpay", true);
                                jsonObject.put("bankpay", false);

                                // The request body is the JSON text, and the URL ends with the
                                // stored registration id.
                                HttpPutRequest request = new HttpPutRequest(url, jsonObject.toString());

                                result = request.process();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            return result;

                        }

                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);

                            // An empty reply goes straight to the error toast without any parsing.
                            if (!s.isEmpty()) {

                                try {

                                    JSONObject jsonObject = new JSONObject(s);

                                    // statusCode is a field inside the JSON body. If it or the
                                    // data fields are missing, getInt, getJSONObject or getString
                                    // throws, and the catch below shows the same error toast.
                                    if (jsonObject.getInt("statusCode") == 200) {

                                        JSONObject data = jsonObject.getJSONObject("data");

                                        // The order id joins the registration code and the fee
                                        // with a hyphen. For example, regCode "ABC12" and
                                        // conferenceFee 25000 give "ABC12-25000".
                                        nbaUtility.editPreference("nba_prefs", "user_details_order_id", data.getString("regCode")+"-"+data.getInt("conferenceFee"));
                                        payment.putExtra("orderId", data.getString("regCode")+"-"+data.getInt("conferenceFee"));

                                        // finish() only asks for this screen to close, so the
                                        // toast and startActivity after it still run. Going back
                                        // from the payment screen then does not return here.
                                        finish();

                                        AppToast.showToast(SingleUnpaid.this, "Connecting to payment gateway", Toast.LENGTH_SHORT, 1);
                                        startActivity(payment);

                                    } else {
                                        AppToast.showToast(mContext, "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();

                                    AppToast.showToast(mContext, "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                                }
                            } else {
                                AppToast.showToast(mContext, "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                            }

                            // The progress dialog is dismissed after every outcome, because each
                            // branch above ends with either the payment start or a toast, with
                            // nothing returning early.
                            progressDialog.dismiss();

                        }

                    }.execute();

                }else{
                    //generate invoice
                    final ProgressDialog progressDialog = new ProgressDialog(SingleUnpaid.this);
                    progressDialog.setMessage("Updating payment...");
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setIndeterminate(true);
                    progressDialog.show();

                    new AsyncTask<Void, Void, String>() {

                        @Override
                        protected String doInBackground(Void... params) {

                            String result = "";

                            try {

                                String url = "https://conference-api.example/mobile/api/registrations/"+sharedPreferences.getString("app_pref_user_details_id", "");
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("webpay", false);
                                jsonObject.put("bankpay", true);

                                HttpPutRequest request = new HttpPutRequest(url, jsonObject.toString());

                                result = request.process();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            return result;

                        }

                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);

                            if (!s.isEmpty()) {

                                try {

                                    JSONObject jsonObject = new JSONObject(s);

                                    if (jsonObject.getInt("statusCode") == 200) {

                                        JSONObject data = jsonObject.getJSONObject("data");

                                        // The saved order id is what BankInvoiceDialog shows as
                                        // the code, so it must be stored before the dialog is
                                        // created.
                                        nbaUtility.editPreference("nba_prefs", "user_details_order_id", data.getString("regCode")+"-"+data.getInt("conferenceFee"));

                                        // The arguments bundle is empty; the dialog takes all of
                                        // its values from preferences.
                                        BankInvoiceDialog bankInvoiceDialog = new BankInvoiceDialog();
                                        Bundle bundle = new Bundle();
                                        bankInvoiceDialog.setArguments(bundle);
                                        bankInvoiceDialog.show(getSupportFragmentManager(), "BankInvoiceDialog");

                                    } else {
                                        AppToast.showToast(mContext, "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();

                                    AppToast.showToast(mContext, "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                                }
                            } else {
                                AppToast.showToast(mContext, "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                            }

                            progressDialog.dismiss();

                        }

                    }.execute();

                }

            }
        });

        nbaUtility = new NBAUtility(this);
        dbHelper = new DatabaseHelper(this);

        pendingPayment = (TextView) findViewById(R.id.pendingPayment);

        pendingPayment.setText(Html.fromHtml("<font color='#000000'>NBA AGC 2016 - </font><font color='#ff0000'><b>Pending Payment</b></font>"));

        fees = (TextView) findViewById(R.id.fees);

        updatePayment = (Button) findViewById(R.id.updatePayment);

        // Each tap creates and shows a new dialog from the same builder.
        updatePayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.create().show();

            }
        });

        logout = (Button) findViewById(R.id.logout);

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The confirmation cannot be cancelled, so only CANCEL or LOG OUT close it.
                new AlertDialog.Builder(mContext, android.app.AlertDialog.THEME_HOLO_LIGHT)
                        .setCancelable(false)
                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();

                            }
                        })
                        .setPositiveButton("LOG OUT", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // This screen is closed and then NBAUtility.logOut handles the
                                // rest of the logout.
                                finish();

                                nbaUtility.logOut();

                            }
                        })
                        .setTitle("")
                        .setMessage("Do you want to log out?")
                        .create().show();
            }
        });

        name = (TextView) findViewById(R.id.name);

        name.setText(nbaUtility.getUserName());

        // The fee shown here comes from NBAUtility, while the online payment amount comes from the
        // stored "user_details_fees" value.
        fees.setText(nbaUtility.getUserFees());

    }

    /**
     * A public static nested DialogFragment with the default constructor can be recreated by the
     * fragment manager; it keeps no link to the outer activity's fields.
     */
    public static class BankInvoiceDialog extends DialogFragment{

        TextView name, code, phoneNumber, fees;

        NBAUtility nbaUtility;
        SharedPreferences sharedPreferences;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            nbaUtility = new NBAUtility(getActivity());

            View fragView = inflater.inflate(R.layout.invoice_bank, container, false);

            // Outside taps and back presses are both blocked, so the OK button is the only way out
            // of the invoice.
            getDialog().setCanceledOnTouchOutside(false);
            setCancelable(false);

            name = (TextView) fragView.findViewById(R.id.name);
            code = (TextView) fragView.findViewById(R.id.code);
            phoneNumber = (TextView) fragView.findViewById(R.id.phoneNumber);
            fees = (TextView) fragView.findViewById(R.id.fees);

            sharedPreferences = nbaUtility.loadPreference("nba_prefs");


            String _suffix = sharedPreferences.getString("user_details_suffix", "");
            String _prefix = sharedPreferences.getString("user_details_prefix", "");
            String _orderId = sharedPreferences.getString("user_details_order_id", "");
            String _phone = sharedPreferences.getString("user_details_phone_number", "");

            // The name is built as prefix, name and suffix joined by single spaces. An empty
            // prefix still leaves a leading space.
            name.setText(_prefix+" "+sharedPreferences.getString("user_details_name", "")+" "+_suffix);
            phoneNumber.setText(_phone);
            code.setText(_orderId);
            // The fee defaults to the string "0" when none is stored, the same default used for
            // the online amount.
            fees.setText(sharedPreferences.getString("user_details_fees","0"));


            Button button = (Button) fragView.findViewById(R.id.finish);
            button.setText("OK");

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String message = "Thank you for registering. Your registration has been received." +
                            "Please, make payment to the bank within 48 hrs  to complete your registration.";

                    // The information dialog is not cancellable. Its OK button sends the user to
                    // Login and closes both the invoice dialog and the host activity.
                    new android.app.AlertDialog.Builder(getActivity(), android.app.AlertDialog.THEME_HOLO_LIGHT)
                            .setMessage(message)
                            .setTitle("INFORMATION")
                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();

                                    Intent intent = new Intent(getActivity(), Login.class);
                                    // With FLAG_ACTIVITY_CLEAR_TOP, a Login already in the task is
                                    // brought forward and the activities above it are cleared.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);

                                    // The invoice dialog is dismissed before the activity is
                                    // finished, so the fragment is not left showing over a closing
                                    // activity.
                                    getDialog().dismiss();
                                    getActivity().finish();

                                }
                            }
                            )
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                // Cancelling runs the same steps as OK, so both paths end at Login
                                // with this activity finished.
                                @Override
                                public void onCancel(DialogInterface dialog) {

                                    Intent intent = new Intent(getActivity(), Login.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);

                                    getDialog().dismiss();
                                    getActivity().finish();
                                }
                            })
                            .setCancelable(false)
                            .create().show();
                }
            });

            // The inflated view is returned as the dialog's content, after every view has been
            // filled and the button bound.
            return fragView;

        }
    }

}
