/*
 * Shows the members of a group whose registration payment succeeded, fetched by posting the stored
 * group id to a server and parsing the returned data array. When the view is created with a
 * connection, the LoadData task fetches the rows and binds an adapter over the shared model list.
 * Swipe-to-refresh and local refresh broadcasts run reLoadData instead. Both paths fetch off the
 * UI thread and change model only on it, in place, so the adapter that wraps model sees each
 * change after notifyDataSetChanged.
 */
package com.telsanor.group;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.telsanor.utils.GroupCompletedRegistrationListAdapter;
import com.telsanor.utils.GroupRegistrationListModel;
import com.database.DatabaseHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evrario.nbaagc2016.R;
import com.utility.AppToast;
import com.utility.HttpPostRequest;
import com.utility.MyProgressDialog;
import com.utility.NBAUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Completed extends Fragment {
    /**
     * Both load paths share this list and the adapter wraps it, so it is cleared and refilled
     * rather than replaced; assigning a new list here would leave the adapter showing the old one.
     */
    ArrayList<GroupRegistrationListModel> model = new ArrayList<>();
    ListView listView;
    LinearLayout emptyView;
    /**
     * Null until a load finishes; reLoadData creates it if LoadData never ran.
     */
    GroupCompletedRegistrationListAdapter registrationListAdapter;
    DatabaseHelper dbHelper;
    NBAUtility nbaUtility;
    SwipeRefreshLayout swipeRefreshLayout;
    LocalBroadcastManager localBroadcastManager;
    BroadcastReceiver broadcastReceiver;
    FirebaseAnalytics mFirebaseAnalytics;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dashboard_group_completed, container, false);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        // The event parameters are constant strings, so every select_content event logged here
        // carries the same values whatever the screen shows.
        Bundle bundle= new Bundle();
        bundle.putString("item_id","id");
        bundle.putString("item_name","name");
        bundle.putString("content_type","image");
        mFirebaseAnalytics.logEvent("select_content",bundle);
        nbaUtility = new NBAUtility(getActivity());
        dbHelper = new DatabaseHelper(getActivity());
        listView = (ListView) v.findViewById(R.id.listView);
        emptyView = (LinearLayout) v.findViewById(R.id.emptyView);
        // Neither this receiver nor the refresh listener checks connectivity first, so a refresh
        // without a connection still runs the request.
        broadcastReceiver= new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reLoadData();
            }
        };
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reLoadData();

            }
        });
        localBroadcastManager=LocalBroadcastManager.getInstance(getActivity());
        // Any local broadcast with action "intent_group_refresh" runs reLoadData. The receiver is
        // removed in onDestroyView, so a recreated view registers only its own.
        localBroadcastManager.registerReceiver(broadcastReceiver,new IntentFilter("intent_group_refresh"));
        // Only the initial load is gated on connectivity. Without a connection internetView is
        // shown, no task runs, and model and the adapter stay empty and null until a refresh runs.
        if(nbaUtility.isInternetAvailable()){
            LoadData loadData = new LoadData();
            loadData.execute();
            v.findViewById(R.id.internetView).setVisibility(View.GONE);
        }else {
            v.findViewById(R.id.internetView).setVisibility(View.VISIBLE);
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so broadcasts sent after the view is gone
        // no longer start reloads.
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Full refresh: it empties model on the UI thread, refetches into a new list, then puts its rows
     * in model on the UI thread and notifies the adapter. It creates the adapter if the initial load
     * never ran.
     */
    private void reLoadData(){
        AsyncTask<Void, Void, ArrayList<GroupRegistrationListModel>> loadData = new AsyncTask<Void, Void, ArrayList<GroupRegistrationListModel>>() {
            MyProgressDialog pd = new MyProgressDialog(getActivity(), "", "Fetching records", 0);
            // Kept from creation: getActivity() is null once the user has left the screen.
            Activity activity = getActivity();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The pull gesture's own spinner is stopped at once, and the progress dialog shows
                // until onPostExecute dismisses it.
                swipeRefreshLayout.setRefreshing(false);
                pd.show();
                // Clearing first empties the list while the fetch runs.
                model.clear();
                if (registrationListAdapter != null) {
                    registrationListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected ArrayList<GroupRegistrationListModel> doInBackground(Void... voids) {
                ArrayList<GroupRegistrationListModel> rows = new ArrayList<>();
                try {
                    // The group id comes from the nba_prefs preferences and is sent as a groupId
                    // field in the JSON POST body; this request and its parsing match LoadData's.
                    String url = "https://api.example/mobile/api/registrations/groupDetails";
                    String response = new HttpPostRequest(url, new JSONObject().put("groupId", nbaUtility.loadPreference("nba_prefs").getString("user_details_group_id", "")).toString()).process();
                    // A reply with no text counts as failure: a toast is posted through the saved
                    // activity and rows stays empty, so onPostExecute clears the list and shows
                    // emptyView.
                    if(response.equals("")){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppToast.showToast(activity,"An error occurred", Toast.LENGTH_SHORT, 0);
                            }
                        });
                    }else {
                        // Expects a top-level object holding a data array; a missing key or
                        // non-JSON text throws JSONException, caught below, and rows is left
                        // empty.
                        JSONArray data = new JSONObject(response).getJSONArray("data");
                        // Entries with paymentSuccessful false are skipped, so only paid
                        // registrations reach the list.
                        for(int i = 0; i < data.length();i++){
                            JSONObject object = data.getJSONObject(i);
                            // getBoolean and the getString/getInt calls throw JSONException if a
                            // field is missing. That stops the loop, but rows added before it stay
                            // in the list.
                            if(object.getBoolean("paymentSuccessful")){
                                // The name is firstName, two spaces, middleName, one space,
                                // surname, so parts A, B and C give "A  B C". The integer fee 5000
                                // becomes "5000". nbaId and _id are passed through unchanged.
                                rows.add(new GroupRegistrationListModel(object.getString("firstName")+"  "+object.getString("middleName")+" "+object.getString("surname"),  String.valueOf(object.getInt("conferenceFee")), object.getString("nbaId"), object.getString("_id")));
                            }
                        }
                    }
                } catch (JSONException e) {
                    // The exception is only logged, so a malformed response raises no toast,
                    // unlike an empty one.
                    e.printStackTrace();

                }
                return rows;
            }

            @Override
            protected void onPostExecute(ArrayList<GroupRegistrationListModel> rows) {
                super.onPostExecute(rows);
                // Cleared again here, so overlapping refreshes do not add their rows twice.
                model.clear();
                model.addAll(rows);
                // Set after refilling, so a failed fetch, or one where no entry is paid, shows
                // emptyView.
                emptyView.setVisibility(model.size() == 0 ? View.VISIBLE : View.GONE);
                // The initial load may not have run (e.g. no connection at start)
                if (registrationListAdapter == null) {
                    registrationListAdapter = new GroupCompletedRegistrationListAdapter(getActivity(), model);
                    listView.setAdapter(registrationListAdapter);
                }
                registrationListAdapter.notifyDataSetChanged();
                pd.dismiss();
            }
        };
        // Each call builds a new task because an AsyncTask instance runs only once; repeated pulls
        // or broadcasts can therefore run several at the same time.
        loadData.execute();

    }
    /**
     * Initial load. It fills model on the UI thread, binds a fresh adapter over it and sets
     * emptyView.
     */
    private class LoadData extends AsyncTask<Void, Void, ArrayList<GroupRegistrationListModel>> {
        /**
         * Built when onCreateView creates the task object, while the fragment is attached and
         * getActivity() returns its activity.
         */
        MyProgressDialog pd = new MyProgressDialog(getActivity(), "", "Fetching records", 0);
        Activity activity = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected ArrayList<GroupRegistrationListModel> doInBackground(Void... voids) {
            ArrayList<GroupRegistrationListModel> rows = new ArrayList<>();
            try {
                String url = "https://api.example/mobile/api/registrations/groupDetails";
                // Same request and parsing as reLoadData's task: an empty reply posts a toast, and
                // only entries with paymentSuccessful true become rows.
                String response = new HttpPostRequest(url, new JSONObject().put("groupId", nbaUtility.loadPreference("nba_prefs").getString("user_details_group_id", "")).toString()).process();
                if(response.equals("")){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppToast.showToast(activity,"An error occurred", Toast.LENGTH_SHORT, 0);

                        }
                    });
                }else {
                    JSONArray data = new JSONObject(response).getJSONArray("data");
                    for(int i = 0; i < data.length();i++){
                        JSONObject object = data.getJSONObject(i);
                        if(object.getBoolean("paymentSuccessful")){
                            rows.add(new GroupRegistrationListModel(object.getString("firstName")+"  "+object.getString("middleName")+" "+object.getString("surname"),  String.valueOf(object.getInt("conferenceFee")), object.getString("nbaId"), object.getString("_id")));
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
            // Clearing here means that if a reLoadData finished first, its rows are replaced by
            // this fetch's rows rather than doubled.
            model.clear();
            model.addAll(rows);
            if(model.size() == 0){
                emptyView.setVisibility(View.VISIBLE);
            }else {
                emptyView.setVisibility(View.GONE);
            }
            // A new adapter is bound each time this task completes, replacing any adapter
            // reLoadData may have created; both wrap the same model list.
            registrationListAdapter = new GroupCompletedRegistrationListAdapter(getActivity(), model);
            listView.setAdapter(registrationListAdapter);
            // Rows cannot be selected, so tapping one leaves no checked state.
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            pd.dismiss();
        }
    }
}
