/*
 * Inflates the dashboard and fills its GridView through GridViewAdapter with four tiles, each a
 * label and an icon. A tap starts the activity class found at the tapped position in SCREENS. The
 * tile list and SCREENS are linked only by index, so adding, removing or moving a tile needs the
 * same change to SCREENS.
 */
package com.zalnevan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.adapter.GridViewAdapter;
import com.evrario.nbaagc2016.R;
import com.main.ConferencePapers;
import com.main.DashBoardModel;
import com.main.NBAConnect;
import com.main.NBADailyActivity;
import com.main.Sessions;

import java.util.ArrayList;

/**
 * The drawer's Dashboard: a grid of tiles, each opening its own screen. The tiles and SCREENS are
 * in the same order.
 */
public class MainFragment extends Fragment {

    /**
     * Read with the clicked grid position. A tile at a position past the end of this array would
     * make its tap throw ArrayIndexOutOfBoundsException.
     */
    private static final Class[] SCREENS = {
            Sessions.class, ConferencePapers.class, NBAConnect.class, NBADailyActivity.class
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        ArrayList<DashBoardModel> tiles = new ArrayList<>();
        tiles.add(new DashBoardModel("Sessions", R.drawable.dashboard_sessions));
        tiles.add(new DashBoardModel("Conference Papers", R.drawable.dashboard_papers));
        tiles.add(new DashBoardModel("NBA Connect", R.drawable.dashboard_connect));
        tiles.add(new DashBoardModel("NBA Daily", R.drawable.dashboard_daily));

        GridView grid = (GridView) rootView.findViewById(R.id.dashboard_grid);
        grid.setAdapter(new GridViewAdapter(getActivity(), tiles));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, position 2, the "NBA Connect" tile, starts NBAConnect.
                startActivity(new Intent(getActivity(), SCREENS[position]));
            }
        });

        return rootView;
    }
}
