/*
 * Runs a single-screen registration for one attendee category: it loads branch and fee data,
 * validates the form, posts it, and then hands off to an invoice and payment flow. onCreate binds
 * the views and starts LoadParams. LoadParams fills the spinners, sets the conference fee text and
 * wires the Next button in onPostExecute. Next checks the fields and calls doSubmission. In group
 * mode the result closes the screen. Otherwise InvoiceDialog shows the saved record, posts it to
 * signup through finishRegistration, stores the returned token, and moves on to PaymentActivity or
 * BankInvoiceDialog. The selection fields _callToBarYear, _nbaBranch and _material are written by
 * widget listeners and read only when Next is pressed.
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
 * Activity that owns the form widgets and the selection state, which the listeners attached in
 * LoadParams.onPostExecute fill in before the Next handler reads it.
 */
public class Governors extends NBAActivity {
    Context mContext;
    EditText prefix, surname, middleName, firstName, suffix, designation, address, mobile, officeTelephone, email;
    TextView fees;
    boolean isGroupRegistration;
    Spinner callToBarYear, nbaBranch;
    /**
     * Backing lists for the two spinners, filled in LoadParams. A spinner position is an index
     * into these lists, and branchNames keeps the same order as branches.
     */
    ArrayList<String> years, branchNames;
    /**
     * Shown as the fee text when the fee request throws or returns a statusCode other than 200.
     */
    String feesToPay = "not calculated yet";
    /**
     * _callToBarYear and _nbaBranch stay null until a spinner listener fires. _material starts as
     * "branch" and changes only when a material radio button becomes checked.
     */
    String _callToBarYear, _nbaBranch, _material = "branch";
    ProgressDialog progressDialog;
    NBAUtility nbaUtility;
    ArrayList<Branch> branches;
    Button next, cancel;

    /**
     * Builds the custom action bar, binds every form view, and starts the background load that
     * completes the screen setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_governor);
        mContext = this;

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.action_bar_layout);
        // The custom view sits inside a Toolbar. Zeroing that Toolbar's content insets and padding
        // lets the custom bar layout span the full width.
        Toolbar parent =(Toolbar) getSupportActionBar().getCustomView().getParent();
        parent.setContentInsetsAbsolute(0,0);
        parent.setPadding(0, 0, 0, 0);
        final TextView barTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.barTitle);
        final ImageView backButton = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backButton);
        ImageView menuButton = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.menuButton);

        menuButton.setVisibility(View.INVISIBLE);
        barTitle.setText("GOVERNORS, LEGISLATORS & POLITICAL APPOINTEES");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Group mode decides two things later: whether the payload carries isGroup and owner, and
        // whether a successful submission closes the screen or opens the invoice.
        isGroupRegistration = getIntent().getBooleanExtra("isGroupRegistration", false);

        // Created before LoadParams runs, because its onPreExecute shows this dialog and its
        // onPostExecute dismisses it.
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

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The lists must exist before LoadParams starts, since its doInBackground adds to them
        // directly.
        years = new ArrayList<>();
        branchNames = new ArrayList<>();

        // Started last so that every view, list and helper it touches is already assigned.
        new LoadParams().execute();
    }

    /**
     * Loads the spinner data and the conference fee off the main thread, then attaches all form
     * listeners on the main thread. The Next button does nothing until this task completes.
     */
    private class LoadParams extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The branch list is kept in the branches field because the branch spinner listener
            // reads names from it by position.
            branches = nbaUtility.fetchBranches();
            int i;
            // Position 0 is this placeholder text. The Next handler compares the selected year
            // against this exact string to detect that no year was chosen.
            years.add("Select your year of call");
            // Adds 1960 through 2015 inclusive, so the spinner holds the placeholder plus 56
            // years.
            for (i = 1960; i < 2016; i++) {
                years.add(i + "");
            }
            // Names are copied in list order, so index i in branchNames is the same branch as
            // index i in branches.
            for (i = 0; i < branches.size(); i++) {
                branchNames.add(branches.get(i).getName());
            }

