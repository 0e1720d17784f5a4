// Stand-in for com.ayz4sci.androidfactory's DownloadProgressView (not served by any reachable
// registry), written from the app's callers (ConferenceFragment, ConferencePapers,
// NBADailyFragment, NBADailyActivity and the adapters' row layouts): a row view that follows one
// download of the framework DownloadManager and reports how it ended.
package com.ayz4sci.androidfactory;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A horizontal bar and a percentage. show(id, listener) makes the view visible and polls
 * DownloadManager for that download every half second on the main looper until it succeeds,
 * fails or is no longer there (removed, that is cancelled), then calls the listener once, on the
 * main thread. The bar shows the download the latest show() call was given.
 */
public class DownloadProgressView extends LinearLayout {

    private static final long POLL_MILLIS = 500;

    private final ProgressBar bar;
    private final TextView percent;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long shownId = -1;

    public DownloadProgressView(Context context) {
        this(context, null);
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        addView(bar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        percent = new TextView(context);
        percent.setText("0%");
        addView(percent, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void show(final long downloadId, final DownloadStatusListener listener) {
        shownId = downloadId;
        bar.setProgress(0);
        bar.setIndeterminate(true);
        percent.setText("");
        setVisibility(VISIBLE);
        handler.post(new Runnable() {
            @Override
            public void run() {
                DownloadManager dm = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(downloadId));
                try {
                    if (cursor == null || !cursor.moveToFirst()) {
                        listener.downloadCancelled();
                        return;
                    }
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        showProgress(downloadId, 100);
                        listener.downloadSuccessful();
                        return;
                    }
                    if (status == DownloadManager.STATUS_FAILED) {
                        listener.downloadFailed(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON)));
                        return;
                    }
                    long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    long soFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    showProgress(downloadId, total > 0 ? (int) (soFar * 100 / total) : -1);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                handler.postDelayed(this, POLL_MILLIS);
            }
        });
    }

    /**
     * Shows a percentage, or an indeterminate bar for -1 (size not known yet), if the download is
     * the one this view shows.
     */
    private void showProgress(long downloadId, int progress) {
        if (downloadId != shownId) {
            return;
        }
        bar.setIndeterminate(progress < 0);
        if (progress >= 0) {
            bar.setProgress(progress);
            percent.setText(progress + "%");
        }
    }

    /**
     * How a download shown by show() ended; called once, on the main thread.
     */
    public interface DownloadStatusListener {

        void downloadFailed(int reason);

        void downloadSuccessful();

        void downloadCancelled();
    }
}
