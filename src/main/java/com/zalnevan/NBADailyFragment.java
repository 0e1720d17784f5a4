/*
 * Lists newsletter entries from the local database; a tap opens the downloaded file in
 * ReaderActivity or offers to download it. The file name is the last path segment of the entry's
 * URL, and whether that file exists under NEWS_LETTER_STORAGEPATH decides which way the tap goes.
 * Downloads go through the system DownloadManager to that same path. The progress view and label
 * held by the tapped entry follow the download and report how it ends.
 */
package com.zalnevan;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class NBADailyFragment extends Fragment {

    ArrayList<NBADaily> nbaDailyList;
    NBADailyAdapter adapter;
    ListView listView;
    /**
     * Static and replaced on every onCreateView; updateUI's background load reads it.
     */
    static DatabaseHelper dbHelper;
    LinearLayout emptyStateContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_nbadaily, container, false);

        dbHelper = new DatabaseHelper(getActivity());

        nbaDailyList = new ArrayList<>();

        emptyStateContainer = (LinearLayout) view.findViewById(R.id.empty_state_container);

        listView = (ListView) view.findViewById(R.id.contact_list);
        adapter = new NBADailyAdapter(getActivity(), nbaDailyList);
        listView.setAdapter(adapter);
        // Starts the background load after the adapter is attached, so the refill reaches the
        // visible list.
        updateUI();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                final String url = nbaDailyList.get(position).getUrl();
                // E.g. a URL ending in "/files/issue3.pdf" gives fileName "issue3.pdf"; this name
                // is used both for the local path and for the dialog text.
                String[] tmp = url.split("/");
                final String fileName = tmp[tmp.length - 1];

                File f = new File(NBAConstants.NEWS_LETTER_STORAGEPATH + fileName);
                // The only test of whether an issue was downloaded is whether a file of that name
                // exists in the storage directory.
                if (!f.exists()) {
                    MyAlertDialog al = new MyAlertDialog(getActivity(), "Do you want to download " + fileName.toUpperCase() + "?");
                    al.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Connectivity is checked when the user confirms, not when the
                                    // dialog opens.
                                    if (new NBAUtility(getActivity()).isInternetAvailable()) {
                                        // The progress view and label come from the entry at this
                                        // position, so the tapped row shows the progress.
                                        startDownload(url, fileName, nbaDailyList.get(position).getDPV(), nbaDailyList.get(position).getTV());
                                    }else{
                                        final MyAlertDialog ad = new MyAlertDialog(getActivity(), "Check your internet connection");
                                        ad.setButton(DialogInterface.BUTTON_POSITIVE, "Ok",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        ad.dismiss();
                                                    }
                                                }
                                        );
                                        ad.show();
                                    }
                                }
                            }
                    );
                    al.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }
                    );
                    al.show();
                } else {
                    // The reader gets both the bare file name and the full path built from the
                    // same storage directory.
                    getActivity().startActivity(new Intent(getActivity(), ReaderActivity.class).putExtra("fileName", fileName).putExtra("filePath", NBAConstants.NEWS_LETTER_STORAGEPATH + fileName));
                }
            }
        });


        return view;
    }

    /**
     * Same load pattern as the other lists: read in the background, then swap the rows into the list
     * and switch visibility on the main thread.
     */
    private void updateUI() {
        new AsyncTask<Void, Void, ArrayList<NBADaily>>() {

            @Override
            protected void onPostExecute(ArrayList<NBADaily> result) {

                if (result.size() <= 0) {
                    emptyStateContainer.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    nbaDailyList.clear();
                    nbaDailyList.addAll(result);
                    adapter.notifyDataSetChanged();
                    emptyStateContainer.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected ArrayList<NBADaily> doInBackground(Void... voids) {
                return dbHelper.fetchNBADaily();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Called only after the user confirms and the device is online; url is the entry's raw URL,
     * and dpv and textview belong to the tapped row.
     */
    private void startDownload(String url, final String filename, final DownloadProgressView dpv, final TextView textview) {

        // Make sure the newsletter storage directory exists.
        File storagePath = new File(NBAConstants.NEWS_LETTER_STORAGEPATH);
        if (!storagePath.exists()) {
            // mkdirs also creates any missing parent directories.
            storagePath.mkdirs();
        }


        DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        // Only spaces are escaped, e.g. "May issue.pdf" becomes "May%20issue.pdf"; the result then
        // goes through ServerUrl.of before parsing.
        String s = url.replace(" ", "%20");
        Uri uri = Uri.parse(ServerUrl.of(s));
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(filename);
        // Same path the tap handler checks, so a finished download opens in the reader on the next
        // tap instead of offering a new download.
        request.setDestinationUri(Uri.parse("file://" + NBAConstants.NEWS_LETTER_STORAGEPATH + filename));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // enqueue returns the id that the progress view uses to follow this download.
        long enqueueID = dm.enqueue(request);

        // The label is hidden while the progress view runs; each callback below shows it again.
        textview.setVisibility(View.GONE);

        dpv.show(enqueueID, new DownloadProgressView.DownloadStatusListener() {
            @Override
            public void downloadFailed(int reason) {
                // Failure brings back the label with its text unchanged and hides the progress
                // view.
                textview.setVisibility(View.VISIBLE);
                dpv.setVisibility(View.GONE);
            }

            @Override
            public void downloadSuccessful() {
                // Success relabels the row "READ"; the next tap finds the file and opens the
                // reader.
                textview.setText("READ");
                textview.setVisibility(View.VISIBLE);
            }

            @Override
            public void downloadCancelled() {
                // Cancellation tells the user, resets the label to "DOWNLOAD" and hides the
                // progress view.
                AppToast.showToast(getActivity(), "Download was cancelled", Toast.LENGTH_LONG, 0);
                textview.setText("DOWNLOAD");
                dpv.setVisibility(View.GONE);
                textview.setVisibility(View.VISIBLE);
            }
        });
    }
}
