/*
 * Shows the user's delivery list in a swipe-refresh RecyclerView whose data comes as JSON strings
 * passed to two overridden BaseSwipeFragment hooks. The layout is inflated once and kept in
 * mFragmentView, so later onCreateView calls reuse the same views, adapter and list.
 * initRecyclerView reconciles mDeliveryList in place against a full new list, sending per-item
 * change, insert and remove notifications. addRecyclerView appends a page to the end with one
 * range notification. Both hooks mutate the same mDeliveryList instance that was handed to
 * MyDeliveryAdapter, so the adapter sees changes without being rebuilt.
 */
package com.galvabex.work.activity.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseSwipeFragment;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.MyRecyclerViewAdapter;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.model.Delivery;
import com.galvabex.work.model.DeliveryRet;

import java.util.ArrayList;
import java.util.List;

public class MyDeliveryFragment extends BaseSwipeFragment {

	/*
	 * Fragment View
	 */
	private View mFragmentView;
	/*
	 * RecyclerView Adapter
	 */
	private MyRecyclerViewAdapter mRecyclerAdapter;
	/*
	 * RecyclerView Data
	 */
	private List<Delivery> mDeliveryList = new ArrayList<>();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Setup runs only for the first view; a recreated view reuses the cached hierarchy, but
		// init() below still runs on every call.
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate( R.layout.fragment_my_delivery, null );
			/* Empty */
			MySwipeRefreshLayout myRefreshLayout = (MySwipeRefreshLayout) mFragmentView.findViewById(R.id.swiperefresh);
			myRefreshLayout.setEmptyStr(getString(R.string.my_delivery_empty));
			/* RecyclerView */
			MyRecyclerView myRecyclerView = (MyRecyclerView) mFragmentView.findViewById( R.id.rv_deliverylist );
			myRecyclerView.setLayoutManager( new LinearLayoutManager(getActivity()) );
			mRecyclerAdapter = new MyRecyclerViewAdapter( getActivity(), new MyDeliveryAdapter(getActivity(), mDeliveryList) );
			myRecyclerView.setAdapter( mRecyclerAdapter );
			/* SwipeRefresh */
			super.setRefreshAndMore( myRefreshLayout, myRecyclerView );
            super.setUrlApi( ApiConf.USER_JOB_DELIVERY );
		}
		/* init */
        init();

        return mFragmentView;
    }

    @Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached view keeps its old parent after destruction; removing it here lets the next
		// onCreateView return it without the "child already has a parent" IllegalStateException.
		if (mFragmentView != null) {
			((ViewGroup) mFragmentView.getParent()).removeView(mFragmentView);
		}
	}

	@Override
	public void initRecyclerView(String jsonData) {
		Gson gson = new Gson();
		DeliveryRet deliveryRet = gson.fromJson(jsonData, DeliveryRet.class);
		
		List<Delivery> newDeliveryList = deliveryRet.getDeliveryList();
		for( int i=0; i<newDeliveryList.size(); i++ ) {
			Delivery newDelivery = newDeliveryList.get(i);

			// Position-by-position diff. Example: old keys [A,B,C], new [A,D]: index 0 keeps the
			// old A object even if its other fields changed, index 1 becomes D with
			// notifyItemChanged(1), and the trim below removes index 2.
			if( i < mDeliveryList.size() ) {
				Delivery oldDelivery = mDeliveryList.get(i);
                if( !oldDelivery.getKey().equals( newDelivery.getKey() ) ) {
					mDeliveryList.set( i, newDelivery );
					mRecyclerAdapter.notifyItemChanged( i );
				}
			} else {
				// Indices are visited in order, so here i always equals the current size and this
				// is an append.
				mDeliveryList.add( i, newDelivery );
				mRecyclerAdapter.notifyItemInserted( i );
			}
		}

		int oldSize = mDeliveryList.size();
		int newSize = newDeliveryList.size();
		if( oldSize > newSize ) {
			// Removing from the end backward keeps the lower indices valid for each
			// notifyItemRemoved call.
			for( int i=oldSize-1; i>=newSize; i-- ) {
				mDeliveryList.remove( i );
				mRecyclerAdapter.notifyItemRemoved( i );
			}
		}
	}

	@Override
	public void addRecyclerView(String jsonData) {
		Gson gson = new Gson();
		DeliveryRet deliveryRet = gson.fromJson(jsonData, DeliveryRet.class);
		
		List<Delivery> deliveryList = deliveryRet.getDeliveryList();
		
		// Captured before appending. Example: 10 existing items and a 5-item page notify positions
		// 10 to 14.
		int positionStart = mDeliveryList.size();
		int itemCount = deliveryList.size();
		for( int i=0; i<itemCount; i++ ) {
            mDeliveryList.add( deliveryList.get(i) );
        }
        mRecyclerAdapter.notifyItemRangeInserted( positionStart, itemCount );
	}
}
