/*
 * Lists conference papers from the local database and lets the user download a paper or open one
 * already on disk. onCreateView shows the stored papers via updateUI. When online, it also sends a
 * Volley request whose response is written to the database before updateUI reloads the list. A row
 * tap derives a file name from the paper's URL and checks the papers directory. An existing file
 * opens in ReaderActivity; a missing one prompts for a download through the system
 * DownloadManager. startDownload switches the row's progress view and label as the download
 * succeeds, fails or is cancelled.
 */
package com.zalnevan;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.FeedListAdapter;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.appp.AppController;
import com.ayz4sci.androidfactory.DownloadProgressView;
import com.database.DatabaseHelper;
import com.model.ConferenceModel;
import com.reader.ReaderActivity;
import com.evrario.nbaagc2016.R;
import com.utility.AppToast;
import com.utility.MyAlertDialog;
import com.utility.NBAConstants;
import com.utility.NBAUtility;
import com.utility.ServerUrl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceFragment extends Fragment {
    private static final String mUrl = "https://conference-portal.example/mobile/api/sessions/papers";
    // Log tag
    private static final String TAG = ConferenceFragment.class.getSimpleName();

    private FeedListAdapter adapter;
    private ListView listView;
    /**
     * Shared with the adapter and read by the tap handler, which looks up the paper at the tapped
     * position.
     */
    private List<ConferenceModel> cmList = new ArrayList<>();
    /**
     * Only created when a request is sent, so it stays null when offline.
     */
    private ProgressDialog pDialog;
    DatabaseHelper dbHelper;
    LinearLayout emptyStateContainer;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_conference, container, false);

        dbHelper = new DatabaseHelper(getActivity());

        listView = (ListView) rootView.findViewById(R.id.list);
        adapter = new FeedListAdapter(getActivity(), cmList);
        listView.setAdapter(adapter);

        emptyStateContainer = (LinearLayout)rootView.findViewById(R.id.empty_state_container);

        updateUI();

        if (new NBAUtility(getActivity()).isInternetAvailable()) {

            // Show the progress dialog
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading Conference Papers...");
            pDialog.show();

            // Volley delivers both listeners on the main thread. The views are touched directly
            // there, and the database inserts run on that thread too.
            JsonArrayRequest req = new JsonArrayRequest(mUrl,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            Log.d(TAG, response.toString());

                            // Hide Progress Dialog
                            hidePDialog();


                            for (int i = 0; i < response.length(); i++) {
                                // The try sits inside the loop, so a paper missing a required key
                                // such as "document" or "speaker" is skipped while the rest are
                                // still inserted.
                                try {

                                    JSONObject obj = response.getJSONObject(i);
                                    ConferenceModel cm = new ConferenceModel();

                                    cm.setId(obj.getString("_id"));
                                    cm.setTitle(obj.getString("title"));
                                    cm.setPaperUrl(obj.getString("document"));
                                    // The label is the speaker's name, plus the suffix in
                                    // parentheses when present: name "A" with suffix "B" gives "A
                                    // (B)", and without a suffix just "A".
                                    cm.setSpeakers(obj.getJSONObject("speaker").getString("name") + ((obj.getJSONObject("speaker").has("suffix") ? " (" +obj.getJSONObject("speaker").getString("suffix")+")" : "")));

                                    //Insert paper items to the database
                                    dbHelper.insertPapers(cm);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            updateUI();

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // hide progress dialog
                    hidePDialog();
                }
            });

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(req);
        }

        // Taps are handled online and offline, so downloaded papers open without a connection.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final String url = cmList.get(position).getPaperUrl();
                String[] tmp = url.split("/");
                // The name is the last path segment: ".../docs/paper one.pdf" gives "paper
                // one.pdf". split drops trailing empty strings, so ".../docs/" gives "docs".
                final String fileName = tmp[tmp.length - 1];

                // Whether this file exists alone decides between opening the reader and offering a
                // download. The storage path is joined by plain concatenation, both here and in
                // startDownload.
                File f = new File(NBAConstants.PAPERS_STORAGEPATH + fileName);

                if (!f.exists()) {

                    final MyAlertDialog al = new MyAlertDialog(getActivity(), "Do you want to download " + fileName.toUpperCase() + "?");
                    al.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Connectivity is checked again at confirm time, because it can change
                            // after the list loaded.
                            if (new NBAUtility(getActivity()).isInternetAvailable()) {
                                // position is final, so cmList is read when the user confirms. The
                                // row's progress view and label are taken from that paper's model.
                                startDownload(url, fileName, cmList.get(position).getDPV(), cmList.get(position).getTV());
                            } else {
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

                    al.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    al.show();

                } else {

                    getActivity().startActivity(
                            new Intent(getActivity(), ReaderActivity.class)
                                    .putExtra("fileName", fileName)
                                    .putExtra("filePath", NBAConstants.PAPERS_STORAGEPATH + fileName)
                    );
                }
            }
        });



        return rootView;
    }

    /**
     * An empty result shows the empty state and leaves cmList as it is.
     */
    private void updateUI() {
        // The papers are read in doInBackground and swapped into cmList on the main thread, so
        // repeated calls do not duplicate rows.
        AsyncTask<Void, Void, ArrayList<ConferenceModel>> loadPapers = new AsyncTask<Void, Void, ArrayList<ConferenceModel>>() {

            @Override
            protected void onPostExecute(ArrayList<ConferenceModel> result) {
                if (result.size() <= 0) {
                    emptyStateContainer.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    hidePDialog();
                    cmList.clear();
                    cmList.addAll(result);
                    adapter.notifyDataSetChanged();
                    emptyStateContainer.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }


            @Override
            protected ArrayList<ConferenceModel> doInBackground(Void... params) {
                return dbHelper.fetchPapers();
            }
        };

        loadPapers.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hidePDialog();
    }

    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * Makes sure the papers directory exists, enqueues the download with the system
     * DownloadManager and returns at once. Progress is then tracked by the row's
     * DownloadProgressView using the enqueued id.
     */
    private void startDownload(String fileUrl, String fileName, final DownloadProgressView dpv, final TextView textview) {
        File storagePath = new File(NBAConstants.PAPERS_STORAGEPATH);

        if (!storagePath.exists()) {
            //noinspection ResultOfMethodCallIgnored
            storagePath.mkdirs();
        }

        DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        // Only spaces are percent-encoded, for the request URL. The saved file keeps its original
        // name, the same name the tap handler looks for on disk.
        String encodedUrl = fileUrl.replace(" ", "%20");

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(ServerUrl.of(encodedUrl)));

        request.setTitle(fileName);

        // The destination is the same path the tap handler checks, so after a successful download
        // the next tap opens the reader.
        request.setDestinationUri(Uri.parse("file://" + NBAConstants.PAPERS_STORAGEPATH + fileName));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        long id = downloadManager.enqueue(request);

        // The label is hidden while progress shows. The listener restores it: failure shows it
        // again, success sets it to "READ", and cancellation resets it to "DOWNLOAD" and hides the
        // progress view.
        textview.setVisibility(View.GONE);
        dpv.show(id, new DownloadProgressView.DownloadStatusListener() {
            @Override
            public void downloadFailed(int reason) {
                textview.setVisibility(View.VISIBLE);
                dpv.setVisibility(View.GONE);
            }

            @Override
            public void downloadSuccessful() {
                textview.setText("READ");
                textview.setVisibility(View.VISIBLE);
            }

            @Override
            public void downloadCancelled() {
                AppToast.showToast(getActivity(), "Download was cancelled", Toast.LENGTH_LONG, 0);
                textview.setText("DOWNLOAD");
                dpv.setVisibility(View.GONE);
                textview.setVisibility(View.VISIBLE);
            }
        });
    }
}
