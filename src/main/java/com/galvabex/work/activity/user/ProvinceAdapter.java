/*
 * Binds province names into rows and marks the one matching the place already saved for the
 * current mode. The mode, typeMod from the host activity's intent extras, picks which saved place
 * string is read: 1 hometown, 2 current place, 3 wished place. The first "_"-separated part of
 * that string is compared with each province name, and a match gets the selected layout. Tapping a
 * row opens CityActivity with the province name, its type and the same mode. mType is set as a
 * side effect of getItemViewType and read later by the click listener.
 */
package com.galvabex.work.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvabex.work.R;
import com.galvabex.work.model.Province;
import com.galvabex.work.util.SharePreferenceUtil;

import java.util.ArrayList;

public class ProvinceAdapter extends RecyclerView.Adapter<ProvinceAdapter.ViewHolder> {
	private Context mContext;
	/**
	 * View type for an ordinary row; getItemViewType returns it when nothing matches.
	 */
	private int TYPE = 0;
	/**
	 * View type for the row whose name equals the saved place's province.
	 */
	private int TYPE_SELECTED = 1;
	/**
	 * Only written by getItemViewType, so it holds the mode read there before any row can be
	 * clicked.
	 */
	private int mType;
	/**
	 * Shared with the caller's list; the adapter never copies or changes it.
	 */
	private ArrayList<Province> mProvinceList;
	
	public ProvinceAdapter(Context context,ArrayList<Province> provinceList) {
		mContext = context;
		mProvinceList = provinceList;
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder {
		public TextView province;
		
		public ViewHolder(View view) {
			super(view);
			
			province = (TextView)view.findViewById(R.id.place);
		}
	}
	
	/**
	 * A separate holder class so the selected layout is its own view type; it finds its text view
	 * the same way as ViewHolder, by R.id.place.
	 */
	public class ViewHolderSelected extends ViewHolder {
		public ViewHolderSelected(View view) {
			super(view);
		}
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder viewHolder = null;
		View view = null;
		if ( viewType == TYPE) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_place, parent, false);
			viewHolder = new ViewHolder(view);
		}
		else if (viewType == TYPE_SELECTED) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_place_selected, parent, false);
			viewHolder = new ViewHolderSelected(view);
		}
		// Any view type besides TYPE and TYPE_SELECTED yields null; getItemViewType returns only
		// those two.
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		// Both layouts have R.id.place, so binding works the same for either holder.
		holder.province.setText(mProvinceList.get(position).getName());
		//点击进入城市列表
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), CityActivity.class);
				try {				
					String quname = mProvinceList.get(position).getName();
					intent.putExtra("quname", quname);
					intent.putExtra("type", mProvinceList.get(position).getType());
					intent.putExtra("typeMod", mType);
					// Any exception while building or starting the intent is swallowed, and the
					// tap does nothing.
					v.getContext().startActivity(intent);
				} catch (Exception e) {
				}
			}
        });
	}

	@Override
	public int getItemCount() {
		return mProvinceList.size();
	}
	
	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}
	
	//选择的地址与省关联
	@Override
	public int getItemViewType(int position) {
		 // Stays empty when the mode is not 1, 2 or 3, so no row is shown selected.
		 String strplace[] = new String[0] ;
		 if (mContext instanceof Activity) {
			 Activity activity = (Activity) mContext;
			 Bundle bundle = activity.getIntent().getExtras();
			 // Bundle.getInt returns 0 for a missing key, so an intent without "typeMod" gives
			 // mode 0 and no selection.
			 mType = bundle.getInt("typeMod");
		 }
		 
		 if (mType == 1) {
			 SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(mContext,"user");
			 String hometownstr = sharePreferenceUtil.getHometownstr();
			 // For a saved value "A_B" the parts are ["A", "B"]; an empty saved string splits into
			 // one empty part, which matches only a province with an empty name.
			 strplace = hometownstr.split("_");
		 }
		 else if (mType == 2) {
			 SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(mContext,"user");
			 String currentplacestr = sharePreferenceUtil.getCurrentplacestr();
			 strplace = currentplacestr.split("_");
		 }
		 else if (mType == 3) {
			 SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(mContext,"user");
			 String wishplacestr = sharePreferenceUtil.getWishplacestr();
			 strplace = wishplacestr.split("_");
		 }
		 //根据传进来的数据，选中相应的
		 if (strplace.length > 0) {
			 String quname = strplace[0];
			 // Only the first part is compared, so a row is selected when its name equals "A" in
			 // the example above.
			 if (mProvinceList.get(position).getName().equals(quname)) {
				 return TYPE_SELECTED;
			 }
		 }
		 return TYPE;
	}
}
