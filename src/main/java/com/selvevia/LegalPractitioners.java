/*
 * Runs a conference registration form for legal practitioners: it loads branch names, looks up
 * member records that match the typed names, submits the filled form, and then takes the user
 * through an invoice, a signup and either online or bank payment. Network work runs in AsyncTasks,
 * and each step opens the next dialog fragment from its onPostExecute. The nested dialogs are
 * static and have no outer instance. They therefore reach the enrolment button, call-year view,
 * next and verify buttons, member id and call year through static fields; the match dialog writes
 * these and the next button reads them. Order matters: the form's listeners are wired only after
 * the branch load finishes. The next button refuses the form while the enrolment button still
 * shows its placeholder, which only a pick from the lookup replaces. Payment starts only after
 * signup returns a token.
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
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.database.Branch;
import com.login.Login;
import com.main.PaymentActivity;
import com.selvevia.utils.NameListAdapter;
import com.selvevia.utils.NameListModel;
import com.evrario.nbaagc2016.R;
import com.utility.AppToast;
import com.utility.HttpPostRequest;
import com.utility.MyAlertDialog;
import com.utility.MyProgressDialog;
import com.utility.NBAActivity;
import com.utility.NBAUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the registration form. getSupportActionBar is reachable through NBAActivity,
 * so that base class must sit on the support library's app-compat activity.
 */
public class LegalPractitioners extends NBAActivity {

    /**
     * Set to this in onCreate. It is used inside the spinner adapter and the broadcast in
     * doSubmission, where a bare this would mean the inner or anonymous object.
     */
    Context mContext;
    NBAUtility nbaUtility;
    /**
     * Shared by LoadParams and VerifyUserParams, and each sets its own message before showing it.
     * doSubmission builds a separate progress dialog.
     */
    ProgressDialog progressDialog;
    /**
     * _nbaBranch is written only by the spinner's selection listener and holds the chosen branch
     * name as text. At position 0 that is the placeholder "Select your branch", which both form
     * buttons reject.
     */
    String _nbaBranch, _callToBarYear;

    /**
     * Starts as "branch". The two radio buttons switch it between "branch" and "onsite", and it is
     * sent as the "material" key of the registration.
     */
    String _material = "branch";

    /**
     * Filled by fetchBranches inside LoadParams.
     */
    ArrayList<Branch> branches;
    /**
     * Mirrors the branch names, with a placeholder at index 0. Spinner position p therefore shows
     * branches entry p - 1.
     */
    ArrayList<String> branchNames;
    /**
     * Trimmed copies of the first name and surname, taken on the UI thread before VerifyUserParams
     * starts, so its background thread reads plain strings and not views.
     */
    String searchFirstName, searchSurname;
    /**
     * Read from the launching intent. When true, the registration carries isGroup and owner, the
     * raw response is kept, and the activity closes with a broadcast instead of opening the
     * invoice.
     */
    boolean isGroupRegistration;
    EditText prefix, surname,
            middleName, firstName,
            suffix, firm, address,
            mobile, officeTelephone, email;

    Spinner nbaBranch;
    Button cancel;
    /**
     * Static so that the static dialog fragments can switch these views, and each onCreate
     * overwrites them. verifyButton and nextButton are shown alternately: picking a match shows
     * next, while the no-match paths show verify.
     */
    static Button nextButton, verifyButton, enrolmentId;

