/*
 * Shows system notices as plain rows of time and text with no click handling; the holder finds
 * both text views once per inflated view and each bind copies the notice's fields into them.
 */
package com.galvabex.work.activity.notice;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvabex.work.R;
import com.galvabex.work.model.SystemNotice;

import java.util.List;

/**
 * 系统消息列表
 */
public class NoticeSystemAdapter extends RecyclerView.Adapter<NoticeSystemAdapter.ViewHolder> {
    private Context mContext;
    private List<SystemNotice> mSystemNoticeList;

    public NoticeSystemAdapter(Context context, List<SystemNotice> systemNoticeList) {
        mContext = context;
        mSystemNoticeList = systemNoticeList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView time;
        public TextView content;

        public ViewHolder(View view) {
            super(view);
            time = (TextView) view.findViewById(R.id.tv_time);
            content = (TextView) view.findViewById(R.id.tv_content);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, since the RecyclerView adds the view itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_system_notice, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Both texts are set on every bind, so a recycled row never keeps the previous notice's
        // values.
        holder.time.setText(mSystemNoticeList.get(position).getCtime());
        holder.content.setText(mSystemNoticeList.get(position).getContent());
    }

    @Override
    public int getItemCount() {
        return mSystemNoticeList.size();
    }
}
