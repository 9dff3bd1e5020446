/*
 * Adapts the user's delivered jobs to a RecyclerView. Each bind fills in company, delivery time,
 * category, salary, tags and location from one Delivery. A tap on a row opens JobDetailActivity
 * with the job id and company name. The list is held by reference and never changed here, so the
 * caller's edits show once the adapter is notified.
 */
package com.galvabex.work.activity.my;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvabex.work.R;
import com.galvabex.work.activity.job.JobDetailActivity;
import com.galvabex.work.custom.MultipleTextViewGroup;
import com.galvabex.work.model.Delivery;

import java.util.ArrayList;
import java.util.List;

/**
 * 我投递的职位的适配类
 */
public class MyDeliveryAdapter extends RecyclerView.Adapter<MyDeliveryAdapter.ViewHolder> {

    private Context mContext;

    private List<Delivery> mDeliveryList;

    public MyDeliveryAdapter(Context context, List<Delivery> deliveryList) {
        mContext = context;
        mDeliveryList = deliveryList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so layout params are applied, but the row is not attached, because
        // RecyclerView adds it itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_delivery, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        Delivery delivery = mDeliveryList.get(position);
        // The company text falls back in order: the job's company, then the company short name,
        // then the full name. Each is used only when the earlier value is empty.
        if (delivery.getJobInfo().getCompany().equals("")) {
            if (!delivery.getCompanyInfo().getShortname().equals("")) {
                holder.company.setText(delivery.getCompanyInfo().getShortname());
            }
            else {
                holder.company.setText(delivery.getCompanyInfo().getName());
            }
        }
        else {
            holder.company.setText(delivery.getJobInfo().getCompany());
        }

        String time = mContext.getString(R.string.deliver_time) + delivery.getCtimestr();
        holder.time.setText(time);

        holder.jobcate.setText(delivery.getJobInfo().getJobcateinfo().getName());

        // An empty pay shows the negotiable text; otherwise the pay is shown followed by the money
        // string.
        if (delivery.getJobInfo().getPay().equals("")) {
            holder.salary.setText(mContext.getString(R.string.salary_negotiable));
        }
        else {
            String salaryStr = delivery.getJobInfo().getPay() + mContext.getString(R.string.money);
            holder.salary.setText(salaryStr);
        }

        List<String> tagList = new ArrayList<String>();
        // A null tag list means no tags. The group is emptied first so tags from a recycled
        // holder's earlier row are not left behind.
        if (delivery.getJobInfo().getJobtagList() != null) {
            for (int j=0; j<delivery.getJobInfo().getJobtagList().size(); j++) {
                tagList.add(delivery.getJobInfo().getJobtagList().get(j).getName());
            }
        }
        holder.tags.removeAllViews();
        holder.tags.setTextViews(tagList);

        holder.city.setText(delivery.getJobInfo().getCitystr());
        holder.dist.setText(delivery.getJobInfo().getDiststr());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list entry is read again at click time, using the position this bind was
                // given.
                Delivery delivery = mDeliveryList.get(position);
                Intent intent = new Intent(v.getContext(), JobDetailActivity.class);
                intent.putExtra("jobid", delivery.getJobInfo().getJobid());

                // Matches the fallback used for the bound text, so the detail screen gets the same
                // company name the row shows.
                if (delivery.getJobInfo().getCompany().equals("")) {
                    if (!delivery.getCompanyInfo().getShortname().equals("")) {
                        intent.putExtra("companyname", delivery.getCompanyInfo().getShortname());
                    }
                    else {
                        intent.putExtra("companyname", delivery.getCompanyInfo().getName());
                    }
                }
                else {
                    intent.putExtra("companyname", delivery.getJobInfo().getCompany());
                }

                v.getContext().startActivity(intent);
            }
        });

    }


    @Override
    public int getItemCount() {
        return mDeliveryList.size();
    }

    @Override
    public long getItemId(int position) {
        // Defers to the base class, which returns NO_ID when stable ids are not in use.
        return super.getItemId(position);
    }

    /**
     * Views are looked up once per holder, so each bind only sets text on the cached views.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView company;
        public TextView time;
        public TextView jobcate;
        public TextView salary;
        public MultipleTextViewGroup tags;
        public TextView city;
        public TextView dist;

        public ViewHolder(View view) {
            super(view);
            company = (TextView) view.findViewById(R.id.item_job_company);
            time = (TextView) view.findViewById(R.id.item_job_delivery_time);
            jobcate = (TextView) view.findViewById(R.id.item_job_cate);
            salary = (TextView) view.findViewById(R.id.item_job_salary);
            tags = (MultipleTextViewGroup) view.findViewById(R.id.tvg_jobtag);
            city = (TextView) view.findViewById(R.id.city);
            dist = (TextView) view.findViewById(R.id.dist);
        }
    }

}