            // Any failure here is printed and swallowed, including a non-JSON body or a missing
            // key. The fee text then keeps its placeholder and the screen still loads.
            try{
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("category", "8");
                String url = "https://portal.example/mobile/conferenceFee";
                JSONObject response = new JSONObject(new HttpPostRequest(url, jsonObject.toString()).process());

                // Only a statusCode of 200 replaces feesToPay with the server's conferenceFee
                // string.
                if(response.getInt("statusCode") == 200){
                    feesToPay = response.getString("conferenceFee");
                }
            }catch(Exception e){
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread, so this is where the views are filled from the lists built
            // in the background.
            super.onPostExecute(aVoid);

            fees.setText("CONFERENCE FEE: " + feesToPay);

            // The adapters wrap the same list objects that doInBackground filled, so the spinner
            // entries match the lists exactly.
            callToBarYear.setAdapter(new ArrayAdapter(Governors.this, android.R.layout.simple_spinner_dropdown_item, years));
            nbaBranch.setAdapter(new ArrayAdapter(Governors.this, android.R.layout.simple_spinner_dropdown_item, branchNames));

            callToBarYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Stores the label rather than the index. Choosing position 0 stores the
                    // placeholder text, which Next rejects with a toast.
                    _callToBarYear = years.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            nbaBranch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Reads from branches rather than branchNames, using the same position. The
                    // Next check against "Select your branch" matches only when branches contains
                    // an entry with that name.
                    _nbaBranch = branches.get(position).getName();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            ((RadioButton)findViewById(R.id.branch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // This callback fires on both check and uncheck. The b guard means only the newly
                // checked button writes _material.
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(b){
                        _material = "branch";
                    }
                }
            });

