/*
 * Runs a registration form for one participant category: it loads branch names, a year list and a
 * conference fee in the background, then checks the typed details and posts them as JSON to a
 * registrations endpoint. The load task attaches the spinner, radio and Next listeners only when
 * it finishes, so the form cannot be submitted before the lists exist. A non-group submission
 * returns a record that InvoiceDialog shows. Choosing a payment path there posts that record to a
 * sign-up endpoint, stores the returned token, then opens PaymentActivity or shows
 * BankInvoiceDialog. A group submission instead closes the screen and broadcasts a refresh intent.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.database.Branch;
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
 * Views are bound once in onCreate. The string and boolean fields below hold the last values
 * reported by the listeners, and the Next handler reads them when it is pressed.
 */
public class SANs extends NBAActivity {
    Button cancel, next;
    EditText prefix, surname, middleName, firstName, suffix, firm, address, mobile, officeTelephone, email, state, designation;
    Spinner callToBarYear, nbaBranch;
    ProgressDialog progressDialog;
    NBAUtility nbaUtility;
    /**
     * Filled by LoadParams from nbaUtility.fetchBranches(). branchNames is built from it in the
     * same order, so one spinner position points to the same branch in both lists.
     */
    ArrayList<Branch> branches;
    /**
     * years gets a hint entry at index 0 followed by the years 1960 to 2015, which is 56 year
     * strings and 57 entries in all.
     */
    ArrayList<String> years, branchNames;
    /**
     * Sent as "material". It starts as "branch" and changes to "onsite" only when the individual
     * radio button is checked.
     */
    String _material = "branch";
    /**
     * Set by the year spinner's listener. It holds the hint text when position 0 is chosen, and
     * the Next handler rejects that value.
     */
    String _callToBarYear;
    String _nbaBranch;
    TextView fees;
    /**
     * Shown in the fees label. It keeps this placeholder text if the fee request throws or its
     * statusCode is not 200.
     */
    String feesToPay = "not calculated yet";
    CheckBox chkSan, chkAg, chkLb;
    /**
     * The three flags mirror chkAg, chkSan and chkLb, all start false, and are sent together under
     * "group" as ag, san and bencher.
     */
    boolean isAg = false;
    boolean isSan = false;
    boolean isLb = false;
    /**
     * Read from the launching intent's "isGroupRegistration" extra, with false as the default. It
     * decides whether the submission carries owner details and whether a reply opens an invoice or
     * closes the screen.
     */
    boolean isGroupRegistration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_san);
        final ActionBar actionBar = getSupportActionBar(); //get a reference of the ActionBar
        actionBar.setDisplayShowHomeEnabled(false);//hide the icon
        actionBar.setDisplayShowTitleEnabled(false); //hide the title
        actionBar.setDisplayShowCustomEnabled(true); //enable it to display a custom view in the action bar.
        actionBar.setCustomView(R.layout.action_bar_layout);//add your custom view this layout is your custom toolbar.
        // The custom view sits inside a Toolbar. Clearing its insets and padding lets the custom
        // bar reach the edges instead of keeping the default start inset.
        Toolbar parent = (Toolbar) getSupportActionBar().getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);
        parent.setPadding(0, 0, 0, 0);
        TextView barTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.barTitle);
        ImageView backButton = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backButton);
        ImageView menuButton = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.menuButton);
        // INVISIBLE keeps the menu button's space in the layout, so the title and back button keep
        // their positions.
        menuButton.setVisibility(View.INVISIBLE);
        barTitle.setText("SANs, HONOURABLE AGS & BENCHERS");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        isGroupRegistration = getIntent().getBooleanExtra("isGroupRegistration", false);
        progressDialog = new MyProgressDialog(this);
        nbaUtility = new NBAUtility(this);
        prefix = (EditText) findViewById(R.id.prefix);
        surname = (EditText) findViewById(R.id.surname);
        middleName = (EditText) findViewById(R.id.middleName);
        firstName = (EditText) findViewById(R.id.firstName);
        suffix = (EditText) findViewById(R.id.suffix);
        designation = (EditText) findViewById(R.id.designation);
        address = (EditText) findViewById(R.id.address);
        mobile = (EditText) findViewById(R.id.mobile);
        officeTelephone = (EditText) findViewById(R.id.officeTelephone);
        email = (EditText) findViewById(R.id.email);
        cancel = (Button) findViewById(R.id.cancel);
        next = (Button) findViewById(R.id.next);
        fees = (TextView) findViewById(R.id.fees);
        callToBarYear = (Spinner) findViewById(R.id.callToBarYear);
        nbaBranch = (Spinner) findViewById(R.id.nbaBranch);
        firm = (EditText) findViewById(R.id.firm);
        state = (EditText) findViewById(R.id.state);
        chkSan = (CheckBox) findViewById(R.id.chkSan);
        chkAg = (CheckBox) findViewById(R.id.chkAg);
        chkLb = (CheckBox) findViewById(R.id.chkLb);
        // Each checkbox listener copies the checked state into its flag, so from the first change
        // on each flag matches its box.
        chkSan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isSan = true;
                } else {
                    isSan = false;
                }
            }
        });
        chkAg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isAg = true;
                } else {
                    isAg = false;
                }
            }
        });
        chkLb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isLb = true;
                } else {
                    isLb = false;
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        // Both lists start empty here. LoadParams fills them on a background thread before its
        // onPostExecute hands them to adapters.
        years = new ArrayList<>();
        branchNames = new ArrayList<>();
        (new SANs.LoadParams()).execute();
    }

    /**
     * Fetches branches, builds the year list and asks for the fee off the main thread, then wires
     * the form on the main thread. One progress dialog covers the whole run and is dismissed at
     * the end of onPostExecute.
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
            // fetchBranches runs on the worker thread. branchNames is derived from this list right
            // after, so the two keep the same order.
            branches = nbaUtility.fetchBranches();
            years.add("Select your year of call");
            // The upper bound is exclusive, so i runs from 1960 to 2015, which adds 56 entries
            // after the hint.
            for (int i = 1960; i < 2016; i++) {
                years.add(i + "");
            }
            for (int i = 0; i < branches.size(); i++) {
                branchNames.add(branches.get(i).getName());
            }
            // Any exception here, from the request or from JSON parsing, is caught and only
            // logged. feesToPay keeps its placeholder and the load still completes.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("category", "5");
                HttpPostRequest httpPostRequest = new HttpPostRequest("https://conference.example/mobile/conferenceFee", jsonObject.toString());
                JSONObject response = new JSONObject(httpPostRequest.process());
                // Only a reply whose statusCode is 200 updates the fee. Any other code leaves the
                // placeholder in place.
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
            fees.setText("CONFERENCE FEE: " + feesToPay);
            // The adapters wrap the same lists the listeners index into, so a selected position
            // maps straight to years or branches.
            callToBarYear.setAdapter(new ArrayAdapter<>(SANs.this, android.R.layout.simple_spinner_dropdown_item, years));
            nbaBranch.setAdapter(new ArrayAdapter<>(SANs.this, android.R.layout.simple_spinner_dropdown_item, branchNames));
            callToBarYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 gives the hint string, and for example position 1 gives "1960".
                    _callToBarYear = years.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            nbaBranch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the name from branches rather than branchNames. Because branchNames
                    // was built in the same order, both give the same entry.
                    _nbaBranch = branches.get(position).getName();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            ((RadioButton) findViewById(R.id.branch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the checked event changes _material and the uncheck of the other button
                    // is ignored, so the radio checked last decides the value.
                    if (isChecked) {
                        _material = "branch";
                    }
                }
            });
            ((RadioButton) findViewById(R.id.individual)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        _material = "onsite";
                    }
                }
            });
            // Attached only after loading ends, so Next does nothing until the lists and fee are
            // in place. Each press reads the trimmed text, marks every failing field and submits
            // only when all checks pass.
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String _prefix = prefix.getText().toString().trim();
                    String _surname = surname.getText().toString().trim();
                    String _middleName = middleName.getText().toString().trim();
                    String _firstName = firstName.getText().toString().trim();
                    String _suffix = suffix.getText().toString().trim();
                    String _firm = firm.getText().toString().trim();
                    String _address = address.getText().toString().trim();
                    String _mobile = mobile.getText().toString().trim();
                    String _officeTelephone = officeTelephone.getText().toString().trim();
                    String _email = email.getText().toString().trim();
                    String _state = state.getText().toString().trim();
                    // Each watcher clears its field's error as soon as the user edits that field,
                    // so an old message does not stay after a correction.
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
                    // The checks are separate ifs rather than else-if, so one press marks every
                    // invalid field and can show both spinner toasts.
                    if (_prefix.isEmpty()) {
                        prefix.setError("Input prefix");
                    }
                    if (_surname.isEmpty()) {
                        surname.setError("Input surname");
                    }
                    if (_firstName.isEmpty()) {
                        firstName.setError("Input firstName");
                    }
                    if (_firm.isEmpty()) {
                        firm.setError("Input designation");
                    }
                    if (_mobile.isEmpty()) {
                        mobile.setError("Input mobile phone number");
                    }
                    if (_email.isEmpty()) {
                        email.setError("Input email");
                    }
                    if (!nbaUtility.emailValidator(_email)) {
                        email.setError("Invalid email");
                    }
                    // Length is counted on the trimmed text. For example "0801234567" has 10
                    // characters and is flagged, while an 11-character entry passes this check.
                    if (_mobile.length() != 11) {
                        mobile.setError("Phone number must be 11 digits");
                    }
                    // Compares with the hint text stored at index 0 of years, so leaving the
                    // spinner on the hint blocks submission.
                    if (_callToBarYear.equals("Select your year of call")) {
                        AppToast.showToast(SANs.this, "Select your year of call", Toast.LENGTH_SHORT, 0);
                    }
                    // Any branch entry whose name equals this hint text is treated as no
                    // selection.
                    if (_nbaBranch.equals("Select your branch")) {
                        AppToast.showToast(SANs.this, "Select your branch", Toast.LENGTH_SHORT, 0);
                    }
                    // Repeats every check above in one condition, so the request is built only
                    // when no field was flagged and no toast applied.
                    if (!_prefix.isEmpty() && !_surname.isEmpty() && !_firstName.isEmpty()
                            && !_firm.isEmpty() && !_mobile.isEmpty() && !_email.isEmpty() && nbaUtility.emailValidator(_email)
                            && _mobile.length() == 11 && !_callToBarYear.equals("Select your year of call") && !_nbaBranch.equals("Select your branch")) {
                        try {
                            // Builds the body the registrations endpoint receives. It holds the
                            // names, year and branch as entered, the three group flags nested
                            // under "group", and fixed values for registrationType, international
                            // and formFilled.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("prefix", _prefix);
                            jsonObject.put("surname", _surname);
                            jsonObject.put("middleName", _middleName);
                            jsonObject.put("firstName", _firstName);
                            jsonObject.put("suffix", _suffix);
                            jsonObject.put("yearCalled", _callToBarYear);
                            jsonObject.put("branch", _nbaBranch);
                            JSONObject groupObject = new JSONObject();
                            groupObject.put("san", isSan);
                            groupObject.put("ag", isAg);
                            groupObject.put("bencher", isLb);
                            jsonObject.put("group", groupObject);
                            jsonObject.put("firm", _firm);
                            jsonObject.put("state", _state);
                            jsonObject.put("address", _address);
                            jsonObject.put("material", _material);
                            jsonObject.put("mobile", _mobile);
                            jsonObject.put("phone", _officeTelephone);
                            jsonObject.put("email", _email);
                            jsonObject.put("registrationType", "sanAndBench");
                            jsonObject.put("international", false);
                            jsonObject.put("formFilled", true);
                            // Group entries also carry isGroup and the owner id saved in the
                            // "nba_prefs" preferences under "user_details_group_id". An empty
                            // string is sent when no id is stored.
                            if (isGroupRegistration) {
                                jsonObject.put("isGroup", true);
                                jsonObject.put("owner", nbaUtility.loadPreference("nba_prefs").getString("user_details_group_id", ""));
                            }
                            // Connectivity is checked before the upload starts. Without it the
                            // user only gets a toast and the form stays as filled.
                            if (nbaUtility.isInternetAvailable()) {
                                doSubmission(jsonObject);
                            } else {
                                AppToast.showToast(SANs.this, "Please check your internet connection. \n You need internet to proceed.", Toast.LENGTH_LONG, 0);
                            }
                        } catch (JSONException e) {
                            // A JSONException while building the body ends this press with a retry
                            // toast, and nothing is sent.
                            e.printStackTrace();
                            AppToast.showToast(SANs.this, "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                        }
                    }
                }
            });
            // Dismissed last, after every listener is attached, so the loading dialog covers the
            // wiring too.
            progressDialog.dismiss();
        }
    }

    /**
     * Posts the given JSON to the registrations endpoint on the thread pool and routes the reply.
     * A non-empty string either closes the group flow or opens InvoiceDialog, and an empty one
     * shows a retry toast.
     */
    public void doSubmission(final JSONObject jsonObject) {
        // A new dialog for this upload, separate from the one LoadParams used.
        final MyProgressDialog pd = new MyProgressDialog(this);
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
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
                // An empty string means the background step could not read a reply. Group mode
                // passes the raw reply text, so any non-empty text counts as success there.
                if (!s.isEmpty()) {
                    if (isGroupRegistration) {
                        // Group mode closes this screen and sends a local "intent_group_refresh"
                        // broadcast for any receiver registered for it.
                        finish();
                        LocalBroadcastManager.getInstance(SANs.this).sendBroadcast(new Intent("intent_group_refresh"));
                    } else {
                        // The invoice dialog receives the server's data object as a JSON string
                        // under "data" and parses it itself.
                        InvoiceDialog invoiceDialog = new InvoiceDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("data", s);
                        invoiceDialog.setArguments(bundle);
                        invoiceDialog.show(getSupportFragmentManager(), "invoiceDialog");
                    }
                } else {
                    AppToast.showToast(SANs.this, "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                }
                pd.dismiss();
            }

            @Override
            protected String doInBackground(Void... params) {
                String url = "https://conference.example/mobile/api/registrations";
                Log.i("LOGIN URL", url);
                Log.i("JSON STRING", jsonObject.toString());
                HttpPostRequest registerPost = new HttpPostRequest(url, jsonObject.toString());
                // Starts empty so that a JSONException caught below returns "", which
                // onPostExecute reports as a failure.
                String response = "";
                try {
                    // Group mode keeps the whole reply text. Otherwise only the nested object is
                    // kept, so a reply {"data":{...}} yields just the inner object as text.
                    if (isGroupRegistration) {
                        response = registerPost.process();
                    } else {
                        JSONObject reply = new JSONObject(registerPost.process());
                        response = reply.getJSONObject("data").toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return response;
            }
        };
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows the registration record returned by the server and offers two payment paths. Both mark
     * the record completed, post it through finishRegistration and wait for a token before going
     * on.
     */
    public static class InvoiceDialog extends DialogFragment {
        TextView name, yearOfCall, mobilePhoneNumber, firm, email, address, orderId, fees;
        /**
         * data is the unparsed argument string. The fields ending in an underscore keep the parsed
         * values that doOnlinePayment sends to PaymentActivity.
         */
        String data, fullName_, orderId_, amount_, email_;
        /**
         * Stays null when parsing fails, and the pay and bank buttons check for that before
         * sending anything.
         */
        JSONObject jsonResponse = null;
        NBAUtility nbaUtility;
        boolean isInternational_ = false;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            nbaUtility = new NBAUtility(getActivity());
            View fragView = inflater.inflate(R.layout.invoice_2, container, false);
            // The dialog cannot be dismissed by a touch outside or by Back, so it closes only
            // through its own buttons or the steps that follow them.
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
                // Every key read here is required. A missing one throws and skips the rest of the
                // display.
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
                // The order id joins regCode and the fee with a dash. For example, regCode "R12"
                // and fee "25000" give "R12-25000".
                String _orderId = _regCode + "-" + _conferenceFees;
                String _phone = jsonResponse.getString("mobile");
                String _address = jsonResponse.getString("address");
                // Decides which currency code doOnlinePayment later passes to PaymentActivity.
                isInternational_ = jsonResponse.getBoolean("international");
                name.setText(_prefix + " " + _firstName + " " + _middleName + " " + _surname + " " + _suffix);
                yearOfCall.setText(_yearOfCall);
                mobilePhoneNumber.setText(_phone);
                firm.setText(_firm);
                email.setText(_email);
                address.setText(_address);
                orderId.setText(_orderId);
                fees.setText(_conferenceFees);
                // The name sent to payment leaves out the prefix and suffix that the displayed
                // name includes.
                fullName_ = _firstName + " " + _middleName + " " + _surname;
                orderId_ = _orderId;
                amount_ = _conferenceFees;
                email_ = _email;
            } catch (JSONException e) {
                e.printStackTrace();
                // Reset because jsonResponse is assigned before any key is read. Without this, a
                // partly read record would still pass the null check in the pay handlers.
                jsonResponse = null;
                AppToast.showToast(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
            }
            fragView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getDialog().dismiss();
                }
            });
            // Online payment adds the completed and webpay flags to the parsed record and posts it
            // with type "webpay".
            fragView.findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (nbaUtility.isInternetAvailable()) {
                        if (jsonResponse != null) {
                            try {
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
            // Bank payment follows the same flow with a bankpay flag and type "bankpay", which
            // finishRegistration turns into the bank invoice.
            fragView.findViewById(R.id.bank).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
            return fragView;
        }

        /**
         * Passes the order id, email, amount and name captured in onCreateView to PaymentActivity.
         * It then finishes the host activity, which also removes this dialog.
         */
        public void doOnlinePayment() {
            AppToast.showToast(getActivity(), "Connecting to payment gateway", Toast.LENGTH_SHORT, 1);
            Intent payment = new Intent(getActivity(), PaymentActivity.class);
            payment.putExtra("orderId", orderId_);
            payment.putExtra("email", email_);
            payment.putExtra("amt", amount_);
            payment.putExtra("fullName", fullName_);
            // International records get currency code 840 and all others get 566.
            if (isInternational_) {
                payment.putExtra("currCode", 840);
            } else {
                payment.putExtra("currCode", 566);
            }
            startActivity(payment);
            getActivity().finish();
        }

        /**
         * Posts the completed record to the sign-up endpoint and stores the returned token in
         * "nba_prefs" under "nba_pref_token". After the user confirms, it goes to online payment
         * or the bank invoice depending on type.
         */
        public void finishRegistration(final String jsonData, final String type) {
            Log.i("JSON SIGN UP DATA", jsonData);
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                // Created when the task object is built on the calling main thread, so it is ready
                // to show in onPreExecute.
                MyProgressDialog pd = new MyProgressDialog(getActivity(), "", "Initiating transaction...", 0);

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    pd.show();
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    Log.i("Governor SIGNUP", "token received: " + !s.isEmpty());
                    // A failed sign-up ("") keeps the saved token and does not go on to payment.
                    if (s.isEmpty()) {
                        pd.dismiss();
                        AppToast.showToast(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                        return;
                    }
                    // Saved before the alert, so the token is stored even if the user never
                    // presses Continue.
                    nbaUtility.editPreference("nba_prefs", "nba_pref_token", s);
                    pd.dismiss();

                    final MyAlertDialog ad = new MyAlertDialog(getActivity(), "Your Login details have been sent to your email address. You can continue to payment.");
                    ad.setButton(DialogInterface.BUTTON_POSITIVE, "Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ad.dismiss();
                            // Any type other than "webpay" takes the bank path.
                            if (type.equals("webpay")) {
                                doOnlinePayment();
                            } else {
                                BankInvoiceDialog bankInvoiceDialog = new BankInvoiceDialog();
                                Bundle bundle = new Bundle();
                                // Passes the original argument string, not the record with the
                                // completed and payment flags added. BankInvoiceDialog only reads
                                // display fields from it.
                                bundle.putString("data", data);
                                bankInvoiceDialog.setArguments(bundle);
                                bankInvoiceDialog.show(getFragmentManager(), "BankInvoiceDialog");
                                // The invoice is dismissed here only on the bank path. The webpay
                                // path ends when doOnlinePayment finishes the activity.
                                getDialog().dismiss();
                            }
                        }
                    });
                    ad.show();
                }

                @Override
                protected String doInBackground(Void... params) {
                    String token = "";
                    String url = "https://conference.example/mobile/auth/signup";
                    HttpPostRequest req = new HttpPostRequest(url, jsonData);
                    // Any reply that is not JSON with data.token yields "", which onPostExecute
                    // reports as a failure.
                    String response = req.process();
                    try {
                        JSONObject object = new JSONObject(response);
                        JSONObject jsonObject = object.getJSONObject("data");
                        token = jsonObject.getString("token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return token;
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Shows bank payment details read from the same record string InvoiceDialog received. Its
     * finish button returns to Login.
     */
    public static class BankInvoiceDialog extends DialogFragment {
        TextView name, code, phoneNumber, fees;
        String data;
        NBAUtility nbaUtility;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            nbaUtility = new NBAUtility(getActivity());
            View fragView = inflater.inflate(R.layout.invoice_bank, container, false);
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
            data = getArguments().getString("data");
            name = (TextView) fragView.findViewById(R.id.name);
            code = (TextView) fragView.findViewById(R.id.code);
            phoneNumber = (TextView) fragView.findViewById(R.id.phoneNumber);
            fees = (TextView) fragView.findViewById(R.id.fees);
            try {
                JSONObject jsonResponse = new JSONObject(data);
                String _suffix = jsonResponse.getString("suffix");
                String _prefix = jsonResponse.getString("prefix");
                String _surname = jsonResponse.getString("surname");
                String _middleName = jsonResponse.getString("middleName");
                String _firstName = jsonResponse.getString("firstName");
                // these keys must be present even though their values are not shown
                jsonResponse.getString("firstName");
                jsonResponse.getString("yearCalled");
                jsonResponse.getString("company");
                String _conferenceFees = jsonResponse.getString("conferenceFee");
                String _regCode = jsonResponse.getString("regCode");
                String _orderId = _regCode + "-" + _conferenceFees;
                // Reads "phone" where InvoiceDialog reads "mobile", so the two dialogs can show
                // different numbers for one record.
                String _phone = jsonResponse.getString("phone");
                jsonResponse.getString("address");
                // The name order here is prefix, surname, middle name, first name, suffix.
                name.setText(_prefix + " " + _surname + " " + _middleName + " " + _firstName + " " + _suffix);
                phoneNumber.setText(_phone);
                code.setText(_orderId);
                fees.setText(_conferenceFees);
            } catch (JSONException e) {
                e.printStackTrace();
                // Every setText comes after the reads, so a missing key leaves all fields at their
                // layout text while Finish still works.
                AppToast.showToast(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
            }
            fragView.findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing Login in the back stack and
                    // removes the activities above it. Finishing the host activity afterwards ends
                    // the registration screen.
                    Intent intent = new Intent(getActivity(), Login.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getDialog().dismiss();
                    getActivity().finish();
                }
            });
            return fragView;
        }
    }
}
