/*
 * Binds a list of PrizeRank entries to item_prize_rank rows, each showing the winner's avatar,
 * nick, prize text and time string. The adapter holds the caller's list by reference, so the owner
 * changes the rows by mutating that list and notifying this adapter. Tapping an avatar opens
 * ProfileActivity for that row's uid.
 */
package com.galvabex.work.activity.coffer;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.galvabex.work.R;
import com.galvabex.work.activity.friend.ProfileActivity;
import com.galvabex.work.custom.CircleImageView;
import com.galvabex.work.model.PrizeRank;
import com.galvabex.work.model.User;
import com.galvabex.work.util.MyImageLoader;

import java.util.List;

public class PrizeRankAdapter extends RecyclerView.Adapter<PrizeRankAdapter.ViewHolder> {
  private Context mContext;
  private List<PrizeRank> mPrizeRankList;

  public PrizeRankAdapter(Context context, List<PrizeRank> prizeRankList) {
    mContext = context;
    this.mPrizeRankList = prizeRankList;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(mContext).inflate(R.layout.item_prize_rank, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    PrizeRank prizeRank = mPrizeRankList.get(position);
    final User user = prizeRank.getUserInfo();
    // Placeholder and error images are set before the URL, so a loading or failed avatar, and the
    // blank URL below, fall back to user_default; they are set again on every bind because holders
    // are recycled.
    holder.ivIcon.setDefaultImageResId(R.drawable.user_default);
    holder.ivIcon.setErrorImageResId(R.drawable.user_default);
    String icon = user.getIcon();
    String iconurl = user.getIconurl();
    ImageLoader loader = MyImageLoader.getInstance(mContext).getImageLoader();
    // An icon value of "0" takes the blank-URL branch, so the row shows user_default instead of
    // iconurl.
    if(!icon.equals("0")) {
      holder.ivIcon.setImageUrl(iconurl, loader);
    }else{
      holder.ivIcon.setImageUrl("", loader);
    }
    // The listener is replaced on each bind and captures this row's final user, so a recycled
    // holder never opens the previous row's profile.
    holder.ivIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(mContext, ProfileActivity.class);
        intent.putExtra("uid", user.getUid());
        mContext.startActivity(intent);
      }
    });
    String nick = user.getNick();
    holder.tvNick.setText(nick);
    String prizeIntro = prizeRank.getPrizeIntro();
    holder.tvPrizeIntro.setText(prizeIntro);
    String time = prizeRank.getCtimestr();
    holder.tvTime.setText(time);
  }

  @Override
  public int getItemCount() {
    return mPrizeRankList.size();
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    public CircleImageView ivIcon;
    public TextView tvNick;
    public TextView tvPrizeIntro;
    public TextView tvTime;

    public ViewHolder(View view) {
      super(view);
      ivIcon = (CircleImageView) view.findViewById(R.id.icon);
      tvNick = (TextView) view.findViewById(R.id.name);
      tvPrizeIntro = (TextView) view.findViewById(R.id.tv_prize);
      tvTime = (TextView) view.findViewById(R.id.time);
    }
  }
}
