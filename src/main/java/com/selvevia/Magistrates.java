/*
 * Collects a magistrate's registration details, submits them, and for a single registration leads
 * the user through an invoice to either online or bank payment. On start the activity reads
 * whether it serves a group registration. A background task then builds the list of call years and
 * fetches the conference fee, and only when that task ends are the spinner and the Next handler
 * wired. Next validates the form, builds a JSON record and posts it: a group submission closes the
 * screen and broadcasts a refresh, while a single one opens InvoiceDialog with the server's data
 * object. InvoiceDialog posts that object to sign-up, stores the returned token, then starts
 * online payment or shows BankInvoiceDialog, which ends at the login screen.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration form screen; the form fields are read only when Next is tapped, and nothing is
 * submitted until LoadParams has finished and attached the Next handler.
 */
public class Magistrates extends NBAActivity {

    /**
     * Held so the anonymous task and listeners can reach the activity as a Context, for the
     * spinner adapter and the local broadcast.
     */
    Context mContext;
    /**
     * Shown by LoadParams while the year list and fee load; submission uses its own separate
     * dialog.
     */
    ProgressDialog progressDialog;
    NBAUtility nbaUtility;
    EditText prefix, surname, middleName, firstName, suffix, court, state, division, address, mobile, officeTelephone, email;
    Button next, cancel;
    /**
     * Text of the spinner row last reported by the selection listener; the Next handler compares
     * it with the prompt string.
     */
    String _callToBarYear;
    Spinner callToBarYear;
    TextView fees;
    /**
     * Backing list for the call-year spinner: the prompt row at index 0, followed by the years.
     */
    ArrayList<String> years;
    /**
     * Shown as the fee when the fee request fails, returns a non-200 status or cannot be parsed;
     * replaced only on a 200 reply.
     */
    String feesToPay = "not calculated yet";
    /**
     * Taken from the launching intent, defaulting to false; it decides whether the record is
     * marked as a group entry and what happens after submission.
     */
    boolean isGroupRegistration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_magistrates);

        mContext = this;

        //starting action bar..
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(R.layout.action_bar_layout);
        // The custom bar view sits inside the Toolbar; zeroing its content insets and padding lets
        // the custom layout span the full width instead of starting after the default inset.
        Toolbar parent=(Toolbar) getSupportActionBar().getCustomView().getParent();
        parent.setContentInsetsAbsolute(0,0);
        parent.setPadding(0,0,0,0);
        //title..
        TextView barTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.barTitle);
        ImageView backButton = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backButton);
        ImageView menuButton = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.menuButton);
        // INVISIBLE rather than GONE, so the menu icon still takes its space and the title layout
        // keeps its position.
        menuButton.setVisibility(View.INVISIBLE);
        barTitle.setText("MAGISTRATES & OTHER JUDICIAL OFFICERS");


        //back button..
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // When the extra is absent the screen behaves as a single registration with invoice and
        // payment.
        isGroupRegistration = getIntent().getBooleanExtra("isGroupRegistration", false);

        progressDialog = new MyProgressDialog(this);
        nbaUtility = new NBAUtility(this);

        prefix = (EditText) findViewById(R.id.prefix);
        surname = (EditText) findViewById(R.id.surname);
        middleName = (EditText) findViewById(R.id.middleName);
        firstName = (EditText) findViewById(R.id.firstName);
        suffix = (EditText) findViewById(R.id.suffix);
        court = (EditText) findViewById(R.id.court);
        state = (EditText) findViewById(R.id.state);
        division = (EditText) findViewById(R.id.division);
        address = (EditText) findViewById(R.id.address);
        mobile = (EditText) findViewById(R.id.mobile);
        officeTelephone = (EditText) findViewById(R.id.officeTelephone);
        email = (EditText) findViewById(R.id.email);
        cancel = (Button) findViewById(R.id.cancel);
        next = (Button) findViewById(R.id.next);
        fees = (TextView) findViewById(R.id.fees);
        // The spinner gets no adapter here; LoadParams attaches it after the year list has been
        // built.
        callToBarYear = (Spinner) findViewById(R.id.callToBarYear);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        years = new ArrayList<String>();
        // Starts the loading task last, after every view field is bound, because its onPostExecute
        // uses fees, callToBarYear and next.
        new LoadParams().execute();
    }

    /**
     * Runs once per activity start: fills the year list and fetches the fee off the main thread,
     * then wires the spinner and Next handler on the main thread.
     */
    private class LoadParams extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... unused) {
            // The prompt must stay at index 0 and its text must match the string the Next handler
            // checks, otherwise choosing "no year" would pass validation.
            years.add("Select your year of call");

            // Adds 56 year entries, so the spinner shows 57 rows in all; position 1 maps to the
            // loop's starting year.
            for (int x = 1960; x < 2016; x++) {
                years.add(x + "");
            }

            //getting the conference fees..
            try {
                JSONObject json = new JSONObject();
                // The category is sent as a JSON string field; the server's fee reply depends on
                // this value.
                json.put("category", "6");

                String FEES_URL = "https://conference.example/mobile/conferenceFee";
                HttpPostRequest request = new HttpPostRequest(FEES_URL, json.toString());
                // Any failure here, such as a body that is not JSON or lacks statusCode or
                // conferenceFee, is caught below and leaves feesToPay at its default text.
                JSONObject feeJson = new JSONObject(request.process());
                int status = feeJson.getInt("statusCode");

                // Any status other than 200 also leaves the default text in place.
                if (status == 200) {
                    feesToPay = feeJson.getString("conferenceFee");
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            // Shows the fetched fee, or the default text when the fetch did not succeed.
            fees.setText("CONFERENCE FEE: " + feesToPay);

            // The adapter is set only after doInBackground has finished adding every entry, so the
            // spinner sees the complete list.
            callToBarYear.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, years));
            callToBarYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the row's text, not its index; picking the prompt row stores the
                    // prompt string, which the Next check then rejects.
                    _callToBarYear = years.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });


            // Wired only at this point, so taps on Next before loading finishes do nothing.
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Values are trimmed, so a field holding only spaces counts as empty in the
                    // checks below.
                    String _prefix = prefix.getText().toString().trim();
                    String _surname = surname.getText().toString().trim();
                    String _middleName = middleName.getText().toString().trim();
                    String _firstName = firstName.getText().toString().trim();
                    String _suffix = suffix.getText().toString().trim();
                    String _court = court.getText().toString().trim();
                    String _state = state.getText().toString().trim();
                    String _division = division.getText().toString().trim();
                    String _address = address.getText().toString().trim();
                    String _mobile = mobile.getText().toString().trim();
                    String _officeTelephone = officeTelephone.getText().toString().trim();
                    String _email = email.getText().toString().trim();

                    // Each required field gets a watcher that clears its error icon as soon as the
                    // user edits it; the optional fields (middle name, suffix, address, office
                    // telephone) get none because they are never marked.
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

                    court.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            court.setError(null);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    state.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            state.setError(null);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    division.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            division.setError(null);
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

                    // Every check runs on its own, so all failing fields are marked in one tap;
                    // when two checks hit the same field, the later setError replaces the earlier
                    // message.
                    if (_prefix.isEmpty())
                        prefix.setError("Input prefix");
                    if (_surname.isEmpty())
                        surname.setError("Input surname");
                    if (_firstName.isEmpty())
                        firstName.setError("Input firstName");
                    if (_court.isEmpty())
                        court.setError("Input court");
                    if (_state.isEmpty())
                        state.setError("Input state");
                    if (_division.isEmpty())
                        division.setError("Input division");
                    if (_mobile.isEmpty())
                        mobile.setError("Input mobile phone number");
                    if (_email.isEmpty())
                        email.setError("Input email");
                    // Runs after the empty check, so when the validator also rejects the text,
                    // this message replaces "Input email".
                    if (!nbaUtility.emailValidator(_email))
                        email.setError("Invalid email");
                    // Only the length is counted, not whether the characters are digits. An empty
                    // mobile has length 0, so this message replaces "Input mobile phone number"; a
                    // 10-character entry such as "0801234567" fails here too.
                    if (_mobile.length() != 11)
                        mobile.setError("Phone number must be 11 digits");
                    // A spinner has no error text, so a missing year is reported with a toast
                    // instead.
                    if (_callToBarYear.equals("Select your year of call"))
                        AppToast.showToast(Magistrates.this, "Select your year of call", Toast.LENGTH_SHORT, 0);

                    // Repeats every check as one condition, so the record is built only when none
                    // of the checks above failed.
                    if (!_prefix.isEmpty() && !_surname.isEmpty() && !_firstName.isEmpty() &&
                            !_court.isEmpty() && !_state.isEmpty() && !_division.isEmpty() && !_mobile.isEmpty() && !_email.isEmpty() &&
                            nbaUtility.emailValidator(_email) && _mobile.length() == 11 && !_callToBarYear.equals("Select your year of call")) {

                        try {
                            JSONObject personalJSONData = new JSONObject();
                            personalJSONData.put("prefix", _prefix);
                            personalJSONData.put("surname", _surname);
                            // Optional fields are sent as they are, which may be empty strings.
                            personalJSONData.put("middleName", _middleName);
                            personalJSONData.put("firstName", _firstName);
                            personalJSONData.put("suffix", _suffix);
                            personalJSONData.put("yearCalled", _callToBarYear);
                            personalJSONData.put("court", _court);
                            personalJSONData.put("state", _state);
                            personalJSONData.put("division", _division);
                            personalJSONData.put("address", _address);
                            personalJSONData.put("mobile", _mobile);
                            // The office telephone goes under the "phone" key, while the mobile
                            // number goes under "mobile".
                            personalJSONData.put("phone", _officeTelephone);
                            personalJSONData.put("email", _email);
                            // These four values are fixed for this screen and do not come from the
                            // form.
                            personalJSONData.put("registrationType", "magistrate");
                            personalJSONData.put("material", "onsite");
                            personalJSONData.put("international", false);
                            personalJSONData.put("formFilled", true);

                            if(isGroupRegistration) {
                                personalJSONData.put("isGroup", true);
                                // The owner id comes from stored preferences and falls back to an
                                // empty string when no group id has been saved.
                                personalJSONData.put("owner", nbaUtility.loadPreference("nba_prefs").getString("user_details_group_id", ""));
                            }

                            // Connectivity is checked before starting the upload; without it the
                            // user only sees a toast and the form stays as filled.
                            if (nbaUtility.isInternetAvailable())
                                doSubmission(personalJSONData);
                            else
                                AppToast.showToast(Magistrates.this,
                                        "Please check your internet connection. \n You need internet to proceed.", Toast.LENGTH_LONG, 0);

                        } catch (JSONException e) {
                            // Only JSONObject.put can throw here, and when it does nothing is
                            // submitted.
                            e.printStackTrace();
                            AppToast.showToast(Magistrates.this, "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                        }
                    }
                }
            });

            // Dismissed after the spinner and Next handler are in place, so the form becomes
            // usable only once it is fully wired.
            progressDialog.dismiss();
        }
    }

    /**
     * Posts the registration record in the background. An empty result means failure; otherwise a
     * group registration closes the screen, while a single one hands the server's data object to
     * InvoiceDialog.
     */
    public void doSubmission(final JSONObject jsonObject) {
        // A dialog of its own, separate from the loading dialog, so a submission never reuses or
        // dismisses the loading one.
        final ProgressDialog pd = new MyProgressDialog(this);

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd.setMessage("Submitting your details...");
                pd.show();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                Log.i("LOGIN RESPONSE", "this is " + result);

                // An empty result means the JSON parse failed in doInBackground. For a group the
                // result is the raw body, not parsed, so any non-empty reply counts as success.
                if (!result.isEmpty()) {
                    if(isGroupRegistration){
                        // The activity finishes before the broadcast is sent; any receiver
                        // registered for "intent_group_refresh" in this process, such as the
                        // screen that listed the group, can then reload.
                        finish();
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("intent_group_refresh"));
                    }else {
                        // The data object travels as a string argument, and the dialog parses it
                        // again in onCreateView.
                        InvoiceDialog invoiceDialog = new InvoiceDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("data", result);
                        invoiceDialog.setArguments(bundle);
                        invoiceDialog.show(getSupportFragmentManager(), "invoiceDialog");
                    }
                } else {
                    AppToast.showToast(Magistrates.this, "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                }
                // Dismissed on both branches, after the next step has been started.
                pd.dismiss();
            }

            @Override
            protected String doInBackground(Void... arg) {
                String result = "";
                String url = "https://conference.example/mobile/api/registrations";
                Log.i("LOGIN URL", url);
                Log.i("JSON STRING", jsonObject.toString());

                HttpPostRequest req = new HttpPostRequest(url, jsonObject.toString());
                try {
                    // A group registration keeps the whole response body; a single one keeps only
                    // its "data" object. A body that is not JSON or has no "data" throws
                    // JSONException, which leaves result as the empty string.
                    result = isGroupRegistration ? req.process() : new JSONObject(req.process()).
                            getJSONObject("data").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }
        };
        // The thread-pool executor lets this run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Shows the invoice built from the server's registration data, with buttons to pay online or
     * by bank deposit. Both routes go through finishRegistration, which signs the user up before
     * continuing.
     */
    public static class InvoiceDialog extends DialogFragment {
        TextView name, yearOfCall, mobilePhoneNumber, firm, email, address, orderId, fees;
        /**
         * Payment values used by doOnlinePayment; they are assigned only when every key in the
         * argument parses.
         */
        String fullName_, orderId_, amount_, email_;
        boolean isInternational_;
        NBAUtility nbaUtility;
        String data;
        /**
         * Stays null when parsing fails, and the pay and bank buttons check it before going on.
         */
        JSONObject jsonResponse = null;

        public InvoiceDialog() {
            // Starts as false and is replaced by the "international" value from the parsed data;
            // it picks the currency code in doOnlinePayment.
            isInternational_ = false;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            nbaUtility = new NBAUtility(getActivity());

            View view = inflater.inflate(R.layout.invoice_2, container, false);
            // Neither an outside tap nor the back key closes the dialog, so it can only be left
            // through its cancel, pay or bank buttons.
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);

            // The string put into the arguments by doSubmission, holding the server's "data"
            // object.
            data = getArguments().getString("data");

            name = (TextView) view.findViewById(R.id.name);
            yearOfCall = (TextView) view.findViewById(R.id.yearOfCall);
            mobilePhoneNumber = (TextView) view.findViewById(R.id.mobilePhoneNumber);
            firm = (TextView) view.findViewById(R.id.firm);
            email = (TextView) view.findViewById(R.id.email);
            address = (TextView) view.findViewById(R.id.address);
            orderId = (TextView) view.findViewById(R.id.orderId);
            fees = (TextView) view.findViewById(R.id.fees);

            try {
                // Every key below is required: getString or getBoolean throws on a missing key,
                // and since all reads come before any setText, one missing key leaves every field
                // blank.
                jsonResponse = new JSONObject(data);
                String _suffix = jsonResponse.getString("suffix");
                String _prefix = jsonResponse.getString("prefix");
                String _surname = jsonResponse.getString("surname");
                String _middleName = jsonResponse.getString("middleName");
                String _firstName = jsonResponse.getString("firstName");
                String _email = jsonResponse.getString("email");
                String _yearOfCall = jsonResponse.getString("yearCalled");
                String _firm = jsonResponse.getString("company");
                String _conferenceFees = jsonResponse.getString("conferenceFee");
                String _regCode = jsonResponse.getString("regCode");
                // Joins the registration code and the fee with a hyphen; a regCode of "R12" and a
                // fee of "5000" give "R12-5000".
                String _orderId = _regCode + "-" + _conferenceFees;
                String _phone = jsonResponse.getString("mobile");
                String _address = jsonResponse.getString("address");
                isInternational_ = jsonResponse.getBoolean("international");

                // The displayed name includes prefix and suffix, while fullName_ for the payment
                // screen leaves them out.
                String fullName = _prefix + " " + _firstName + " " + _middleName + " " + _surname + " " + _suffix;
                name.setText(fullName);
                yearOfCall.setText(_yearOfCall);
                mobilePhoneNumber.setText(_phone);
                firm.setText(_firm);
                email.setText(_email);
                address.setText(_address);
                orderId.setText(_orderId);
                fees.setText(_conferenceFees);

                fullName_ = _firstName + " " + _middleName + " " + _surname;
                orderId_ = _orderId;
                amount_ = _conferenceFees;
                email_ = _email;

            } catch (JSONException e) {
                e.printStackTrace();
                // Cleared explicitly, because the object may already have been assigned when a
                // later getString threw.
                jsonResponse = null;
                AppToast.showToast(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
            }

            view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });

            view.findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nbaUtility.isInternetAvailable()) {
                        // jsonResponse is null when the argument could not be parsed as JSON or
                        // lacked a key, so the display fields and payment values are unset.
                        if (jsonResponse != null) {
                            try {
                                // The flags are added to the parsed object itself, and the updated
                                // object is what gets posted to sign-up.
                                jsonResponse.put("completed", true);
                                jsonResponse.put("webpay", true);
                                finishRegistration(jsonResponse.toString(), "webpay");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            AppToast.showToast(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                        }
                    } else {
                        // Offline, the pay button shows an alert, while the bank button below only
                        // shows a toast.
                        final MyAlertDialog ad = new MyAlertDialog(getActivity(), "Check your internet connection");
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

            view.findViewById(R.id.bank).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nbaUtility.isInternetAvailable()) {
                        if (jsonResponse != null) {
                            try {
                                jsonResponse.put("completed", true);
                                // Marks the bank route; the "bankpay" type then sends
                                // finishRegistration's continue button to BankInvoiceDialog.
                                jsonResponse.put("bankpay", true);
                                finishRegistration(jsonResponse.toString(), "bankpay");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            AppToast.showToast(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                        }
                    } else {
                        AppToast.showToast(getActivity(), "Please check your internet connection. \n You need internet to proceed.", Toast.LENGTH_LONG, 0);
                    }
                }
            });

            return view;
        }

        /**
         * Opens the payment screen with the order id, email, amount and name saved while parsing,
         * then closes the host activity. Called from the continue prompt only after sign-up has
         * succeeded.
         */
        public void doOnlinePayment() {
            AppToast.showToast(getActivity(), "Connecting to payment gateway", Toast.LENGTH_SHORT, 1);

            Intent payment = new Intent(getActivity(), PaymentActivity.class);
            payment.putExtra("orderId", orderId_);
            payment.putExtra("email", email_);
            payment.putExtra("amt", amount_);
            payment.putExtra("fullName", fullName_);

            // The currency code sent to the payment screen is one of two fixed numbers, picked by
            // the parsed "international" flag.
            if (isInternational_)
                payment.putExtra("currCode", 840);
            else
                payment.putExtra("currCode", 566);

            startActivity(payment);
            // Finishing the registration activity means going back from the payment screen does
            // not return to this form.
            getActivity().finish();
        }

        /**
         * Posts the completed record to sign-up and extracts the login token. Once the token is
         * stored, the continue prompt sends the user to online payment for "webpay" or to the bank
         * invoice for any other type.
         */
        public void finishRegistration(final String jsonData, final String type) {
            Log.i("JSON SIGN UP DATA", jsonData);
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                // Created when the task object is built, while the fragment is still attached, so
                // getActivity() has a host at that point.
                MyProgressDialog pd = new MyProgressDialog(getActivity(), "", "Initiating transaction...", 0);

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    pd.show();
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    Log.i("Students SIGNUP", "response received");
                    // The token from sign-up is stored in preferences under "nba_pref_token"
                    // before the continue prompt appears. When the sign-up failed or its token
                    // could not be parsed, nothing is stored and there is no prompt.
                    if (result.isEmpty()) {
                        pd.dismiss();
                        AppToast.showToast(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                        return;
                    }
                    nbaUtility.editPreference("nba_prefs", "nba_pref_token", result);
                    pd.dismiss();

                    final MyAlertDialog ad = new MyAlertDialog(getActivity(), "Your Login details have been sent to your email address. You can continue to payment.");
                    ad.setButton(DialogInterface.BUTTON_POSITIVE, "Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ad.dismiss();

                            // Any type other than "webpay" takes the bank branch.
                            if (type.equals("webpay")) {
                                //finish payment online
                                doOnlinePayment();
                            } else {
                                //load bank deposit page
                                BankInvoiceDialog bankInvoiceDialog = new BankInvoiceDialog();
                                Bundle bundle = new Bundle();
                                // Passes the original argument string, not jsonResponse with its
                                // added flags; BankInvoiceDialog reads the same keys from it.
                                bundle.putString("data", data);
                                bankInvoiceDialog.setArguments(bundle);
                                // Shown through this fragment's own manager, before the invoice
                                // dialog is dismissed on the next line.
                                bankInvoiceDialog.show(getFragmentManager(), "BankInvoiceDialog");
                            }

                            // Closes the invoice dialog once the next step has been launched,
                            // whichever branch was taken.
                            getDialog().dismiss();
                        }
                    });
                    ad.show();

                }

                @Override
                protected String doInBackground(Void... arg) {
                    String result = "";
                    String url = "https://conference.example/mobile/auth/signup";
                    HttpPostRequest req = new HttpPostRequest(url, jsonData);
                    String response = req.process();
                    try {
                        // The token sits at data.token in the reply; a body that is not JSON or
                        // lacks either key leaves result empty, which onPostExecute treats as
                        // failure.
                        result = new JSONObject(response).getJSONObject("data").getString("token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return result;
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    //bank invoice
    public static class BankInvoiceDialog extends DialogFragment {
        /**
         * Views of the bank deposit invoice: name, payment code, phone and fee.
         */
        TextView name, code, phoneNumber, fees;
        String data;
        NBAUtility nbaUtility;

        public BankInvoiceDialog() {
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            nbaUtility = new NBAUtility(getActivity());

            View view = inflater.inflate(R.layout.invoice_bank, container, false);
            // Like InvoiceDialog, it can only be closed through its finish button.
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);

            // Set by finishRegistration from the invoice dialog's original argument string.
            data = getArguments().getString("data");

            name = (TextView) view.findViewById(R.id.name);
            code = (TextView) view.findViewById(R.id.code);
            phoneNumber = (TextView) view.findViewById(R.id.phoneNumber);
            fees = (TextView) view.findViewById(R.id.fees);

            try {
                String _suffix, _prefix, _surname, _middleName, _firstName, _email, _yearOfCall, _firm, _conferenceFees, _regCode, _orderId, _phone, _address;
                // Keys that are read but never shown, such as email, company and address, must
                // still be present; a missing one throws and leaves every view blank.
                JSONObject jsonResponse = new JSONObject(data);
                _suffix = jsonResponse.getString("suffix");
                _prefix = jsonResponse.getString("prefix");
                _surname = jsonResponse.getString("surname");
                _middleName = jsonResponse.getString("middleName");
                _firstName = jsonResponse.getString("firstName");
                _email = jsonResponse.getString("email");
                _yearOfCall = jsonResponse.getString("yearCalled");
                _firm = jsonResponse.getString("company");
                _conferenceFees = jsonResponse.getString("conferenceFee");
                _regCode = jsonResponse.getString("regCode");
                _orderId = _regCode + "-" + _conferenceFees;
                // Reads "phone", the key under which the office telephone was submitted, whereas
                // InvoiceDialog shows "mobile".
                _phone = jsonResponse.getString("phone");
                _address = jsonResponse.getString("address");

                // The name order here is prefix, surname, middle name, first name, suffix, unlike
                // InvoiceDialog's first-name-first order.
                name.setText(_prefix + " " + _surname + " " + _middleName + " " + _firstName + " " + _suffix);
                phoneNumber.setText(_phone);
                // The payment code uses the same regCode-fee format as the invoice's order id.
                code.setText(_orderId);
                fees.setText(_conferenceFees);

            } catch (JSONException e) {
                e.printStackTrace();
                AppToast.showToast(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
            }

            view.findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), Login.class);
                    // CLEAR_TOP removes the activities above an existing Login instance in the
                    // task, so the user lands on login without the registration screens beneath
                    // it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getDialog().dismiss();
                    // The dialog is dismissed before the host activity finishes, so the dialog is
                    // closed first.
                    getActivity().finish();
                }
            });

            return view;
        }
    }
}
