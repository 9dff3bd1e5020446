/*
 * Binds job notices to rows showing the sender's avatar, nickname, time and text. A tap on the
 * avatar opens the sender's profile by uid, while a tap elsewhere on the row opens the job detail
 * for the notice's job id; the avatar's own listener consumes its taps, so they do not reach the
 * row.
 */
package com.galvabex.work.activity.notice;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvabex.work.R;
import com.galvabex.work.activity.friend.ProfileActivity;
import com.galvabex.work.activity.job.JobDetailActivity;
import com.galvabex.work.custom.CircleImageView;
import com.galvabex.work.model.JobNotice;
import com.galvabex.work.model.User;
import com.galvabex.work.util.MyImageLoader;

import java.util.List;

/**
 * 工作消息列表：头像进入个人主页，行进入职位详情
 */
public class NoticeJobAdapter extends RecyclerView.Adapter<NoticeJobAdapter.ViewHolder> {
    private Context mContext;
    private List<JobNotice> mJobNoticeList;

    public NoticeJobAdapter(Context context, List<JobNotice> jobNoticeList) {
        mContext = context;
        mJobNoticeList = jobNoticeList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView icon;
        public TextView nick;
        public TextView time;
        public TextView content;

        public ViewHolder(View view) {
            super(view);
            icon = (CircleImageView) view.findViewById(R.id.user_icon);
            nick = (TextView) view.findViewById(R.id.tv_mnick);
            time = (TextView) view.findViewById(R.id.tv_time);
            content = (TextView) view.findViewById(R.id.tv_content);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_job_notice, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Captured as final so the click listeners use this bind's notice and user.
        final JobNotice notice = mJobNoticeList.get(position);
        final User user = notice.getUserInfo();
        holder.icon.setDefaultImageResId(R.drawable.user_default);
        holder.icon.setErrorImageResId(R.drawable.user_default);
        // An icon value of "0" means no picture; the empty URL makes the view show the default
        // avatar.
        holder.icon.setImageUrl(user.getIcon().equals("0") ? "" : user.getIconurl(),
                MyImageLoader.getInstance(mContext).getImageLoader());
        holder.nick.setText(user.getNick());
        // The time is shown exactly as the notice holds it, with no formatting.
        holder.time.setText(notice.getCtime());
        holder.content.setText(notice.getContent());

        // Listeners are set on every bind, replacing those left from the row's earlier use.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProfileActivity.class);
                intent.putExtra("uid", user.getUid());
                mContext.startActivity(intent);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, JobDetailActivity.class);
                intent.putExtra("jobid", notice.getJobid());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mJobNoticeList.size();
    }
}
