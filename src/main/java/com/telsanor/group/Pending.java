/*
 * Shows a group's registrations that are still unpaid, lets the user add, delete or invoice them,
 * and hosts the dialogs for each step. Each fetch posts the group id from the "nba_prefs"
 * preferences, keeps only entries whose paymentSuccessful is false, and writes them into the
 * shared model list behind the adapter. LoadData runs the first fetch and builds the adapter.
 * reLoadData refreshes it in place and runs after a swipe, after a local "intent_group_refresh"
 * broadcast, and after a delete. generateInvoice posts every listed id and passes the returned
 * array as a string to InvoiceDialog. That dialog can open PaymentActivity or delete the invoice,
 * and a delete broadcasts the refresh back to this fragment.
 */
package com.telsanor.group;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telsanor.utils.GroupPendingRegistrationListAdapter;
import com.telsanor.utils.GroupRegistrationListModel;
import com.database.DatabaseHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.login.Login;
import com.main.PaymentActivity;
import com.selvevia.Governors;
import com.selvevia.Judges;
import com.selvevia.LegalPractitioners;
import com.selvevia.Magistrates;
import com.selvevia.NonLawyers;
import com.selvevia.SANs;
import com.selvevia.Students;
import com.selvevia.utils.IndividualRegistrationAdapter;
import com.evrario.nbaagc2016.R;
import com.utility.AppToast;
import com.utility.HttpPostRequest;
import com.utility.MyAlertDialog;
import com.utility.MyProgressDialog;
import com.utility.NBAUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single list model is shared by the adapter, the load tasks, the invoice task and the delete
 * task. All writes to it run on the main thread, in onPreExecute or onPostExecute. The invoice and
 * delete tasks read it in doInBackground.
 */
public class Pending extends Fragment {
    /**
     * Used for connectivity checks and to read the "nba_prefs" preferences that hold the group id
     * sent in every request.
     */
    NBAUtility nbaUtility;
    DatabaseHelper dbHelper;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Created in onCreateView and calls reLoadData on every "intent_group_refresh" broadcast.
     * InvoiceDialog sends that broadcast after an invoice is deleted.
     */
    BroadcastReceiver broadcastReceiver;

    SwipeRefreshLayout swipeRefreshLayout;
    LocalBroadcastManager localBroadcastManager;

    ListView listView;
    LinearLayout emptyView;
    Button newRegistration, generateInvoice;

    /**
     * Never reassigned. Each task clears and refills this same instance, and the adapter is built
     * with this reference, followed by notifyDataSetChanged after changes.
     */
    ArrayList<GroupRegistrationListModel> model = new ArrayList<>();
    /**
     * Stays null until a LoadData run finishes. reLoadData checks it to decide between a full load
     * and an in-place refresh.
     */
    GroupPendingRegistrationListAdapter registrationListAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View fragView = inflater.inflate(R.layout.dashboard_group_pending, container, false);

