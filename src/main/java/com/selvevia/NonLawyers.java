/*
 * Collects a non-lawyer's registration details, shows the conference fee and posts the form to a
 * registration endpoint. On start, LoadParams fetches the fee in the background and only then
 * wires the Next button, so validation and submission can't begin before the fee lookup ends.
 * doSubmission posts the validated form. For a group registration it closes the screen and
 * broadcasts a refresh; otherwise it hands the returned data to InvoiceDialog. InvoiceDialog
 * offers web or bank payment and calls the signup endpoint for a token, then either launches
 * PaymentActivity or shows BankInvoiceDialog, which ends by returning to Login.
 */
package com.selvevia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.login.Login;
import com.main.PaymentActivity;
import com.evrario.nbaagc2016.R;
import com.utility.AppToast;
import com.utility.HttpPostRequest;
import com.utility.MyAlertDialog;
import com.utility.MyProgressDialog;
import com.utility.NBAActivity;
import com.utility.NBAUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class NonLawyers extends NBAActivity {
    /**
     * Form inputs. Next reads and trims them on each press, so the values checked and sent are
     * always the current text, not values captured earlier.
     */
    EditText prefix, surname, middleName, firstName, suffix, firm,
            designation, address, mobile, officeTelephone, email;
    TextView fees;
    Button cancel, next;
    ProgressDialog progressDialog;
    NBAUtility nbaUtility;
    /**
     * Placeholder shown in the fee label when the fee request fails or doesn't return statusCode
     * 200. LoadParams writes it on a background thread and reads it back in onPostExecute.
     */
    String feesToPay = "not calculated yet";
    /**
     * Read once from the launching intent and false if the extra is absent. It adds isGroup and
     * owner to the payload, changes how doSubmission parses the response, and picks between
     * closing with a broadcast or showing the invoice.
     */
    boolean isGroupRegistration;
    /**
     * Kept so the async callback in doSubmission has a Context for LocalBroadcastManager.
     */
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_non_lawyers);

        mContext = this;

        // The stock home icon and title are hidden so the custom action_bar_layout view is the
        // only content of the bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar .setCustomView(R.layout.action_bar_layout);
        Toolbar parent =(Toolbar) getSupportActionBar().getCustomView().getParent();
        // The custom view's parent is a Toolbar. Zeroing its content insets and padding lets the
        // custom layout span the full bar width instead of starting after the default inset.
        parent.setContentInsetsAbsolute(0,0);
        parent.setPadding(0,0,0,0);


        TextView barTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.barTitle);

        ImageView backButton = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backButton);
        ImageView menuButton = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.menuButton);
        // INVISIBLE rather than GONE keeps the menu button's space, so the title stays where the
        // layout puts it.
        menuButton.setVisibility(View.INVISIBLE);

        barTitle.setText("NON-LAWYERS");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow and the Cancel button both just finish the activity, and nothing
                // entered is kept.
                finish();
            }
        });

        isGroupRegistration = getIntent().getBooleanExtra("isGroupRegistration", false);

        // Shared with LoadParams, which shows it while the fee loads and dismisses it at the end
        // of onPostExecute.
        progressDialog = new MyProgressDialog(this);

        nbaUtility = new NBAUtility(this);
        prefix = (EditText) findViewById(R.id.prefix);
        surname = (EditText) findViewById(R.id.surname);
        middleName = (EditText) findViewById(R.id.middleName);
        firstName = (EditText) findViewById(R.id.firstName);
        suffix = (EditText) findViewById(R.id.suffix);
        firm = (EditText) findViewById(R.id.firm);
        designation = (EditText) findViewById(R.id.designation);
        address = (EditText) findViewById(R.id.address);
        mobile = (EditText) findViewById(R.id.mobile);
        officeTelephone = (EditText) findViewById(R.id.officeTelephone);
        email = (EditText) findViewById(R.id.email);

        cancel = (Button) findViewById(R.id.cancel);
        next = (Button) findViewById(R.id.next);
        fees = (TextView) findViewById(R.id.fees);


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // execute() uses AsyncTask's default executor. doSubmission and finishRegistration choose
        // the thread pool explicitly.
        new LoadParams().execute();
    }

    /**
     * Posts postData on the thread pool and routes the result. For a group registration the raw
     * response text is the result. Otherwise the response's "data" object is re-serialized, so
     * {"data":{...}} yields "{...}" for InvoiceDialog. A JSONException leaves the result empty,
     * and onPostExecute treats that as failure.
     */
    public void doSubmission(final JSONObject postData) {
        final MyProgressDialog pd = new MyProgressDialog(this);

        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd.setMessage("Submitting your details...");
                pd.show();
            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);

                Log.i("LOGIN RESPONSE", "this is " + response);

                // An empty string here means parsing failed, or the group response was empty.
                // Either way the user gets a retry toast and stays on the form.
                if (!response.isEmpty()) {
                    if(isGroupRegistration){
                        // In a group registration no invoice is shown. The form closes, and
                        // whichever screen listens for intent_group_refresh is told to reload.
                        finish();
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("intent_group_refresh"));
                    }
                    else {
                        InvoiceDialog invoiceDialog = new InvoiceDialog(); // Create new object
                        Bundle args = new Bundle();
                        // The invoice dialog gets the registration record as a JSON string under
                        // "data". Its onCreateView parses it back and reads named keys from it.
                        args.putString("data", response); // Add arguments
                        invoiceDialog.setArguments(args);
                        invoiceDialog.show(getSupportFragmentManager(), "invoiceDialog");
                    }
                }
                else {
                    AppToast.showToast(NonLawyers.this, "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                }

                // Dismissed on both the success and failure paths, after the branch has run.
                pd.dismiss();
            }

            @Override
            protected String doInBackground(Void... params) {
                String response = "";
                String url = "https://registration-portal.example/mobile/api/registrations";
                Log.i("LOGIN URL", url);
                Log.i("JSON STRING", postData.toString());
                HttpPostRequest req = new HttpPostRequest(url, postData.toString());

                try {
                    // Group responses are passed on unparsed. Only individual registrations need
                    // the nested "data" object for the invoice.
                    if (isGroupRegistration) {
                        response = req.process();
                    }
                    else {
                        response = new JSONObject(req.process()).getJSONObject("data").toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return response;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Requests the conference fee with a spinner shown and then enables form submission. Next gets
     * its listener only in onPostExecute, so a tap during loading does nothing.
     */
    private class LoadParams extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Sent as-is as the "category" field of the fee request.
            String conferenceType = "9";

            try {
                JSONObject data = new JSONObject();
                data.put("category", conferenceType);

                HttpPostRequest req = new HttpPostRequest("https://registration-portal.example/mobile/conferenceFee", data.toString());

                JSONObject js = new JSONObject(req.process());

                // Only a statusCode of 200 replaces the placeholder. Any failure leaves the
                // placeholder: a network error, unparsable JSON or a missing key is caught below.
                // A reply of {"statusCode":200,"conferenceFee":"2500"} makes the label read
                // "CONFERENCE FEE: 2500".
                if (js.getInt("statusCode") == 200)
                    feesToPay = js.getString("conferenceFee");

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the UI thread after doInBackground, so the label shows whichever value
            // feesToPay holds once the request has finished or failed.
            fees.setText("CONFERENCE FEE: " + feesToPay);

            // Each press validates the form and, if every check passes, builds and submits the
            // JSON payload.
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Values are trimmed, so input of only spaces counts as empty in the
                    // required-field checks below.
                    final String _prefix = prefix.getText().toString().trim();
                    final String _surname = surname.getText().toString().trim();
                    String _middleName = middleName.getText().toString().trim();
                    String _firstName = firstName.getText().toString().trim();
                    String _suffix = suffix.getText().toString().trim();
                    String _firm= firm.getText().toString().trim();
                    String _designation = designation.getText().toString().trim();
                    String _address = address.getText().toString().trim();
                    String _mobile = mobile.getText().toString().trim();
                    String _officeTelephone = officeTelephone.getText().toString().trim();
                    String _email = email.getText().toString().trim();

                    // Each of these watchers clears its field's error as soon as the text changes,
                    // so a validation message disappears once the user starts correcting the
                    // field.
                    prefix.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            prefix.setError(null);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    surname.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            surname.setError(null);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    firstName.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            firstName.setError(null);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });


                    firm.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            firm.setError(null);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    designation.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            designation.setError(null);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    mobile.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            mobile.setError(null);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    email.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            email.setError(null);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    // Every check runs rather than stopping at the first failure, so all missing
                    // required fields are flagged together. Middle name, suffix, address and
                    // office telephone are optional and never flagged.
                    if (_prefix.isEmpty())
                        prefix.setError("Input prefix");
                    if (_surname.isEmpty())
                        surname.setError("Input surname");
                    if (_firstName.isEmpty())
                        firstName.setError("Input firstName");
                    if (_firm.isEmpty())
                        firm.setError("Input firm");
                    if (_designation.isEmpty())
                        designation.setError("Input designation");
                    if (_mobile.isEmpty())
                        mobile.setError("Input mobile phone number");
                    if (_email.isEmpty())
                        email.setError("Input email");
                    // A later setError on the same field replaces an earlier one. Whether an empty
                    // email ends up showing "Input email" or "Invalid email" depends on what
                    // emailValidator returns for an empty string.
                    if (!nbaUtility.emailValidator(_email))
                        email.setError("Invalid email");

                    // An empty mobile has length 0, so this message replaces "Input mobile phone
                    // number". A value such as "0803" (4 characters) also fails here. Only the
                    // length is compared.
                    if(_mobile.length() != 11)
                        mobile.setError("Phone number must be 11 digits");


                    // Submission needs the same conditions that set the errors above to all pass.
                    // A field can show no error yet still block this branch only if its error was
                    // cleared by typing without a new check being run.
                    if (!_prefix.isEmpty() && !_surname.isEmpty() && !_firstName.isEmpty() &&
                            !_firm.isEmpty() && !_designation.isEmpty()
                            && !_mobile.isEmpty() && !_email.isEmpty() && nbaUtility.emailValidator(_email) && _mobile.length() == 11) {
                        try {
                            JSONObject data = new JSONObject();
                            data.put("prefix", _prefix);
                            data.put("surname", _surname);
                            data.put("middleName", _middleName);
                            data.put("firstName", _firstName);
                            data.put("suffix", _suffix);
                            // The form's firm is sent under "company" and the office telephone
                            // under "phone". InvoiceDialog reads the record back with the key
                            // "company", while its phone view shows "mobile".
                            data.put("company", _firm);
                            data.put("designation", _designation);
                            data.put("address", _address);
                            data.put("mobile", _mobile);
                            data.put("phone", _officeTelephone);
                            data.put("email", _email);
                            // Fixed values for every submission from this screen: registration
                            // type, material option, a non-international flag and a completed-form
                            // marker.
                            data.put("registrationType", "non_lawyer");
                            data.put("material", "onsite");
                            data.put("international", false);
                            data.put("formFilled", true);

                            if(isGroupRegistration){
                                data.put("isGroup", true);
                                // The owner id comes from the "nba_prefs" store. If the key was
                                // never saved, an empty string is sent.
                                data.put("owner", nbaUtility.loadPreference("nba_prefs").getString("user_details_group_id",""));
                            }

                            // The connection is checked before the request. When offline, nothing
                            // is sent and the form stays filled in for another try.
                            if (nbaUtility.isInternetAvailable()) {
                                doSubmission(data);
                            }
                            else {
                                AppToast.showToast(NonLawyers.this, "Please check your internet connection. \n You need internet" +
                                        " to proceed.", Toast.LENGTH_LONG, 0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Thrown only while building the JSON. The toast is shown and no
                            // request is made.
                            AppToast.showToast(NonLawyers.this, "Something went wrong. Please try again.",Toast.LENGTH_LONG, 0);
                        }
                    }
                }
            });

            progressDialog.dismiss();
        }
    }
    /**
     * Non-cancelable invoice built from the registration record returned by doSubmission. Web or
     * bank payment completes the signup through finishRegistration. The parsed object and the
     * underscore fields carry data from onCreateView to the click handlers and doOnlinePayment.
     */
    public static class InvoiceDialog extends DialogFragment {
        NBAUtility nbaUtility;
        TextView name, yearOfCall, mobilePhoneNumber, firm, email, address, orderId, fees;
        String data, orderId_, email_, amount_, fullName_;
        /**
         * Stays null when the record can't be parsed. Pay and Bank check for null and show a retry
         * toast instead of calling signup.
         */
        JSONObject jsonResponse = null;
        /**
         * Taken from the record's "international" value. It picks the currency code that
         * doOnlinePayment passes.
         */
        boolean isInternational_ = false;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            nbaUtility = new NBAUtility(getActivity());
            View v = inflater.inflate(R.layout.invoice_2, container, false);
            // Back and outside taps are disabled, so the dialog closes only through Cancel or the
            // Continue step after a successful signup.
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
            data = getArguments().getString("data");

            name = (TextView)v.findViewById(R.id.name);
            yearOfCall = (TextView)v.findViewById(R.id.yearOfCall);
            mobilePhoneNumber = (TextView)v.findViewById(R.id.mobilePhoneNumber);
            firm= (TextView)v.findViewById(R.id.firm);
            email = (TextView)v.findViewById(R.id.email);
            address = (TextView)v.findViewById(R.id.address);
            orderId = (TextView)v.findViewById(R.id.orderId);
            fees = (TextView)v.findViewById(R.id.fees);

            try {
                // jsonResponse is assigned before any field is read. A missing key or unparseable
                // data leaves it null, through the catch below.
                jsonResponse = new JSONObject(data);
                String _suffix = jsonResponse.getString("suffix");
                String _prefix = jsonResponse.getString("prefix");
                String _surname = jsonResponse.getString("surname");
                String _middleName = jsonResponse.getString("middleName");
                String _firstName = jsonResponse.getString("firstName");
                String _email = jsonResponse.getString("email");
                // Every key read here must exist, including yearCalled and regCode. A missing one
                // throws, so later views stay unset and jsonResponse is reset to null below.
                String _yearOfCall = jsonResponse.getString("yearCalled");
                String _firm = jsonResponse.getString("company");
                String _conferenceFees = jsonResponse.getString("conferenceFee");
                String _regCode = jsonResponse.getString("regCode");
                // The order id joins the registration code and the fee with a hyphen. A regCode of
                // "AB12" and a fee of "2500" give "AB12-2500", which is shown and later sent as
                // orderId to PaymentActivity.
                String _orderId =_regCode + "-" +_conferenceFees;
                String _phone = jsonResponse.getString("mobile");
                String _address = jsonResponse.getString("address");
                isInternational_ = jsonResponse.getBoolean("international");

                // Parts are joined with single spaces, so an empty middle name or suffix leaves
                // doubled or trailing spaces in the displayed name.
                name.setText(_prefix+" "+_firstName+" "+_middleName+" "+_surname+" "+_suffix);
                yearOfCall.setText(_yearOfCall);
                mobilePhoneNumber.setText(_phone);
                firm.setText(_firm);
                email.setText(_email);
                address.setText(_address);
                orderId.setText(_orderId);
                fees.setText(_conferenceFees);

                // The name sent to the payment screen leaves out the prefix and suffix.
                fullName_ = _firstName+" "+_middleName+" "+_surname;
                orderId_ = _orderId;
                amount_ = _conferenceFees;
                email_ = _email;

            } catch (JSONException e) {
                e.printStackTrace();
                jsonResponse = null;
                AppToast.showToast(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
            }

            v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the dialog closes. The form activity stays open and still holds the
                    // entered details.
                    getDialog().dismiss();
                }
            });

            v.findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nbaUtility.isInternetAvailable()) {
                        if (jsonResponse != null) {
                            try {
                                // The whole registration record plus completed and webpay flags
                                // becomes the signup body. The put calls change jsonResponse
                                // itself, so a second tap sends the same flags again.
                                jsonResponse.put("completed", true);
                                jsonResponse.put("webpay", true);
                                finishRegistration(jsonResponse.toString(), "webpay");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            AppToast.showToast(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                        }
                    }
                    else {
                        AppToast.showToast(getActivity(), "Please check your internet connection. \n You need internet" +
                                " to proceed.", Toast.LENGTH_LONG, 0);
                    }
                }
            });

            v.findViewById(R.id.bank).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nbaUtility.isInternetAvailable()) {
                        if(jsonResponse != null) {
                            try {
                                jsonResponse.put("completed", true);
                                // Same as Pay, but the record is flagged bankpay and the type
                                // passed on sends the user to the bank invoice after signup.
                                jsonResponse.put("bankpay", true);
                                finishRegistration(jsonResponse.toString(), "bankpay");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            AppToast.showToast(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                        }
                    }
                    else {
                        AppToast.showToast(getActivity(), "Please check your internet connection. \n You need internet" +
                                " to proceed.", Toast.LENGTH_LONG, 0);
                    }
                }
            });

            return v;
        }

        /**
         * Starts PaymentActivity with the order id, email, amount and name saved in onCreateView.
         * The currency code extra is chosen only by isInternational_.
         */
        public void doOnlinePayment(){
            AppToast.showToast(getActivity(),"Connecting to payment gateway", Toast.LENGTH_SHORT, 1);
            Intent payment = new Intent(getActivity(), PaymentActivity.class);
            payment.putExtra("orderId", orderId_);
            payment.putExtra("email", email_);
            payment.putExtra("amt", amount_);
            payment.putExtra("fullName", fullName_);
            if(isInternational_){
                payment.putExtra("currCode", 840);
            }
            else {
                payment.putExtra("currCode", 566);
            }
            startActivity(payment);
            // The host activity is finished, so returning from the payment screen doesn't land
            // back on the filled form.
            getActivity().finish();
        }

        /**
         * Posts jsonData to the signup endpoint on the thread pool and reads data.token from the
         * reply. An unparsable reply is caught, and the token stays empty. type decides what
         * happens after the user confirms the alert.
         */
        public void finishRegistration(String jsonData, final String type){
            Log.i("JSON SIGN UP DATA", jsonData);
            new AsyncTask<Void, Void, String>() {
                // Created when the anonymous task is constructed, before onPreExecute shows it.
                MyProgressDialog pd = new MyProgressDialog(getActivity(), "", "Initiating transaction...", 0);
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    pd.show();
                }

                @Override
                protected void onPostExecute(String token) {
                    super.onPostExecute(token);
                    Log.i("Students SIGNUP", "response received");
                    // A response without data.token gives an empty token: nothing is stored and
                    // no success alert is shown.
                    if (token.isEmpty()) {
                        pd.dismiss();
                        AppToast.showToast(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                        return;
                    }
                    // The token is saved under "nba_pref_token" in "nba_prefs" before the alert
                    // appears, so it is already stored whichever payment path the user then takes.
                    nbaUtility.editPreference("nba_prefs", "nba_pref_token", token);
                    pd.dismiss();

                    final MyAlertDialog ad = new MyAlertDialog(getActivity(), "Your Login details have been sent to your email address. You can continue to payment.");
                    ad.setButton(DialogInterface.BUTTON_POSITIVE, "Continue", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ad.dismiss();

                            // Any type other than "webpay" takes the bank path, and "bankpay" is
                            // the only other value passed here.
                            if(type.equals("webpay")){
                                doOnlinePayment();
                            }
                            else {
                                BankInvoiceDialog bankInvoiceDialog = new BankInvoiceDialog(); // Create new object
                                Bundle args = new Bundle();
                                // The bank invoice gets the original record string, without the
                                // completed or payment flags added before signup.
                                args.putString("data", data); // Add arguments
                                bankInvoiceDialog.setArguments(args);
                                bankInvoiceDialog.show(getFragmentManager(), "BankInvoiceDialog");
                            }

                            // The invoice dialog closes only after the next step has been started
                            // from this handler.
                            getDialog().dismiss();
                        }
                    });
                    ad.show();
                }

                @Override
                protected String doInBackground(Void... params) {
                    String token = "";
                    String url ="https://registration-portal.example/mobile/auth/signup";
                    HttpPostRequest req = new HttpPostRequest(url, jsonData);
                    String response = req.process();
                    try {
                        // The token must sit at data.token. A missing data object or token key, or
                        // a non-JSON reply, is caught, and the empty string is returned.
                        token = new JSONObject(response).getJSONObject("data").getString("token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return token;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Bank-payment summary shown after a bank signup. It displays the name, phone, code and fee
     * from the same record string, and its only exit, Finish, goes to Login and closes the host
     * activity.
     */
    public static class BankInvoiceDialog extends DialogFragment {
        NBAUtility nbaUtility;
        TextView name, code, phoneNumber, fees;
        String data;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            nbaUtility = new NBAUtility(getActivity());
            View v = inflater.inflate(R.layout.invoice_bank, container, false);
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
            // The same record string InvoiceDialog received, parsed again here.
            data = getArguments().getString("data");

            name = (TextView)v.findViewById(R.id.name);
            code = (TextView)v.findViewById(R.id.code);
            phoneNumber = (TextView)v.findViewById(R.id.phoneNumber);
            fees = (TextView)v.findViewById(R.id.fees);

            try {
                // A missing key throws at the first gap, so views after that point stay unset and
                // a retry toast is shown. The dialog still opens with its Finish button.
                JSONObject jsonResponse = new JSONObject(data);
                String _suffix = jsonResponse.getString("suffix");
                String _prefix = jsonResponse.getString("prefix");
                String _surname = jsonResponse.getString("surname");
                String _middleName = jsonResponse.getString("middleName");
                String _firstName = jsonResponse.getString("firstName");
                // The remaining fields are only checked for presence
                jsonResponse.getString("firstName");
                jsonResponse.getString("yearCalled");
                jsonResponse.getString("company");
                String _conferenceFees = jsonResponse.getString("conferenceFee");
                String _regCode =  jsonResponse.getString("regCode");
                // Built exactly as in InvoiceDialog, so the code shown for the bank transfer
                // matches the order id of the web path.
                String _orderId =_regCode + "-" +_conferenceFees;
                // This dialog reads the "phone" key, which the form filled from the office
                // telephone field.
                String _phone = jsonResponse.getString("phone");
                jsonResponse.getString("address");

                // The name here runs prefix, surname, middle name, first name, suffix, a different
                // order from InvoiceDialog.
                name.setText(_prefix+" "+_surname+" "+_middleName+" "+_firstName+" "+_suffix);
                phoneNumber.setText(_phone);
                code.setText(_orderId);
                fees.setText(_conferenceFees);

            } catch (JSONException e) {
                e.printStackTrace();
                AppToast.showToast(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
            }

            v.findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent login = new Intent(getActivity(), Login.class);
                    // With CLEAR_TOP, if Login is already in the task's back stack, the activities
                    // above it are cleared and that instance is reused. Finishing the host
                    // activity then removes the form from the stack either way.
                    login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(login);
                    getDialog().dismiss();
                    getActivity().finish();
                }
            });

            return v;
        }
    }
}
