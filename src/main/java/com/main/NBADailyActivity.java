/*
 * Shows a list of downloadable daily items and lets the user read or download each one. onCreate
 * seeds the list from intent extras and binds the adapter, then updateUI replaces the list with
 * database rows fetched on a background thread. Tapping a row takes a file name from the row's URL
 * and checks the storage folder for it. If the file exists, the reader opens; if not, the user is
 * asked to confirm a system DownloadManager download, whose progress drives that row's progress
 * view and label.
 */
package com.main;

import android.app.DownloadManager;
import android.content.Context;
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

import com.adapter.NBADailyAdapter;
import com.ayz4sci.androidfactory.DownloadProgressView;
import com.database.DatabaseHelper;
import com.model.NBADaily;
import com.reader.ReaderActivity;
import com.evrario.nbaagc2016.R;
import com.utility.AppToast;
import com.utility.MyAlertDialog;
import com.utility.NBAConstants;
import com.utility.NBAUtility;
import com.utility.ServerUrl;

import java.io.File;
import java.util.ArrayList;

public class NBADailyActivity extends AppCompatActivity {

    LinearLayout emptyStateContainer;

    ArrayList<NBADaily> nbaDailyList;
    ListView listView;
    NBADailyAdapter adapter;
    /**
     * Static, so it is shared by every instance; each onCreate replaces it, and the background
     * fetch in updateUI reads it.
     */
    static DatabaseHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nbadaily);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("NBA Daily");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        
        dbHelper = new DatabaseHelper(this);
        nbaDailyList = new ArrayList<>();
       Intent i = getIntent();
        // With no extras the list starts empty; with any extras exactly one item is added, and
        // title or URL stay unset when their key is missing.
        if (i.getExtras() != null) {
            NBADaily nbaDaily = new NBADaily();
            if (i.hasExtra("titleView")) {
                nbaDaily.setTitle(i.getStringExtra("titleView"));
            }
            if (i.hasExtra("url")) {
                nbaDaily.setUrl(i.getStringExtra("url"));
            }
            nbaDailyList.add(nbaDaily);
        }
        emptyStateContainer = (LinearLayout) findViewById(R.id.empty_state_container);
        listView = (ListView) findViewById(R.id.contact_list);
        adapter = new NBADailyAdapter(NBADailyActivity.this, nbaDailyList);
        listView.setAdapter(adapter);
                // Called after the adapter is attached because onPostExecute calls
                // notifyDataSetChanged on it.
                updateUI();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {


                final String url =nbaDailyList.get(position).getUrl();
                String[] tmp=url.split("/");
               final String fileName = tmp[tmp.length - 1];

                // The name is appended directly to the storage path constant, with no separator
                // added here, and this same path is what startDownload writes to.
                File f = new File(NBAConstants.NEWS_LETTER_STORAGEPATH + fileName);

                if (!f.exists()) {
                    final MyAlertDialog al= new MyAlertDialog(NBADailyActivity.this, "Do you want to download " + fileName.toUpperCase() + "?");
                    al.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (new NBAUtility(NBADailyActivity.this).isInternetAvailable()) {
                                // The row's own progress view and label are taken from its model
                                // object, so the download's progress shows on the tapped row.
                                startDownload(url, fileName, nbaDailyList.get(position).getDPV(), nbaDailyList.get(position).getTV());

                            } else {
                                final MyAlertDialog ad= new MyAlertDialog(NBADailyActivity.this, "Check your internet connection");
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
                    // The file is already on disk, so the reader gets both the bare name and the
                    // full path.
                    startActivity(new Intent(NBADailyActivity.this, ReaderActivity.class)
                            .putExtra("fileName", fileName)
                            .putExtra("filePath", NBAConstants.NEWS_LETTER_STORAGEPATH + fileName));
                }

            }


        });

    }




    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only logs the new extras; the list is not rebuilt or re-seeded here.
        Log.e("Intents","I got new intent " + intent.getExtras());
    }

    /**
     * Loads stored items off the main thread and then swaps them into the shared list, toggling
     * between the list and the empty-state view.
     */
    private void updateUI() {

        AsyncTask<Void, Void, ArrayList<NBADaily>> task = new AsyncTask<Void, Void, ArrayList<NBADaily>>() {
            @Override
            protected void onPostExecute(ArrayList<NBADaily> stored) {
                // Clear-then-add replaces every entry, including the item seeded from the intent,
                // so the adapter sees only database rows afterwards.
                nbaDailyList.clear();
                nbaDailyList.addAll(stored);
                adapter.notifyDataSetChanged();
                // An empty result hides the list and shows the empty-state container; any rows
                // reverse that.
                if (nbaDailyList.size() <= 0) {
                    emptyStateContainer.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    emptyStateContainer.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected ArrayList<NBADaily> doInBackground(Void... params) {
                return dbHelper.fetchNBADaily();
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }



    /**
     * Enqueues a system download of the item into the storage folder and hands the returned id to
     * the progress view, whose listener restores the row's label when the download ends.
     */
    private void startDownload(String url, String filename, final DownloadProgressView dpv, final TextView textview) {
        File storagePath = new File(NBAConstants.NEWS_LETTER_STORAGEPATH);
        // Creates the folder first so the destination URI below points into an existing directory.
        if (!storagePath.exists()) {
            storagePath.mkdirs();
        }
        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // Only spaces are encoded, e.g. "files/daily 3.pdf" becomes "files/daily%203.pdf"; other
        // characters pass through unchanged before ServerUrl.of is applied.
        url = url.replace(" ", "%20");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(ServerUrl.of(url)));

        Log.e("Download url", url);
        request.setTitle(filename);
        // The destination uses the unencoded file name, so the saved file matches the name the
        // click handler looks for.
        request.setDestinationUri(Uri.parse("file://" + NBAConstants.NEWS_LETTER_STORAGEPATH + filename));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The enqueue id identifies this download, so the progress view tracks only it.
        final long enqueue = dm.enqueue(request);
        // The label is hidden while the progress view runs and each callback below makes it
        // visible again.
        textview.setVisibility(View.GONE);
        dpv.show(enqueue, new DownloadProgressView.DownloadStatusListener() {

            @Override
            public void downloadFailed(int reason) {
                Log.i("Download Status", "Failed");
                textview.setVisibility(View.VISIBLE);
                dpv.setVisibility(View.GONE);
            }

            @Override
            public void downloadSuccessful() {


                Log.i("Download Status", "Successful");
                textview.setText("READ");
                textview.setVisibility(View.VISIBLE);


            }

            @Override
            public void downloadCancelled() {
                AppToast.showToast(NBADailyActivity.this, "Download was cancelled", Toast.LENGTH_LONG, 0);
                textview.setText("DOWNLOAD");
                dpv.setVisibility(View.GONE);
                textview.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal;
        switch (item.getItemId()) {
            // The Up arrow just finishes this activity rather than navigating to a parent.
            case android.R.id.home:
                //Go back to previous activity
                finish();
                returnVal = true;
                break;

            default:
                returnVal = super.onOptionsItemSelected(item);
        }
        return returnVal;
    }



}