        // Logs a SELECT_CONTENT event with fixed literal values each time the view is created. The
        // values do not depend on any registration.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle = new Bundle();

        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "name");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        nbaUtility = new NBAUtility(getActivity());
        dbHelper = new DatabaseHelper(getActivity());

        listView = (ListView) fragView.findViewById(R.id.listView);
        emptyView = (LinearLayout) fragView.findViewById(R.id.emptyView);

        newRegistration = (Button) fragView.findViewById(R.id.newRegistration);
        generateInvoice = (Button) fragView.findViewById(R.id.generateInvoice);

        newRegistration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the category picker. Picking a category starts a registration activity
                // with isGroupRegistration set.
                new Registration().show(getActivity().getSupportFragmentManager(), "Registration");
            }
        });

        generateInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before the invoice request is started. When offline,
                // only a short toast appears.
                if (nbaUtility.isInternetAvailable()) {
                    generateInvoice();
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppToast.showToast(getActivity(), "Check your internet connection", Toast.LENGTH_SHORT, 0);
                        }
                    });
                }
            }
        });

        // Receiving the broadcast reloads from the server and does not apply any data carried in
        // the intent.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reLoadData();
            }
        };


        swipeRefreshLayout = (SwipeRefreshLayout) fragView.findViewById(R.id.swipeRefreshLayout);
        // A swipe calls reLoadData, which hides the swipe spinner at once and shows a progress
        // dialog in its place.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reLoadData();
            }
        });

        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Registered here and unregistered in onDestroyView. The two calls must stay paired so the
        // receiver does not outlive the fragment's view.
        localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("intent_group_refresh"));

        // The first fetch runs only when online. When offline, internetView is shown and the
        // adapter stays null, so a later swipe or broadcast goes through LoadData from inside
        // reLoadData.
        if (nbaUtility.isInternetAvailable()) {
            new LoadData().execute();
            fragView.findViewById(R.id.internetView).setVisibility(View.GONE);
        } else {
            fragView.findViewById(R.id.internetView).setVisibility(View.VISIBLE);
        }

        return fragView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same receiver instance that was registered in onCreateView, so the unregister
        // matches.
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
    }

    private void reLoadData() {
        // With no first load (offline at start) there is no adapter yet: LoadData makes it, with
        // the long-press handler and the empty view.
        if (registrationListAdapter == null) {
            swipeRefreshLayout.setRefreshing(false);
            new LoadData().execute();
            return;
        }
        // An in-place refresh that reuses the existing adapter and long-press handler and only
        // swaps the contents of model.
        new AsyncTask<Void, Void, ArrayList<GroupRegistrationListModel>>() {
            // The dialog and activity are taken when the task object is created, using the
            // activity attached at that moment.
            MyProgressDialog pd = new MyProgressDialog(getActivity(), "", "Fetching records", 0);
            Activity activity = getActivity();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The swipe indicator is turned off here so that only the progress dialog shows
                // while fetching.
                swipeRefreshLayout.setRefreshing(false);
                pd.show();
                // Empties the list while the fetch runs.
                model.clear();
                registrationListAdapter.notifyDataSetChanged();
            }

            @Override
            protected ArrayList<GroupRegistrationListModel> doInBackground(Void... params) {
                ArrayList<GroupRegistrationListModel> rows = new ArrayList<>();
                try {
                    String url = "https://conference.example/mobile/api/registrations/groupDetails";
                    // The body is {"groupId": id}, where id is "user_details_group_id" from
                    // "nba_prefs", or "" when it is not stored.
                    String response = new HttpPostRequest(url, new JSONObject().put("groupId", nbaUtility.loadPreference("nba_prefs").getString("user_details_group_id", "")).toString()).process();

                    // An empty response counts as a failure. The toast goes through the captured
                    // activity on the UI thread, and rows stays empty, so the list ends empty and
                    // the empty view shows.
                    if (response.equals("")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppToast.showToast(activity, "An error occurred", Toast.LENGTH_SHORT, 0);
                            }
                        });
                    } else {
                        // Only entries with paymentSuccessful false are kept. The name is first
                        // name, two spaces, middle name, one space, surname: "Ada", "B", "Obi"
                        // gives "Ada  B Obi". A fee of 25000 becomes "25000". A JSONException from
                        // a missing or mistyped key ends the loop, and the rows added before it
                        // are still returned.
                        JSONArray array = new JSONObject(response).getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            if (!o.getBoolean("paymentSuccessful")) {
                                rows.add(new GroupRegistrationListModel(o.getString("firstName") + "  " + o.getString("middleName") + " " + o.getString("surname"),
                                        String.valueOf(o.getInt("conferenceFee")), o.getString("nbaId"), o.getString("_id")));
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return rows;
            }

            @Override
            protected void onPostExecute(ArrayList<GroupRegistrationListModel> rows) {
                super.onPostExecute(rows);
                // Cleared again here, so overlapping reloads do not add their rows twice.
                model.clear();
                model.addAll(rows);
                // The empty view is visible exactly when no unpaid rows came back, for example
                // after the failed request above.
                emptyView.setVisibility(model.size() == 0 ? View.VISIBLE : View.GONE);
                registrationListAdapter.notifyDataSetChanged();
                // The progress dialog is dismissed only after the list and empty view are updated.
                pd.dismiss();
            }
        }.execute();
    }

    /**
     * Posts the ids of every row in model to the invoice endpoint. On success, it opens
     * InvoiceDialog with the response's "data" array as a string. On failure, it shows a toast.
     */
    private void generateInvoice() {
        new AsyncTask<Void, Void, String>() {
            MyProgressDialog pd = new MyProgressDialog(getActivity(), "", "Generating invoice...", 0);

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                String url = "https://conference.example/mobile/api/invoices";
                String s = "";
                try {

                    JSONArray jArr = new JSONArray();
                    // The ids are read on the background thread, so the request carries whatever
                    // model holds at that moment. Each id is added as a JSON string in list order.
                    for (int i = 0; i < model.size(); i++) {
                        jArr.put(model.get(i).getId());
                    }

                    JSONObject jObj = new JSONObject();
                    jObj.put("groupId", nbaUtility.loadPreference("nba_prefs").getString("user_details_group_id", ""));
                    jObj.put("registrations", jArr);
                    // The request always sends finalized as true.
                    jObj.put("finalized", true);

                    HttpPostRequest request = new HttpPostRequest(url, jObj.toString());
                    Log.i("JSON STRING", jObj.toString());

                    // If process() returns text that is not a JSON object, or the reply has no
                    // "data" array, a JSONException leaves s as "", and the else branch below
                    // shows the error toast.
                    JSONObject jsonResponse = new JSONObject(request.process());
                    s = jsonResponse.getJSONArray("data").toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return s;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                Log.i("LOGIN RESPONSE", "this is " + s);

                // A non-empty s is the raw "data" array text, for example "[{...}]". InvoiceDialog
                // reads it from the "data" argument and uses only its first element.
                if (!s.isEmpty()) {
                    InvoiceDialog invoiceDialog = new InvoiceDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("data", s);
                    invoiceDialog.setArguments(bundle);
                    invoiceDialog.show(getActivity().getSupportFragmentManager(), "invoiceDialog");
                } else {
                    AppToast.showToast(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                }

                pd.dismiss();
            }
        }.execute();
    }

    /**
     * The first-load task. Unlike reLoadData, its onPostExecute creates the adapter, attaches it,
     * and installs the long-press delete handler.
     */
    private class LoadData extends AsyncTask<Void, Void, ArrayList<GroupRegistrationListModel>> {
        /**
         * The dialog and activity are captured when the task object is constructed on the main
         * thread, using the activity attached at that time.
         */
        MyProgressDialog pd = new MyProgressDialog(getActivity(), "", "Fetching records", 0);
        Activity activity = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected ArrayList<GroupRegistrationListModel> doInBackground(Void... params) {
            ArrayList<GroupRegistrationListModel> rows = new ArrayList<>();
            try {
                String url = "https://conference.example/mobile/api/registrations/groupDetails";
                // Sends the same request as reLoadData, and its parsing and failure handling match
                // line for line.
                String response = new HttpPostRequest(url, new JSONObject().put("groupId", nbaUtility.loadPreference("nba_prefs").getString("user_details_group_id", "")).toString()).process();

                if (response.equals("")) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppToast.showToast(activity, "An error occurred", Toast.LENGTH_SHORT, 0);
                        }
                    });
                } else {
                    JSONArray array = new JSONObject(response).getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        if (!o.getBoolean("paymentSuccessful")) {
                            rows.add(new GroupRegistrationListModel(o.getString("firstName") + "  " + o.getString("middleName") + " " + o.getString("surname"),
                                    String.valueOf(o.getInt("conferenceFee")), o.getString("nbaId"), o.getString("_id")));
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return rows;
        }

        @Override
        protected void onPostExecute(ArrayList<GroupRegistrationListModel> rows) {
            super.onPostExecute(rows);
            // The list is cleared and refilled in place rather than replaced, matching reLoadData,
            // so model stays the single instance every task reads.
            model.clear();
            model.addAll(rows);

            if (model.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

            // The adapter is created only here: by the first load, or by reLoadData when no first
            // load ran.
            registrationListAdapter = new GroupPendingRegistrationListAdapter(getActivity(), model);
            listView.setAdapter(registrationListAdapter);

            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    new AlertDialog.Builder(getActivity())
                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new AsyncTask<Void, Void, String>() {
                                        // Deletes one registration. The server's "message" is
                                        // shown in a dialog, and pressing OK reloads the list.
                                        MyProgressDialog pd = new MyProgressDialog(getActivity(), "", "Deleting record...", 0);

                                        @Override
                                        protected void onPreExecute() {
                                            super.onPreExecute();
                                            pd.show();
                                        }

                                        @Override
                                        protected String doInBackground(Void... params) {
                                            String url = "https://conference.example/mobile/api/registrations/deleteGroupReg";
                                            String s = "";
                                            try {

                                                JSONObject jObj = new JSONObject();
                                                jObj.put("groupId", nbaUtility.loadPreference("nba_prefs").getString("user_details_group_id", ""));
                                                // Together with the group id, this _id names the
                                                // registration to delete. The id comes from the row
                                                // model holds at the long-pressed position when the
                                                // task runs.
                                                jObj.put("_id", model.get(position).getId());

                                                HttpPostRequest request = new HttpPostRequest(url, jObj.toString());
                                                Log.i("JSON STRING", jObj.toString());

                                                JSONObject jsonResponse = new JSONObject(request.process());
                                                // A reply with no "message" key, or one that is not
                                                // JSON, ends in the catch, and the task returns "".
                                                s = jsonResponse.getString("message");

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            return s;
                                        }

                                        @Override
                                        protected void onPostExecute(String s) {
                                            super.onPostExecute(s);

                                            // With no message (request or parse failure), an
                                            // error toast shows and the list is left as it is.
                                            if (!s.isEmpty()) {

                                                final MyAlertDialog ad = new MyAlertDialog(getActivity(), s);
                                                ad.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        // The list is refreshed only after the user presses
                                                        // OK, so the deleted row stays visible until then.
                                                        reLoadData();
                                                    }
                                                });
                                                ad.show();
                                            } else {
                                                AppToast.showToast(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                                            }

                                            pd.dismiss();
                                        }
                                    }.execute();
                                    // The confirmation dialog closes right after the task is
                                    // started. The task keeps running and shows its own progress
                                    // dialog.
                                    dialog.dismiss();
                                }
                            })
                            .setMessage("Do you want to delete " + model.get(position).getName().toUpperCase() + "'s registration ?")
                            .setTitle("DELETE RECORD")
                            .setCancelable(false)
                            .create().show();

                    // Returning true consumes the long press, so no item click is also delivered.
                    return true;
                }
            });

            // Dismissed last, after the adapter and long-press handler are in place.
            pd.dismiss();
        }
    }

    /**
     * A category picker that cannot be closed by back or an outside touch. Its close button or a
     * successful pick dismisses it.
     */
    public static class Registration extends DialogFragment {

        NBAUtility nbaUtility;

        ListView listView;
        IndividualRegistrationAdapter adapter;

        /**
         * The order of these seven labels must match the switch cases 0 to 6 below. Index 0 opens
         * LegalPractitioners, and index 6 opens NonLawyers.
         */
        String[] list = {
                "LEGAL PRACTITIONERS",
                "SANs, HONOURABLE AGS & BENCHERS",
                "LAW SCHOOL STUDENTS",
                "MAGISTRATES & OTHER JUDICIAL OFFICERS",
                "HONOURABLE JUSTICES, JUDGES, GRAND KHADIS & KHADIS",
                "GOVERNORS, LEGISLATORS & POLITICAL APPOINTEES",
                "NON-LAWYERS"
        };

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Together with setCancelable(false), only the close button or a pick can dismiss the
            // dialog.
            getDialog().setCanceledOnTouchOutside(false);
            setCancelable(false);

            View fragView = inflater.inflate(R.layout.registration_individual_frag, container, false);
            nbaUtility = new NBAUtility(getActivity());

            listView = (ListView) fragView.findViewById(R.id.listView);
            adapter = new IndividualRegistrationAdapter(getActivity(), list);

            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // When offline, a toast appears and the dialog stays open, so the user can
                    // retry after reconnecting.
                    if (nbaUtility.isInternetAvailable()) {
                        switch (position) {
                            case 0:
                                // Each case passes isGroupRegistration as true to the category's
                                // activity.
                                startActivity(new Intent(getActivity(), LegalPractitioners.class).putExtra("isGroupRegistration", true));
                                break;
                            case 1:
                                startActivity(new Intent(getActivity(), SANs.class).putExtra("isGroupRegistration", true));
                                break;
                            case 2:
                                startActivity(new Intent(getActivity(), Students.class).putExtra("isGroupRegistration", true));
                                break;
                            case 3:
                                startActivity(new Intent(getActivity(), Magistrates.class).putExtra("isGroupRegistration", true));
                                break;
                            case 4:
                                startActivity(new Intent(getActivity(), Judges.class).putExtra("isGroupRegistration", true));
                                break;
                            case 5:
                                startActivity(new Intent(getActivity(), Governors.class).putExtra("isGroupRegistration", true));
                                break;
                            case 6:
                                startActivity(new Intent(getActivity(), NonLawyers.class).putExtra("isGroupRegistration", true));
                                break;
                            default:
                                break;
                        }

                        // Runs after any online pick. A position outside 0 to 6 reaches default
                        // and closes the dialog without starting anything.
                        getDialog().dismiss();
                    } else {
                        AppToast.showToast(getActivity(), "Please check your internet connection. \n You need internet to proceed.", Toast.LENGTH_LONG, 0);
                    }
                }
            });

            fragView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });

            return fragView;
        }
    }

    /**
     * Displays an invoice from the "data" argument, which must be a JSON array string. Only its
     * first element is read, for the group name, the amount, the code, the invoice id and the
     * per-registration rows.
     */
    public static class InvoiceDialog extends DialogFragment {

        LinearLayout nameMother;
        TextView membersInGroup, orderId, fees;

        String data;
        /**
         * Stays "" if parsing fails before "_id" is read. The delete request sends whatever value
         * it holds.
         */
        String invoiceId = "";
        /**
         * These values are copied into the payment intent when Pay is pressed. Any field not
         * reached by the parse stays "".
         */
        String webName = "", webOrderId = "", webEmail = "", webAmount = "";

        /**
         * Captured in onCreateView and used by the delete task's result dialog, toast and
         * broadcast. Those run after this dialog has already been dismissed.
         */
        Context ctx;

        NBAUtility nbaUtility;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            nbaUtility = new NBAUtility(getActivity());
            ctx = getActivity();

            View fragView = inflater.inflate(R.layout.invoice_group, container, false);
            getDialog().setCanceledOnTouchOutside(false);
            setCancelable(false);

            data = getArguments().getString("data");

            membersInGroup = (TextView) fragView.findViewById(R.id.membersInGroup);
            orderId = (TextView) fragView.findViewById(R.id.orderId);
            fees = (TextView) fragView.findViewById(R.id.fees);
            nameMother = (LinearLayout) fragView.findViewById(R.id.names);

            try {
                // Reads "registrations", "_group", "invoiceAmount", "_id" and "code" from element
                // 0. A missing key jumps to the catch and leaves the later views at their layout
                // defaults.
                JSONObject jsonObject = new JSONArray(data).getJSONObject(0);
                JSONArray registrationArray = jsonObject.getJSONArray("registrations");
                JSONObject groupDetails = jsonObject.getJSONObject("_group");

                ((TextView) fragView.findViewById(R.id.groupName)).setText(groupDetails.getString("groupName"));
                webName = groupDetails.getString("groupName");
                webAmount = "" + jsonObject.getInt("invoiceAmount");
                webEmail = groupDetails.getString("groupName");
                invoiceId = jsonObject.getString("_id");
                // The order id is code, a hyphen, then the amount: code "AB1" with amount 50000
                // gives "AB1-50000". The same string is stored in webOrderId for the payment
                // intent.
                orderId.setText(jsonObject.getString("code") + "-" + jsonObject.getInt("invoiceAmount"));
                webOrderId = jsonObject.getString("code") + "-" + jsonObject.getInt("invoiceAmount");
                // Shown with the currency label, for example "NGN 50000".
                fees.setText("NGN " + jsonObject.getInt("invoiceAmount"));

                LayoutInflater inf = LayoutInflater.from(getActivity());
                // Adds one row per registration, numbered from 1. In i + 1 + "", the sum is
                // computed first, so i = 0 gives "1", not "01".
                for (int i = 0; i < registrationArray.length(); i++) {
                    JSONObject regDetails = registrationArray.getJSONObject(i);
                    // The row is inflated with no parent and then added to nameMother, so each row
                    // appears below the previous one.
                    View rowView = inf.inflate(R.layout.invoice_group_list_item, null, false);
                    ((TextView) rowView.findViewById(R.id.number)).setText(i + 1 + "");
                    ((TextView) rowView.findViewById(R.id.name)).setText(regDetails.getString("prefix") + "  " + regDetails.getString("firstName") + "  " + regDetails.getString("middleName") + " " + regDetails.getString("surname") + "  " + regDetails.getString("suffix"));
                    ((TextView) rowView.findViewById(R.id.phoneNumber)).setText(regDetails.getString("mobile"));
                    ((TextView) rowView.findViewById(R.id.fees)).setText("NGN " + regDetails.getInt("conferenceFee"));

                    // Alternate row backgrounds
                    if (i % 2 == 0) {
                        rowView.findViewById(R.id.mum).setBackgroundColor(Color.WHITE);
                    } else {
                        rowView.findViewById(R.id.mum).setBackgroundColor(getResources().getColor(R.color.colorLightGreen));
                    }

                    nameMother.addView(rowView);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            fragView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity())
                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // This dialog closes before the delete starts, which is why
                                    // the results below go through ctx rather than the fragment.
                                    getDialog().dismiss();
                                    new AsyncTask<Void, Void, String>() {
                                        MyProgressDialog pd = new MyProgressDialog(getActivity(), "", "Deleting invoice...", 0);

                                        @Override
                                        protected void onPreExecute() {
                                            super.onPreExecute();
                                            pd.show();
                                        }

                                        @Override
                                        protected String doInBackground(Void... params) {
                                            String url = "https://conference.example/mobile/api/invoices/delete";
                                            String s = "";
                                            try {

                                                JSONObject jObj = new JSONObject();
                                                jObj.put("groupId", nbaUtility.loadPreference("nba_prefs").getString("user_details_group_id", ""));
                                                // invoiceId comes from the parsed "_id". It is "" if
                                                // that parse did not get that far.
                                                jObj.put("invoiceId", invoiceId);

                                                HttpPostRequest request = new HttpPostRequest(url, jObj.toString());
                                                Log.i("JSON STRING", jObj.toString());

                                                JSONObject jsonResponse = new JSONObject(request.process());
                                                s = jsonResponse.getString("message");

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            return s;
                                        }

                                        @Override
                                        protected void onPostExecute(String s) {
                                            super.onPostExecute(s);

                                            // With no message, an error toast shows and no
                                            // refresh broadcast is sent.
                                            if (!s.isEmpty()) {
                                                MyAlertDialog ad = new MyAlertDialog(ctx, s);
                                                ad.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Pending's receiver handles this broadcast by
                                                        // calling reLoadData, so the group list refreshes
                                                        // after an invoice is deleted.
                                                        LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("intent_group_refresh"));
                                                        dialog.dismiss();
                                                    }
                                                });

                                                ad.show();
                                            } else {
                                                AppToast.showToast(ctx, "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
                                            }
                                            pd.dismiss();
                                        }
                                    }.execute();
                                    dialog.dismiss();
                                }
                            })
                            .setMessage("Do you want to delete this invoice?\nYou can always generate another one again")
                            .setTitle("DELETE INVOICE")
                            .setCancelable(false)
                            .create().show();
                }
            });

            fragView.findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When online, it passes the stored order id, email, amount and name, plus
                    // currency code 566, to PaymentActivity, then finishes the hosting activity.
                    if (nbaUtility.isInternetAvailable()) {
                        AppToast.showToast(getActivity(), "Connecting to payment gateway", Toast.LENGTH_SHORT, 1);

                        Intent payment = new Intent(getActivity(), PaymentActivity.class);
                        payment.putExtra("orderId", webOrderId);
                        payment.putExtra("email", webEmail);
                        payment.putExtra("amt", webAmount);
                        payment.putExtra("fullName", webName);
                        // ISO 4217 numeric code for NGN
                        payment.putExtra("currCode", 566);
                        startActivity(payment);
                        // Finishing the host after starting payment means returning from
                        // PaymentActivity does not land back on this screen.
                        getActivity().finish();
                    } else {
                        // When offline, an alert with an OK button is shown, and the OK button
                        // only closes that alert.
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

            fragView.findViewById(R.id.bank).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Shows a connectivity toast when there is no internet.
                    if (!nbaUtility.isInternetAvailable()) {
                        AppToast.showToast(getActivity(), "Please check your internet connection. \n You need internet to proceed.", Toast.LENGTH_LONG, 0);
                    }
                }
            });

            return fragView;
        }
    }

    /**
     * Shows one registrant from the "data" argument, which must be a JSON object string. The
     * finish button returns to Login with CLEAR_TOP and closes the hosting activity.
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
            setCancelable(false);

            data = getArguments().getString("data");

            name = (TextView) fragView.findViewById(R.id.name);
            code = (TextView) fragView.findViewById(R.id.code);
            phoneNumber = (TextView) fragView.findViewById(R.id.phoneNumber);
            fees = (TextView) fragView.findViewById(R.id.fees);

            try {
                // Each getString throws on a missing key, including the calls whose results are
                // discarded. Any missing key skips the remaining setText calls and shows the error
                // toast.
                JSONObject jsonResponse = new JSONObject(data);

                String _suffix = jsonResponse.getString("suffix");
                String _prefix = jsonResponse.getString("prefix");
                String _surname = jsonResponse.getString("surname");
                String _middleName = jsonResponse.getString("middleName");
                String _firstName = jsonResponse.getString("firstName");
                jsonResponse.getString("firstName");
                jsonResponse.getString("yearCalled");
                jsonResponse.getString("company");
                String _conferenceFees = jsonResponse.getString("conferenceFee");
                String _regCode = jsonResponse.getString("regCode");
                // The code is regCode, a hyphen, then the fee: "R7" and "25000" give "R7-25000".
                String _orderId = _regCode + "-" + _conferenceFees;
                String _phone = jsonResponse.getString("phone");
                jsonResponse.getString("address");

                // The name order is prefix, surname, middle name, first name, suffix, joined by
                // single spaces.
                name.setText(_prefix + " " + _surname + " " + _middleName + " " + _firstName + " " + _suffix);
                phoneNumber.setText(_phone);
                code.setText(_orderId);
                fees.setText(_conferenceFees);

            } catch (JSONException e) {
                e.printStackTrace();
                AppToast.showToast(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_LONG, 0);
            }

            fragView.findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), Login.class);
                    // With CLEAR_TOP, if Login is already in the task's back stack, the activities
                    // above it are removed, and Login comes to the front.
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
