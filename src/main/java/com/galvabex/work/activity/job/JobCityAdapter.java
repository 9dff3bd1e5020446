/*
 * Lists cities given as maps with "cityname" and "cityid" keys. A tap writes the chosen id to the
 * "job" preferences and the name to the "user" preferences, sends a CITY_SELECT local broadcast
 * with no extras, and finishes the tapped view's context when it is an activity.
 */
package com.galvabex.work.activity.job;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvabex.work.R;
import com.galvabex.work.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the online cities. Picking one stores it, broadcasts CITY_SELECT, then closes the hosting
 * activity.
 */
public class JobCityAdapter extends RecyclerView.Adapter<JobCityAdapter.ViewHolder> {
    /**
     * Each map supplies "cityname" for the label and "cityid" for the stored id; a missing key
     * gives null.
     */
    private ArrayList<HashMap<String, String>> mCityList;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView city;

        public ViewHolder(View view) {
            super(view);
            city = (TextView) view.findViewById(R.id.city);
        }
    }

    public JobCityAdapter(ArrayList<HashMap<String, String>> cityList) {
        this.mCityList = cityList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_job_city, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.city.setText(mCityList.get(position).get("cityname"));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the holder's position at tap time rather than the bound position, so the
                // row maps to the right city even after the list shifts.
                HashMap<String, String> map = mCityList.get(holder.getAdapterPosition());
                Context context = v.getContext();
                // JobFragment reads the cityid from the "job" prefs and the name from the "user"
                // prefs.
                SharePreferenceUtil.getInstance(context, "job").setCityid(map.get("cityid"));
                SharePreferenceUtil.getInstance(context, "user").setCityName(map.get("cityname"));

                // Sent after both preferences are written, so listeners read the new city.
                Intent intent = new Intent();
                intent.setAction("CITY_SELECT");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                // The context comes from the tapped view; one that is not an activity is left
                // open.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCityList.size();
    }
}
