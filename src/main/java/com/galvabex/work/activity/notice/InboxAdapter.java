package com.galvabex.work.activity.notice;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.galvabex.work.R;
import com.galvabex.work.custom.CircleImageView;
import com.galvabex.work.model.Inbox;
import com.galvabex.work.util.EmojiManager;
import com.galvabex.work.util.MyImageLoader;

import java.util.List;

public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.ViewHolder> {
    private Context mContext;
    private List<Inbox> mInboxList;

    public InboxAdapter(Context context, List<Inbox> inboxList) {
        this.mContext = context;
        this.mInboxList = inboxList;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_inbox, parent, false);
        return new ViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.icon.setDefaultImageResId(R.drawable.user_default);
        holder.icon.setErrorImageResId(R.drawable.user_default);
        ImageLoader imageLoader = MyImageLoader.getInstance(mContext).getImageLoader();
        if (!mInboxList.get(position).getToUserInfo().getIcon().equals("0")){
            holder.icon.setImageUrl(mInboxList.get(position).getToUserInfo().getIconurl(), imageLoader);
        }else{
            holder.icon.setImageUrl("", imageLoader);
        }

        if (!TextUtils.isEmpty(mInboxList.get(position).getToUserInfo().getNote())) {
            holder.nick.setText(mInboxList.get(position).getToUserInfo().getNote());
        } else {
            holder.nick.setText(mInboxList.get(position).getToUserInfo().getNick());
        }

        if (mInboxList.get(position).getMessageInfo() != null) {
            SpannableStringBuilder content = EmojiManager.convertEmoji(
                    mInboxList.get(position).getMessageInfo().getContent(), mContext);
            holder.message.setText(content);
        } else {
            holder.message.setText("");
        }

        String unreadNum = mInboxList.get(position).getUnreadnum();
        holder.messageNum.setText(unreadNum);
        if (Integer.parseInt(unreadNum) > 0) {
            holder.messageNum.setVisibility(View.VISIBLE);
        } else {
            holder.messageNum.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), DialogueActivity.class);
                intent.putExtra("uid", mInboxList.get(position).getToUserInfo().getUid());
                intent.putExtra("position", position);
                v.getContext().startActivity(intent);
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mInboxList.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView icon;
        public TextView nick;
        public TextView message;
        public TextView messageNum;
        public ViewHolder(View view) {
            super(view);
            icon = (CircleImageView) view.findViewById(R.id.icon);
            nick = (TextView)view.findViewById(R.id.nick);
            message = (TextView)view.findViewById(R.id.message);
            messageNum = (TextView)view.findViewById(R.id.tv_message_num);
        }
    }
}
