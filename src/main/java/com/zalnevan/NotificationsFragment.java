/*
 * Shows the notifications stored in the local database, switching to an empty-state view when
 * there are none. onCreateView hands notifList to the adapter and starts one background load
 * through updateUI. onDestroy dismisses the pDialog field if one is set.
 */
package com.zalnevan;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.adapter.ListAdapter;
import com.database.DatabaseHelper;
import com.main.NotificationModel;
import com.evrario.nbaagc2016.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationsFragment extends Fragment {

    DatabaseHelper dbHelper;
    LinearLayout emptyStateContainer;
    private ProgressDialog pDialog;
    /**
     * Created with the fragment, so this one list outlives view recreation and each new adapter
     * gets the same instance.
     */
    private List<NotificationModel> notifList = new ArrayList<NotificationModel>();
    private ListView listView;
    private ListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);

        dbHelper = new DatabaseHelper(getActivity());

        emptyStateContainer = (LinearLayout) rootView.findViewById(R.id.empty_state_container);

        listView = (ListView) rootView.findViewById(R.id.list);
        adapter = new ListAdapter(getActivity(), notifList);
        listView.setAdapter(adapter);
        // The load starts after the adapter is attached, so the refill in onPostExecute reaches
        // the visible list.
        updateUI();
        return rootView;
    }

    /**
     * Reads the notifications in the background, then refills the shared list and switches between
     * the list and the empty-state view on the main thread.
     */
    private void updateUI() {
        // The thread-pool executor lets this load run beside other fragments' loads.
        new AsyncTask<Void, Void, ArrayList<NotificationModel>>() {

            @Override
            protected void onPostExecute(ArrayList<NotificationModel> result) {

                // On an empty result notifList keeps what it held before; only the visibility
                // changes.
                if (result.size() <= 0) {
                    emptyStateContainer.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    // The adapter holds this same list, so it is refilled in place and notified.
                    notifList.clear();
                    notifList.addAll(result);
                    adapter.notifyDataSetChanged();
                    emptyStateContainer.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected ArrayList<NotificationModel> doInBackground(Void... voids) {
                return dbHelper.fetchNotifs();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hidePDialog();
    }

    /**
     * Nulling the field after dismissing makes a second call do nothing.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
}
