/*
 * Binds each User in a shared invitee list to an item_invite row showing avatar, nickname,
 * registration time and invite count. The list is the same object the owning activity edits, so
 * rows show its changes once it sends notify calls. Rows with at least one invite open
 * SecondInviteeActivity for that user.
 */
package com.galvabex.work.activity.invite;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.galvabex.work.R;
import com.galvabex.work.custom.CircleImageView;
import com.galvabex.work.custom.IconTextView;
import com.galvabex.work.model.User;
import com.galvabex.work.util.MyImageLoader;

import java.util.List;

public class InviteeAdapter extends RecyclerView.Adapter<InviteeAdapter.ViewHolder> {

    private Context mContext;

    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder read it directly.
     */
    private List<User> mInviteeList;

    public InviteeAdapter(Context context, List<User> inviteeList) {
        mContext = context;
        mInviteeList = inviteeList;
    }

    // 创建新View，被LayoutManager所调用
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_invite, viewGroup, false);
        return new ViewHolder(view);
    }

    // 将数据与界面进行绑定的操作
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // The default and error images are reset on every bind, because holders are recycled
        // between rows.
        viewHolder.icon.setDefaultImageResId(R.drawable.user_default);
        viewHolder.icon.setErrorImageResId(R.drawable.user_default);
        ImageLoader imageLoader = MyImageLoader.getInstance(mContext).getImageLoader();
        // When the row's icon field is "0", an empty URL is passed in place of getIconurl(). This
        // way a recycled holder never keeps the previous row's URL.
        if (!mInviteeList.get(position).getIcon().equals("0")) {
            viewHolder.icon.setImageUrl(mInviteeList.get(position).getIconurl(), imageLoader);
        } else {
            viewHolder.icon.setImageUrl("", imageLoader);
        }

        viewHolder.nick.setText(mInviteeList.get(position).getNick());

        viewHolder.time.setText("注册时间：" + mInviteeList.get(position).getCtime());

        // The count arrives as a string and is parsed to choose the row's mode. "3" shows the
        // count and the arrow and makes the row clickable, while "0" hides both.
        String inviteNum = mInviteeList.get(position).getInvitenum();
        viewHolder.invitenum.setText(inviteNum);
        if (Integer.parseInt(inviteNum) > 0) {
            viewHolder.invite.setVisibility(View.VISIBLE);
            viewHolder.arrowIcon.setVisibility(View.VISIBLE);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), SecondInviteeActivity.class);
                    // These uid and nick extras are the ones SecondInviteeActivity reads for its
                    // API argument and its title.
                    intent.putExtra("uid", mInviteeList.get(position).getUid());
                    intent.putExtra("nick", mInviteeList.get(position).getNick());
                    v.getContext().startActivity(intent);
                }
            });
        } else {
            viewHolder.invite.setVisibility(View.GONE);
            viewHolder.arrowIcon.setVisibility(View.GONE);
            // The listener is cleared rather than left in place, so a recycled holder that once
            // showed an inviter row does not stay clickable.
            viewHolder.itemView.setOnClickListener(null);
        }

    }

    // 获取数据的数量
    @Override
    public int getItemCount() { return mInviteeList.size(); }

    // 在RecyclerView初始化时, 或是被Adapter调用
    public class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView icon;
        public TextView nick;
        public TextView time;
        public LinearLayout invite;
        public TextView invitenum;
        public IconTextView arrowIcon;

        public ViewHolder(View view) {
            super(view);
            icon = (CircleImageView) view.findViewById(R.id.icon);
            nick = (TextView) view.findViewById(R.id.nick);
            time = (TextView) view.findViewById(R.id.time);
            invite = (LinearLayout) view.findViewById(R.id.invite);
            invitenum = (TextView) view.findViewById(R.id.invite_num);
            arrowIcon = (IconTextView) view.findViewById(R.id.icon_arrow);
        }
    }

}
