/*
 * Draws the location rows that PostLocationActivity builds. A tap sends a LOCATION_SELECT local
 * broadcast with the chosen text and its position string, then finishes the hosting activity. The
 * list reference is shared with the activity, so rows it adds appear after notifyDataSetChanged.
 * Once a city is set, it is placed in front of the names of point-of-interest rows.
 */
package com.galvabex.work.activity.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvabex.work.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PostLocationAdapter extends RecyclerView.Adapter<PostLocationAdapter.ViewHolder> {
    private ArrayList<HashMap<String, String>> mLocationList;
    /**
     * Stays empty until setCity is called, and while it is empty no row gets a city prefix.
     */
    private String mCity = "";

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView location;
        public TextView address;

        public ViewHolder(View view) {
            super(view);
            location = (TextView) view.findViewById(R.id.location);
            address = (TextView) view.findViewById(R.id.address);
        }
    }

    public PostLocationAdapter(ArrayList<HashMap<String, String>> locationList) {
        this.mLocationList = locationList;
    }

    /**
     * A null city from the location fix counts as no city, because TextUtils.isEmpty treats null
     * as empty.
     */
    public void setCity(String city) {
        this.mCity = city;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final HashMap<String, String> map = mLocationList.get(position);

        holder.location.setText(map.get("location"));

        // Only point-of-interest rows have an address key. The no-location and city rows hide the
        // second line with GONE.
        if(map.containsKey("address")) {
            holder.address.setText(map.get("address"));
            holder.address.setVisibility(View.VISIBLE);
        } else {
            holder.address.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String location;
                // Rows 0 and 1, the no-location and city rows, are sent as they are. Later rows
                // get the city in front, so city Riverside and row Central Park send
                // "Riverside•Central Park".
                if(!TextUtils.isEmpty(mCity) && position > 1) {
                    location = mCity + "•" + mLocationList.get(position).get("location");
                } else {
                    location = mLocationList.get(position).get("location");
                }

                Intent intent = new Intent();
                intent.setAction("LOCATION_SELECT");
                intent.putExtra("location", location);
                // The position string is the device fix saved with the row, and row 0 has no
                // coordinates.
                intent.putExtra("pos",mLocationList.get(position).get("pos"));

                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(v.getContext());
                localBroadcastManager.sendBroadcast(intent);

                // The screen closes only when the row's context is an Activity. Otherwise the
                // broadcast is still sent and the screen stays open.
                Context context = v.getContext();
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    activity.finish();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mLocationList.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }
}
