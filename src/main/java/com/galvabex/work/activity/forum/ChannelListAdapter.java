/*
 * Binds channels to rows that show an icon, name, intro and a count, and opens the channel's
 * detail screen when a row is tapped. It reads the list object passed in by its owner, which
 * mutates that list and sends the notify calls.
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
import com.galvabex.work.custom.CircleImageView;
import com.galvabex.work.model.Channel;
import com.galvabex.work.util.MyImageLoader;

import java.util.List;

public class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ViewHolder> {
    private Context mContext;
    private List<Channel> mChannelList;

    public ChannelListAdapter(Context context, List<Channel> channelList) {
        this.mContext = context;
        this.mChannelList = channelList;
    }

    @Override
    public ChannelListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.item_channel_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChannelListAdapter.ViewHolder holder, final int position) {
        Channel channel = mChannelList.get(position);

        ImageLoader loader = MyImageLoader.getInstance(mContext).getImageLoader();

        // TextUtils.isEmpty catches both null and empty icons, so the loader never gets a null
        // URL.
        if (TextUtils.isEmpty(channel.getIcon())) {
            holder.ivIcon.setImageUrl("", loader);
        } else {
            holder.ivIcon.setImageUrl(channel.getIcon(), loader);
        }

        holder.tvTitle.setText(channel.getName());

        holder.tvIntro.setText(channel.getIntro());

        holder.tvNum.setText(channel.getNum());

        // The listener captures the position from this bind and reads whatever entry sits at that
        // index when tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,ChannelDetailActivity.class);
                // These two extras are exactly what ChannelDetailActivity reads for its query
                // argument and its title.
                intent.putExtra("channelid",mChannelList.get(position).getChannelid());
                intent.putExtra("name",mChannelList.get(position).getName());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mChannelList.size();
    }

    @Override
    public long getItemId(int position) {
        // Defers to RecyclerView.Adapter, which returns NO_ID unless stable ids are in use.
        return super.getItemId(position);
    }

    /**
     * Looks up the four views once per inflated row, so binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView ivIcon;
        public TextView tvTitle, tvIntro, tvNum;

        public ViewHolder(View itemView) {
            super(itemView);

            ivIcon = (CircleImageView) itemView.findViewById(R.id.icon);

            tvTitle = (TextView) itemView.findViewById(R.id.title);

            tvIntro = (TextView) itemView.findViewById(R.id.intro);

            tvNum = (TextView) itemView.findViewById(R.id.view_num);
        }
    }
}
