/*
 * Binds each User in a list shared with AgentActivity to an item_agent row showing avatar, online
 * state, nickname and a customer or agent label, and opens DialogueActivity for that user on tap.
 * The adapter keeps only a reference to the caller's list and never changes it. The owning
 * activity changes the list and sends the notify calls.
 */
package com.galvabex.work.activity.job;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.galvabex.work.R;
import com.galvabex.work.activity.notice.DialogueActivity;
import com.galvabex.work.custom.CircleImageView;
import com.galvabex.work.custom.IconTextView;
import com.galvabex.work.model.User;
import com.galvabex.work.util.MyImageLoader;

import java.util.List;

public class AgentAdapter extends RecyclerView.Adapter<AgentAdapter.ViewHolder> {

    private List<User> mAgentList;

    private Context mContext;

    public AgentAdapter(Context context, List<User> list) {
        mContext = context;
        mAgentList = list;
    }

    @Override
    public AgentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_agent, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AgentAdapter.ViewHolder holder, int position) {
        // Both placeholders use the same drawable, so a missing avatar and a failed load look the
        // same.
        holder.icon.setDefaultImageResId(R.drawable.user_default);
        holder.icon.setErrorImageResId(R.drawable.user_default);

        ImageLoader imageLoader = MyImageLoader.getInstance(mContext).getImageLoader();

        // When getIcon() is "0" the stored icon URL is not used and an empty URL is passed
        // instead.
        if (!mAgentList.get(position).getIcon().equals("0")) {
            holder.icon.setImageUrl(mAgentList.get(position).getIconurl(), imageLoader);
        } else {
            holder.icon.setImageUrl("", imageLoader);
        }

        // Both branches set the state text and the glyph, so a recycled holder is fully
        // overwritten.
        if (mAgentList.get(position).isOnline()) {
            holder.state.setText(mContext.getString(R.string.agent_online));
            holder.ico.setText(mContext.getString(R.string.ico_all));
            holder.ico.setTextColor(ContextCompat.getColor(mContext, R.color.green));
        } else {
            holder.state.setText(mContext.getString(R.string.agent_leave));
            holder.ico.setText(mContext.getString(R.string.ico_leave));
            // A recycled row that showed an online agent drops the green again.
            holder.ico.setTextColor(ContextCompat.getColor(mContext, R.color.gray_999));
        }
        holder.name.setText(mAgentList.get(position).getNick());

        // TextUtils.equals accepts a null type, which falls through to the agent label. Only the
        // exact string "2" selects the customer label.
        if (TextUtils.equals(mAgentList.get(position).getType(), "2")) {
            holder.tvIntro.setText(mContext.getString(R.string.customer));
        } else {
            holder.tvIntro.setText(mContext.getString(R.string.agent));
        }

        // A new listener is attached on every bind. It reads the uid from the list at tap time, at
        // the position captured when the row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), DialogueActivity.class);
                intent.putExtra("uid", mAgentList.get(position).getUid());
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the size of the shared list, so it changes as soon as the activity edits the list.
        return mAgentList.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Finds the row's views once per inflated item, so binding does not search the view tree
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public CircleImageView icon;
        public TextView state;
        public IconTextView ico;
        public TextView address;
        private TextView tvIntro;

        public ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            icon = (CircleImageView) view.findViewById(R.id.agent_icon);
            state = (TextView) view.findViewById(R.id.state_agent);
            ico = (IconTextView) view.findViewById(R.id.ico_agent);
            tvIntro = (TextView) view.findViewById(R.id.intro);
            address = (TextView) view.findViewById(R.id.address);
        }
    }
}