    /**
     * Written by NameResultDialog when a member is picked, to show that member's year of call.
     */
    static TextView callToBarYearView;
    /**
     * The picked member's id, sent as the "member" key of the registration.
     */
    static String memberId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, or those lookups return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_legal_practitioners);

        // Replaces the default title and home icon with the custom action_bar_layout view.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.action_bar_layout);

        // The custom view's parent is cast to Toolbar. Its insets and padding are zeroed so the
        // custom layout spans the full bar width.
        Toolbar parent = (Toolbar) getSupportActionBar().getCustomView().getParent() ;
        parent.setContentInsetsAbsolute(0, 0);
        parent.setPadding(0,0,0,0);

        TextView barTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.barTitle);
        ImageView backButton = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backButton);
        ImageView menuButton = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.menuButton);
        // INVISIBLE keeps the menu icon's space in the layout, so the title stays where the layout
        // puts it.
        menuButton.setVisibility(View.INVISIBLE);
        barTitle.setText("LEGAL PRACTITIONERS");

        // The back arrow does what the cancel button does: it closes the activity without saving
        // anything.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Defaults to false when the launching intent lacks the extra.
        isGroupRegistration = getIntent().getBooleanExtra("isGroupRegistration", false);

        mContext = this;
        // Assigning MyProgressDialog to a ProgressDialog field requires it to be a ProgressDialog
        // subclass, which is why setMessage works on it later.
        progressDialog = new MyProgressDialog(this);
        nbaUtility = new NBAUtility(this);

        prefix = (EditText) findViewById(R.id.prefix);
        surname = (EditText) findViewById(R.id.surname);
        middleName = (EditText) findViewById(R.id.middleName);
        firstName = (EditText) findViewById(R.id.firstName);
        suffix = (EditText) findViewById(R.id.suffix);
        firm = (EditText) findViewById(R.id.firm);
        address = (EditText) findViewById(R.id.address);
        mobile = (EditText) findViewById(R.id.mobile);
        officeTelephone = (EditText) findViewById(R.id.officeTelephone);
        email = (EditText) findViewById(R.id.email);
        cancel = (Button) findViewById(R.id.cancel);
        // These assignments fill the static button fields. The dialogs read them, so they must run
        // before any dialog can open.
        nextButton = (Button) findViewById(R.id.next);
        verifyButton = (Button) findViewById(R.id.verify);
        enrolmentId = (Button) findViewById(R.id.enrolment_id);
        // The static call-year view that NameResultDialog writes to.
        callToBarYearView = (TextView) findViewById(R.id.callToBarYear);
        nbaBranch = (Spinner) findViewById(R.id.nbaBranch);

        // Cancel is the only form button wired here; every other listener waits for LoadParams.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Created on the UI thread before LoadParams appends to it from its worker thread, so the
        // list exists when doInBackground runs.
        branchNames = new ArrayList<>();

        // Until this task's onPostExecute runs, the spinner has no entries and the enrolment,
        // verify, next and radio controls have no listeners.
        new LoadParams().execute();
    }

    /**
     * Starts as "" and is replaced by the call year of the member picked in NameResultDialog. The
     * next button sends it as "yearCalled". Because it is static, a value from an earlier pick
     * stays until the next pick replaces it.
     */
    static String callYearOriginal = "";

    /**
     * Lists the members that the getMember lookup returned and copies the tapped one into the
     * activity's static fields. Its "data" argument must be a JSON array string.
     */
    public static class NameResultDialog extends DialogFragment {
        String data;
        ArrayList<NameListModel> model;
        NameListAdapter nameListAdapter;
        ListView listView;

        @Override
        public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
            View fragView = inflater.inflate(R.layout.registration_name_list, container, false);
            // A row tap is the only way this dialog dismisses itself: outside touches and the back
            // key are both disabled.
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);

            // VerifyUserParams always sets this argument before showing the dialog.
            data = getArguments().getString("data");

            // Rebuilt on every onCreateView, so the list always reflects the current argument.
            model = new ArrayList<>();
            try {

                // Each element must carry name, nbaId, yearCalled and _id. yearCalled is read as
                // an int and turned back into text for display.
                JSONArray jsonArray = new JSONArray(data);

                for (int i=0; i<jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    model.add(new NameListModel(object.getString("name"),
                            object.getString("nbaId"),
                            String.valueOf(object.getInt("yearCalled")),
                            object.getString("_id")));
                }

            } catch (Exception e) {
                // A bad element ends the loop but keeps the rows already parsed. For example, with
                // three elements where the second lacks "_id", the list shows only the first.
                e.printStackTrace();
            }

            nameListAdapter = new NameListAdapter(getActivity(), model);
            listView = (ListView) fragView.findViewById(R.id.listView);
            listView.setAdapter(nameListAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The call year goes into the static field used for the submission and is then
                    // shown in the call-year view.
                    callYearOriginal = model.get(position).getCallYear();
                    // Setting the enrolment number here replaces the "Select Enrolment Number"
                    // placeholder, which is what lets the next button accept the form.
                    enrolmentId.setText(model.get(position).getCallNumber());
                    // Saved for the "member" key of the registration.
                    memberId = model.get(position).getId();
                    callToBarYearView.setText(callYearOriginal);

                    // After a pick the form moves from verify mode to submit mode.
                    verifyButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);

                    // Dismissed only after the static fields are written, so the form is up to
                    // date when the user returns to it.
                    getDialog().dismiss();
                }
            });

            // Opens a NoNameDialog on top of this list without dismissing the list, for users who
            // are not among the results.
            fragView.findViewById(R.id.newEntry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoNameDialog noNameDialog = new NoNameDialog();
                    noNameDialog.show(getActivity().getSupportFragmentManager(), "NoNameDialog");
                }
            });

            // Returned view becomes the dialog's content.
            return fragView;
        }
    }

    /**
     * Shown when the lookup returns an empty list; it collects a name, a call year and an optional
     * court number for saveMember.
     */
    public static class NewNameDialog extends DialogFragment {
        TextView name, year, courtNumber;
        NBAUtility nbaUtility;

        @Override
        public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
            // Built from the hosting activity so the internet check uses that context.
            nbaUtility = new NBAUtility(getActivity());
            View fragView = inflater.inflate(R.layout.registration_new_name, container, false);
            // Only the cancel button or a submission closes the dialog.
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);

            name = (TextView) fragView.findViewById(R.id.name);
            year = (TextView) fragView.findViewById(R.id.year);
            courtNumber = (TextView) fragView.findViewById(R.id.courtNumber);

            // Typing clears the name's error mark, so an old error does not linger over corrected
            // text.
            name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    name.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            // Same clearing for the year. The court number has no watcher because it is never
            // marked as an error.
            year.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    year.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            fragView.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Fields are read and checked only while online; offline, the tap only shows a
                    // toast.
                    if (nbaUtility.isInternetAvailable()) {

                        String _name = name.getText().toString().trim();
                        String _year = year.getText().toString().trim();
                        String _courtNumber = courtNumber.getText().toString().trim();

                        // Checks stop at the first gap, so with both fields empty only the name
                        // gets an error on that tap.
                        if (_name.isEmpty()) {
                            name.setError("Input name");
                        } else if (_year.isEmpty()) {
                            year.setError("Input year of call");
                        } else {
                            // The court number may be empty here and is still sent.
                            registerName(_name, _year, _courtNumber);
                        }

                    }
                    else {
                        AppToast.showToast(getActivity(),
                                "Please check your internet connection. \n" +
                                        " You need internet to proceed.", Toast.LENGTH_LONG, 0);
                    }
                }
            });

            fragView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });

            return fragView;
        }

        /**
         * Starts the saveMember request and, without waiting for its reply, puts the form back in
         * verify mode and closes this dialog. The toasts then report the outcome.
         */
        void registerName(final String name, final String year, final String courtNumber) {
            // The dialog is dismissed before the reply, so the toasts use the activity kept here.
            final Context ctx = getActivity();
            // The progress dialog is tied to the activity, so it can outlive this dismissed
            // fragment until onPostExecute closes it.
            final MyProgressDialog pd = new MyProgressDialog(getActivity(), "", "Submitting details...", ProgressDialog.STYLE_SPINNER);
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    pd.show();
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    // Any non-empty reply counts as success; the reply body is not parsed.
                    if (!s.isEmpty()) {
                        AppToast.showToast(ctx,
                                "Your name has been successfully added.",
                                Toast.LENGTH_LONG, 1);
                    }
                    else {
                        AppToast.showToast(ctx,
                                "Something went wrong. Please try again.",
                                Toast.LENGTH_LONG, 0);
                    }
                    pd.dismiss();
                }

                @Override
                protected String doInBackground(Void... params) {

                    String response = "";
                    // saveMember endpoint on the registration service.
                    String url = "https://registration.example/mobile/api/members/saveMember";
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // Body keys are name, year and nbaId, with nbaId carrying the court number
                        // text.
                        jsonObject.put("name", name);
                        jsonObject.put("year", year);
                        jsonObject.put("nbaId", courtNumber);

                        HttpPostRequest req = new HttpPostRequest(url, jsonObject.toString());
                        response = req.process();

                    } catch (JSONException e) {
                        // On a JSON build error the request is skipped and response stays "",
                        // which onPostExecute reports as a failure.
                        e.printStackTrace();
                        AppToast.showToast(getActivity(),
                                "Something went wrong. Please try again.",
                                Toast.LENGTH_LONG, 0);
                    }

                    return response;
                }
            };
            // THREAD_POOL_EXECUTOR lets this request run alongside other tasks instead of queueing
            // behind them on the default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // These run right after scheduling, before the request finishes, and switch the form
            // to verify mode.
            verifyButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);

            // Closing the dialog here is why the toasts use ctx and not getActivity.
            getDialog().dismiss();
        }
    }

    /**
     * Same name-saving form as NewNameDialog but with its own layout. It is opened from
     * NameResultDialog's new-entry button when the user is not among the matches.
     */
    public static class NoNameDialog extends DialogFragment {
        TextView name, year, courtNumber;
        NBAUtility nbaUtility;

        @Override
        public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
            // The utility is created per view so the internet check has the current activity.
            nbaUtility = new NBAUtility(getActivity());
            View fragView = inflater.inflate(R.layout.registration_no_name, container, false);
            // Not cancellable by outside touch or back; cancel or a submission closes it.
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);

            name = (TextView) fragView.findViewById(R.id.name);
            year = (TextView) fragView.findViewById(R.id.year);
            courtNumber = (TextView) fragView.findViewById(R.id.courtNumber);

            // Clears the name's error as soon as the text changes.
            name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    name.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            // Clears the year's error as soon as the text changes.
            year.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    year.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            fragView.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Offline taps show only the connection toast and read no fields.
                    if (nbaUtility.isInternetAvailable()) {

                        String _name = name.getText().toString().trim();
                        String _year = year.getText().toString().trim();
                        String _courtNumber = courtNumber.getText().toString().trim();

                        // The name is checked before the year, and only the first missing field is
                        // marked per tap.
                        if (_name.isEmpty()) {
                            name.setError("Input name");
                        } else if (_year.isEmpty()) {
                            year.setError("Input year of call");
                        } else {
                            // Trimmed values are passed, so input that is only spaces counts as
                            // empty above.
                            registerName(_name, _year, _courtNumber);
                        }

                    }
                    else {
                        AppToast.showToast(getActivity(),
                                "Please check your internet connection. \n" +
                                        " You need internet to proceed.", Toast.LENGTH_LONG, 0);
                    }
                }
            });

            // Cancel dismisses only this dialog; the NameResultDialog beneath stays open.
            fragView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });

            return fragView;
        }

        /**
         * Posts the entered name, then at once switches the form to verify mode and closes this
         * dialog. The reply only decides which toast is shown.
         */
        void registerName(final String name, final String year, final String courtNumber) {
            // The dialog is dismissed before the reply, so the toasts use the activity kept here.
            final Context ctx = getActivity();
            // Created before the dialog is dismissed, while getActivity still returns the host.
            final MyProgressDialog pd = new MyProgressDialog(getActivity(), "", "Submitting details...", ProgressDialog.STYLE_SPINNER);
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    pd.show();
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    // Success means only a non-empty body; its content is not examined.
                    if (!s.isEmpty()) {
                        AppToast.showToast(ctx,
                                "Your name has been successfully added.",
                                Toast.LENGTH_LONG, 1);
                    }
                    else {
                        AppToast.showToast(ctx,
                                "Something went wrong. Please try again.",
                                Toast.LENGTH_LONG, 0);
                    }
                    pd.dismiss();
                }

                @Override
                protected String doInBackground(Void... params) {

                    String response = "";
                    // Same saveMember endpoint as NewNameDialog.
                    String url = "https://registration.example/mobile/api/members/saveMember";

                    JSONObject jsonObject = new JSONObject();
                    try {
                        // Same three body keys; the court number goes under nbaId even when empty.
                        jsonObject.put("name", name);
                        jsonObject.put("year", year);
                        jsonObject.put("nbaId", courtNumber);

                        HttpPostRequest req = new HttpPostRequest(url, jsonObject.toString());
                        response = req.process();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppToast.showToast(getActivity(),
                                "Something went wrong. Please try again.",
                                Toast.LENGTH_LONG, 0);
                    }

                    // Stays "" when building the body failed.
                    return response;
                }
            };
            // Runs on the thread pool so it is not held behind other queued tasks.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // Switched without waiting for the request; NameResultDialog beneath stays open.
            verifyButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);

            getDialog().dismiss();
        }
    }

    /**
     * Shows the registration summary that doSubmission received and offers online or bank payment.
     * Either choice posts the summary to signup through finishRegistration.
     */
    public static class InvoiceDialog extends DialogFragment {
        /**
         * Holds the parsed summary. The pay buttons add flags to this same object before posting
         * it.
         */
        JSONObject jsonResponse = null;
        /**
         * data is the raw summary string. The trailing-underscore fields cache the order id,
         * amount, email and name for doOnlinePayment.
         */
        String data, amount_, orderId_, email_, fullName_;
        /**
         * Stays false unless parsing reaches the "international" key.
         */
        Boolean isInternational_ = false;
        TextView name, yearOfCall, mobilePhoneNumber,
                firm, email, address, orderId, fees;

        NBAUtility nbaUtility;

        @Override
        public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
            // The utility is built here for the internet checks on both pay buttons.
            nbaUtility = new NBAUtility(getActivity());
            View fragView = inflater.inflate(R.layout.invoice_2, container, false);
            // Not cancellable, so the dialog closes only through cancel or the flow after signup.
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);

            // Set by doSubmission to the "data" object of the registration reply.
            data = getArguments().getString("data");

            name = (TextView) fragView.findViewById(R.id.name);
            yearOfCall  = (TextView) fragView.findViewById(R.id.yearOfCall);
            mobilePhoneNumber = (TextView) fragView.findViewById(R.id.mobilePhoneNumber);
            firm = (TextView) fragView.findViewById(R.id.firm);
            email = (TextView) fragView.findViewById(R.id.email);
            address = (TextView) fragView.findViewById(R.id.address);
            orderId = (TextView) fragView.findViewById(R.id.orderId);
            fees = (TextView) fragView.findViewById(R.id.fees);

            try {

                // jsonResponse is assigned before any key is read. If a later key is missing, the
                // catch clears it, so the pay buttons do not post it.
                jsonResponse = new JSONObject(data);
                String _prefix = jsonResponse.getString("prefix");
                String _surname = jsonResponse.getString("surname");
                String _middleName = jsonResponse.getString("middleName");
                String _firstName = jsonResponse.getString("firstName");
                String _suffix = jsonResponse.getString("suffix");
                String _email = jsonResponse.getString("email");
                String _yearOfCall = jsonResponse.getString("yearCalled");
                String _firm = jsonResponse.getString("company");
                String _conferenceFees = jsonResponse.getString("conferenceFee");
                String _regCode = jsonResponse.getString("regCode");
                // The order id joins regCode and the fee with a hyphen: regCode "AB12" and fee
                // "50000" give "AB12-50000".
                String _orderId = _regCode +"-"+ _conferenceFees;
                String _phone = jsonResponse.getString("mobile");
                String _address = jsonResponse.getString("address");
                // getBoolean throws when the key is missing, which lands in the catch below like
                // any other missing key.
                isInternational_ = jsonResponse.getBoolean("international");

                // Parts are joined with single spaces whether or not they are empty, so an empty
                // middle name leaves two spaces in a row.
                name.setText(_prefix +" "+ _firstName +" "+ _middleName +" "+ _surname +" "+ _suffix);
                yearOfCall.setText(_yearOfCall);
                mobilePhoneNumber.setText(_phone);
                firm.setText(_firm);
                email.setText(_email);
                address.setText(_address);
                orderId.setText(_orderId);
                fees.setText(_conferenceFees);

                // The name for payment leaves out prefix and suffix, unlike the displayed name.
                fullName_ =_firstName +" "+ _middleName +" "+ _surname;
                orderId_ = _orderId;
                // The fee text is passed to payment unchanged as the amount.
                amount_ = _conferenceFees;
                email_ = _email;

            } catch (JSONException e) {
                e.printStackTrace();
                jsonResponse = null;
                AppToast.showToast(getActivity(),
                        "Something went wrong. Please try again.",
                        Toast.LENGTH_LONG, 0);
            }

            // Cancel button
            fragView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel closes only the invoice; the registration already posted stays on the
                    // server.
                    getDialog().dismiss();
                }
            });

            // Pay online
            fragView.findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The online branch starts only when a connection is available.
                    if (nbaUtility.isInternetAvailable()) {

                        if (jsonResponse != null) {

                            try {
                                // "completed" and "webpay" are added to the stored summary object
                                // itself, not to a copy, before it is serialized.
                                jsonResponse.put("completed", true);
                                jsonResponse.put("webpay", true);
                                // The "webpay" type later selects the payment gateway path in
                                // finishRegistration.
                                finishRegistration(jsonResponse.toString(), "webpay");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            AppToast.showToast(getActivity(),
                                    "Something went wrong. Please try again.",
                                    Toast.LENGTH_LONG, 0);
                        }

                    }
                }
            });

            // Pay Bank
            fragView.findViewById(R.id.bank).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Bank payment also needs a connection because signup is still posted.
                    if (nbaUtility.isInternetAvailable()) {

                        if (jsonResponse != null) {
                            try {
                                // Marks the summary as completed and paid by bank before posting
                                // it to signup.
                                jsonResponse.put("completed", true);
                                jsonResponse.put("bankpay", true);
                                // Any type other than "webpay" leads to the bank invoice after
                                // signup.
                                finishRegistration(jsonResponse.toString(), "bankpay");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            AppToast.showToast(getActivity(),
                                    "Something went wrong. Please try again.",
                                    Toast.LENGTH_LONG, 0);
                        }

                    }
                    else {
                        // Offline bank taps get the connection toast and post nothing.
                        AppToast.showToast(getActivity(),
                                "Please check your internet connection. \n" +
                                        " You need internet to proceed.", Toast.LENGTH_LONG, 0);
                    }
                }
            });

            return fragView;
        }

        /**
         * Hands the cached order id, email, amount and full name to PaymentActivity and closes the
         * form activity. It is called only from the signup confirmation's Continue button.
         */
        public void doOnlinePayment() {
            AppToast.showToast(getActivity(),
                    "Connecting to payment gateway",
                    Toast.LENGTH_SHORT, 1);

            Intent payment = new Intent(getActivity(), PaymentActivity.class);
            payment.putExtra("orderId", orderId_);
            payment.putExtra("email", email_);
            payment.putExtra("amt", amount_);
            payment.putExtra("fullName", fullName_);
            // The currency code is chosen by the international flag parsed from the summary and
            // sent as an int extra.
            if (isInternational_) {
                payment.putExtra("currCode", 840);
            } else {
                payment.putExtra("currCode", 566);
            }
            // PaymentActivity starts before the host finishes, so the user lands on payment and
            // back does not return to the form.
            startActivity(payment);
            getActivity().finish();
        }

        /**
         * Posts the registration to signup and stores the returned token. The confirmation dialog
         * is then shown, if a token came back.
         */
        public void finishRegistration(final String jsonData, final String type) {
            // Runs the signup post on the thread pool. onPostExecute then stores the token and
            // opens the confirmation.
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                // Built when the task object is created, on the calling UI thread, because it
                // needs the activity.
                MyProgressDialog pd = new MyProgressDialog(getActivity(), "", "Initiating transaction...", ProgressDialog.STYLE_SPINNER);

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    pd.show();
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    // A response without "data.token" gives "": nothing is stored, no payment.
                    if (s.isEmpty()) {
                        // The progress dialog is dismissed before returning, so a failed signup
                        // does not leave it on screen.
                        pd.dismiss();
                        AppToast.showToast(getActivity(),
                                "Something went wrong. Please try again.",
                                Toast.LENGTH_LONG, 0);
                        return;
                    }
                    // The token is saved under "nba_pref_token" in the "nba_prefs" preferences
                    // before the user is told to continue.
                    nbaUtility.editPreference("nba_prefs", "nba_pref_token", s);
                    pd.dismiss();
                    // Only this dialog's Continue button moves the flow forward to payment.
                    final MyAlertDialog ad = new MyAlertDialog(getActivity(), "Your Login details have been sent to your email address. You can continue to payment.");
                    ad.setButton(DialogInterface.BUTTON_POSITIVE, "Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ad.dismiss();
                            // The type passed in by the tapped pay button decides between gateway
                            // and bank invoice.
                            if (type.equals("webpay")) {
                                doOnlinePayment();
                            } else {
                                BankInvoiceDialog bankInvoiceDialog = new BankInvoiceDialog();
                                Bundle bundle = new Bundle();
                                // The bank invoice gets the original data argument, without the
                                // flags added to jsonResponse.
                                bundle.putString("data", data);
                                bankInvoiceDialog.setArguments(bundle);
                                // Shown through this fragment's manager so it appears over the
                                // same activity.
                                bankInvoiceDialog.show(getFragmentManager(), "BankInvoiceDialog");
                            }

                            // The invoice closes once the next step has been started.
                            getDialog().dismiss();
                        }
                    });
                    ad.show();
                }

                @Override
                protected String doInBackground(Void... params) {
                    // Remains "" on a reply that is not JSON or lacks data.token, which
                    // onPostExecute treats as failure.
                    String token = "";
                    String url = "https://registration.example/mobile/auth/signup";
                    HttpPostRequest req = new HttpPostRequest(url, jsonData);
                    // The body is the summary with its completed and payment flags, as serialized
                    // by the pay button.
                    String response = req.process();
                    try {
                        JSONObject responseJSON = new JSONObject(response);
                        token = responseJSON.getJSONObject("data").getString("token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return token;
                }
            };
            // Thread-pool execution keeps the signup from waiting behind other queued tasks.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Shows the bank payment slip built from the registration summary; Finish sends the user to
     * Login.
     */
    public static class BankInvoiceDialog extends DialogFragment {
        TextView name, code, phoneNumber, fees;
        String data;
        NBAUtility nbaUtility;

        @Override
        public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
            // Created here though no internet check runs in this dialog.
            nbaUtility = new NBAUtility(getActivity());
            View fragView = inflater.inflate(R.layout.invoice_bank, container, false);
            getDialog().setCanceledOnTouchOutside(false);
            // Not cancellable, so Finish is the only way out.
            getDialog().setCancelable(false);

            // The summary string that InvoiceDialog passed on.
            data = getArguments().getString("data");

            name = (TextView) fragView.findViewById(R.id.name);
            code  = (TextView) fragView.findViewById(R.id.code);
            phoneNumber = (TextView) fragView.findViewById(R.id.phoneNumber);
            fees = (TextView) fragView.findViewById(R.id.fees);

            try {
                JSONObject jsonResponse = new JSONObject(data);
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
                // Built by the same rule as the invoice's order id, so both dialogs show the same
                // code for one registration.
                String _orderId = _regCode +"-"+ _conferenceFees;
                // Reads "phone", the office telephone sent at submission, where the invoice reads
                // "mobile".
                String _phone = jsonResponse.getString("phone");
                String _address = jsonResponse.getString("address");

                // The name order here is prefix, surname, middle, first, suffix, which differs
                // from the invoice's order.
                name.setText(_prefix +" "+ _surname +" "+ _middleName +" "+ _firstName +" "+ _suffix);
                phoneNumber.setText(_phone);
                code.setText(_orderId);
                fees.setText(_conferenceFees);

            } catch (JSONException e) {
                e.printStackTrace();
                // On a missing key the fields after it stay blank and only the toast appears.
                AppToast.showToast(getActivity(),
                        "Something went wrong. Please try again.",
                        Toast.LENGTH_LONG, 0);
            }

            fragView.findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent login = new Intent(getActivity(), Login.class);
                    // With CLEAR_TOP, a Login already in the task is brought forward and the
                    // activities above it are closed.
                    login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(login);

                    getDialog().dismiss();
                    // The form activity is finished as well, so back from Login does not reopen
                    // it.
                    getActivity().finish();
                }
            });

            return fragView;
        }
    }

    /**
     * Loads the branch list off the UI thread. Afterwards it fills the spinner and wires every
     * remaining form listener.
     */
    private class LoadParams extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the shared progress dialog, which VerifyUserParams later reuses with another
            // message.
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the worker thread so the fetch does not block the UI.
            branches = nbaUtility.fetchBranches();

            // The placeholder goes first. For example, branches A and B give ["Select your
            // branch", "A", "B"], and position 2 selects "B".
            branchNames.add("Select your branch");
            for (int i=0; i<branches.size(); i++) {
                branchNames.add(branches.get(i).getName());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The adapter is built on the UI thread from the list the worker filled.
            nbaBranch.setAdapter(new ArrayAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, branchNames));
            // Spinner reports its initial position 0 once laid out, which sets _nbaBranch to the
            // placeholder until the user chooses.
            nbaBranch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The spinner shows a placeholder entry before the branches
                    _nbaBranch = branchNames.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });

            ((RadioButton) findViewById(R.id.branch)).setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        _material = "branch";
                    }
                }
            });

            ((RadioButton) findViewById(R.id.individual)).setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        _material = "onsite";
                    }
                }
            });

            // Looks up members by first name and surname. Both empty fields are marked on the same
            // tap, unlike the name dialogs, which stop at the first gap.
            enrolmentId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String _surname = surname.getText().toString().trim();
                    String _firstName = firstName.getText().toString().trim();

                    if (_surname.isEmpty()) {
                        surname.setError("Input surname");
                    }
                    if (_firstName.isEmpty()) {
                        firstName.setError("Input firstName");
                    }

                    // The lookup starts only when both names are present.
                    if (!_surname.isEmpty()
                            && !_firstName.isEmpty()) {
                        // Copied into fields so VerifyUserParams can read them from its background
                        // thread.
                        searchFirstName = firstName.getText().toString().trim();
                        searchSurname = surname.getText().toString().trim();

                        new VerifyUserParams().execute();
                    }
                }
            });

            // Runs the same field checks as the next button and marks every failing field on one
            // tap.
            verifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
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

                    if (_prefix.isEmpty())
                        prefix.setError("Input prefix");
                    if (_surname.isEmpty())
                        surname.setError("Input surname");
                    if (_firstName.isEmpty())
                        firstName.setError("Input firstName");
                    if (_firm.isEmpty())
                        firm.setError("Input firm / company / organization");
                    // An empty mobile also fails the length check below, so its final error reads
                    // "Phone number must be 11 digits" and not "Input mobile phone number".
                    if (_mobile.isEmpty()) {
                        mobile.setError("Input mobile phone number");
                    }
                    if (_email.isEmpty())
                        email.setError("Input email");
                    if (!nbaUtility.emailValidator(_email))
                        email.setError("Invalid email");
                    // Length is counted on the trimmed text: "12345" has 5 characters and is
                    // rejected.
                    if (_mobile.length() != 11) {
                        mobile.setError("Phone number must be 11 digits");
                    }
                    // The placeholder text means no member has been picked from the lookup.
                    if (enrolmentId.getText().toString().trim().equals("Select Enrolment Number"))
                        AppToast.showToast(LegalPractitioners.this,
                                "Input enrolment number", Toast.LENGTH_SHORT, 0);
                    // The placeholder string means no branch has been chosen in the spinner.
                    if (_nbaBranch.equals("Select your branch"))
                        AppToast.showToast(LegalPractitioners.this,
                                "Select your branch", Toast.LENGTH_SHORT, 0);


                    if (!_prefix.isEmpty()
                            && !_surname.isEmpty()
                            && !_firstName.isEmpty()
                            && !_firm.isEmpty()
                            && !_mobile.isEmpty()
                            && !_email.isEmpty()
                            && !enrolmentId.getText().toString().trim().equals("Select Enrolment Number")
                            && !_nbaBranch.equals("Select your branch")
                    ) {
                        searchFirstName = firstName.getText().toString().trim();
                        searchSurname = surname.getText().toString().trim();

                    }
                }
            });

            // Typing clears the email's error mark.
            email.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    email.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            // Typing clears the prefix's error mark.
            prefix.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    prefix.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            // Editing the surname also resets the enrolment button to its placeholder, so a new
            // lookup and pick are needed before the next button accepts the form.
            surname.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    surname.setError(null);
                    enrolmentId.setText("Select Enrolment Number");
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            // Same reset for the first name: a changed name invalidates the earlier pick.
            firstName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    firstName.setError(null);
                    enrolmentId.setText("Select Enrolment Number");
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            // Typing clears the firm's error mark.
            firm.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    firm.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            // Typing clears the mobile's error mark.
            mobile.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    mobile.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            // Checks the whole form, builds the registration JSON and submits it. Every check runs
            // on each tap, so all problems are marked at once.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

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
                    // The enrolment number is taken from the button text that the match pick set.
                    String _enrolmentId = enrolmentId.getText().toString().trim();

                    if (_prefix.isEmpty())
                        prefix.setError("Input prefix");
                    if (_surname.isEmpty())
                        surname.setError("Input surname");
                    if (_firstName.isEmpty())
                        firstName.setError("Input firstName");
                    if (_firm.isEmpty())
                        firm.setError("Input firm / company / organization");
                    if (_mobile.isEmpty()) {
                        mobile.setError("Input mobile phone number");
                    }
                    if (_email.isEmpty())
                        email.setError("Input email");
                    if (!nbaUtility.emailValidator(_email))
                        email.setError("Invalid email");
                    // A mobile must be exactly 11 characters after trimming; both shorter and
                    // longer numbers are marked.
                    if (_mobile.length() != 11) {
                        mobile.setError("Phone number must be 11 digits");
                    }
                    // Toasts stand in for error marks here because the button and spinner have no
                    // text field to mark.
                    if (enrolmentId.getText().toString().trim().equals("Select Enrolment Number"))
                        AppToast.showToast(LegalPractitioners.this,
                                "Input enrollment number", Toast.LENGTH_SHORT, 0);
                    if (_nbaBranch.equals("Select your branch"))
                        AppToast.showToast(LegalPractitioners.this,
                                "Select your branch", Toast.LENGTH_SHORT, 0);


                    // Submission requires every check above to pass, including a valid email and
                    // an 11-character mobile.
                    if (!_prefix.isEmpty()
                            && !_surname.isEmpty()
                            && !_firstName.isEmpty()
                            && !_firm.isEmpty()
                            && !_mobile.isEmpty()
                            && !_email.isEmpty()
                            && nbaUtility.emailValidator(_email)
                            && (_mobile.length() == 11)
                            && !enrolmentId.getText().toString().trim().equals("Select Enrolment Number")
                            && !_nbaBranch.equals("Select your branch")
                    ) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("prefix", _prefix);
                            jsonObject.put("surname", _surname);
                            jsonObject.put("middleName", _middleName);
                            jsonObject.put("firstName", _firstName);
                            jsonObject.put("suffix", _suffix);
                            jsonObject.put("company", _firm);
                            // The call year comes from the static value set by the pick, not from
                            // the call-year view's text.
                            jsonObject.put("yearCalled", callYearOriginal);
                            // The branch is sent as its name, as shown in the spinner.
                            jsonObject.put("branch", _nbaBranch);
                            jsonObject.put("address", _address);
                            // "branch" or "onsite", depending on the radio buttons.
                            jsonObject.put("material", _material);
                            jsonObject.put("mobile", _mobile);
                            // The office telephone is sent as "phone" even when empty; it is not
                            // checked above.
                            jsonObject.put("phone", _officeTelephone);
                            jsonObject.put("email", _email);
                            // nbaId is the enrolment number shown on the button.
                            jsonObject.put("nbaId", _enrolmentId);

                            jsonObject.put("registrationType", "legalPractitioner");
                            // Registrations from this form are always sent as not international.
                            jsonObject.put("international", false);
                            jsonObject.put("formFilled", true);
                            // The member id saved from the lookup pick.
                            jsonObject.put("member", memberId);

                            // Group registrations also carry the owner id stored under
                            // "user_details_group_id", or "" when it is absent.
                            if (isGroupRegistration) {
                                jsonObject.put("isGroup", true);
                                jsonObject.put("owner", nbaUtility.loadPreference("nba_prefs").getString("user_details_group_id", ""));
                            }

                            // The connection is checked only after the JSON is built; offline taps
                            // show a toast and send nothing.
                            if (nbaUtility.isInternetAvailable()) {
                                doSubmission(jsonObject);
                            } else {
                                AppToast.showToast(LegalPractitioners.this,
                                        "Please check your internet connection. \n" +
                                                " You need internet to proceed.", Toast.LENGTH_LONG, 0);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppToast.showToast(LegalPractitioners.this,
                                    "Something went wrong. Please try again.",
                                    Toast.LENGTH_LONG, 0);
                        }
                    }
                }
            });

            // Dismissed only after every listener above is in place.
            progressDialog.dismiss();
        }
    }

    /**
     * Posts the typed first name and surname to getMember. The reply then opens the match list or
     * the new-name dialog.
     */
    private class VerifyUserParams extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses the shared progress dialog with a verification message.
            progressDialog.setMessage("Verifying details...");
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // Stays null when the request or JSON parse fails, which onPostExecute treats as an
            // error.
            JSONObject object = null;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("surname", searchSurname);
                jsonObject.put("firstName", searchFirstName);

                HttpPostRequest request = new HttpPostRequest("https://registration.example/mobile/api/members/getMember", jsonObject.toString());
                // The reply must be a JSON object; anything else leaves object as null.
                object = new JSONObject(request.process());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Dismissed first so that every outcome below starts with the spinner gone.
            progressDialog.dismiss();

            try {
                // A reply needs statusCode 200. A missing statusCode or data key throws into the
                // outer catch, which shows a toast and leaves the buttons as they were.
                if ((result != null) && (result.getInt("statusCode") == 200)) {
                    JSONArray jsonArray = result.getJSONArray("data");

                    // One or more matches open the choice list; an empty list switches to verify
                    // mode and asks for a new name.
                    if (jsonArray.length() > 0) {
                        Bundle bundle = new Bundle();
                        // The array is passed on as a string, which NameResultDialog parses again.
                        bundle.putString("data", jsonArray.toString());
                        NameResultDialog nameResultDialog = new NameResultDialog();
                        nameResultDialog.setArguments(bundle);
                        nameResultDialog.show(getSupportFragmentManager(), "nameResultDialog");
                    } else {
                        verifyButton.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.GONE);

                        NewNameDialog newNameDialog = new NewNameDialog();
                                newNameDialog.show(getSupportFragmentManager(), "newNameDialog");
                    }

                } else {
                    // A null reply or another status code shows a toast and switches the form to
                    // verify mode.
                    AppToast.showToast(LegalPractitioners.this,
                            "Something went wrong. Please try again.",
                            Toast.LENGTH_LONG, 0);

                    verifyButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Parsing failures show the same toast but do not change the buttons.
                AppToast.showToast(LegalPractitioners.this,
                        "Something went wrong. Please try again.",
                        Toast.LENGTH_LONG, 0);
            }
        }
    }

    /**
     * Posts the registration and, for a non-empty reply, either closes a group registration or
     * opens the invoice.
     */
    public void doSubmission(final JSONObject jsonObject) {
        // A separate progress dialog, so it does not clash with the shared one used by the other
        // tasks.
        final MyProgressDialog  pd = new MyProgressDialog(this);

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
                // Logs the reply for debugging under a fixed tag.
                Log.i("LOGIN RESPONSE", "this is "+ s);
                // An empty reply means the request or its parse failed; only a toast is shown.
                if (!s.isEmpty()) {
                    if (isGroupRegistration) {
                        // Group registrations finish the activity and broadcast
                        // "intent_group_refresh" so a local receiver can reload the group.
                        finish();
                        LocalBroadcastManager
                                .getInstance(mContext)
                                .sendBroadcast(new Intent("intent_group_refresh"));
                    } else {
                        // Individual registrations hand the reply's data object to the invoice.
                        InvoiceDialog invoiceDialog = new InvoiceDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("data", s);
                        invoiceDialog.setArguments(bundle);
                        invoiceDialog.show(getSupportFragmentManager(), "invoiceDialog");
                    }
                } else {
                    AppToast.showToast(LegalPractitioners.this,
                            "Something went wrong. Please try again.",
                            Toast.LENGTH_LONG, 0);
                }
                pd.dismiss();
            }

            @Override
            protected String doInBackground(Void... params) {

                JSONObject responseJSON;
                // For a group the raw reply is returned. Otherwise only its "data" object is
                // returned; for example, {"data":{"regCode":"X"}} yields {"regCode":"X"}. A JSON
                // error leaves "".
                String jsonResponse = "", url = "https://registration.example/mobile/api/registrations";
                Log.i("LOGIN URL", url);
                Log.i("JSON STRING", jsonObject.toString());
                HttpPostRequest request = new HttpPostRequest(url, jsonObject.toString());

                try {
                    if (isGroupRegistration) {
                        jsonResponse = request.process();
                    } else {
                        responseJSON = new JSONObject(request.process());
                        jsonResponse = responseJSON.getJSONObject("data").toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return jsonResponse;
            }
        };
        // Thread-pool execution lets the submission run alongside other tasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
