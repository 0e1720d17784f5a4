/*
 * Inflates the my-sessions layout without attaching it to the container; the fragment holds no
 * state and has no data loading or click handling.
 */
package com.zalnevan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrario.nbaagc2016.R;

public class MySessionsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(
                R.layout.fragment_my_session, container, false);
    }
}
