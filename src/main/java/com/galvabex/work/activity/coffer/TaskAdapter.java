/*
 * Binds daily point-task rows from a list owned by TaskActivity, and reads that list live in
 * getItemCount and in the click handlers. Each row shows the title, points, a progress state and a
 * type icon. Tapping a row expands it to show the task's intro and, when the task has jump text, a
 * link that opens a screen for some task types.
 */
package com.galvabex.work.activity.coffer;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvabex.work.R;
import com.galvabex.work.activity.forum.PostPublishActivity;
import com.galvabex.work.activity.job.JobTodayActivity;
import com.galvabex.work.custom.IconTextView;
import com.galvabex.work.model.CofferTask;

import java.util.List;

/**
 * 积分任务列表
 */
public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.ViewHolder> {
    private List<CofferTask> mTaskList;
    private Context mContext;

    public TaskAdapter(List<CofferTask> taskList, Context context){
        mTaskList = taskList;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_coffer_task,
                parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // position is the position at bind time; the click handler below reads the current one
        // instead.
        CofferTask cofferTask = mTaskList.get(position);

        holder.tvTitle.setText(cofferTask.getTitle());
        holder.tvGold.setText(cofferTask.getGoldnum());
        // The checks run in order, so -1 means unlimited whatever num is. Otherwise equal counts
        // show finished, and anything else fills the task_status template: num 2 and maxnum 5
        // replace {num} with 2 and {maxnum} with 5.
        if(cofferTask.getMaxnum() == -1){
            //任务上限是-1时，显示无上限
            holder.tvStatus.setText(mContext.getString(R.string.no_upper_limit));
            holder.tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.orange));
        }else if(cofferTask.getMaxnum() == cofferTask.getNum()){
            //当任务最大次数等于已完成次数时，显示已完成
            holder.tvStatus.setText(mContext.getString(R.string.finished));
            holder.tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.gray_999));
        }else{
            //显示已完成次数/最大次数
            String strStatus = mContext.getString(R.string.task_status);
            strStatus = strStatus.replace("{num}", String.valueOf(cofferTask.getNum()));
            strStatus = strStatus.replace("{maxnum}", String.valueOf(cofferTask.getMaxnum()));
            holder.tvStatus.setText(strStatus);
            holder.tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.orange));
        }

        //积分类型
        if(cofferTask.getType() == 1102){
            holder.ivPic.setImageResource(R.drawable.coffer_task_delive_job);
        }else if(cofferTask.getType() == 1103){
            holder.ivPic.setImageResource(R.drawable.coffer_task_share);
        }else if(cofferTask.getType() == 1106){
            holder.ivPic.setImageResource(R.drawable.coffer_task_invite);
        }else if(cofferTask.getType() == 1104 || cofferTask.getType() == 1107
                || cofferTask.getType() == 1108){
            holder.ivPic.setImageResource(R.drawable.coffer_task_fourm);
        }

        //展开查看更多
        // The flag belongs to this listener, and a new listener is created on each bind, so the
        // flag starts as collapsed after every rebind, and so does the row.
        holder.tvMore.setText(mContext.getString(R.string.ico_more));
        holder.layoutTaskIntro.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            boolean flag = true;    //是否收起

            @Override
            public void onClick(View v) {
                //点击条目获取位置
                final int position = holder.getAdapterPosition();
                //展开
                if(flag){
                    // Expanding fills the intro and the jump link from the task at the position
                    // found at click time, so a row moved by later inserts or removals shows its
                    // current task.
                    flag = false;
                    holder.tvMore.setText(mContext.getString(R.string.ico_pack_up));
                    holder.layoutTaskIntro.setVisibility(View.VISIBLE);
                    holder.tvTaskIntro.setText(mTaskList.get(position).getTaskIntro());

                    // TextUtils.isEmpty treats both null and empty jump text as absent, and either
                    // hides the link.
                    if(TextUtils.isEmpty(mTaskList.get(position).getJump())){
                        holder.tvJump.setVisibility(View.GONE);
                    }else{
                        holder.tvJump.setVisibility(View.VISIBLE);
                        holder.tvJump.setText(mTaskList.get(position).getJump());
                        // Only the types below open a screen; a reused row drops its last one.
                        holder.tvJump.setOnClickListener(null);

                        //投递职位
                        if(mTaskList.get(position).getType() == 1102){
                            holder.tvJump.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Started from mContext, the context passed in when the
                                    // adapter was built, which TaskActivity supplies as itself.
                                    mContext.startActivity(new Intent(mContext, JobTodayActivity.class));
                                }
                            });
                        }

                        //发表话题
                        if(mTaskList.get(position).getType() == 1104){
                            holder.tvJump.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mContext.startActivity(new Intent(mContext, PostPublishActivity.class));
                                }
                            });
                        }
                    }
                }else{
                    // Collapsing only hides the intro area and restores the expand icon; the intro
                    // text and the jump listener stay as they are until the next expand overwrites
                    // them.
                    flag = true;
                    holder.tvMore.setText(mContext.getString(R.string.ico_more));
                    holder.layoutTaskIntro.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTaskList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public RelativeLayout layoutItem;
        public ImageView ivPic;
        public TextView tvTitle;
        public TextView tvGold;
        public TextView tvStatus;
        public LinearLayout layoutTaskIntro;
        public TextView tvTaskIntro;
        public TextView tvJump;
        public IconTextView tvMore;

        public ViewHolder(View itemView){
            super(itemView);

            // Views are looked up once per holder and reused on every later bind of that holder.
            layoutItem = (RelativeLayout) itemView.findViewById(R.id.layout_item);
            ivPic = (ImageView) itemView.findViewById(R.id.iv_pic);
            tvTitle = (TextView)itemView.findViewById(R.id.tv_title);
            tvGold = (TextView)itemView.findViewById(R.id.tv_gold);
            tvStatus = (TextView)itemView.findViewById(R.id.tv_state);
            layoutTaskIntro = (LinearLayout) itemView.findViewById(R.id.layout_task_intro);
            tvTaskIntro = (TextView)itemView.findViewById(R.id.tv_task_intro);
            tvJump = (TextView)itemView.findViewById(R.id.jump);
            tvMore = (IconTextView)itemView.findViewById(R.id.tv_more);
        }
    }
}
