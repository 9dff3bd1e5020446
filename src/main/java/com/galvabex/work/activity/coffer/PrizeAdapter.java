/*
 * Renders each PrizeDate as one row: a date heading plus a nested list of that date's prizes.
 * onBindViewHolder clears the nested LinearLayout and inflates one item_prize_list view per entry,
 * so a recycled row never keeps the previous date's prizes. Tapping a prize opens
 * PrizeReceiveActivity with its id, text, time and status as extras.
 */
package com.galvabex.work.activity.coffer;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvabex.work.R;
import com.galvabex.work.model.PrizeDate;

import java.util.List;

public class PrizeAdapter extends RecyclerView.Adapter<PrizeAdapter.ViewHolder> {

	private Context mContext;
	private List<PrizeDate> mPrizeDateList;

	public class ViewHolder extends RecyclerView.ViewHolder {

		public TextView tvTime;
		public LinearLayout layoutPrizeList;

		public ViewHolder(View view) {
			super(view);
			tvTime = (TextView) view.findViewById(R.id.date);
			layoutPrizeList = (LinearLayout) view.findViewById(R.id.coffer_prize_list);
		}
	}


	public PrizeAdapter(Context context, List<PrizeDate> prizeList) {
		this.mContext = context;
		this.mPrizeDateList = prizeList;
	}

	@Override
	public PrizeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_prizelist, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(PrizeAdapter.ViewHolder holder, final int position) {
		// The heading reads the first entry's time string, so each group is expected to hold at
		// least one entry.
		final PrizeDate prizeDate = mPrizeDateList.get( position );
		//set time
		holder.tvTime.setText( prizeDate.getDate().get(0).getCtimestr() );
		//set prize list
		holder.layoutPrizeList.removeAllViews();
		for (int i = 0; i < prizeDate.getDate().size(); i++) {

			// Inflated without a parent and added to the nested layout below.
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_prize_list, null);
			TextView tvPrize = (TextView) view.findViewById(R.id.tv_prize);
			RelativeLayout layoutPrize = (RelativeLayout) view.findViewById(R.id.layout_prize);

			tvPrize.setText( prizeDate.getDate().get(i).getPrizeIntro() );

			// Copied into finals so each click listener carries the values of its own entry.
			final String prizeid = prizeDate.getDate().get(i).getPrizeid();
			final String prizeIntro = prizeDate.getDate().get(i).getPrizeIntro();
			final String ctimestr = prizeDate.getDate().get(i).getCtimestr();
			final String status = prizeDate.getDate().get(i).getStatus();

			layoutPrize.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mContext, PrizeReceiveActivity.class);
					intent.putExtra("prizeid", prizeid);
					intent.putExtra("prizeIntro", prizeIntro);
					intent.putExtra("ctimestr", ctimestr);
					intent.putExtra("status", status);
					mContext.startActivity(intent);
				}
			});

			holder.layoutPrizeList.addView(view);
		}
	}

	@Override
	public int getItemCount() {
		return mPrizeDateList.size();
	}

}
