/*
 * Shows the conference sessions stored in the local database as a list. When the view is first
 * created and a connection exists, it also pulls sessions and speakers from the server into that
 * database. onCreateView wires the list to sessionsList through the adapter, loads what the
 * database already holds through updateUI, and then calls fetchFromServer. That method's
 * background task writes sessions, session-speaker links and speakers to the database, then calls
 * updateUI again. The first load, the server fetch and the attend broadcast all refresh through
 * updateUI. Tapping a row opens a details screen with that session's fields passed as intent
 * extras.
 */
package com.zalnevan;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.adapter.SessionsAdapter;
import com.database.DatabaseHelper;
import com.main.SessionDetailsActivity;
import com.main.SessionsModel;
import com.model.SpeakersModel;
import com.evrario.nbaagc2016.R;
import com.utility.AppToast;
import com.utility.HttpGetRequest;
import com.utility.NBAUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllSessionsFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String TAG = AllSessionsFragment.class.getSimpleName();

    private ListView listView;
    private SessionsAdapter adapter;
    /**
     * The adapter is built on this same list, so it only changes in updateUI's onPostExecute,
     * where notifyDataSetChanged follows. It also lives as long as the fragment instance, not the
     * view.
     */
    private List<SessionsModel> sessionsList = new ArrayList<>();
    /**
     * Created in fetchFromServer's onPreExecute and set back to null by hidePDialog, so a later
     * hidePDialog call does nothing.
     */
    private ProgressDialog pDialog;
    DatabaseHelper dbHelper;

    LocalBroadcastManager lbm;

    LinearLayout emptyStateContainer;

    private static final String url = "https://conference-portal.example/mobile/api/sessions";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_all_sessions, container, false);

        listView = (ListView) rootView.findViewById(R.id.list);
        adapter = new SessionsAdapter(getActivity(), sessionsList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        dbHelper = new DatabaseHelper(getActivity());

        emptyStateContainer = (LinearLayout)rootView.findViewById(R.id.empty_state_container);

        // The stored sessions are read on a background thread, and the result is delivered on the
        // main thread only after onCreateView returns. So when fetchFromServer checks sessionsList
        // just below, the list still holds only what an earlier view of this fragment left in it.
        updateUI();

        // Get the LocalBroadcastManager
        lbm = LocalBroadcastManager.getInstance(getActivity());

        fetchFromServer();

        return rootView;
    }

    @Override
    public void onResume() {
        // The receiver is registered here and unregistered in onPause, so it only reloads while
        // the fragment is resumed. lbm must already be set by onCreateView.
        lbm.registerReceiver(br, new IntentFilter("com.evrario.session.attend"));
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        lbm.unregisterReceiver(br);
    }

    /**
     * A "com.evrario.session.attend" broadcast makes the list reload from the database.
     */
    BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI();
        }
    };

    private void fetchFromServer() {

        // With no connection, the else branch only shows a toast, and the list keeps whatever
        // updateUI loads from the database.
        if (new NBAUtility(getActivity()).isInternetAvailable()) {
            // Check if we already have sessions in our phones
            if (sessionsList.size() <= 0) {
                // Runs on the thread pool executor, so this download can run alongside updateUI's
                // database read instead of queuing behind it.
                new AsyncTask<Void, Void, String>() {

                    @Override
                    protected void onPreExecute() {
                        pDialog = new ProgressDialog(getActivity());
                        pDialog.setMessage("Refreshing Sessions...");
                        pDialog.setCancelable(false);
                        pDialog.show();
                    }

                    @Override
                    protected String doInBackground(Void... params) {

                        // Any exception here ends the import for the rest of the array. That
                        // includes a failed request or a missing required key such as "_id",
                        // "title" or "speakers". Sessions inserted before the failure stay in the
                        // database, and the speakers request is skipped.
                        try {
                            // Get response from the server
                            HttpGetRequest req = new HttpGetRequest(url);
                            JSONArray obj = new JSONArray(req.process());

                            for (int i = 0; i < obj.length(); i++) {
                                JSONObject jo = obj.getJSONObject(i);
                                // Session model
                                SessionsModel sm = new SessionsModel();

                                // The Session Description might be empty, so confirm if it exists
                                sm.setDesc(jo.has("description") ? jo.getString("description") : "");
                                // The flag is stored as a string: {"canRegister": true} becomes
                                // "1", false or an absent key becomes "0". Every imported session
                                // starts with scheduled set to "0".
                                sm.setCanRegister(jo.has("canRegister") ? (jo.getBoolean("canRegister") ? "1" : "0") : "0");
                                sm.setScheduled("0");
                                sm.setId(jo.getString("_id"));
                                sm.setTitle(jo.getString("title"));
                                sm.setVenue(jo.getString("venue"));
                                sm.setStart_time(jo.getString("start_time"));
                                sm.setEnd_time(jo.getString("end_time"));

                                // Fetch the speakers list in a session
                                JSONArray speakers = jo.getJSONArray("speakers");

                                // Each entry of "speakers" is read as a string id. A link is
                                // inserted only when isExistSessionSpeakerExist returns false for
                                // that session and speaker pair.
                                for (int speakerIndex = 0; speakerIndex < speakers.length(); speakerIndex++) {
                                    if (!dbHelper.isExistSessionSpeakerExist(jo.getString("_id"), speakers.getString(speakerIndex)))
                                        dbHelper.insertSessionSpeakers(jo.getString("_id"), speakers.getString(speakerIndex));
                                }

                                // Insert session details to the database
                                dbHelper.insertSessions(sm);
                            }

                            // Get all the speakers

                            HttpGetRequest speakerReq = new HttpGetRequest("https://conference-portal.example/mobile/api/speakers");
                            // A JSONException in the speakers response is caught here and ends
                            // only the speaker loop. Other exceptions, such as one thrown by
                            // process(), reach the outer catch.
                            try {
                                JSONArray jsArray = new JSONArray(speakerReq.process());

                                for (int j = 0; j < jsArray.length(); j++) {
                                    JSONObject obj2 = jsArray.getJSONObject(j);
                                    SpeakersModel speaker = new SpeakersModel();

                                    // Every speaker field is optional and defaults to an empty
                                    // string. For sessions, by contrast, a missing required key
                                    // aborts the import.
                                    speaker.setId(obj2.has("_id") ? obj2.getString("_id"): "");
                                    speaker.setName(obj2.has("name") ? obj2.getString("name") : "");
                                    speaker.setTitle(obj2.has("title") ? obj2.getString("title") : "");
                                    speaker.setThumbnailUrl(obj2.has("photo") ? obj2.getString("photo") : "");
                                    speaker.setOrganization(obj2.has("organization") ? obj2.getString("organization") : "");
                                    speaker.setSuffix(obj2.has("suffix") ? obj2.getString("suffix") : "");

                                    dbHelper.insertSpeakers(speaker);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The result is unused: onPostExecute runs whether or not the import
                        // succeeded, and it rebuilds the list from the database.
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        // The dialog is dismissed first, so a failed import does not leave the
                        // non-cancelable dialog blocking the screen.
                        hidePDialog();
                        updateUI();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        } else {
            // Hide progress dialog
            hidePDialog();
            AppToast.showToast(getActivity(), "Could not refresh. Please check your internet connection.", Toast.LENGTH_LONG, 0);
        }

    }

    /**
     * Reads all sessions from the database on a background thread and swaps them into sessionsList
     * on the main thread. An empty result shows the empty-state container and hides the list,
     * leaving sessionsList untouched. A non-empty result clears the list and refills it, so
     * repeated calls never duplicate rows.
     */
    private void updateUI() {
        AsyncTask<Void, Void, ArrayList<SessionsModel>> allSessions = new AsyncTask<Void, Void, ArrayList<SessionsModel>>() {


            @Override
            protected void onPostExecute(ArrayList<SessionsModel> result) {
                if (result.size() <= 0) {
                    emptyStateContainer.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    sessionsList.clear();
                    hidePDialog();
                    sessionsList.addAll(result);
                    adapter.notifyDataSetChanged();
                    emptyStateContainer.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected ArrayList<SessionsModel> doInBackground(Void... params) {
                return dbHelper.fetchSessions();
            }
        };

        allSessions.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still open so it does not outlive the fragment.
        hidePDialog();
    }

    /**
     * Called from several places in any order. The null check and the reset make each call after
     * the first do nothing.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), SessionDetailsActivity.class);

        // The position indexes sessionsList directly, which matches the rows because the adapter
        // wraps this same list.
        SessionsModel s = sessionsList.get(position);

        String _id = s.getId();
        String title = s.getTitle();
        String start_time = s.getStart_time();
        String end_time = s.getEnd_time();
        String description = s.getDesc();
        String venue = s.getVenue();
        String can_register = s.getCanRegister();
        String scheduled = s.getScheduled();

        // SessionDetailsActivity reads these keys, such as "desc" and "can_register". Changing a
        // key here means changing it there too. The two flags carry the "1"/"0" strings stored
        // with the session.
        intent.putExtra("title", title);
        intent.putExtra("id", _id);
        intent.putExtra("start_time", start_time);
        intent.putExtra("end_time", end_time);
        intent.putExtra("desc", description);
        intent.putExtra("venue", venue);
        intent.putExtra("scheduled", scheduled);
        intent.putExtra("can_register", can_register);

        startActivity(intent);
    }
}
