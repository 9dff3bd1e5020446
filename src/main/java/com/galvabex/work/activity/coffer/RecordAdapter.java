/*
 * Renders each CofferRecordDate as a day block: a date header taken from the first record's
 * ctimestr, then one item_coffer_record row per record added into a LinearLayout. Rows are
 * inflated in onBindViewHolder rather than recycled, so the row count always follows the day's
 * record count.
 */
package com.galvabex.work.activity.coffer;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvabex.work.R;
import com.galvabex.work.model.CofferRecordDate;

import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.ViewHolder> {
  private List<CofferRecordDate> mCofferRecordDateList;
  private Context mContext;

  public interface OnItemClickListener {
    void onItemClick(View view, int position);
  }

  public RecordAdapter(Context context, List<CofferRecordDate> cofferRecordDateList) {
    this.mCofferRecordDateList = cofferRecordDateList;
    this.mContext = context;
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    public TextView date;
    public LinearLayout recordList;

    public ViewHolder(View view) {
      super(view);
      date = (TextView) view.findViewById(R.id.date);
      recordList = (LinearLayout) view.findViewById(R.id.coffer_record_list);
    }
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(mContext).inflate(R.layout.item_coffer_date_record, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    final CofferRecordDate cofferDetail = mCofferRecordDateList.get(position);
    holder.date.setText(cofferDetail.getDate().get(0).getCtimestr());
    // A recycled holder still holds the previous day's rows, so they are removed before
    // rebuilding.
    holder.recordList.removeAllViews();
    for (int i = 0; i < cofferDetail.getDate().size(); i++) {
      // Each row is a new view, so no text, color or background carries over from an earlier bind.
      View view = LayoutInflater.from(mContext).inflate(R.layout.item_coffer_record, null);
      // the last record of a day gets the bottom border
      if (i + 1 == cofferDetail.getDate().size()) {
        LinearLayout layoutItem = (LinearLayout) view.findViewById(R.id.layout_item);
        // Resource id 0 clears the outer background, so only the inner layout_item1 draws the
        // bottom border.
        layoutItem.setBackgroundResource(0);
        LinearLayout layoutItem1 = (LinearLayout) view.findViewById(R.id.layout_item1);
        layoutItem1.setBackgroundResource(R.drawable.border_bottom_layer_list_coffer);
      }
      TextView tvRecord = (TextView) view.findViewById(R.id.action);
      TextView tvGold = (TextView) view.findViewById(R.id.gold);
      String gold = cofferDetail.getDate().get(i).getGoldnum();
      tvRecord.setText(cofferDetail.getDate().get(i).getContent());
      // The sign of goldnum picks the style: "-5" is shown as-is in green, "10" becomes "+10" in
      // orange, and "0" matches neither branch, so the row keeps the layout's default text and
      // color.
      if (Integer.parseInt(cofferDetail.getDate().get(i).getGoldnum()) < 0) {
        tvGold.setText(gold);
        tvGold.setTextColor(ContextCompat.getColor(mContext, R.color.green));
      } else if (Integer.parseInt(cofferDetail.getDate().get(i).getGoldnum()) > 0) {
        String goldstr = "+" + gold;
        tvGold.setText(goldstr);
        tvGold.setTextColor(ContextCompat.getColor(mContext, R.color.orange));
      }
      holder.recordList.addView(view);
    }
  }


  @Override
  public int getItemCount() {
    return mCofferRecordDateList.size();
  }

  @Override
  public long getItemId(int position) {
    return super.getItemId(position);
  }

}
