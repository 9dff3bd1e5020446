/*
 * Shows one circular avatar per user in the list, inflating the given layout only when no view is
 * recycled and finding the icon view again on every call. Avatars load through the shared image
 * loader, with a default drawable while loading and on errors.
 */
package com.galvabex.work.activity.job;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.galvabex.work.R;
import com.galvabex.work.custom.CircleImageView;
import com.galvabex.work.model.User;
import com.galvabex.work.util.MyImageLoader;

import java.util.List;

/**
 * GridView adapter for the icons of the users who delivered to a job.
 */
public class JobUserAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Layout for each cell; it must contain a CircleImageView with id icon.
     */
    private int mResource;
    private List<User> mUserList;

    public JobUserAdapter(Context context, int resource, List<User> userList) {
        mContext = context;
        mResource = resource;
        mUserList = userList;
    }

    @Override
    public int getCount() {
        return mUserList.size();
    }

    @Override
    public Object getItem(int position) {
        return mUserList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mResource, parent, false);
        }
        // With no holder, findViewById runs on every call, for new and recycled views alike.
        CircleImageView icon = (CircleImageView) convertView.findViewById(R.id.icon);
        // Set before the URL so the default shows while the image loads.
        icon.setDefaultImageResId(R.drawable.user_default);
        icon.setErrorImageResId(R.drawable.user_default);
        User user = mUserList.get(position);
        // An icon value of "0" means no picture, so the default image shows.
        ImageLoader imageLoader = MyImageLoader.getInstance(mContext).getImageLoader();
        // An empty URL makes the view show the default drawable.
        icon.setImageUrl("0".equals(user.getIcon()) ? "" : user.getIconurl(), imageLoader);
        return convertView;
    }
}
