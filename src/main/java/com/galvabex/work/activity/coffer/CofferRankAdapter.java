/*
 * Binds a list of Rank entries to item_rank_list rows, showing each user's avatar, nickname,
 * accumulated gold and place. onCreateViewHolder inflates a row and ViewHolder caches its four
 * views. onBindViewHolder fills them from the Rank at that position and its User. Tapping the
 * avatar opens ProfileActivity for that user. The list is held by reference, so a caller that
 * changes it must notify the adapter itself.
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
import com.galvabex.work.model.Rank;
import com.galvabex.work.model.User;
import com.galvabex.work.util.MyImageLoader;

import java.util.List;

public class CofferRankAdapter extends RecyclerView.Adapter<CofferRankAdapter.ViewHolder>{

	private Context mContext;
	/**
	 * Same list object the caller passed in; position indexes straight into it, so it must not
	 * shrink without a matching notify call.
	 */
	private List<Rank> mRankList;

	/**
	 * Looks up the four child views once per inflated row so binding does not search the layout
	 * again.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		
		public CircleImageView ivIcon;
		public TextView tvNick;
		public TextView tvNowGold;
		public TextView tvRank;

		public ViewHolder(View itemView) {
			super(itemView);
			ivIcon = (CircleImageView) itemView.findViewById(R.id.icon);
			tvNick = (TextView) itemView.findViewById(R.id.nick);
			tvNowGold = (TextView) itemView.findViewById(R.id.now_gold);
			tvRank = (TextView) itemView.findViewById(R.id.rank);
		}
	}

	public CofferRankAdapter(List<Rank> rankList, Context context) {
		mRankList = rankList;
		mContext = context;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Rank rank = mRankList.get(position);
		// The row depends entirely on the nested User; Rank itself only supplies the place number.
		final User user = rank.getUserInfo();

		//icon
		holder.ivIcon.setDefaultImageResId(R.drawable.user_default);
		// Both fallback images are set on every bind because holders are recycled and may carry
		// another row's settings.
		holder.ivIcon.setErrorImageResId(R.drawable.user_default);
		String icon = user.getIcon();
		String iconurl = user.getIconurl();
		ImageLoader imageLoader = MyImageLoader.getInstance(mContext).getImageLoader();
		// When the icon field is the string "0", iconurl is ignored and an empty URL is passed
		// instead, so a recycled row does not keep the previous user's picture URL.
		if (!icon.equals("0")) {
			holder.ivIcon.setImageUrl(iconurl, imageLoader);
		} else {
			holder.ivIcon.setImageUrl("", imageLoader);
		}

		// Captured as final so the click listener opens the profile of the user bound here; each
		// bind replaces the listener left by an earlier row.
		final String uid = user.getUid();
		holder.ivIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, ProfileActivity.class);
				intent.putExtra("uid", uid);
				mContext.startActivity(intent);
			}
		});
		
		//nick
		String nick = user.getNick();
		holder.tvNick.setText( nick );
		
		//nowgold
		int accGold = user.getAccgold();
		// Gold is shown as the number followed by the piece string, e.g. 2500 gives "2500" plus
		// R.string.piece.
		holder.tvNowGold.setText( String.valueOf( accGold ) + mContext.getString(R.string.piece) );

		//rank
		int rankNumber = rank.getRank();
		// The icon font is loaded from assets on each bind and only used by the top-three
		// branches.
		Typeface iconfont = Typeface.createFromAsset( mContext.getAssets() , "iconfont/iconfont.ttf") ;  
		// Every branch sets typeface, text, size and colour so a recycled row keeps nothing from
		// its previous place; e.g. place 2 shows the ico_second glyph at size 30 in orange, place
		// 7 shows "7" at size 20 in gray.
		if (rankNumber == 1) {
			holder.tvRank.setTypeface( iconfont );
			holder.tvRank.setText(mContext.getString(R.string.ico_first));
			holder.tvRank.setTextSize(30);
			holder.tvRank.setTextColor(ContextCompat.getColor(mContext, R.color.yellow));
		} else if (rankNumber == 2) {
			holder.tvRank.setTypeface( iconfont );
			holder.tvRank.setText(mContext.getString(R.string.ico_second));
			holder.tvRank.setTextSize(30);
			holder.tvRank.setTextColor(ContextCompat.getColor(mContext, R.color.orange));
		} else if (rankNumber == 3) {
			holder.tvRank.setTypeface( iconfont );
			holder.tvRank.setText(mContext.getString(R.string.ico_third));
			holder.tvRank.setTextSize(30);
			holder.tvRank.setTextColor(ContextCompat.getColor(mContext, R.color.red_coffer));
		} else {
			// A row that showed a top-three glyph gets the plain font back for the number.
			holder.tvRank.setTypeface( Typeface.DEFAULT );
			holder.tvRank.setText( String.valueOf( rankNumber ) );
			holder.tvRank.setTextSize(20);
			holder.tvRank.setTextColor(ContextCompat.getColor(mContext, R.color.gray_999));
		}

	}
	
	@Override
	public int getItemCount() {
		// Row count follows the shared list, so an empty list shows no rows.
		return mRankList.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated against parent with attachToRoot false so the row gets the parent's layout
		// params while RecyclerView does the attaching.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_rank_list, parent, false);
		return new ViewHolder(view);
	}


}
