/*
 * Shows conference speakers from the local database and, when the device is online, refreshes them
 * from a JSON endpoint. onCreateView first shows the stored rows through updateUI. A background
 * task then downloads the speaker array, inserts each entry through the static dbHelper and calls
 * updateUI again to show the result. A progress dialog appears only if the list is still empty
 * when the refresh starts; the refresh, a load that finds rows, or onDestroy dismisses it.
 */
package com.zalnevan;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.database.DatabaseHelper;
import com.main.CustomListAdapter;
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

/**
 * Fragment that shows the list of speakers, refreshed from the server when online.
 */
public class SpeakersFragment extends Fragment {
    private static final String TAG = SpeakersFragment.class.getSimpleName();

    /**
     * The reply is parsed as a JSON array of speaker objects.
     */
    private static final String url = "https://conference.example/mobile/api/speakers";

    private ProgressDialog pDialog;
    /**
     * Created with the fragment, so the adapter and both loads share one list for the fragment's
     * whole life.
     */
    private List<SpeakersModel> speakersList = new ArrayList<SpeakersModel>();
    private ListView listView;
    private CustomListAdapter adapter;
    static DatabaseHelper dbHelper;
    Context mContext;
    LinearLayout emptyStateContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_speakers, container, false);

        mContext = getActivity();

        listView = (ListView) rootView.findViewById(R.id.list);
        adapter = new CustomListAdapter(mContext, speakersList);
        listView.setAdapter(adapter);

        dbHelper = new DatabaseHelper(mContext);
        emptyStateContainer = (LinearLayout) rootView.findViewById(R.id.empty_state_container);

        // Shows the stored speakers whether or not the network refresh below runs.
        updateUI();

        if (new NBAUtility(mContext).isInternetAvailable()) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Reloads from the database so the list shows what was just inserted, then
                    // clears any dialog still up.
                    updateUI();
                    hidePDialog();
                }

                @Override
                protected void onPreExecute() {
                    // onPreExecute runs on the main thread inside executeOnExecutor, before the
                    // first updateUI can post its result, so this list only holds rows from an
                    // earlier view of this same fragment instance; e.g. a first visit always shows
                    // the dialog.
                    if (speakersList.size() <= 0) {
                        pDialog = new ProgressDialog(mContext);
                        pDialog.setMessage("Loading Speakers...");
                        pDialog.show();
                    }
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    HttpGetRequest httpGetRequest = new HttpGetRequest(url);
                    try {
                        // A reply that is not a JSON array throws JSONException, which ends the
                        // refresh with the dialog hidden.
                        JSONArray obj = new JSONArray(httpGetRequest.process());

                        for (int i = 0; i < obj.length(); i++) {
                            JSONObject speakerObject = obj.getJSONObject(i);

                            SpeakersModel speaker = new SpeakersModel();
                            // Missing keys become empty strings, e.g. an object with no "suffix"
                            // stores suffix as "".
                            speaker.setId(speakerObject.has("_id") ? speakerObject.getString("_id") : "");
                            speaker.setName((speakerObject.has("name") ? speakerObject.getString("name") : ""));
                            speaker.setTitle((speakerObject.has("title") ? speakerObject.getString("title") : ""));
                            speaker.setThumbnailUrl((speakerObject.has("photo") ? speakerObject.getString("photo") : ""));
                            speaker.setOrganization(speakerObject.has("organization") ? speakerObject.getString("organization") : "");
                            speaker.setSuffix((speakerObject.has("suffix") ? speakerObject.getString("suffix") : ""));

                            // Each object is stored as soon as it is parsed, so entries before a
                            // malformed one stay stored.
                            dbHelper.insertSpeakers(speaker);
                            hidePDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hidePDialog();
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Offline, only the rows from the first updateUI are shown.
            AppToast.showToast(mContext, "Could not refresh. Please check your internet connection.", Toast.LENGTH_LONG, 0);
        }

        return rootView;
    }

    private void updateUI() {
        // This loads into a fresh list and swaps it into speakersList on the main thread.
        new AsyncTask<Void, Void, ArrayList<SpeakersModel>>() {

            @Override
            protected void onPostExecute(ArrayList<SpeakersModel> speakers) {

                // An empty table leaves the dialog as it is; only a load that finds rows hides it
                // here.
                if (speakers.size() <= 0) {
                    emptyStateContainer.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    hidePDialog();
                    speakersList.clear();
                    speakersList.addAll(speakers);
                    adapter.notifyDataSetChanged();
                    emptyStateContainer.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected ArrayList<SpeakersModel> doInBackground(Void... voids) {
                return dbHelper.fetchSpeakers();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hidePDialog();
    }

    // Synchronized: the refresh task calls it from its background thread as well.
    private synchronized void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
}
