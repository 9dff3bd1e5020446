/*
 * Shows a scrolling list of users, each row with avatar, nickname and an optional intro line, and
 * opens that user's profile screen when a row is tapped. RecyclerView calls onCreateViewHolder to
 * inflate item_like_list and cache its three views in a ViewHolder, then onBindViewHolder to fill
 * them from mLikeList by position. The constructor stores the caller's list reference as is, so
 * getItemCount and binding follow whatever the caller later puts in it.
 */
package com.galvabex.work.activity.forum;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.galvabex.work.R;
import com.galvabex.work.activity.friend.ProfileActivity;
import com.galvabex.work.custom.CircleImageView;
import com.galvabex.work.model.User;
import com.galvabex.work.util.MyImageLoader;

import java.util.List;

public class LikeListAdapter extends RecyclerView.Adapter<LikeListAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Backing data; each entry drives one row, indexed by adapter position.
     */
    private List<User> mLikeList;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView ivIcon;
        public TextView tvNick;
        public TextView tvIntro;

        public ViewHolder(View itemView) {
            super(itemView);
            ivIcon = (CircleImageView) itemView.findViewById(R.id.icon);
            tvNick = (TextView) itemView.findViewById(R.id.nick);
            tvIntro = (TextView) itemView.findViewById(R.id.intro);
        }
    }


    public LikeListAdapter(Context context, List<User> likeList) {
        mContext = context;
        mLikeList = likeList;
    }

    @Override
    public LikeListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_like_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final User user = mLikeList.get(position);
        // Both fall back to user_default, so a row shows the stock avatar while loading or when
        // the load fails.
        holder.ivIcon.setDefaultImageResId(R.drawable.user_default);
        holder.ivIcon.setErrorImageResId(R.drawable.user_default);

        String icon = user.getIcon();
        String iconurl = user.getIconurl();
        ImageLoader imageLoader = MyImageLoader.getInstance(mContext).getImageLoader();
        // An icon value of "0" skips the stored URL and sets an empty one, which also replaces the
        // image a recycled row showed for its previous user; getIcon must not return null here,
        // since equals is called on it.
        if (!icon.equals("0")) {
            holder.ivIcon.setImageUrl(iconurl, imageLoader);
        } else {
            holder.ivIcon.setImageUrl("", imageLoader);
        }
        String userIntro = user.getIntro();
        String userName = user.getNick();

        // An empty or null intro hides the intro line with GONE, so the row shrinks to the
        // nickname alone; VISIBLE is restored in the other branch because holders are reused.
        if (!TextUtils.isEmpty(userIntro)) {
            holder.tvNick.setText(userName);
            holder.tvIntro.setText(userIntro);
            holder.tvIntro.setVisibility(View.VISIBLE);
        } else {
            holder.tvNick.setText(userName);
            holder.tvIntro.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent profileIntent = new Intent(mContext, ProfileActivity.class);
                // user is final, so the listener keeps the user bound to this row and passes its
                // id under the key "uid".
                profileIntent.putExtra("uid", user.getUid());
                mContext.startActivity(profileIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mLikeList.size();
    }

    @Override
    public long getItemId(int position) {
        // Delegates to the base class, which returns RecyclerView.NO_ID, so no stable ids are
        // used.
        return super.getItemId(position);
    }
}
