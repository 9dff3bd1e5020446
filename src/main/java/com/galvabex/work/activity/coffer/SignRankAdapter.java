/*
 * Binds one sign-ranking row per SignRank from a list it shares with the activity that creates it,
 * and reads the count from that list each time, so the caller's edits show after its notify calls.
 * Each row shows the avatar, nickname and day count, plus a medal glyph for ranks 1 to 3 or the
 * plain number for any other rank. Tapping a row opens ProfileActivity for that user.
 */
package com.galvabex.work.activity.coffer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.galvabex.work.R;
import com.galvabex.work.activity.friend.ProfileActivity;
import com.galvabex.work.custom.CircleImageView;
import com.galvabex.work.custom.IconTextView;
import com.galvabex.work.model.SignRank;
import com.galvabex.work.model.User;
import com.galvabex.work.util.MyImageLoader;

import java.util.List;

public class SignRankAdapter extends RecyclerView.Adapter<SignRankAdapter.ViewHolder> {
    private Context mContext;
    private List<SignRank> mSignRankList;

    public SignRankAdapter(Context context, List<SignRank> data){
        mContext = context;
        mSignRankList = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_sign_rank,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SignRank signRank = mSignRankList.get(position);
        final User user = signRank.getUserInfo();

        // Default and error images are set on every bind because holders are reused across rows.
        holder.ivIcon.setDefaultImageResId(R.drawable.user_default);
        holder.ivIcon.setErrorImageResId(R.drawable.user_default);
        String icon = user.getIcon();
        String iconurl = user.getIconurl();
        ImageLoader imageLoader = MyImageLoader.getInstance(mContext).getImageLoader();
        // An icon value of "0" passes an empty URL, and any other value loads iconurl; a null icon
        // would throw here.
        if(!icon.equals("0")){
            holder.ivIcon.setImageUrl(iconurl, imageLoader);
        }else{
            holder.ivIcon.setImageUrl("", imageLoader);
        }

        //昵称
        String nick = user.getNick();
        holder.tvNick.setText(nick);

        //连续签到天数
        String days = signRank.getNum();
        holder.tvDays.setText(days);

        //排行
        int rank = signRank.getRank();
        // The typeface is loaded from the bundled icon font on each bind. Ranks 1 to 3 render a
        // string resource in that font as a glyph at size 30, colored yellow, orange and red,
        // while other ranks show the number itself at size 20 in gray.
        Typeface fontface = Typeface.createFromAsset(mContext.getAssets(), "iconfont/iconfont.ttf");
        if(rank==1){
            holder.tvRank.setTypeface(fontface);
            holder.tvRank.setText(mContext.getString(R.string.ico_first));
            holder.tvRank.setTextSize(30);
            holder.tvRank.setTextColor(ContextCompat.getColor(mContext, R.color.yellow));
        }else if(rank==2){
            holder.tvRank.setTypeface(fontface);
            holder.tvRank.setText(mContext.getString(R.string.ico_second));
            holder.tvRank.setTextSize(30);
            holder.tvRank.setTextColor(ContextCompat.getColor(mContext, R.color.orange));
        }else if(rank==3){
            holder.tvRank.setTypeface(fontface);
            holder.tvRank.setText(mContext.getString(R.string.ico_third));
            holder.tvRank.setTextSize(30);
            holder.tvRank.setTextColor(ContextCompat.getColor(mContext, R.color.red_coffer));
        }else{
            holder.tvRank.setText(String.valueOf(rank));
            holder.tvRank.setTextSize(20);
            holder.tvRank.setTextColor(ContextCompat.getColor(mContext, R.color.gray_999));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProfileActivity.class);
                // The user captured at bind time supplies the uid extra, so a tap opens the
                // profile of the user the row was last bound to.
                intent.putExtra("uid", user.getUid());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSignRankList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public IconTextView tvRank;
        public CircleImageView ivIcon;
        public TextView tvNick;
        public TextView tvDays;

        public ViewHolder(View view) {
            super(view);
            // Views are looked up once per holder here, not on each bind.
            tvRank = (IconTextView) view.findViewById(R.id.rank);
            tvNick = (TextView) view.findViewById(R.id.name);
            tvDays = (TextView) view.findViewById(R.id.tv_days);
            ivIcon = (CircleImageView) view.findViewById(R.id.icon);
        }
    }
}
