/*
 * Lists sessions stored in the local database and refreshes that database from the sessions and
 * speakers web endpoints. onCreate first shows whatever is stored via updateUI, then
 * fetchFromServer downloads on a background thread, writes sessions, session-speaker links and
 * speakers through DatabaseHelper, and calls updateUI again when it finishes. updateUI reads only
 * from the database, never from the download result, so the list shows exactly what was stored.
 * The attend broadcast receiver triggers the same reload, and tapping a row opens
 * SessionDetailsActivity with that session's fields as string extras.
 */
package com.main;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.adapter.SessionsAdapter;
import com.database.DatabaseHelper;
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

public class Sessions extends AppCompatActivity implements AdapterView.OnItemClickListener {

    Context mContext;
    LocalBroadcastManager lbm;
    /**
     * Each attend broadcast reloads the list from the database; it is registered in onCreate and
     * removed in onDestroy.
     */
    BroadcastReceiver br = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        Log.d("RECEIVER", "THIS WAS RECIEVED");
        Sessions.this.updateUI();
      }
    };
    /**
     * Static, so each onCreate replaces the helper for every user of this field.
     */
    static DatabaseHelper dbHelper;

    // Sessions json url
    private static final String url = "https://events.example/mobile/api/sessions";
    private ProgressDialog pDialog;
    /**
     * The adapter was built on this list object; updateUI edits it in place and notifies the
     * adapter, so it must not be reassigned.
     */
    private List<SessionsModel> sessionsList = new ArrayList<SessionsModel>();
    private ListView listView;
    private SessionsAdapter adapter;
    LinearLayout emptyStateContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sessions);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mContext = this;
        dbHelper = new DatabaseHelper(this);

        lbm = LocalBroadcastManager.getInstance(this);
        // Registered for the activity's whole life, so an attend made on the details screen on
        // top of this one still reloads the list.
        lbm.registerReceiver(br, new IntentFilter("com.evrario.session.attend"));

        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        adapter = new SessionsAdapter(this, sessionsList);
        listView.setAdapter(adapter);
        emptyStateContainer = (LinearLayout) findViewById(R.id.empty_state_container);

        // onPreExecute of the download runs synchronously inside fetchFromServer, before the
        // cached read finishes, so on first open the list is still empty and the progress dialog
        // is shown. If the database already has sessions, updateUI dismisses that dialog before
        // the download ends.
        updateUI();
        fetchFromServer();
    }

    @Override
    protected void onDestroy() {
        lbm.unregisterReceiver(br);
        super.onDestroy();
    }

    private void fetchFromServer(){
        NBAUtility util = new NBAUtility(this);

        if(util.isInternetAvailable()){
            new AsyncTask<Void, Void, String>(){
                @Override
                protected void onPreExecute() {
                    // The blocking dialog appears only while nothing is listed; with sessions on
                    // screen the refresh runs silently.
                    if(sessionsList.size() <= 0) {
                        pDialog = new ProgressDialog(Sessions.this);
                        pDialog.setMessage("Refreshing Sessions...");
                        pDialog.setCancelable(false);
                        pDialog.show();
                    }
                }

                @Override
                protected String doInBackground(Void... params) {
                    try{
                        HttpGetRequest sessionsReq = new HttpGetRequest(url);
                        String response = sessionsReq.process();

                        JSONArray jarr = new JSONArray(response);

                        for (int i  = 0; i < jarr.length(); i++) {
                            JSONObject obj = jarr.getJSONObject(i);

                            SessionsModel newSession = new SessionsModel();

                            // Only description and canRegister are optional here.
                            newSession.setDesc(obj.has("description")? obj.getString("description") : "");
                            // canRegister is stored as a string: true becomes "1", false or
                            // missing becomes "0". Every downloaded session is stored as not
                            // scheduled.
                            newSession.setCanRegister(obj.has("canRegister")? (obj.getBoolean("canRegister")? "1" : "0") : "0");
                            newSession.setScheduled("0");

                            // These fields are required; a missing one throws JSONException, which
                            // the outer catch handles by ending the loop, so sessions stored
                            // before it remain and the speakers request is skipped.
                            newSession.setId(obj.getString("_id"));
                            newSession.setTitle(obj.getString("title"));
                            newSession.setVenue(obj.getString("venue"));
                            newSession.setStart_time(obj.getString("start_time"));
                            newSession.setEnd_time(obj.getString("end_time"));

                            JSONArray sessionSpeakers = obj.getJSONArray("speakers");
                            for (int s  = 0; s < sessionSpeakers.length(); s++) {

                                // A link is inserted only when that session and speaker pair is
                                // not already stored, so repeated refreshes do not add it again.
                                if(!dbHelper.isExistSessionSpeakerExist(obj.getString("_id"), sessionSpeakers.getString(s)))
                                    dbHelper.insertSessionSpeakers(obj.getString("_id"), sessionSpeakers.getString(s));

                            }

                            dbHelper.insertSessions(newSession);
                        }

                        // getting speakers
                        HttpGetRequest speakersReq = new HttpGetRequest("https://events.example/mobile/api/speakers");

                        // A speakers response that fails to parse is caught here, leaving the
                        // sessions already written in place.
                        try {
                            JSONArray speakersArr = new JSONArray(speakersReq.process());

                            for (int i = 0; i < speakersArr.length(); i++) {
                                JSONObject obj = speakersArr.getJSONObject(i);

                                SpeakersModel newSpeaker = new SpeakersModel();
                                // Every speaker field falls back to an empty string when absent.
                                newSpeaker.setId(obj.has("_id") ? obj.getString("_id") : "");
                                newSpeaker.setName(obj.has("name") ? obj.getString("name") : "");
                                newSpeaker.setTitle(obj.has("title") ? obj.getString("title") : "");
                                newSpeaker.setThumbnailUrl(obj.has("photo") ? obj.getString("photo") : "");
                                newSpeaker.setOrganization(obj.has("organization") ? obj.getString("organization") : "");
                                newSpeaker.setSuffix(obj.has("suffix") ? obj.getString("suffix") : "");

                                dbHelper.insertSpeakers(newSpeaker);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    catch(Exception e){ e.printStackTrace(); }

                    // The result is always null; onPostExecute ignores it.
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    // hiding the progress bar
                    hidePDialog();

                    // Reloads from the database whether or not the download succeeded.
                    updateUI();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Offline, no download starts; the toast is the only feedback and the stored list
            // stays as shown.
            hidePDialog();
            AppToast.showToast(this,
                    "Could not refresh. Please check your internet connection.", Toast.LENGTH_LONG, 0);
        }

    }

    /**
     * Clearing the field makes repeat calls do nothing, and lets onPreExecute create a fresh
     * dialog next time.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    private void updateUI(){

        new AsyncTask<Void, Void, ArrayList<SessionsModel>>(){

            @Override
            protected void onPostExecute(ArrayList<SessionsModel> sessionsModels) {
                // An empty result only switches the visible container; sessionsList keeps its
                // previous items.
                if(sessionsModels.size() <= 0){
                    // show empty message;
                    emptyStateContainer.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                else{
                    // hide empty message
                    sessionsList.clear();
                    sessionsList.addAll(sessionsModels);

                    // Finding stored sessions also ends the progress dialog, even while a download
                    // is still running.
                    hidePDialog();

                    adapter.notifyDataSetChanged();

                    emptyStateContainer.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected ArrayList<SessionsModel> doInBackground(Void... params) {
                // The database read runs off the main thread; the list is only touched in
                // onPostExecute.
                return dbHelper.fetchSessions();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed = true;

        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            default: isConsumed = super.onOptionsItemSelected(item);
        }

        return isConsumed;
    }

    /**
     * The extra keys match the ones SessionDetailsActivity.updateUI reads; "scheduled" and
     * "can_register" carry the "1"/"0" strings stored in the model.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, SessionDetailsActivity.class);

        SessionsModel s = sessionsList.get(position);

        // The model's string form is logged at error level on every tap.
        Log.e("Sessions", s.toString());

        String _id = s.getId();
        String title=s.getTitle();
        String startTime = s.getStart_time(), endTime = s.getEnd_time(), desc = s.getDesc(),
                venue = s.getVenue(), canRegister = s.getCanRegister(), scheduled = s.getScheduled();

        intent.putExtra("title", title);
        intent.putExtra("id", _id);
        intent.putExtra("start_time", startTime);
        intent.putExtra("end_time", endTime);
        intent.putExtra("desc", desc);
        intent.putExtra("venue", venue);
        intent.putExtra("scheduled", scheduled);
        intent.putExtra("can_register", canRegister);

        startActivity(intent);
    }
}
