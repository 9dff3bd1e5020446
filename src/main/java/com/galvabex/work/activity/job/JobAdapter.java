/*
 * Binds each Job in a list shared with JobActivity to an item_job row showing company name, logo,
 * category, pay, delivery count, tags and location, and opens JobDetailActivity on tap. The
 * company name is chosen the same way for the row and for the detail screen's extras. The adapter
 * only reads the list; the activity changes it and sends the notify calls.
 */
package com.galvabex.work.activity.job;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.galvabex.work.R;
import com.galvabex.work.custom.MultipleTextViewGroup;
import com.galvabex.work.model.Job;
import com.galvabex.work.util.MyImageLoader;

import java.util.ArrayList;
import java.util.List;

public class JobAdapter extends RecyclerView.Adapter<JobAdapter.ViewHolder> {

    private List<Job> mJobList;

    private Context mContext;

    public JobAdapter(Context context, List<Job> list) {
        mContext = context;
        mJobList = list;
    }

    @Override
    public int getItemCount() {
        return mJobList.size();
    }

    @Override
    public JobAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_job, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        Job job = mJobList.get(position);
        // The name falls back in order: the job's own company string, then the company short name,
        // then the company's full name. A non-empty company field wins even when companyinfo has
        // names.
        if (job.getCompany().equals("")) {
            if (!job.getCompanyinfo().getShortname().equals("")) {
                viewHolder.company.setText(job.getCompanyinfo().getShortname());
            } else {
                viewHolder.company.setText(job.getCompanyinfo().getName());
            }
        } else {
            viewHolder.company.setText(job.getCompany());
        }

        viewHolder.logo.setDefaultImageResId(R.drawable.company_default);
        viewHolder.logo.setErrorImageResId(R.drawable.company_default);

        ImageLoader imageLoader = MyImageLoader.getInstance(mContext).getImageLoader();
        // The logo loads only when companyid is not "0" and the icon field parses to a positive
        // number. The && skips parsing when companyid is "0"; otherwise a non-numeric icon throws
        // NumberFormatException.
        if (!job.getCompanyid().equals("0") && Integer.parseInt(job.getCompanyinfo().getIcon()) > 0) {
            viewHolder.logo.setImageUrl(job.getCompanyinfo().getIconurl(), imageLoader);
        } else {
            // With an empty URL, NetworkImageView shows the company_default placeholder set above
            // instead of a logo left over from a recycled row.
            viewHolder.logo.setImageUrl("", imageLoader);
        }

        viewHolder.jobcate.setText(job.getJobcateinfo().getName());

        // An empty pay shows the negotiable text. Otherwise the money suffix is appended, so a pay
        // of "3000" shows "3000" followed by R.string.money.
        if (job.getPay().equals("")) {
            viewHolder.salary.setText(mContext.getString(R.string.salary_negotiable));
        } else {
            String salaryStr = job.getPay() + mContext.getString(R.string.money);
            viewHolder.salary.setText(salaryStr);
        }

        String deliveryStr = job.getDeliverynum() + mContext.getString(R.string.deliver);
        viewHolder.delivery.setText(deliveryStr);

        List<String> tagList = new ArrayList<>();
        // A null tag list produces an empty set of tags instead of a crash.
        if (job.getJobtagList() != null) {
            for (int i = 0; i < job.getJobtagList().size(); i++) {
                tagList.add(job.getJobtagList().get(i).getName());
            }
        }
        // Old tag views from a recycled holder are removed before this job's tags are added.
        viewHolder.tags.removeAllViews();
        viewHolder.tags.setTextViews(tagList);

        viewHolder.city.setText(job.getCitystr());
        viewHolder.dist.setText(job.getDiststr());

        // The listener reads the job from the list again at tap time, using the position captured
        // at bind time.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Job job = mJobList.get(position);
                Intent intent = new Intent(v.getContext(), JobDetailActivity.class);
                intent.putExtra("jobid", job.getJobid());
                intent.putExtra("companyid",job.getCompanyid());
                // Repeats the display fallback so the detail screen receives the same company name
                // the row showed.
                if (job.getCompany().equals("")) {
                    if (!job.getCompanyinfo().getShortname().equals("")) {
                        intent.putExtra("companyname", job.getCompanyinfo().getShortname());
                    } else {
                        intent.putExtra("companyname", job.getCompanyinfo().getName());
                    }
                } else {
                    intent.putExtra("companyname", job.getCompany());
                }
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView company;
        public TextView jobcate;
        public TextView delivery;
        public TextView salary;
        public NetworkImageView logo;
        public MultipleTextViewGroup tags;
        public TextView city;
        public TextView dist;

        /**
         * Each row's views are found once here and reused on every bind.
         */
        public ViewHolder(View view) {
            super(view);
            logo = (NetworkImageView) view.findViewById(R.id.item_job_logo);
            company = (TextView) view.findViewById(R.id.item_job_company);
            delivery = (TextView) view.findViewById(R.id.item_job_delivery);
            jobcate = (TextView) view.findViewById(R.id.item_job_cate);
            salary = (TextView) view.findViewById(R.id.item_job_salary);
            city = (TextView) view.findViewById(R.id.city);
            dist = (TextView) view.findViewById(R.id.dist);
            tags = (MultipleTextViewGroup) view.findViewById(R.id.tvg_jobtag);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
