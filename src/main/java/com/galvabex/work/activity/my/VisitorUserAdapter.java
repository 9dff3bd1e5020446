/*
 * Adapter for the visitor grid: position 0 is a header view supplied from outside, and each later
 * position p shows the user at mVisitorList index p-1. The list is held by reference, so the
 * activity mutates it and sends notify calls that already include the header offset. Until setHead
 * is called getItemCount reports zero rows, whatever the list holds. Each visitor row loads its
 * icon URL through the shared Volley ImageLoader and opens ProfileActivity with the visitor's uid
 * when tapped.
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

public class VisitorUserAdapter extends RecyclerView.Adapter<VisitorUserAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Held by reference, not copied; the owning activity changes it and notifies this adapter.
     */
    private List<User> mVisitorList;
    /**
     * Null until setHead runs; getItemCount uses it to decide whether any rows exist at all.
     */
    private View header;

    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;
    public VisitorUserAdapter(Context context, List<User> visitorList) {
        mContext = context;
        mVisitorList = visitorList;

    }

    /**
     * The header row exists once this is set (after the first reply), so no holder wraps a null view.
     */
    public void setHead(View view){
        // Only the first call announces an inserted row; later calls just swap the view.
        if (header == null) notifyItemInserted(0);
        header = view;
    }
    public boolean isHeader(int position){
        // Only position 0 is the header; every other position maps to list index position-1.
        return position==0;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        if(viewType==ITEM_VIEW_TYPE_HEADER) {
            // Reuses the single header view held by the adapter rather than inflating a new one.
            holder = new HeadHolder(header);
        }else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_icon_list, parent, false);
            holder = new ViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (!isHeader(position)) {
            // Subtracts one for the header, e.g. position 1 shows the first visitor.
            final User visitor = mVisitorList.get(position-1);
            // The default and error images are set before the URL so a missing or failed icon
            // shows the default user picture.
            holder.ivIcon.setDefaultImageResId(R.drawable.user_default);
            holder.ivIcon.setErrorImageResId(R.drawable.user_default);
            //布局,通过自定义的NetworkImageView显示图片
            ImageLoader imageLoader = MyImageLoader.getInstance(mContext).getImageLoader();
            holder.ivIcon.setImageUrl(visitor.getIconurl(), imageLoader);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's current adapter position at click time instead of the
                    // bound position, so a row moved by later inserts or removes still opens the
                    // right visitor.
                    int position = holder.getAdapterPosition()-1;
                    Intent intent = new Intent(mContext, ProfileActivity.class);
                    intent.putExtra("uid", mVisitorList.get(position).getUid());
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
        //第一项为头部
        return header == null ? 0 : mVisitorList.size()+1;
    }
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView ivIcon;

        public ViewHolder(View view) {
            super(view);
            ivIcon = (CircleImageView) view.findViewById(R.id.icon);
        }
    }
    public class HeadHolder extends ViewHolder{
        public TextView tvNum;
        public HeadHolder(View view) {
            super(view);
            tvNum = (TextView) view.findViewById(R.id.tv_num);
        }
    }

}
