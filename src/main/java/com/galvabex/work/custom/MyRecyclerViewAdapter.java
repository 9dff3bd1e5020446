/*
 * Wraps another RecyclerView adapter and adds an optional header view at position 0 and an
 * optional footer view after the last wrapped item, shifting positions so the inner adapter still
 * works with its own indexes. getItemViewType uses the header flag and the inner item count to
 * decide which of the three kinds a position is. onCreateViewHolder then either delegates to the
 * inner adapter or wraps the stored header or footer view in a bare holder, and onBindViewHolder
 * binds only inner items. The add and remove methods change the stored view first and then send
 * the matching insert or remove notification.
 */
package com.galvabex.work.custom;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvabex.work.R;

public class MyRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These codes are the only types this adapter reports, so the inner adapter is always asked to
     * create holders with type 0 and is never asked for its own view types.
     */
    private static final int TYPE_ITEM = 0;  //普通Item View
    private static final int TYPE_HEADER = 1;  //头部View
    private static final int TYPE_FOOTER = 2;  //底部View

    private View mHeader;
    private View mFooter;
    public RecyclerView.Adapter mAdapter;
    private Context mContext;

    public MyRecyclerViewAdapter(Context context, RecyclerView.Adapter adapter) {
        mContext = context;
        mAdapter = adapter;
    }

    public MyRecyclerViewAdapter(Context context, RecyclerView.Adapter adapter, View header) {
        mContext = context;
        mAdapter = adapter;
        mHeader = header;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            return mAdapter.onCreateViewHolder(parent, viewType);
        }
        if (TYPE_HEADER == viewType) {
            return new ViewHolder(mHeader);
        }
        if (TYPE_FOOTER == viewType) {
            return new ViewHolder(mFooter);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer positions need no binding, because their holders already wrap fully
        // built views.
        int headerCount = 0;
        if (mHeader != null) {
            headerCount = 1;
        }
        // Index of the last inner item in outer positions. With a header and 3 inner items it is 1
        // + 3 - 1 = 3, so outer positions 1 to 3 map to inner 0 to 2.
        int itemCount = headerCount + mAdapter.getItemCount() - 1;
        if (position < headerCount) {
            return;
        } else if (position >= headerCount && position <= itemCount) {
            mAdapter.onBindViewHolder(holder, position - headerCount);
        } else {
            return;
        }
    }

    @Override
    public int getItemCount() {

        int count = mAdapter.getItemCount();
        if (mHeader != null) {
            count++;
        }
        if (mFooter != null) {
            count++;
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with a header, 3 inner items and a footer: position 0 is the header, 1 to 3 are
        // items, and 4 is the footer. Without a footer getItemCount stops at 4 items, so the last
        // branch is not reached.
        int headerCount = 0;
        if (mHeader != null) {
            headerCount = 1;
        }
        int itemCount = headerCount + mAdapter.getItemCount() - 1;
        if (position < headerCount) {
            return TYPE_HEADER;
        } else if (position >= headerCount && position <= itemCount) {
            return TYPE_ITEM;
        } else {
            return TYPE_FOOTER;
        }
    }

    public void addHeader(View view) {
        // Does nothing when a header is already set, so a second call cannot replace it.
        if (null == mHeader) {
            mHeader = view;
            notifyItemInserted(0);
        }
    }

    public void removeHeader() {
        if (null != mHeader) {
            mHeader = null;
            notifyItemRemoved(0);
        }
    }

    public boolean hasHeader() {
        return !(mHeader == null);
    }

    public void addFooter() {
        if (null == mFooter) {
            mFooter = LayoutInflater.from(mContext).inflate(R.layout.footer, null);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mFooter.setLayoutParams(layoutParams);
            // The footer is set just above, so getItemCount() - 1 is already its new last
            // position.
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public void removeFooter() {
        if (null != mFooter) {
            mFooter = null;
            // After the footer is cleared, getItemCount() equals the position the footer held.
            notifyItemRemoved(getItemCount());
        }
    }

    public void addFooter(View view) {
        if (null == mFooter) {
            mFooter = view;
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public RecyclerView.Adapter getmAdapter() {
        return mAdapter;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
