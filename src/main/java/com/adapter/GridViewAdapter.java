/*
 * Dashboard tiles are bound through a holder kept in each row view's tag, so a recycled view
 * reuses its icon and title views instead of searching again; each bind only pushes the tile's
 * icon resource and title into them.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrario.nbaagc2016.R;
import com.main.DashBoardModel;

import java.util.List;

/**
 * Binds the dashboard tiles, each an icon above its title. The list is used as given, not copied.
 */
public class GridViewAdapter extends BaseAdapter {

    Context mContext;
    List<DashBoardModel> mTiles;

    public GridViewAdapter(Context context, List<DashBoardModel> tiles) {
        mContext = context;
        mTiles = tiles;
    }

    @Override
    public int getCount() {
        return mTiles.size();
    }

    @Override
    public Object getItem(int position) {
        return mTiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TileHolder holder;
        if (convertView == null) {
            // Inflating against the parent without attaching keeps the grid's layout parameters
            // while leaving it to the GridView to add the view.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.dashboard_grid_item, parent, false);
            holder = new TileHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TileHolder) convertView.getTag();
        }
        DashBoardModel tile = mTiles.get(position);
        // The tile's icon value is used as a drawable resource id.
        holder.icon.setImageResource(tile.getIcon());
        holder.title.setText(tile.getTitle());
        return convertView;
    }

    /**
     * Made only for newly inflated views and stored as their tag; the cast in getView relies on
     * every recycled view having come from this adapter.
     */
    class TileHolder {
        ImageView icon;
        TextView title;

        TileHolder(View v) {
            icon = (ImageView) v.findViewById(R.id.dashboard_icon);
            title = (TextView) v.findViewById(R.id.dashboard_title);
        }
    }
}
