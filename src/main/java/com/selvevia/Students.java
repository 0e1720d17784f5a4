/*
 * Registers a law-school student for the conference and then leads them into payment. onCreate
 * binds the form and starts LoadParams, which fetches the conference fee and only then wires the
 * Next button. Next validates the form and calls doSubmission, which posts the registration. A
 * group registration then closes the screen and broadcasts a refresh. Anything else opens
 * InvoiceDialog, which posts a signup, stores the returned token and then launches online payment
 * or opens BankInvoiceDialog. The server's registration record travels between these screens as a
 * JSON string under the "data" argument.
 */
package com.selvevia;

import android.app.ProgressDialog;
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

/**
 * Form screen for a single student or a group member. The fields hold the bound views and the
 * state that is shared between onCreate, the background tasks and the click handlers.
 */
public class Students extends NBAActivity {
    /**
     * Bound in onCreate and read by the Next handler. Middle name, suffix, address and office
     * telephone are sent without any emptiness check; the other seven fields are required.
     */
    EditText prefix, surname, middleName, firstName, suffix,
            designation, lawSchool, address, mobile, officeTelephone, email;
    Button next, cancel;
    ProgressDialog progressDialog;
    TextView fees;
    /**
     * Shown after "CONFERENCE FEE: " when the fee request fails or does not return status 200.
     * LoadParams overwrites it on a background thread, and onPostExecute reads it on the main
     * thread afterwards.
     */
    String feesToPay = "not calculated yet";
    NBAUtility nbaUtility;
    /**
     * Taken from the launching intent and false when the extra is absent. It decides whether the
     * payload carries the group fields and whether a successful submission closes the screen or
     * shows the invoice.
     */
    boolean isGroupRegistration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before any findViewById below, or every lookup would return
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_students);

        ActionBar actionBar = getSupportActionBar();

        // Disable the default and enable the custom
        actionBar.setDisplayShowHomeEnabled(false);
        // With the default title hidden, the custom layout's barTitle is the only title text
        // shown.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        // Set custom view
        actionBar.setCustomView(R.layout.action_bar_layout);

        // The custom view's parent is cast to Toolbar so its default content insets and padding
        // can be removed. Without this, the custom bar would not reach the screen edges.
        Toolbar parent = (Toolbar) getSupportActionBar().getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);
        parent.setPadding(0, 0, 0, 0);

        TextView barTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.barTitle);
        ImageView backButton = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backButton);
        ImageView menuButton = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.menuButton);
        // INVISIBLE rather than GONE, so the menu icon still takes up its place in the bar layout.
        menuButton.setVisibility(View.INVISIBLE);

        barTitle.setText("LAW SCHOOL STUDENTS");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Read before the form is built; the Next handler and doSubmission both consult it later.
        isGroupRegistration = getIntent().getBooleanExtra("isGroupRegistration", false);
        // One dialog shared by LoadParams, which shows it before the fee request and dismisses it
        // after wiring Next.
        progressDialog = new MyProgressDialog(this);
        nbaUtility = new NBAUtility(this);

        prefix = (EditText) findViewById(R.id.prefix);
        surname = (EditText) findViewById(R.id.surname);
        middleName = (EditText) findViewById(R.id.middleName);
        firstName = (EditText) findViewById(R.id.firstName);
        suffix = (EditText) findViewById(R.id.suffix);

        designation = (EditText) findViewById(R.id.designation);
        lawSchool = (EditText) findViewById(R.id.lawSchool);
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

        // Started last, because LoadParams.onPostExecute writes to fees and next, and both must
        // already be bound.
        new LoadParams().execute();
    }

    /**
     * Fetches the fee for the form, then installs the Next handler. Until it finishes, tapping
     * Next does nothing because no listener is set.
     */
    private class LoadParams extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before doInBackground, so the dialog is up
            // before the request starts.
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The request body is a single-field JSON object naming the category.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("category", "10");

                // Any failure here, whether network, a body that is not JSON or a missing key,
                // lands in the catch below and leaves feesToPay at its default.
                JSONObject jsonResponse = new JSONObject(new HttpPostRequest(
                        "https://registration-api.example/mobile/conferenceFee", jsonObject.toString()).process());

                // Only status 200 replaces the default. For example, a body with statusCode 200
                // and conferenceFee "25000" makes feesToPay "25000".
                if (jsonResponse.getInt("statusCode") == 200)
                    feesToPay = jsonResponse.getString("conferenceFee");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Main-thread update from the value doInBackground left, e.g. "CONFERENCE FEE: 25000",
            // or "CONFERENCE FEE: not calculated yet" on failure.
            fees.setText("CONFERENCE FEE: " + feesToPay);

            // Each tap re-reads the form, so every validation uses the current text rather than
            // values captured when the fee loaded.
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Values are trimmed, so a field holding only spaces counts as empty for every
                    // check below.
                    final String prefix_ = prefix.getText().toString().trim();
                    final String surname_ = surname.getText().toString().trim();
                    final String middleName_ = middleName.getText().toString().trim();
                    final String firstName_ = firstName.getText().toString().trim();
                    final String suffix_ = suffix.getText().toString().trim();

                    final String designation_ = designation.getText().toString().trim();
                    final String lawSchool_ = lawSchool.getText().toString().trim();
                    final String address_ = address.getText().toString().trim();

                    final String mobile_ = mobile.getText().toString().trim();
                    final String officeTelephone_ = officeTelephone.getText().toString().trim();
                    final String email_ = email.getText().toString().trim();

                    // Each watcher clears its field's error as soon as the text changes, so a red
                    // marker disappears while the user corrects it.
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

                    lawSchool.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            lawSchool.setError(null);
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

                    // The checks are independent ifs rather than an else chain, so every failing
                    // field shows its own error on the same tap.
                    if (prefix_.isEmpty()) {
                        prefix.setError("Input prefix");
                    }

                    if (surname_.isEmpty()) {
                        surname.setError("Input surname");
                    }

                    if (firstName_.isEmpty()) {
                        firstName.setError("Input firstName");
                    }

                    if (designation_.isEmpty()) {
                        designation.setError("Input designation");
                    }

                    if (lawSchool_.isEmpty()) {
                        lawSchool.setError("Input law school");
                    }

                    if (mobile_.isEmpty()) {
                        mobile.setError("Input mobile phone number");
                    }

                    if (email_.isEmpty()) {
                        email.setError("Input email");
                    }

                    // This runs after the emptiness check. When both fail, the later setError
                    // replaces "Input email" with "Invalid email".
                    if (!nbaUtility.emailValidator(email_)) {
                        email.setError("Invalid email");
                    }

                    // Only the length is checked: any trimmed 11-character string passes, for
                    // example "08012345678", while "0801234567" (10 characters) fails.
                    if (!(mobile_.length() == 11)) {
                        mobile.setError("Phone number must be 11 digits");
                    }

                    // Repeats every condition above, so a submission happens only on a tap where
                    // none of the errors was set.
                    if (!prefix_.isEmpty()
                            && !surname_.isEmpty()
                            && !firstName_.isEmpty()
                            && !designation_.isEmpty()
                            && !lawSchool_.isEmpty()
                            && !mobile_.isEmpty()
                            && !email_.isEmpty()
                            && nbaUtility.emailValidator(email_)
                            && mobile_.length() == 11) {
                        // Builds the registration payload. JSONObject.put throws JSONException,
                        // which the catch turns into a toast.
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("prefix", prefix_);
                            jsonObject.put("surname", surname_);
                            jsonObject.put("middleName", middleName_);
                            jsonObject.put("firstName", firstName_);
                            jsonObject.put("suffix", suffix_);

                            // The law school goes under "company". InvoiceDialog later reads the
                            // server's "company" back and shows it in the firm view.
                            jsonObject.put("company", lawSchool_);
                            jsonObject.put("material", "onsite");
                            jsonObject.put("designation", designation_);
                            jsonObject.put("address", address_);
                            jsonObject.put("mobile", mobile_);
                            jsonObject.put("phone", officeTelephone_);
                            jsonObject.put("email", email_);
                            // Fixed values that are the same for every student submission from
                            // this screen.
                            jsonObject.put("registrationType", "law_students");
                            jsonObject.put("international", false);
                            jsonObject.put("formFilled", true);

                            // A group member adds "isGroup" and an "owner" read from saved
                            // preferences; a missing group id sends "" as the owner.
                            if (isGroupRegistration) {
                                jsonObject.put("isGroup", true);
                                jsonObject.put("owner", nbaUtility.loadPreference("nba_prefs").getString("user_details_group_id", ""));
                            }

                            // Without connectivity, only a toast shows and the form stays as it
                            // is, so the user can tap Next again.
                            if (nbaUtility.isInternetAvailable())
                                doSubmission(jsonObject);
                            else
                                AppToast.showToast(Students.this, "Please check your internet connection. \n You need internet to proceed.", Toast.LENGTH_LONG, 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppToast.showToast(Students.this, "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                        }
                    }
                }
            });
            progressDialog.dismiss();
        }
    }

    /**
     * Posts the payload on the thread-pool executor and routes the result. An empty string means
     * failure; anything else is success.
     */
    public void doSubmission(final JSONObject jsonObject) {
        // A new dialog for each call, captured by the task so it can be dismissed in
        // onPostExecute.
        final MyProgressDialog pd = new MyProgressDialog(Students.this);

        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd.setMessage("Submitting your details...");
                pd.show();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                // doInBackground turns a JSON failure into "", so this branch separates parse
                // failures from usable responses.
                if (!s.isEmpty()) {
                    // The screen closes first and then broadcasts "intent_group_refresh", so
                    // listeners can reload the group list.
                    if (isGroupRegistration) {
                        finish();
                        LocalBroadcastManager.getInstance(Students.this).sendBroadcast(new Intent("intent_group_refresh"));
                    } else {
                        // The "data" object's JSON text is handed over as the "data" argument;
                        // InvoiceDialog parses it again in onCreateView.
                        InvoiceDialog invoiceDialog = new InvoiceDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("data", s);
                        invoiceDialog.setArguments(bundle);
                        invoiceDialog.show(getSupportFragmentManager(), "invoiceDialog");
                    }
                } else {
                    AppToast.showToast(Students.this, "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                }

                pd.dismiss();
            }

            @Override
            protected String doInBackground(Void... voids) {
                String url = "https://registration-api.example/mobile/api/registrations";

                Log.i("LOGIN URL", url);

                Log.i("JSON STRING", jsonObject.toString());

                HttpPostRequest httpPostRequest = new HttpPostRequest(url, jsonObject.toString());
                String response = null;
                try {
                    // A group registration returns the raw body unparsed, so any body that is not
                    // empty counts as success. Otherwise only the nested "data" object is kept,
                    // and a body lacking it gives "".
                    response = isGroupRegistration ? httpPostRequest.process() :
                            new JSONObject(httpPostRequest.process()).getJSONObject("data").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    response = "";
                }
                return response;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Shows the invoice built from the registration record and offers online or bank payment. Both
     * paths first post the record to signup through finishRegistration.
     */
    public static class InvoiceDialog extends DialogFragment {
        TextView
                name, yearOfCall, mobilePhoneNumber, firm, email, address, orderId, fees;
        /**
         * The payment values are filled only when the record parses fully; doOnlinePayment passes
         * them on as intent extras.
         */
        String data, amount_, fullName_, orderId_, email_;
        JSONObject jsonResponse = null;
        boolean isInternational_ = false;
        NBAUtility nbaUtility;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Created here because getActivity is available once the fragment is attached and
            // creating its view.
            nbaUtility = new NBAUtility(getActivity());
            View view = inflater.inflate(R.layout.invoice_2, container, false);

            // Outside taps and the back key cannot close the dialog, so only its buttons can
            // dismiss it.
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);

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
                // jsonResponse is set before any key is read. If a key is missing, the catch
                // clears it, as the views and payment fields stay unset.
                jsonResponse = new JSONObject(data);
                // orderId_ is the registration code and the fee joined with a hyphen, e.g. regCode
                // "AB12" and fee "25000" give "AB12-25000". The same string is shown and later
                // sent to payment.
                String suffix = jsonResponse.getString("suffix"),
                        prefix = jsonResponse.getString("prefix"),
                        surname = jsonResponse.getString("surname"),
                        middleName = jsonResponse.getString("middleName"),
                        firstName = jsonResponse.getString("firstName"),
                        email = jsonResponse.getString("email"),
                        yearOfCall = jsonResponse.getString("yearCalled"),
                        firm_ = jsonResponse.getString("company"),
                        confereneFees = jsonResponse.getString("conferenceFee"),
                        regCode = jsonResponse.getString("regCode"),
                        orderId_ = regCode + "-" + confereneFees,
                        mobile = jsonResponse.getString("mobile"),
                        address_ = jsonResponse.getString("address");

                // Chooses the currency code in doOnlinePayment; it stays false if parsing fails
                // before this line.
                isInternational_ = jsonResponse.getBoolean("international");

                // Joined with single spaces, so an empty middle name leaves a double space, e.g.
                // "Mr Ada  Obi Jr".
                name.setText(prefix + " " + firstName + " " + middleName + " " + surname + " " + suffix);
                InvoiceDialog.this.yearOfCall.setText(yearOfCall);
                mobilePhoneNumber.setText(mobile);
                firm.setText(firm_);
                InvoiceDialog.this.email.setText(email);
                InvoiceDialog.this.address.setText(address_);
                InvoiceDialog.this.orderId.setText(orderId_);
                this.fees.setText(confereneFees);
                // The name sent to payment leaves out the prefix and suffix that the displayed
                // name includes.
                fullName_ = firstName + " " + middleName + " " + surname;
                this.orderId_ = orderId_;
                amount_ = confereneFees;
                email_ = email;
            } catch (JSONException e) {
                e.printStackTrace();
                jsonResponse = null;
                AppToast.showToast(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
            }

            // Closes only the invoice dialog; the form screen stays open underneath.
            view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });

            // Marks the record completed and paid online, then posts it to signup with type
            // "webpay".
            view.findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nbaUtility.isInternetAvailable()) {
                        // Null when the data argument did not parse as JSON or lacked a key.
                        if (jsonResponse != null) {
                            try {
                                // The flags are written into the shared jsonResponse. After a
                                // failed pay tap and then a bank tap, the body sent carries both
                                // webpay and bankpay set to true.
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
                        AppToast.showToast(getActivity(), "Please check your internet connection. \n You need internet to proceed.", Toast.LENGTH_LONG, 0);
                    }
                }
            });

            // Same flow as the pay button, but flags the record as "bankpay", which later leads to
            // BankInvoiceDialog.
            view.findViewById(R.id.bank).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nbaUtility.isInternetAvailable()) {
                        if (jsonResponse != null) {
                            try {
                                jsonResponse.put("completed", true);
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
         * Relies on the payment fields filled in onCreateView. It starts PaymentActivity with them
         * and then finishes the host screen.
         */
        public void doOnlinePayment() {
            AppToast.showToast(getActivity(), "Connecting to payment gateway", Toast.LENGTH_SHORT, 1);
            Intent payment = new Intent(getActivity(), PaymentActivity.class);
            payment.putExtra("orderId", orderId_);
            payment.putExtra("email", email_);
            payment.putExtra("amt", amount_);
            payment.putExtra("fullName", fullName_);
            // ISO 4217 numeric currency codes: 840 = USD, 566 = NGN
            if (isInternational_)
                payment.putExtra("currCode", 840);
            else
                payment.putExtra("currCode", 566);
            // The launched payment screen receives orderId, email, amt, fullName and currCode.
            startActivity(payment);

            // Finishing the host activity means that leaving the payment screen does not return to
            // the registration form.
            getActivity().finish();
        }

        /**
         * Posts the record to signup and stores the returned token. On a parse failure the token
         * is "", and only a failure toast shows.
         */
        public void finishRegistration(final String jsonData, final String type) {
            Log.i("JSON SIGN UP DATA", jsonData);
            new AsyncTask<Void, Void, String>() {
                // Built when the task is created, on the main thread, before execution begins.
                MyProgressDialog pd = new MyProgressDialog(getActivity(), "", "Initiating transaction...", 0);

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    pd.show();
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);

                    Log.i("Students SIGNUP", "response is " + (s.isEmpty() ? "empty" : "a token"));
                    // An empty token (failed signup) is not stored and does not go on to payment.
                    if (s.isEmpty()) {
                        pd.dismiss();
                        AppToast.showToast(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                        return;
                    }
                    // The token is saved under "nba_pref_token" in the "nba_prefs" preferences
                    // before the user is told to continue.
                    nbaUtility.editPreference("nba_prefs", "nba_pref_token", s);

                    pd.dismiss();

                    final MyAlertDialog ad = new MyAlertDialog(getActivity(),
                            "Your Login details have been sent to your email address. You can continue to payment.");
                    ad.setButton(DialogInterface.BUTTON_POSITIVE, "Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ad.dismiss();

                            // Any type other than "webpay" opens the bank invoice. That dialog
                            // receives the original data string, without the completed or payment
                            // flags added before signup.
                            if (type.equals("webpay"))
                                doOnlinePayment();
                            else {
                                BankInvoiceDialog bankInvoiceDialog = new BankInvoiceDialog();
                                Bundle bundle = new Bundle();
                                bundle.putString("data", data);
                                bankInvoiceDialog.setArguments(bundle);
                                // Shown through the same fragment manager, then the invoice below
                                // is dismissed, so only the bank invoice stays on screen.
                                bankInvoiceDialog.show(getFragmentManager(), "BankInvoiceDialog");
                            }

                            getDialog().dismiss();
                        }
                    });
                    ad.show();
                }

                @Override
                protected String doInBackground(Void... voids) {

                    // Starts as "", so a response that does not parse, or lacks data.token,
                    // returns an empty token.
                    String token = "";
                    String url = "https://registration-api.example/mobile/auth/signup";
                    HttpPostRequest req = new HttpPostRequest(url, jsonData);
                    String response = req.process();

                    try {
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
     * Shows the bank-payment details for the registration record passed in "data", then sends the
     * user to Login.
     */
    public static class BankInvoiceDialog extends DialogFragment {
        TextView name, code, phoneNumber, fees;
        String data;
        NBAUtility nbaUtility;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            nbaUtility = new NBAUtility(getActivity());
            View view = inflater.inflate(R.layout.invoice_bank, container, false);

            // Like InvoiceDialog, only the finish button can close it.
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);

            data = getArguments().getString("data");

            name = (TextView) view.findViewById(R.id.name);
            code = (TextView) view.findViewById(R.id.code);
            phoneNumber = (TextView) view.findViewById(R.id.phoneNumber);
            fees = (TextView) view.findViewById(R.id.fees);

            try {
                JSONObject jsonResponse = new JSONObject(data);
                // The phone view is filled from the record's "phone" key, which the form fills
                // from the office telephone field, rather than from "mobile".
                String suffix = jsonResponse.getString("suffix"),
                        prefix = jsonResponse.getString("prefix"),
                        surname = jsonResponse.getString("surname"),
                        middleName = jsonResponse.getString("middleName"),
                        firstName = jsonResponse.getString("firstName"),
                        email = jsonResponse.getString("email"),
                        yearOfCall = jsonResponse.getString("yearCalled"),
                        firm = jsonResponse.getString("company"),
                        confereneFees = jsonResponse.getString("conferenceFee"),
                        regCode = jsonResponse.getString("regCode"),
                        orderId = regCode + "-" + confereneFees,
                        mobile = jsonResponse.getString("phone"),
                        address = jsonResponse.getString("address");

                // The order here is prefix, surname, middle name, first name, suffix, e.g. "Mr Obi
                // Ada  Jr" when the middle name is empty.
                name.setText(prefix + " " + surname + " " + middleName + " " + firstName + " " + suffix);
                phoneNumber.setText(mobile);
                // The code shown uses the same regCode-fee form as the invoice's order id, e.g.
                // "AB12-25000".
                code.setText(orderId);
                fees.setText(confereneFees);
            } catch (JSONException e) {
                e.printStackTrace();
                AppToast.showToast(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
            }

            // Opens Login with FLAG_ACTIVITY_CLEAR_TOP, so an existing Login instance in the task
            // is brought forward with the activities above it removed. It then dismisses this
            // dialog and finishes the host screen.
            view.findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), Login.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    getDialog().dismiss();
                    getActivity().finish();
                }
            });

            return view;
        }
    }

}
