/*
 * Collects a judge's conference registration on one form and posts it. For an individual
 * registrant it then steps through an invoice, a signup and a choice of payment method. onCreate
 * binds the views and starts LoadParams, which fills the year-of-call list, fetches the fee and
 * only then wires the Next button. Next validates the fields and builds the JSON that doSubmission
 * posts. After a successful group post the screen closes and broadcasts a refresh; otherwise the
 * returned record goes to InvoiceDialog, whose pay or bank button calls finishRegistration to sign
 * up and store the token before PaymentActivity or BankInvoiceDialog takes over.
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
 * Activity state is shared between onCreate, the LoadParams task and the click handlers. The views
 * are bound once in onCreate and read by the Next handler, while years, feesToPay and
 * _callToBarYear are written by the loader and the spinner listener.
 */
public class Judges extends NBAActivity {

    Context mContext;
    Spinner callToBarYear;
    EditText prefix, surname, middleName, firstName, suffix, court, state, division, address, mobile,
            officeTelephone, email;
    Button cancel, next;
    ProgressDialog progressDialog;
    NBAUtility nbaUtility;
    /**
     * Backing list for the year spinner. LoadParams fills it on a background thread and hands it
     * to the adapter only in onPostExecute.
     */
    ArrayList<String> years;
    TextView fees;
    /**
     * feesToPay keeps its initial text when the fee request throws or answers with a status other
     * than 200, so the label then reads "CONFERENCE FEE: not calculated yet". _callToBarYear holds
     * the text of the selected spinner row, the placeholder included, and the submit check
     * compares it against that placeholder.
     */
    String feesToPay = "not calculated yet", _callToBarYear;
    /**
     * Read once from the launching Intent's "isGroupRegistration" extra and false when the extra
     * is absent. It adds the group keys to the payload and decides what doSubmission does with the
     * response.
     */
    boolean isGroupRegistration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_judges);

        mContext = this;

        // Replaces the stock action bar title with a custom layout; the home icon and the default
        // title are hidden so that only the custom view shows.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.action_bar_layout);
        // The custom view sits inside a Toolbar with its own content insets and padding. Zeroing
        // both lets the custom layout span the full width of the bar.
        Toolbar parent = (Toolbar) getSupportActionBar().getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);
        parent.setPadding(0, 0, 0, 0);

        TextView barTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.barTitle);
        ImageView backButton = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backButton);

        ImageView overflowButton = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.menuButton);
        // INVISIBLE rather than GONE, so the hidden menu button still takes its space and the
        // title keeps its place.
        overflowButton.setVisibility(View.INVISIBLE);

        barTitle.setText("HONOURABLE JUSTICES, JUDGES, GRAND KHADIS & KHADIS");
        // Back and cancel both simply finish the activity, so nothing typed into the form is kept.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        isGroupRegistration = getIntent().getBooleanExtra("isGroupRegistration", false);

        // This dialog instance is used only by LoadParams; doSubmission creates its own.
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
        callToBarYear = (Spinner) findViewById(R.id.callToBarYear);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Created empty here and filled only by LoadParams, which runs once per onCreate; a second
        // run would append a second set of entries.
        years = new ArrayList<String>();

        // The Next button gets its listener only in this task's onPostExecute, so taps on Next
        // before loading ends do nothing.
        new LoadParams().execute();

    }

    /**
     * Background loader for the year list and the conference fee. onPreExecute shows the shared
     * progress dialog; onPostExecute binds the spinner and the Next handler, then dismisses the
     * dialog.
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
            // The placeholder sits at index 0. Leaving the spinner on its first row therefore
            // leaves the placeholder text, which the submit check rejects.
            years.add("Select your year of call");
            // The upper bound is exclusive, so the years run from 1960 through 2015, which is 56
            // entries. With the placeholder the spinner has 57 rows: index 1 is "1960" and index
            // 56 is "2015".
            for (int x = 1960; x < 2016; x++) {
                years.add("" + x);
            }

            // Posts {"category":"7"} and reads the fee string from the JSON reply. Any exception
            // from the request or the parse is printed and swallowed, which leaves feesToPay at
            // its default.
            try {
                String url = "https://conference.example/mobile/conferenceFee";
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("category", "7");
                HttpPostRequest httpPostRequest = new HttpPostRequest(url, jsonObject.toString());
                JSONObject response = new JSONObject(httpPostRequest.process());
                // getInt throws when statusCode is missing, which lands in the catch. A statusCode
                // that is present but not 200 just skips the update.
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
            // This runs on the UI thread, which is why the label, adapter and listeners are set
            // here and not in doInBackground.
            fees.setText("CONFERENCE FEE: " + feesToPay);
            // The adapter reads the years list directly, so spinner position i always matches
            // years.get(i).
            callToBarYear.setAdapter(new ArrayAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, years));
            callToBarYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Stores the display text of the chosen row; for example, position 3 gives
                    // "1962".
                    _callToBarYear = years.get(i);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every tap reads the field values fresh and trims them, so a field holding
                    // only spaces counts as empty.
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

                    // Each watcher clears its field's error as soon as the text changes, so an
                    // error set by the checks below disappears once the user edits that field.
                    // Middle name, suffix, address and office telephone are optional and get
                    // neither a watcher nor an error.
                    prefix.addTextChangedListener(new TextWatcher() {
                                                      @Override
                                                      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                                                      }

                                                      @Override
                                                      public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                                                          prefix.setError(null);
                                                      }

                                                      @Override
                                                      public void afterTextChanged(Editable editable) {

                                                      }
                                                  }
                    );

                    surname.addTextChangedListener(new TextWatcher() {
                                                       @Override
                                                       public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                                                       }

                                                       @Override
                                                       public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                                                           surname.setError(null);
                                                       }

                                                       @Override
                                                       public void afterTextChanged(Editable editable) {

                                                       }
                                                   }
                    );

                    firstName.addTextChangedListener(new TextWatcher() {
                                                         @Override
                                                         public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                                                         }

                                                         @Override
                                                         public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                                                             firstName.setError(null);
                                                         }

                                                         @Override
                                                         public void afterTextChanged(Editable editable) {

                                                         }
                                                     }
                    );

                    court.addTextChangedListener(new TextWatcher() {
                                                     @Override
                                                     public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                                                     }

                                                     @Override
                                                     public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                                                         court.setError(null);
                                                     }

                                                     @Override
                                                     public void afterTextChanged(Editable editable) {

                                                     }
                                                 }
                    );

                    state.addTextChangedListener(new TextWatcher() {
                                                     @Override
                                                     public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                                                     }

                                                     @Override
                                                     public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                                                         state.setError(null);
                                                     }

                                                     @Override
                                                     public void afterTextChanged(Editable editable) {

                                                     }
                                                 }
                    );

                    division.addTextChangedListener(new TextWatcher() {
                                                        @Override
                                                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                                                        }

                                                        @Override
                                                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                                                            division.setError(null);
                                                        }

                                                        @Override
                                                        public void afterTextChanged(Editable editable) {

                                                        }
                                                    }
                    );

                    mobile.addTextChangedListener(new TextWatcher() {
                                                      @Override
                                                      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                                                      }

                                                      @Override
                                                      public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                                                          mobile.setError(null);
                                                      }

                                                      @Override
                                                      public void afterTextChanged(Editable editable) {

                                                      }
                                                  }
                    );

                    email.addTextChangedListener(new TextWatcher() {
                                                     @Override
                                                     public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                                                     }

                                                     @Override
                                                     public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                                                         email.setError(null);
                                                     }

                                                     @Override
                                                     public void afterTextChanged(Editable editable) {

                                                     }
                                                 }
                    );

                    // The checks run one after another with no early return, so a single tap marks
                    // every empty required field at once.
                    if (_prefix.isEmpty()) {
                        prefix.setError("Input prefix");
                    }

                    if (_surname.isEmpty()) {
                        surname.setError("Input surname");
                    }

                    if (_firstName.isEmpty()) {
                        firstName.setError("Input firstName");
                    }

                    if (_court.isEmpty()) {
                        court.setError("Input court");
                    }

                    if (_state.isEmpty()) {
                        state.setError("Input state");
                    }

                    if (_division.isEmpty()) {
                        division.setError("Input division");
                    }

                    if (_mobile.isEmpty()) {
                        mobile.setError("Input mobile phone number");
                    }

                    if (_email.isEmpty()) {
                        email.setError("Input email");
                    }

                    // This runs whether or not the emptiness check above fired. Whatever error it
                    // sets is the last one on the email field.
                    if (!nbaUtility.emailValidator(_email)) {
                        email.setError("Invalid email");
                    }

                    // A Spinner has no setError, so a missing year of call is reported through a
                    // toast instead.
                    if (_callToBarYear.equals("Select your year of call")) {
                        AppToast.showToast(Judges.this, "Select your year of call", Toast.LENGTH_SHORT, 0);
                    }

                    // Submission needs every check above to pass, plus a mobile number of exactly
                    // 11 characters after trimming. The length rule is checked only here.
                    if (!_prefix.isEmpty() &&
                            !_surname.isEmpty() &&
                            !_firstName.isEmpty() &&
                            !_court.isEmpty() &&
                            !_state.isEmpty() &&
                            !_division.isEmpty() &&
                            !_mobile.isEmpty() &&
                            !_email.isEmpty() &&
                            nbaUtility.emailValidator(_email) &&
                            _mobile.length() == 11 &&
                            !_callToBarYear.equals("Select your year of call")) {

                        // Blank optional fields are sent as empty strings, not left out. The
                        // mobile goes under "mobile" and the office telephone under "phone".
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("prefix", _prefix);
                            jsonObject.put("surname", _surname);
                            jsonObject.put("middleName", _middleName);
                            jsonObject.put("firstName", _firstName);
                            jsonObject.put("suffix", _suffix);
                            jsonObject.put("yearCalled", _callToBarYear);
                            jsonObject.put("court", _court);
                            jsonObject.put("state", _state);
                            jsonObject.put("division", _division);
                            jsonObject.put("address", _address);
                            jsonObject.put("mobile", _mobile);
                            jsonObject.put("phone", _officeTelephone);
                            jsonObject.put("email", _email);
                            // These values are the same for every submission from this screen:
                            // type "judge", material "onsite", not international, and the form
                            // marked as filled.
                            jsonObject.put("registrationType", "judge");
                            jsonObject.put("material", "onsite");
                            jsonObject.put("international", false);
                            jsonObject.put("formFilled", true);
                            // Group members carry the owner id read from "user_details_group_id"
                            // in the "nba_prefs" preferences. The id is an empty string if that
                            // preference was never stored.
                            if (isGroupRegistration) {
                                jsonObject.put("isGroup", true);
                                jsonObject.put("owner", nbaUtility.loadPreference("nba_prefs").getString("user_details_group_id", ""));
                            }
                            // Without connectivity no request is made and the built payload is
                            // dropped, so the user has to press Next again.
                            if (nbaUtility.isInternetAvailable()) {
                                doSubmission(jsonObject);
                            } else {
                                AppToast.showToast(Judges.this, "Please check your internet connection. \n You need internet to proceed.", Toast.LENGTH_LONG, 0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppToast.showToast(Judges.this, "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                        }
                    }
                }
            });
            // Dismissed last, after the spinner and the Next handler are in place.
            progressDialog.dismiss();
        }
    }

    /**
     * Invoice shown after an individual registration. It parses the record passed as "data",
     * displays it, and offers card or bank payment, each of which signs the user up through
     * finishRegistration. It is a public static nested class so the framework can recreate the
     * fragment without an enclosing Judges instance.
     */
    public static class InvoiceDialog extends DialogFragment {

        NBAUtility nbaUtility;
        TextView name, yearOfCall, mobilePhoneNumber, firm, email, address, orderId, fees;
        /**
         * These are kept from the parsed record for doOnlinePayment, which runs long after
         * onCreateView. They stay null when parsing fails, and the pay button then refuses to go
         * on because jsonResponse is null.
         */
        String orderId_, amount_, email_, fullName_, data;
        JSONObject jsonResponse = null;
        /**
         * Taken from the record's "international" flag; it selects the currency code passed to
         * PaymentActivity.
         */
        boolean isInternational_ = false;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            nbaUtility = new NBAUtility(getActivity());
            View fragView = inflater.inflate(R.layout.invoice_2, container, false);
            // The dialog cannot be closed by the back key or an outside touch, only by its cancel
            // button or the payment flow.
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
            // The record string that doSubmission passed in, which is the "data" object of the
            // registration response.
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
                // jsonResponse is assigned as soon as the string parses, before any key is read.
                // If a later getString throws, the catch clears it again, so the pay and bank
                // buttons, which check only jsonResponse, do not go on with unset values.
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
                // The order id joins the registration code and the fee with a dash; for example,
                // regCode "J123" and fee "25000" give "J123-25000".
                String _orderId = _regCode + "-" + _conferenceFees;
                String _phone = jsonResponse.getString("mobile");
                String _address = jsonResponse.getString("address");
                isInternational_ = jsonResponse.getBoolean("international");

                // Display order is prefix, first, middle, surname, suffix. An empty middle name or
                // suffix leaves a double or trailing space.
                name.setText(_prefix + " " + _firstName + " " + _middleName + " " + _surname + " " + _suffix);
                yearOfCall.setText(_yearOfCall);
                mobilePhoneNumber.setText(_phone);
                firm.setText(_firm);
                email.setText(_email);
                address.setText(_address);
                orderId.setText(_orderId);
                fees.setText(_conferenceFees);

                // fullName_ leaves out the prefix and suffix; this is the name handed to the
                // payment screen.
                fullName_ = _firstName + " " + _middleName + " " + _surname;
                orderId_ = _orderId;
                amount_ = _conferenceFees;
                email_ = _email;

            } catch (JSONException e) {
                e.printStackTrace();
                jsonResponse = null;
                AppToast.showToast(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
            }

            // Cancel only closes the dialog; the form activity stays open.
            fragView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getDialog().dismiss();
                }
            });

            // Both buttons mark the same record with "completed" and their own method key, then
            // send it to signup. The type string chosen here later decides between PaymentActivity
            // and BankInvoiceDialog.
            fragView.findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (nbaUtility.isInternetAvailable()) {
                        if (jsonResponse != null) {
                            try {
                                // The flags are added to jsonResponse itself, so they stay on that
                                // object for any later tap of either button.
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
         * Passes the stored order id, email, amount and name to PaymentActivity, then closes the
         * host activity so that leaving payment does not return to the registration form.
         */
        public void doOnlinePayment() {
            AppToast.showToast(getActivity(), "Connecting to payment gateway", Toast.LENGTH_SHORT, 1);

            Intent payment = new Intent(getActivity(), PaymentActivity.class);
            payment.putExtra("orderId", orderId_);
            payment.putExtra("email", email_);
            // The amount is the fee string exactly as it came in the record.
            payment.putExtra("amt", amount_);
            payment.putExtra("fullName", fullName_);
            if (isInternational_) {
                payment.putExtra("currCode", 840); //USD
            } else {
                payment.putExtra("currCode", 566); //NGN
            }
            startActivity(payment);

            // Finishing the host activity also ends this dialog and the registration form under
            // it.
            getActivity().finish();
        }

        /**
         * Posts the record to signup, stores the returned token, then asks the user to continue;
         * type chooses the next step. The task runs on the thread pool executor, so it does not
         * wait behind other tasks on the default serial executor.
         */
        public void finishRegistration(final String jsonData, final String type) {
            Log.i("JSON SIGN UP DATA", jsonData);
            new AsyncTask<Void, Void, String>() {

                // Built when the task object is constructed, which happens on the UI thread inside
                // finishRegistration, before onPreExecute shows it.
                MyProgressDialog pd = new MyProgressDialog(getActivity(), "", "Initiating transaction...", 0);

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    pd.show();
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    Log.i("Students SIGNUP", "response is " + (s.isEmpty() ? "empty" : "token received"));
                    // The token is empty when the signup failed or its response could not be
                    // parsed. Then nothing is stored and the continue dialog is not shown.
                    if (s.isEmpty()) {
                        pd.dismiss();
                        AppToast.showToast(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                        return;
                    }
                    // The token is stored under "nba_pref_token" in "nba_prefs" before the user is
                    // asked to continue, so it stays stored even if Continue is never pressed.
                    nbaUtility.editPreference("nba_prefs", "nba_pref_token", s);
                    pd.dismiss();
                    final MyAlertDialog ad = new MyAlertDialog(getActivity(), "Your Login details have been sent to your email address. You can continue to payment.");
                    ad.setButton(DialogInterface.BUTTON_POSITIVE, "Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ad.dismiss();
                            // "webpay" leads to online payment; any other type, which here is
                            // "bankpay", opens the bank invoice.
                            if (type.equals("webpay")) {
                                doOnlinePayment();
                            } else {
                                BankInvoiceDialog bankInvoiceDialog = new BankInvoiceDialog();
                                Bundle bundle = new Bundle();
                                // The bank invoice gets the original data string, not jsonResponse
                                // with the added flags; it reads only display fields.
                                bundle.putString("data", data);
                                bankInvoiceDialog.setArguments(bundle);
                                bankInvoiceDialog.show(getFragmentManager(), "BankInvoiceDialog");
                            }
                            // Closes this invoice dialog after the next step has been launched.
                            getDialog().dismiss();
                        }
                    });
                    ad.show();
                }

                @Override
                protected String doInBackground(Void... voids) {

                    // Stays empty, and is returned as is, when the reply is not JSON or has no
                    // data.token; onPostExecute treats empty as failure.
                    String token = "";

                    String url = "https://conference.example/mobile/auth/signup";

                    HttpPostRequest req = new HttpPostRequest(url, jsonData);

                    // The reply is used unchecked; the parse below decides whether a token was
                    // received.
                    String response = req.process();

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject data = jsonObject.getJSONObject("data");
                        token = data.getString("token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return token;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Posts the registration payload on the thread pool executor. On a non-empty result it either
     * closes the screen for a group registration or opens InvoiceDialog with the returned record.
     */
    public void doSubmission(final JSONObject jsonObject) {
        // This is a separate progress dialog from the loader's, created on the UI thread before
        // the task starts.
        final MyProgressDialog pd = new MyProgressDialog(mContext);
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

                // An empty string is the failure signal from doInBackground.
                if (!s.isEmpty()) {
                    if(isGroupRegistration) {
                        finish();
                        // Receivers registered with LocalBroadcastManager for
                        // "intent_group_refresh" get this signal. Sending it does not need this
                        // activity to stay alive, so calling finish first is harmless.
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("intent_group_refresh"));
                    } else {
                        InvoiceDialog invoiceDialog = new InvoiceDialog();
                        Bundle bundle = new Bundle();
                        // The record is passed as a string argument so the dialog can read it
                        // again if the framework recreates the fragment.
                        bundle.putString("data", s);
                        invoiceDialog.setArguments(bundle);
                        invoiceDialog.show(getSupportFragmentManager(), "invoiceDialog");
                    }

                } else {
                    AppToast.showToast(Judges.this, "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                }


                // Dismissed on every path, after the dialog or the toast has been shown.
                pd.dismiss();
            }

            @Override
            protected String doInBackground(Void... voids) {

                String url = "https://conference.example/mobile/api/registrations";

                Log.i("LOGIN URL", url);
                Log.i("JSON STRING", jsonObject.toString());

                HttpPostRequest httpPostRequest = new HttpPostRequest(url, jsonObject.toString());
                String response;

                try {
                    // A group reply is kept whole without parsing. An individual reply is reduced
                    // to its "data" object; for example, a reply {"data":{"regCode":"J1"}} yields
                    // {"regCode":"J1"}.
                    if(isGroupRegistration) {
                        response = httpPostRequest.process();
                    } else {
                        JSONObject responseJsonObject = new JSONObject(httpPostRequest.process());
                        response = responseJsonObject.getJSONObject("data").toString();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    response = "";
                }
                return response;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Bank payment slip shown after signup when the bank option was chosen. It shows the name,
     * order code, phone and fee from the same record, and its finish button sends the user to
     * Login.
     */
    public static class BankInvoiceDialog extends DialogFragment {

        NBAUtility nbaUtility;
        TextView name, code, phoneNumber, fees;
        String data;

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
                // A local variable; unlike InvoiceDialog, nothing parsed here is kept beyond the
                // view texts.
                JSONObject jsonResponse = new JSONObject(data);

                String _suffix = jsonResponse.getString("suffix");
                String _prefix = jsonResponse.getString("prefix");
                String _surname = jsonResponse.getString("surname");
                String _middleName = jsonResponse.getString("middleName");
                String _firstName = jsonResponse.getString("firstName");
                // These calls discard their results. Each still throws JSONException when its key
                // is absent, which sends control to the catch before any text is set.
                jsonResponse.getString("firstName");
                jsonResponse.getString("yearCalled");
                jsonResponse.getString("company");
                String _conferenceFees = jsonResponse.getString("conferenceFee");
                String _regCode = jsonResponse.getString("regCode");
                // Same order id rule as the invoice, for example "J123-25000", shown here as the
                // payment code.
                String _orderId = _regCode + "-" + _conferenceFees;
                // Reads the "phone" key, while InvoiceDialog shows the "mobile" key.
                String _phone = jsonResponse.getString("phone");
                jsonResponse.getString("address");

                // The name order here is prefix, surname, middle, first, suffix.
                name.setText(_prefix + " " + _surname + " " + _middleName + " " + _firstName + " " + _suffix);
                phoneNumber.setText(_phone);
                code.setText(_orderId);
                fees.setText(_conferenceFees);

            } catch (JSONException e) {
                e.printStackTrace();
                AppToast.showToast(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
            }

            // This is the only way out of this dialog, since it cannot be cancelled. It opens
            // Login, closes the dialog and ends the registration activity.
            fragView.findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), Login.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP, if a Login instance is already in the task,
                    // the activities above it are removed.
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
