/*
 * Adapts a list of User records to a RecyclerView that has one header row above them. Position 0
 * is the header and user i sits at position i + 1, so view typing, binding and the click handler
 * all shift by one. Until setHead supplies a header view the count is 0 and no rows show. The list
 * is kept by reference as passed in.
 */
package com.galvabex.work.activity.my;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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

/**
 * 关注用户列表的适配类
 */
public class FellowUserAdapter extends RecyclerView.Adapter<FellowUserAdapter.ViewHolder> {

    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;

    private Context mContext;

    /**
     * Comes from outside; onCreateViewHolder wraps this view directly instead of inflating one.
     */
    private View header;
    private List<User> mFellowList;

    public FellowUserAdapter(Context context, List<User> fellowList) {
        mContext = context;
        mFellowList = fellowList;
    }

    /**
     * The header row exists once this is set (after the first reply), so no holder wraps a null view.
     */
    public void setHead(View head) {
        // The insertion is announced only on the first call; later calls just swap the view.
        if (header == null) notifyItemInserted(0);
        header = head;
    }

    public boolean isHeader(int pos) {
        return pos == 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        // View type 0 reuses the single header view, and every other type inflates an icon row
        // from item_icon_list.
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            holder = new HeadHolder(header);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_icon_list, parent, false);
            holder = new ViewHolder(view);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        if (!isHeader(position)) {
            // Skips the header: position 1 reads user 0, and position 3 reads user 2.
            final int pos = position - 1;
            final User fellow = mFellowList.get(pos);

            holder.ivIcon.setDefaultImageResId(R.drawable.user_default);
            holder.ivIcon.setErrorImageResId(R.drawable.user_default);
            ImageLoader imageLoader = MyImageLoader.getInstance(mContext).getImageLoader();
            holder.ivIcon.setImageUrl(fellow.getIconurl(), imageLoader);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind, then
                    // reduced by one for the header, so the uid matches the row even after rows
                    // move.
                    int position = holder.getAdapterPosition() - 1;
                    Intent intent = new Intent(mContext, ProfileActivity.class);
                    intent.putExtra("uid", mFellowList.get(position).getUid());
                    mContext.startActivity(intent);
                }
            });

        }
    }


    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_ITEM;

    }


    @Override
    public int getItemCount() {
        // One extra slot for the header once it is set, so an empty list then yields a count of 1.
        return header == null ? 0 : mFellowList.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * HeadHolder extends ViewHolder, so its constructor also looks up an icon view in the header
     * before it reads tv_num.
     */
    public class HeadHolder extends ViewHolder {
        public TextView tvNum;

        public HeadHolder(View view) {
            super(view);
            tvNum = (TextView) view.findViewById(R.id.tv_num);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView ivIcon;

        public ViewHolder(View view) {
            super(view);
            ivIcon = (CircleImageView) view.findViewById(R.id.icon);
        }
    }

}
