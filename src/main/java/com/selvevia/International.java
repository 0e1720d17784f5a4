/*
 * Collects an international attendee's registration form, posts it, and leads the user through an
 * invoice to online payment. onCreate sets up the action bar and binds the views, then LoadParams
 * fetches the conference fee in the background, shows it, and only then attaches the country
 * picker and Next handlers. Next validates the fields, builds a JSON registration and passes it to
 * doSubmission. For a group registration the screen closes and broadcasts a refresh; otherwise the
 * returned data object goes to InvoiceDialog. Pay in that dialog sends the record to sign-up
 * through finishRegistration, stores the returned token, and then doOnlinePayment starts
 * PaymentActivity. isGroupRegistration, read from the launching intent, decides both the request
 * body and the path taken after submission.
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

import com.main.PaymentActivity;
import com.mukesh.countrypicker.fragments.CountryPicker;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;
import com.evrario.nbaagc2016.R;
import com.utility.AppToast;
import com.utility.HttpPostRequest;
import com.utility.MyAlertDialog;
import com.utility.MyProgressDialog;
import com.utility.NBAActivity;
import com.utility.NBAUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class International extends NBAActivity {
    TextView fees;
    EditText prefix, surname, middleName, firstName, suffix, firm, designation, address, mobile, officeTelephone, email;
    Button country, cancel, next;
    boolean isGroupRegistration;
    ProgressDialog progressDialog;
    /**
     * Keeps its initial text when the fee request fails, throws, or returns a statusCode other
     * than 200, so the label then reads "CONFERENCE FEE: not calculated yet".
     */
    String feesToPay = "not calculated yet";
    /**
     * Shared helper used here for dp conversion, email validation, connectivity checks and
     * preference access; it is created in onCreate before LoadParams runs.
     */
    NBAUtility nbaUtility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_international);

        ActionBar actionBar = getSupportActionBar();
        // Hides the default home icon and title and shows the custom layout instead; the
        // getCustomView lookups below need setCustomView to have run first.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.action_bar_layout);

        // The custom view's parent is cast to Toolbar, and its insets and padding are set to zero
        // so the custom bar layout spans the full width.
        Toolbar parent = (Toolbar) getSupportActionBar().getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);
        parent.setPadding(0, 0, 0, 0);

        TextView barTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.barTitle);
        ImageView backButton = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backButton);
        ImageView menuButton = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.menuButton);
        // INVISIBLE rather than GONE keeps the menu button's space, so the title keeps the same
        // position in the bar.
        menuButton.setVisibility(View.INVISIBLE);

        barTitle.setText("INTERNATIONAL ATTENDEES");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Defaults to false when the extra is absent, so a launch without it takes the individual
        // path that ends in the invoice.
        isGroupRegistration = getIntent().getBooleanExtra("isGroupRegistration", false);

        // This dialog is shared with LoadParams, which shows and dismisses it, so it must exist
        // before the task is executed below.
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

        country = (Button) findViewById(R.id.country);
        cancel = (Button) findViewById(R.id.cancel);
        next = (Button) findViewById(R.id.next);
        fees = (TextView) findViewById(R.id.fees);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Started last so every view field is bound before onPostExecute uses it; until the fee
        // request finishes, the country and Next buttons have no listeners.
        new LoadParams().execute();
    }

    /**
     * Fetches the fee off the UI thread while the progress dialog is shown, then fills the fee
     * label and installs the interactive handlers in onPostExecute on the UI thread.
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
            try {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("category", "11");

                String feeUrl = "https://agc-conference.example/mobile/conferenceFee";
                HttpPostRequest request = new HttpPostRequest(feeUrl, jsonObject.toString());

                // Any failure here, whether in the network call, in parsing a non-JSON body or
                // from a missing key, lands in the catch below and leaves feesToPay unchanged.
                JSONObject response = new JSONObject(request.process());

                if (response.getInt("statusCode") == 200) {
                    feesToPay = response.getString("conferenceFee");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the UI thread after doInBackground; for example, a response conferenceFee of
            // "50000" shows "CONFERENCE FEE: 50000".
            fees.setText("CONFERENCE FEE: " + feesToPay);

            country.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new picker is created on each click, and its listener is set after show()
                    // so it is in place before any country can be tapped.
                    final CountryPicker picker = CountryPicker.newInstance("Select Country");
                    picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
                    picker.setListener(new CountryPickerListener() {
                        @Override
                        public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                            // The leading spaces push the name away from the flag drawable placed
                            // at the left; Next trims them off, so _country holds only the country
                            // name.
                            country.setText("     " + name);
                            picker.dismiss();
                            country.setCompoundDrawablesWithIntrinsicBounds(flagDrawableResID, 0, 0, 0);
                            // Converts 5dp to pixels for the current screen density, so the
                            // padding around the flag and text looks the same across devices.
                            country.setPadding(nbaUtility.dpToPixels(5), nbaUtility.dpToPixels(5), nbaUtility.dpToPixels(5), nbaUtility.dpToPixels(5));
                        }
                    });
                }
            });

            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each value is trimmed, so a field that holds only spaces counts as empty in
                    // the checks below.
                    String _prefix = prefix.getText().toString().trim();
                    String _surname = surname.getText().toString().trim();
                    String _middleName = middleName.getText().toString().trim();
                    String _firstName = firstName.getText().toString().trim();
                    String _suffix = suffix.getText().toString().trim();
                    String _firm = firm.getText().toString().trim();
                    String _designation = designation.getText().toString().trim();
                    String _address = address.getText().toString().trim();
                    String _mobile = mobile.getText().toString().trim();
                    String _officeTelephone = officeTelephone.getText().toString().trim();
                    String _email = email.getText().toString().trim();
                    String _country = country.getText().toString().trim();

                    // Each watcher clears its field's error as soon as the text changes, so an
                    // error marker goes away once the user edits that field. Middle name, suffix,
                    // address and office telephone get no watcher and no error.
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

                    // Each check is independent, so every failing field shows its error at once. A
                    // later check on the same field overwrites an earlier one: an empty mobile
                    // first gets "Input mobile phone number", which the length check then replaces
                    // because 0 is not 11.
                    if (_prefix.isEmpty()) prefix.setError("Input prefix");
                    if (_surname.isEmpty()) surname.setError("Input surname");
                    if (_firstName.isEmpty()) firstName.setError("Input firstName");
                    if (_firm.isEmpty()) firm.setError("Input firm");
                    if (_designation.isEmpty()) designation.setError("Input designation");
                    if (_mobile.isEmpty()) mobile.setError("Input mobile phone number");
                    if (_email.isEmpty()) email.setError("Input email");
                    if (_country.isEmpty()) country.setError("Select country");
                    if (!nbaUtility.emailValidator(_email)) email.setError("Invalid email");
                    // length() counts the characters of the trimmed text, so "08031234567" passes
                    // and "0803123456", with 10 characters, is marked.
                    if (_mobile.length() != 11) mobile.setError("Phone number must be 11 digits");

                    // Submission needs prefix, surname, first name, firm, designation, mobile,
                    // email and country to be non-empty, the email to pass emailValidator and the
                    // mobile to have 11 characters. Middle name, suffix, address and office
                    // telephone may be empty.
                    if (!(_prefix.isEmpty() || _surname.isEmpty() || _firstName.isEmpty() || _firm.isEmpty() || _designation.isEmpty() || _mobile.isEmpty() || _email.isEmpty() || _country.isEmpty()) && nbaUtility.emailValidator(_email) && _mobile.length() == 11) {
                        // The form's firm is sent under "company" and the office telephone under
                        // "phone". The fixed flags mark the record as international, with onsite
                        // material and a filled form.
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("prefix", _prefix);
                            jsonObject.put("surname", _surname);
                            jsonObject.put("middleName", _middleName);
                            jsonObject.put("firstName", _firstName);
                            jsonObject.put("suffix", _suffix);
                            jsonObject.put("country", _country);
                            jsonObject.put("company", _firm);
                            jsonObject.put("designation", _designation);
                            jsonObject.put("address", _address);
                            jsonObject.put("mobile", _mobile);
                            jsonObject.put("phone", _officeTelephone);
                            jsonObject.put("email", _email);
                            jsonObject.put("registrationType", "international");
                            jsonObject.put("material", "onsite");
                            jsonObject.put("international", true);
                            jsonObject.put("formFilled", true);

                            if (isGroupRegistration) {
                                jsonObject.put("isGroup", true);
                                // The owner id is read from the "nba_prefs" preferences under
                                // "user_details_group_id" and defaults to an empty string when
                                // that key is missing.
                                jsonObject.put("owner", nbaUtility.loadPreference("nba_prefs").getString("user_details_group_id", ""));
                            }

                            // Connectivity is checked before any request is made; when offline
                            // only the toast appears, and the form keeps its input so it can be
                            // sent again.
                            if (nbaUtility.isInternetAvailable()) {
                                doSubmission(jsonObject);
                            } else {
                                AppToast.showToast(International.this, "Please check your internet connection. \n You need internet to proceed.", Toast.LENGTH_LONG, 0);
                            }


                        } catch (JSONException e) {
                            // Only put() can throw here; the user gets the generic failure toast
                            // and nothing is submitted.
                            e.printStackTrace();
                            AppToast.showToast(International.this, "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                        }
                    }
                }
            });
            // Runs after both listeners are attached, whether or not the fee was loaded, so the
            // form becomes usable even when the fee label shows the placeholder.
            progressDialog.dismiss();
        }
    }

    /**
     * Posts the registration on the thread pool executor, so it does not wait behind other
     * AsyncTasks on the serial executor. An empty result string means failure, and any non-empty
     * string means success.
     */
    public void doSubmission(JSONObject jsonObject) {
        // A local dialog captured by the anonymous task, separate from the progressDialog field
        // used by LoadParams.
        MyProgressDialog pd = new MyProgressDialog(this);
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
                Log.i("LOGIN RESPONSE", "this is " + s);
                // doInBackground returns "" on a parse failure, so this branch is reached only
                // with a raw body for a group registration or a serialized data object for an
                // individual one.
                if (!s.isEmpty()) {
                    if (isGroupRegistration) {
                        // The activity is finished first and then the "intent_group_refresh"
                        // broadcast is sent, through LocalBroadcastManager, to receivers in this
                        // app's process.
                        finish();
                        LocalBroadcastManager.getInstance(International.this).sendBroadcast(new Intent("intent_group_refresh"));
                    } else {
                        // The data object goes in as a string argument, and the dialog parses it
                        // again in onCreateView; arguments are kept when the fragment is
                        // recreated.
                        InvoiceDialog invoiceDialog = new InvoiceDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("data", s);
                        invoiceDialog.setArguments(bundle);
                        invoiceDialog.show(getSupportFragmentManager(), "invoiceDialog");
                    }
                } else {
                    AppToast.showToast(International.this, "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                }
                pd.dismiss();
            }

            @Override
            protected String doInBackground(Void... params) {
                String result = "";

                String url = "https://agc-conference.example/mobile/api/registrations";
                Log.i("LOGIN URL", url);
                Log.i("JSON STRING", jsonObject.toString());

                HttpPostRequest httpPostRequest = new HttpPostRequest(url, jsonObject.toString());
                String response = httpPostRequest.process();
                try {
                    // A group response is returned unparsed, so any non-empty body counts as
                    // success. An individual response must hold a "data" object; otherwise the
                    // JSONException leaves result as "".
                    if (isGroupRegistration) {
                        result = response;
                    } else {
                        JSONObject res = new JSONObject(response);
                        result = res.getJSONObject("data").toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return result;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows the invoice built from the "data" argument and drives the pay flow. Because it is a
     * static nested class, the fragment manager can recreate it without an outer International
     * instance. The fields ending in an underscore hold the values that doOnlinePayment sends to
     * PaymentActivity.
     */
    public static class InvoiceDialog extends DialogFragment {
        TextView name, yearOfCall, mobilePhoneNumber, firm, email, address, orderId, fees;
        String data, orderId_, amount_, email_, fullName_;
        JSONObject jsonResponse = null;
        boolean isInternational_ = false;
        NBAUtility nbaUtility;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Created from the host activity, so the connectivity check and the preference write
            // in this dialog use that activity's context.
            nbaUtility = new NBAUtility(getActivity());
            View fragView = inflater.inflate(R.layout.invoice, container, false);

            // With both calls in place, touching outside the dialog and pressing back do nothing,
            // so only the Cancel and Pay buttons lead out of it.
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);

            data = getArguments().getString("data");

            name = (TextView) fragView.findViewById(R.id.name);
            yearOfCall = (TextView) fragView.findViewById(R.id.yearOfCall);
            mobilePhoneNumber = (TextView) fragView.findViewById(R.id.mobilePhoneNumber);
            firm = (TextView) fragView.findViewById(R.id.firm);
            email = (TextView) fragView.findViewById(R.id.email);
            address = (TextView) fragView.findViewById(R.id.address);
            orderId = (TextView) fragView.findViewById(R.id.orderId);
            fees = (TextView) fragView.findViewById(R.id.fees);

            try {

                // jsonResponse is assigned before any key is read. The catch clears it when data
                // is not valid JSON or lacks a key, which is the case the Pay handler checks for.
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
                // The order id joins the registration code and the fee with a hyphen, so regCode
                // "AB12" with fee "50000" gives "AB12-50000".
                String _orderId = _regCode + "-" + _conferenceFees;
                String _phone = jsonResponse.getString("mobile");
                String _address = jsonResponse.getString("address");
                Boolean _isInternational = jsonResponse.getBoolean("international");

                // Joins all five name parts with single spaces, so an empty middle name or suffix
                // leaves a double space or a trailing space in the text.
                name.setText(_prefix + " " + _firstName + " " + _middleName + " " + _surname + " " + _suffix);
                yearOfCall.setText(_yearOfCall);
                mobilePhoneNumber.setText(_phone);
                firm.setText(_firm);
                email.setText(_email);
                address.setText(_address);
                orderId.setText(_orderId);
                fees.setText(_conferenceFees);


                // Unlike the displayed name, this leaves out the prefix and suffix, and it is what
                // PaymentActivity receives as "fullName".
                fullName_ = _firstName + " " + _middleName + " " + _surname;
                orderId_ = _orderId;
                amount_ = _conferenceFees;
                email_ = _email;
                isInternational_ = _isInternational;

            } catch (JSONException e) {
                e.printStackTrace();
                // Because the views are filled only after every key has been read, a failed read
                // leaves them showing the layout defaults and leaves the underscore fields null or
                // false.
                jsonResponse = null;
                AppToast.showToast(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
            }

            View cancel = fragView.findViewById(R.id.cancel);
            View pay = fragView.findViewById(R.id.pay);

            // Watch for button clicks.
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Closes only the invoice; the International activity stays open with the form
                    // still filled in.
                    getDialog().dismiss();
                }
            });

            pay.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Connectivity is checked before jsonResponse, so the offline toast is shown
                    // even when the invoice data failed to parse.
                    if (nbaUtility.isInternetAvailable()) {
                        if (jsonResponse != null) {
                            try {
                                // Adds the two flags to the object parsed from the submission
                                // response and sends the whole record to sign-up. put replaces
                                // existing keys, so pressing Pay again sends the same flags once
                                // more.
                                jsonResponse.put("completed", true);
                                jsonResponse.put("webpay", true);
                                finishRegistration(jsonResponse.toString());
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

            return fragView;
        }

        /**
         * Reached only from the Continue button after a token has been stored. It opens the
         * payment screen with the order id, email, amount, name and currency code, then finishes
         * International so that back from payment does not return to the form.
         */
        public void doOnlinePayment() {
            AppToast.showToast(getActivity(), "Connecting to payment gateway", Toast.LENGTH_SHORT, 1);
            Intent payIntent = new Intent(getActivity(), PaymentActivity.class);
            payIntent.putExtra("orderId", orderId_);
            payIntent.putExtra("email", email_);
            payIntent.putExtra("amt", amount_);
            payIntent.putExtra("fullName", fullName_);
            // ISO 4217 numeric codes: 840 = USD, 566 = NGN
            if (isInternational_)
                payIntent.putExtra("currCode", 840);
            else
                payIntent.putExtra("currCode", 566);


            startActivity(payIntent);
            // getActivity() is the International host, so the registration form closes once the
            // payment screen has been started.
            getActivity().finish();
        }

        /**
         * Sends the registration to sign-up and stores the returned token. A failed request or a
         * missing data.token key gives an empty token, which is reported as a failure.
         */
        public void finishRegistration(String jsonData) {
            Log.i("JSON SIGN UP DATA", jsonData);
            new AsyncTask<Void, Void, String>() {
                // Built when the anonymous task is created, which happens on the UI thread before
                // execute, so onPreExecute can show it at once.
                MyProgressDialog pd = new MyProgressDialog(getActivity(), "", "Initiating transaction...", 0);

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    pd.show();
                }

                @Override
                protected String doInBackground(Void... params) {
                    String token = "";
                    String url = "https://agc-conference.example/mobile/auth/signup";
                    HttpPostRequest httpPostRequest = new HttpPostRequest(url, jsonData);
                    // Sends jsonData unchanged; the token is found only under data.token in the
                    // response.
                    String res = httpPostRequest.process();
                    try {
                        JSONObject response_ = new JSONObject(res);
                        JSONObject success = response_.getJSONObject("data");
                        token = success.getString("token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return token;
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    Log.i("International SIGNUP", "token received: " + !s.isEmpty());
                    if (s.isEmpty()) {
                        pd.dismiss();
                        AppToast.showToast(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                        return;
                    }
                    // The token is saved under "nba_pref_token" in "nba_prefs" before the alert is
                    // shown, so it is already stored when payment starts.
                    nbaUtility.editPreference("nba_prefs", "nba_pref_token", s);
                    pd.dismiss();
                    final MyAlertDialog ad = new MyAlertDialog(getActivity(), "Your Login details have been sent to your email address. You can continue to payment.");
                    ad.setButton(DialogInterface.BUTTON_POSITIVE, "Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ad.dismiss();
                            // Closes the alert and the invoice dialog before payment starts, and
                            // doOnlinePayment then also finishes the host activity.
                            getDialog().dismiss();
                            doOnlinePayment();
                        }
                    });
                    ad.show();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
