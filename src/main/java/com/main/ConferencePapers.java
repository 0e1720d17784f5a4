/*
 * Shows the conference papers stored in the local database, refreshes them from a JSON endpoint
 * when online, and lets the user download a paper's file or open it in the reader. onCreate binds
 * the adapter to the shared cmList and calls updateUI to show the stored rows. If online, it
 * fetches the paper array with Volley, stores each entry through dbHelper.insertPapers, and calls
 * updateUI again so the list matches the database. Tapping a row takes a file name from the last
 * segment of the paper URL. If no file with that name exists under PAPERS_STORAGEPATH, the app
 * offers a DownloadManager download that is tracked by the row's progress view; otherwise it opens
 * ReaderActivity on the file.
 */
package com.main;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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

public class ConferencePapers extends AppCompatActivity {

    // Log tag
    private static final String TAG = ConferencePapers.class.getSimpleName();

    // Papers json url
    private static final String mUrl = "https://conference.example/mobile/api/sessions/papers";
    /**
     * Created only on the online path; hidePDialog sets it back to null, so it can be called any
     * number of times and from either callback.
     */
    private ProgressDialog pDialog;
    /**
     * The same list object is handed to the adapter, so updateUI changes it in place with clear
     * and addAll rather than replacing it; otherwise the adapter would keep showing the old list.
     */
    private List<ConferenceModel> cmList = new ArrayList<ConferenceModel>();
    private ListView listView;
    private FeedListAdapter adapter;
    DatabaseHelper dbHelper;
    LinearLayout emptyStateContainer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_papers);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Conference Papers");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        dbHelper = new DatabaseHelper(this);
        listView = (ListView) findViewById(R.id.list);
        adapter = new FeedListAdapter(ConferencePapers.this, cmList);
        listView.setAdapter(adapter);
        emptyStateContainer = (LinearLayout)findViewById(R.id.empty_state_container);
        // Shows whatever is already stored before any network result arrives, so the screen is
        // filled even offline.
        updateUI();
        // The progress dialog and the network refresh are set up only when online. Offline, the
        // list shows the stored papers, and a tap still opens a downloaded one.
        if (new NBAUtility(ConferencePapers.this).isInternetAvailable()) {
            pDialog = new ProgressDialog(this);
            // Showing progress dialog before making http request
            pDialog.setMessage("Loading Conference Papers...");
            pDialog.show();
            // Creating volley request obj
            JsonArrayRequest req = new JsonArrayRequest(mUrl,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            Log.d(TAG, response.toString());
                            hidePDialog();
                            // Each entry is parsed and stored on its own: a JSONException, such as
                            // a missing "_id", "title", "document" or "speaker" key, skips only
                            // that entry and the loop continues.
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject obj = response.getJSONObject(i);
                                    ConferenceModel cm = new ConferenceModel();
                                    cm.setId(obj.getString("_id"));
                                    cm.setTitle(obj.getString("title"));
                                    cm.setPaperUrl(obj.getString("document"));
                                    // The speaker text is the name, plus the suffix in parentheses
                                    // when the speaker object has one: name "N" with suffix "S"
                                    // gives "N (S)", and name "N" alone gives "N".
                                    cm.setSpeakers(obj.getJSONObject("speaker").getString("name") + (obj.getJSONObject("speaker").has("suffix") ? " (" +obj.getJSONObject("speaker").getString("suffix") + ")" : "") );
                                    // Only the database is written here; cmList is untouched until
                                    // updateUI reloads it after the loop.
                                    dbHelper.insertPapers(cm);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Reloads the list from the database once all entries are stored, so
                            // the screen reflects the stored rows rather than the raw response.
                            updateUI();
                            hidePDialog();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hidePDialog();
                    // On failure the list keeps whatever updateUI already loaded from the
                    // database.
                    AppToast.showToast(ConferencePapers.this, "Please check your internet connection. \n You need internet to proceed.", Toast.LENGTH_LONG, 0);
                    Log.d(TAG, "Error: " + error.getMessage());
                }
            });
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(req);
        }

        /*
            Add onclick event listener
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // position indexes cmList, the same list the adapter draws its rows from.
                final String url = cmList.get(position).getPaperUrl();
                // Everything after the last "/" becomes the file name: ".../docs/paper1.pdf" gives
                // "paper1.pdf". Because split drops trailing empty strings, ".../docs/" gives
                // "docs".
                String []  tmp = url.split("/");
                final String fileName = tmp[tmp.length - 1];
                // The path is plain concatenation, so PAPERS_STORAGEPATH must end with a
                // separator; whether the file exists decides between offering a download and
                // opening the reader.
                File f = new File(NBAConstants.PAPERS_STORAGEPATH + fileName);
                if(!f.exists()) {
                    MyAlertDialog al = new MyAlertDialog(ConferencePapers.this, "Do you want to download " + fileName.toUpperCase() + "?");
                    al.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Connectivity is checked again when "Yes" is pressed, since it may
                            // have changed since onCreate.
                            if (new NBAUtility(ConferencePapers.this).isInternetAvailable()) // Check for internet connection
                            {
                                // The progress view and label come from the tapped item's model;
                                // startDownload switches their visibility as the download
                                // progresses.
                                startDownload(url, fileName, cmList.get(position).getDPV(),cmList.get(position).getTV());
                            } else {
                                final MyAlertDialog ad = new MyAlertDialog(ConferencePapers.this, "Check your internet connection");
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
                    // "No" does nothing beyond letting the dialog close.
                    al.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    al.show();
                }
                else {
                    // filePath is the same path checked above; calling_activity "conf_papers" is
                    // passed on to the reader.
                    startActivity(new Intent(ConferencePapers.this, ReaderActivity.class)
                            .putExtra("fileName", fileName)
                            .putExtra("filePath", NBAConstants.PAPERS_STORAGEPATH + fileName)
                            .putExtra("calling_activity", "conf_papers"));
                }

            }});

    }

    /*
        Method to dismiss pop up dialog
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * Reads the papers from the database off the main thread, then refills the list on the main
     * thread and switches between the empty state and the list.
     */
    private void updateUI()
    {
        new AsyncTask<Void, Void, List<ConferenceModel>>() {
            @Override
            protected void onPostExecute(List<ConferenceModel> papers) {
               cmList.clear();
               cmList.addAll(papers);
               adapter.notifyDataSetChanged();
               if(cmList.size() <= 0 )
               {
                   emptyStateContainer.setVisibility(View.VISIBLE);
                   listView.setVisibility(View.GONE);
               }
                else
               {
                   // A non-empty stored list dismisses the progress dialog at once, even while the
                   // network request is still running.
                   hidePDialog();
                   emptyStateContainer.setVisibility(View.GONE);
                   listView.setVisibility(View.VISIBLE);
               }
            }

            @Override
            protected List<ConferenceModel> doInBackground(Void... voids) {
                // Runs on the thread pool, so the database read stays off the main thread;
                // onPostExecute then works on the main thread.
                return dbHelper.fetchPapers();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void startDownload(String sURL, String fileName, final DownloadProgressView dpv, final TextView tv) {

        // Creates the folder tree before enqueueing, so the destination URI below points into an
        // existing directory.
        File storagePath = new File(NBAConstants.PAPERS_STORAGEPATH);
        if (!storagePath.exists()) {
            storagePath.mkdirs();
        }
        // This is the download manager object
        final DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // Spaces are encoded before parsing: "my paper.pdf" becomes "my%20paper.pdf". The URL is
        // then passed through ServerUrl.of.
        String url  = sURL.replace(" ", "%20");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(ServerUrl.of(url)));
        Log.e("Download url", String.valueOf(url));
        request.setTitle(fileName);
        // The destination is the same path the click handler checks, so after a finished download
        // the next tap on that row opens the reader instead.
        request.setDestinationUri(Uri.parse("file://" + NBAConstants.PAPERS_STORAGEPATH + fileName));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The id returned by enqueue is what dpv.show uses to follow this particular download.
        long refID = dm.enqueue(request);
        // The label is hidden while the progress view tracks the download; each listener callback
        // shows it again.
        tv.setVisibility(View.GONE);
        dpv.show(refID, new DownloadProgressView.DownloadStatusListener() {
            @Override
            public void downloadFailed(int i) {
                Log.i("Download Status", "Failed");
                // On failure the label's text is left as it was, and the progress view is hidden.
                tv.setVisibility(View.VISIBLE);
                dpv.setVisibility(View.GONE);
            }

            @Override
            public void downloadSuccessful() {
                Log.i("Download Status", "Successful");
                // On success the label changes to "READ"; the progress view is not hidden here.
                tv.setText("READ");
                tv.setVisibility(View.VISIBLE);
            }

            @Override
            public void downloadCancelled() {
                AppToast.showToast(ConferencePapers.this, "Download was cancelled", Toast.LENGTH_LONG, 0);
                tv.setText("DOWNLOAD");
                dpv.setVisibility(View.GONE);
                tv.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
