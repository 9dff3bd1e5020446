/*
 * Adapts the user's saved jobs to a RecyclerView and lets each row be uncollected on the server.
 * Binding fills in company, category, salary, tags and location. A tap on the row opens
 * JobDetailActivity, and a tap on the uncollect area records the row position and asks for
 * confirmation. On confirm a POST is queued through ActivityApiRequest with MyHandler, which
 * passes message 0 to uncollectComplete. When the reply's ret is 1, that method broadcasts
 * CANCLE_COLLECT_COMPLETE with the recorded position. The adapter never removes the row itself;
 * the receiver of that broadcast does.
 */
package com.galvabex.work.activity.my;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvabex.work.R;
import com.galvabex.work.activity.job.JobDetailActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.CustomDialog;
import com.galvabex.work.custom.MultipleTextViewGroup;
import com.galvabex.work.model.Collect;
import com.galvabex.work.util.ActivityApiRequest;
import com.galvabex.work.util.SharePreferenceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我收藏的职位的适配类
 */
public class MyCollectAdapter extends RecyclerView.Adapter<MyCollectAdapter.ViewHolder> {

    private Context mContext;

    /**
     * Set on each uncollect tap and later read by uncollectComplete as the position to broadcast;
     * each new tap overwrites it.
     */
    private int mCollectPosition;

    private List<Collect> mCollectList;

    public MyCollectAdapter(Context context, List<Collect> collectList) {
        mContext = context;
        mCollectList = collectList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_collect, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        Collect collect = mCollectList.get(position);
        // The company name falls back in order: the job's own company, then the company short
        // name, then the company's full name. Each fallback is taken only when the earlier value
        // is empty.
        if (collect.getJobInfo().getCompany().equals("")) {
            if (!collect.getCompanyInfo().getShortname().equals("")) {
                holder.company.setText(collect.getCompanyInfo().getShortname());
            }
            else {
                holder.company.setText(collect.getCompanyInfo().getName());
            }
        }
        else {
            holder.company.setText(collect.getJobInfo().getCompany());
        }

        holder.jobcate.setText(collect.getJobInfo().getJobcateinfo().getName());

        // An empty pay shows the negotiable text; otherwise the pay is followed by the money
        // suffix string, so a pay of 5000 shows 5000 and then that suffix.
        if (collect.getJobInfo().getPay().equals("")) {
            holder.salary.setText(mContext.getString(R.string.salary_negotiable));
        }
        else {
            String salaryStr = collect.getJobInfo().getPay() + mContext.getString(R.string.money);
            holder.salary.setText(salaryStr);
        }

        List<String> tagList = new ArrayList<String>();
        // A null tag list yields no tags. The group is emptied before this row's tags are set, so
        // views from an earlier bind of a recycled holder are removed.
        if (collect.getJobInfo().getJobtagList() != null) {
            for (int j=0; j<collect.getJobInfo().getJobtagList().size(); j++) {
                tagList.add(collect.getJobInfo().getJobtagList().get(j).getName());
            }
        }
        holder.tags.removeAllViews();
        holder.tags.setTextViews(tagList);

        holder.city.setText(collect.getJobInfo().getCitystr());
        holder.dist.setText(collect.getJobInfo().getDiststr());

        holder.uncollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read at click time so it reflects any moves since binding; it is stored in the
                // field and also passed to the dialog.
                mCollectPosition = holder.getAdapterPosition();
                showDialog(mCollectPosition);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 删除条目后未重新绑定, 需取当前位置
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                Intent intent = new Intent(v.getContext(), JobDetailActivity.class);
                Collect collect = mCollectList.get(currentPosition);

                intent.putExtra("jobid", collect.getJobInfo().getJobid());

                // Uses the same three-step company fallback as the bound text, so the detail
                // screen receives the name the row shows.
                if (collect.getJobInfo().getCompany().equals("")) {
                    if (!collect.getCompanyInfo().getShortname().equals("")) {
                        intent.putExtra("companyname", collect.getCompanyInfo().getShortname());
                    }
                    else {
                        intent.putExtra("companyname", collect.getCompanyInfo().getName());
                    }
                }
                else {
                    intent.putExtra("companyname", collect.getJobInfo().getCompany());
                }

                v.getContext().startActivity(intent);
            }
        });

    }


    @Override
    public int getItemCount() {
        return mCollectList.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView company;
        public TextView jobcate;
        public TextView salary;
        public MultipleTextViewGroup tags;
        public TextView city;
        public TextView dist;
        public LinearLayout uncollect;

        public ViewHolder(View view) {
            super(view);
            company = (TextView) view.findViewById(R.id.item_job_company);
            jobcate = (TextView) view.findViewById(R.id.item_job_cate);
            salary = (TextView) view.findViewById(R.id.item_job_salary);
            tags = (MultipleTextViewGroup) view.findViewById(R.id.tvg_jobtag);
            city = (TextView) view.findViewById(R.id.city);
            dist = (TextView) view.findViewById(R.id.dist);

            uncollect = (LinearLayout) view.findViewById(R.id.layout_uncollect);
        }
    }

    /**
     * Built together with the adapter and holding it only weakly, so a pending reply does not keep
     * the adapter reachable.
     */
    private MyHandler mHandler = new MyHandler(this);

    private static class MyHandler extends Handler {
        private final WeakReference<MyCollectAdapter> mAdapter;

        public MyHandler(MyCollectAdapter adapter) {
            mAdapter = new WeakReference<MyCollectAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the adapter has already been collected, the reply is dropped. Only message 0 is
            // acted on, and its obj is taken as the JSON reply text.
            if (mAdapter.get() != null) {
                switch (msg.what) {
                    case 0:
                        mAdapter.get().uncollectComplete((String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void showDialog(final int position) {

        final CustomDialog dialog = new CustomDialog(mContext, mContext.getString(R.string.confirm_uncollect));
        // Not cancelable, so back presses and outside taps do not close it; only its two buttons
        // do.
        dialog.setCancelable(false);

        dialog.setOnNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The job id is looked up at confirm time, using the position passed to
                // showDialog. The dialog closes right after the request is queued, without waiting
                // for the reply.
                String jobid = mCollectList.get(position).getJobid();
                uncollect(jobid);

                dialog.dismiss();
            }
        });

        dialog.show();
    }


    private void uncollect(String jobid) {
        // The job id and the stored user's uid are sent as POST fields. The request carries code
        // 0, which is the code the handler routes to uncollectComplete.
        String uid = SharePreferenceUtil.getInstance(mContext, "user").getUid();
        Map<String, String> params = new HashMap<String, String>();
        params.put("jobid", jobid);
        params.put("uid", uid);

        ActivityApiRequest.getInstance(mContext).addPostRequestQueue(
                ApiConf.api(ApiConf.JOB_UNCOLLECT, ""),
                0,
                mHandler,
                params);

    }

    private void uncollectComplete(String jsonData) {
        try {
            JSONObject info = new JSONObject(jsonData);
            // Only a ret of 1 sends the broadcast. Any other value, a missing ret or unparsable
            // text leads to no broadcast, apart from the printed stack trace.
            if (info.getInt("ret") == 1) {
                Intent intent = new Intent();
                // The position sent is mCollectPosition, from the latest uncollect tap; the
                // fragment's receiver removes the row at that index.
                intent.putExtra("position", mCollectPosition);
                intent.setAction("CANCLE_COLLECT_COMPLETE");
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                localBroadcastManager.sendBroadcast(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