            ((RadioButton)findViewById(R.id.individual)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(b){
                        // The individual button maps to the value "onsite". The branch button maps
                        // to "branch".
                        _material = "onsite";
                    }
                }
            });

            // Validates the form on each press. It marks every failing field at once rather than
            // stopping at the first error, and submits only when the combined condition below
            // holds.
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Trimming means a field holding only whitespace counts as empty, and the
                    // trimmed values are what get sent.
                    String _prefix = prefix.getText().toString().trim();
                    String _surname = surname.getText().toString().trim();
                    String _middleName = middleName.getText().toString().trim();
                    String _firstName = firstName.getText().toString().trim();
                    String _suffix = suffix.getText().toString().trim();
                    String _designation = designation.getText().toString().trim();
                    String _address = address.getText().toString().trim();
                    String _mobile = mobile.getText().toString().trim();
                    String _officeTelephone = officeTelephone.getText().toString().trim();
                    String _email = email.getText().toString().trim();

                    // Each watcher only clears its field's error as soon as the user types. Every
                    // press of Next attaches another such watcher to each of these six fields.
                    prefix.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            prefix.setError(null);
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    surname.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            surname.setError(null);
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    firstName.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            firstName.setError(null);
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    designation.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            designation.setError(null);
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    mobile.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            mobile.setError(null);
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    email.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            email.setError(null);
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    // These checks run one after another without early exit, so several fields can
                    // show errors from a single press.
                    if(_prefix.isEmpty()){
                        prefix.setError("Input prefix");
                    }

                    if(_surname.isEmpty()){
                        surname.setError("Input surname");
                    }

                    if(_firstName.isEmpty()){
                        firstName.setError("Input firstName");
                    }

                    if(_designation.isEmpty()){
                        designation.setError("Input designation");
                    }

                    if(_mobile.isEmpty()){
                        mobile.setError("Input mobile phone number");
                    }

                    if(_email.isEmpty()){
                        email.setError("Input email");
                    }

                    // This runs even when the email field is empty, so the message the user
                    // finally sees depends on what emailValidator returns for an empty string.
                    if(!nbaUtility.emailValidator(_email)){
                        email.setError("Invalid email");
                    }

                    // This counts characters after trimming, and inner spaces still count. For
                    // example, "0803 123 4567" is 13 characters long and fails, while
                    // "08031234567" is 11 characters long and passes.
                    if(_mobile.length() != 11){
                        mobile.setError("Phone number must be 11 digits");
                    }

                    // These two selection problems are reported by toast, because a spinner has no
                    // error field like an EditText.
                    if(_callToBarYear.equals("Select your year of call")){
                        AppToast.showToast(Governors.this, "Select your year of call", Toast.LENGTH_SHORT, 0);
                    }

                    if(_nbaBranch.equals("Select your branch")){
                        AppToast.showToast(Governors.this, "Select your branch", Toast.LENGTH_SHORT, 0);
                    }

                    // Repeats every check above as a single condition, so a submission happens
                    // only when no error or toast was raised on this press.
                    if(!_prefix.isEmpty() && !_surname.isEmpty() && !_firstName.isEmpty() && !_designation.isEmpty() && !_mobile.isEmpty() && !_email.isEmpty() && nbaUtility.emailValidator(_email) && _mobile.length() == 11 && !_callToBarYear.equals("Select your year of call") && !_nbaBranch.equals("Select your branch")){
                        try{
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("prefix", _prefix);
                            jsonObject.put("surname",_surname);
                            jsonObject.put("middleName", _middleName);
                            jsonObject.put("firstName", _firstName);
                            jsonObject.put("suffix", _suffix);
                            jsonObject.put("yearCalled", _callToBarYear);
                            jsonObject.put("branch", _nbaBranch);
                            jsonObject.put("designation", _designation);
                            jsonObject.put("address", _address);
                            jsonObject.put("material", _material);
                            jsonObject.put("mobile", _mobile);
                            jsonObject.put("phone", _officeTelephone);
                            jsonObject.put("email", _email);
                            // Fixed values for this screen's registrations: type "others", not
                            // international, and the form marked as filled.
                            jsonObject.put("registrationType", "others");
                            jsonObject.put("international", false);
                            jsonObject.put("formFilled", true);
                            // A group registration is tied to its owner by the group id stored in
                            // preferences. The owner falls back to an empty string when that
                            // preference is missing.
                            if(isGroupRegistration){
                                jsonObject.put("isGroup", true);
                                jsonObject.put("owner", nbaUtility.loadPreference("nba_prefs").getString("user_details_group_id", ""));
                            }

                            // Connectivity is checked before any network task is started, so an
                            // offline press only shows a toast.
                            if(nbaUtility.isInternetAvailable()){
                                doSubmission(jsonObject);
                            }else{
                                AppToast.showToast(Governors.this, "Please check your internet connection. \n You need internet to proceed.", Toast.LENGTH_LONG, 0);
                            }
                        }catch(JSONException e){
                            e.printStackTrace();
                            // Reached only when building the JSON object throws. The form keeps
                            // its contents, so the user can press Next again.
                            AppToast.showToast(Governors.this, "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                        }
                    }
                }
            });

            progressDialog.dismiss();
        }
    }

    /**
     * Posts the payload in the background and routes on the result. An empty string means failure.
     * In group mode any other string means success; otherwise the string is the saved record that
     * the invoice dialog parses.
     */
    public void doSubmission(final JSONObject jsonObject){
        // A separate dialog from progressDialog, created per submission so it can be shown and
        // dismissed inside this task alone.
        final MyProgressDialog pd = new MyProgressDialog(Governors.this);
        AsyncTask<Void,Void,String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd.setMessage("Submitting your details...");
                pd.show();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.i("LOGIN RESPONSE", "this is "+s);
                // doInBackground returns "" only when response parsing throws, which is why
                // emptiness is the failure test here.
                if(!s.isEmpty()){
                    // Group mode closes this screen and sends the "intent_group_refresh" local
                    // broadcast, so that whichever receiver registered for that action can reload.
                    if(isGroupRegistration){
                        finish();
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("intent_group_refresh"));
                    }else{
                        // The record string is passed through fragment arguments. InvoiceDialog
                        // re-parses it from the "data" key in its onCreateView.
                        InvoiceDialog invoiceDialog = new InvoiceDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("data", s);
                        invoiceDialog.setArguments(bundle);
                        // The dialog fragment is added through a transaction with the tag
                        // "invoiceDialog" rather than through show().
                        getSupportFragmentManager().beginTransaction().add(invoiceDialog, "invoiceDialog").commit();
                    }
                }else{
                    AppToast.showToast(Governors.this, "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                }
                pd.dismiss();
            }

            @Override
            protected String doInBackground(Void... params) {
                // The request body is the same payload that Next assembled, sent as a JSON string.
                String url = "https://portal.example/mobile/api/registrations";
                Log.i("LOGIN URL", url);

                String response;

                Log.i("JSON STRING", jsonObject.toString());

                try{
                    // Group mode returns the raw body without parsing, so only the non-group
                    // branch can turn a malformed reply into "".
                    if(isGroupRegistration){
                        response = new HttpPostRequest(url, jsonObject.toString()).process();
                    }else{
                        // For a single registration only the nested "data" object is kept. A body
                        // without it throws and becomes "".
                        response = new JSONObject(new HttpPostRequest(url, jsonObject.toString()).process()).getJSONObject("data").toString();
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                    response = "";
                }

                return response;
            }
        };

        // Runs on the thread pool rather than the default serial executor, so it does not wait
        // behind other AsyncTasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Modal invoice built from the saved registration record. Both payment buttons first post the
     * record to signup through finishRegistration, and only then go on to web payment or the bank
     * invoice.
     */
    public static class InvoiceDialog extends DialogFragment{
        TextView name, phoneNumber, orderId, yearOfCall, mobilePhoneNumber, email, address, fees;
        String data;
        /**
         * Holds the parsed record. It stays null after a parse failure, which makes both pay
         * buttons show an error instead of submitting.
         */
        JSONObject jsonResponse = null;
        NBAUtility nbaUtility;
        /**
         * Read by doOnlinePayment to choose the currency code, so a parse failure leaves it false.
         */
        boolean isInternational_ = false;
        /**
         * Set only when every key parses. doOnlinePayment forwards them as intent extras and never
         * checks them.
         */
        String fullName_, orderId_, amount_, email_;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            nbaUtility = new NBAUtility(getActivity());

            View fragView = inflater.inflate(R.layout.invoice_3, container, false);

            // The dialog cannot be dismissed by tapping outside or by the back key. Cancel, pay or
            // bank are the only ways out of it.
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
            // The argument holds the "data" object string that doSubmission placed under the
            // "data" key.
            data = getArguments().getString("data");
            name = (TextView) fragView.findViewById(R.id.name);
            yearOfCall = (TextView) fragView.findViewById(R.id.yearOfCall);
            mobilePhoneNumber = (TextView) fragView.findViewById(R.id.mobilePhoneNumber);
            email = (TextView) fragView.findViewById(R.id.email);
            address = (TextView) fragView.findViewById(R.id.address);
            orderId = (TextView) fragView.findViewById(R.id.orderId);
            fees = (TextView) fragView.findViewById(R.id.fees);

            try{
                jsonResponse = new JSONObject(data);
                // getString throws on any missing key, so one absent field sends control to the
                // catch before any view is filled.
                String _suffix = jsonResponse.getString("suffix");
                String _prefix = jsonResponse.getString("prefix");
                String _surname = jsonResponse.getString("surname");
                String _middleName = jsonResponse.getString("middleName");
                String _firstName = jsonResponse.getString("firstName");
                String _email = jsonResponse.getString("email");
                String _yearOfCall = jsonResponse.getString("yearCalled");
                // The result is discarded, but getString throws when the key is absent. A response
                // without "company" therefore drops into the catch, the invoice fields stay blank
                // and jsonResponse is cleared.
                jsonResponse.getString("company");
                String _conferenceFees = jsonResponse.getString("conferenceFee");
                String _regCode = jsonResponse.getString("regCode");
                // The order id joins the registration code and the fee. For example, regCode
                // "AB12" and fee "50000" give "AB12-50000".
                String _orderId = _regCode + "-" + _conferenceFees;
                String _phone = jsonResponse.getString("mobile");
                String _address = jsonResponse.getString("address");
                // Read with getBoolean, so a missing or non-boolean "international" also ends in
                // the catch.
                isInternational_ = jsonResponse.getBoolean("international");

                // Joined with single spaces, so an empty middle name or suffix leaves a double
                // space or a trailing space in the displayed name.
                name.setText(_prefix + " " + _firstName + " " + _middleName + " " + _surname + " " + _suffix);
                yearOfCall.setText(_yearOfCall);
                mobilePhoneNumber.setText(_phone);
                email.setText(_email);
                address.setText(_address);
                orderId.setText(_orderId);
                fees.setText(_conferenceFees);

                // The name sent to payment leaves out the prefix and the suffix that the on-screen
                // name includes.
                fullName_ = _firstName + " " + _middleName + " " + _surname;
                orderId_ = _orderId;
                amount_ = _conferenceFees;
                email_ = _email;
            }catch(JSONException e){
                e.printStackTrace();
                jsonResponse = null;
                // The dialog still opens with blank fields. The pay and bank buttons then refuse
                // to submit because jsonResponse is null.
                AppToast.showToast(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
            }

            fragView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getDialog().dismiss();
                }
            });

            // Web payment path: the parsed record is flagged and re-sent as a whole to signup. The
            // payment screen opens only after signup succeeds and the user continues.
            fragView.findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(nbaUtility.isInternetAvailable()){
                        // jsonResponse is null when the data could not be parsed in
                        // onCreateView.
                        if(jsonResponse != null){
                            try{
                                // Flags are added to the parsed record itself, so after this the
                                // object also carries "completed" and "webpay".
                                jsonResponse.put("completed", true);
                                jsonResponse.put("webpay", true);
                                finishRegistration(jsonResponse.toString(), "webpay");
                            }catch(JSONException e){
                                e.printStackTrace();
                            }
                        }else{
                            AppToast.showToast(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                        }
                    }else{
                        AppToast.showToast(getActivity(), "Please check your internet connection. \n You need internet to proceed.", Toast.LENGTH_LONG, 0);
                    }
                }
            });

            // Bank payment path: the same as pay except for the "bankpay" flag and type. After
            // signup it opens BankInvoiceDialog instead of the payment screen.
            fragView.findViewById(R.id.bank).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(nbaUtility.isInternetAvailable()){
                        if(jsonResponse != null){
                            try{

                                jsonResponse.put("completed", true);
                                jsonResponse.put("bankpay", true);
                                finishRegistration(jsonResponse.toString(),"bankpay");

                            }catch(JSONException e){
                                e.printStackTrace();
                            }
                        }else{
                            AppToast.showToast(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                        }
                    }else{
                        AppToast.showToast(getActivity(), "Please check your internet connection. \n You need internet to proceed.", Toast.LENGTH_LONG, 0);
                    }
                }
            });

            return fragView;
        }

        /**
         * Passes order id, email, amount and full name to PaymentActivity, then finishes the host
         * activity so that the back key does not return to the form.
         */
        public void doOnlinePayment(){
            AppToast.showToast(getActivity(), "Connecting to payment gateway", Toast.LENGTH_SHORT, 1);
            Intent payment = new Intent(getActivity(), PaymentActivity.class);
            payment.putExtra("orderId", orderId_);
            payment.putExtra("email", email_);
            payment.putExtra("amt", amount_);
            payment.putExtra("fullName", fullName_);
            // ISO 4217 numeric currency codes: 840 = USD, 566 = NGN
            if(isInternational_){
                // Values passed under the "currCode" extra, chosen by the international flag that
                // was read from the record.
                payment.putExtra("currCode", 840);
            }else{
                payment.putExtra("currCode", 566);
            }
            startActivity(payment);
            getActivity().finish();
        }

        /**
         * Posts the flagged record to the signup endpoint and saves the returned token. After the
         * user confirms, it branches on type: "webpay" goes to online payment, and any other value
         * opens the bank invoice.
         */
        public void finishRegistration(final String jsonData, final String type){
            Log.i("JSON SIGN UP DATA", jsonData);
            AsyncTask<Void, Void, String> signUp = new AsyncTask<Void, Void, String>() {
                // The progress dialog is built when the task object is created, on the calling
                // main thread, with its message already set.
                MyProgressDialog pd = new MyProgressDialog(getActivity(), "", "Initiating transaction...", ProgressDialog.STYLE_SPINNER);

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    pd.show();
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    Log.i("Governor SIGNUP", "response received");
                    // A failed signup (no token) stores nothing and does not go on to payment.
                    if(s.isEmpty()){
                        pd.dismiss();
                        AppToast.showToast(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                        return;
                    }
                    // The token is saved under "nba_pref_token" in the "nba_prefs" preferences
                    // before any payment screen opens.
                    nbaUtility.editPreference("nba_prefs", "nba_pref_token", s);
                    pd.dismiss();
                    // The payment step waits until the user presses Continue on this alert, so the
                    // token is already stored when payment starts.
                    final MyAlertDialog ad = new MyAlertDialog(getActivity(), "Your Login details have been sent to your email address. You can continue to payment.");
                    ad.setButton(DialogInterface.BUTTON_POSITIVE, "Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ad.dismiss();
                            if(type.equals("webpay")){
                                doOnlinePayment();
                            }else{
                                BankInvoiceDialog bankInvoiceDialog = new BankInvoiceDialog();
                                Bundle bundle = new Bundle();
                                // The bank dialog receives the original argument string, which
                                // does not carry the completed or payment flags added before
                                // signup.
                                bundle.putString("data", data);
                                bankInvoiceDialog.setArguments(bundle);
                                bankInvoiceDialog.show(getFragmentManager(), "BankInvoiceDialog");
                            }
                            // The invoice dialog is dismissed only after the next step has been
                            // started, whichever route was taken.
                            getDialog().dismiss();
                        }
                    });
                    ad.show();
                }

                @Override
                protected String doInBackground(Void... params) {
                    String token = "";
                    // The body is the full flagged record. The token is expected at data.token in
                    // the reply.
                    String url = "https://portal.example/mobile/auth/signup";
                    HttpPostRequest req = new HttpPostRequest(url, jsonData);
                    String response = req.process();
                    try{
                        // token stays "" when the response is not JSON or lacks data.token.
                        token = new JSONObject(response).getJSONObject("data").getString("token");
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                    return token;
                }
            };
            // Like the submission task, it runs on the thread pool rather than the serial
            // executor.
            signUp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Bank payment summary built from the same record string as the invoice. Its only action sends
     * the user to Login and closes the registration activity.
     */
    public static class BankInvoiceDialog extends DialogFragment{

        TextView name, phoneNumber, fees, code;
        String data;
        NBAUtility nbaUtility;
        JSONObject jsonResponse = null;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            nbaUtility = new NBAUtility(getActivity());

            View fragView = inflater.inflate(R.layout.invoice_bank, container, false);

            // Like the invoice dialog, this one can only be closed through its own finish button.
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
            data = getArguments().getString("data");
            name = (TextView) fragView.findViewById(R.id.name);
            code = (TextView) fragView.findViewById(R.id.code);
            phoneNumber = (TextView) fragView.findViewById(R.id.phoneNumber);
            fees = (TextView) fragView.findViewById(R.id.fees);

            try{
                jsonResponse = new JSONObject(data);
                String _suffix = jsonResponse.getString("suffix");
                String _prefix = jsonResponse.getString("prefix");
                String _surname = jsonResponse.getString("surname");
                String _middleName = jsonResponse.getString("middleName");
                String _firstName = jsonResponse.getString("firstName");
                // These results are discarded, but each call still throws when its key is absent.
                // A record lacking any of these keys therefore skips all the setText calls below.
                jsonResponse.getString("firstName");
                jsonResponse.getString("yearCalled");
                jsonResponse.getString("company");
                String _conferenceFees = jsonResponse.getString("conferenceFee");
                String _regCode = jsonResponse.getString("regCode");
                String _orderId = _regCode + "-" + _conferenceFees;
                // This screen shows the "phone" value (office telephone in the payload), while the
                // invoice shows "mobile".
                String _phone = jsonResponse.getString("phone");
                jsonResponse.getString("address");

                // The name order here is prefix, surname, middle, first, suffix, which differs
                // from the invoice's prefix-first-middle-surname order.
                name.setText(_prefix + " " + _surname + " " + _middleName + " " + _firstName + " " + _suffix);
                phoneNumber.setText(_phone);
                code.setText(_orderId);
                fees.setText(_conferenceFees);
            }catch(JSONException e){
                e.printStackTrace();
                AppToast.showToast(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
            }

            // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing Login in the task. The
            // host activity is then finished, so the form cannot be reached with the back key.
            fragView.findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
