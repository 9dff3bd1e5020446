/*
 * Fills a grid from three parallel arrays indexed by position: a glyph string resource shown as
 * text in an icon text view, a colour resource for that glyph, and a label. The count comes from
 * the icon array, so the colour and label arrays need at least as many entries. Cells are recycled
 * through a holder kept in the view's tag.
 */
package com.galvabex.work.activity.job;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvabex.work.R;
import com.galvabex.work.custom.IconTextView;

/**
 * GridView adapter for the job home's nav entries: a tinted font glyph and a label each.
 */
public class JobNavAdapter extends BaseAdapter {

    /**
     * String resource ids, set as the icon view's text.
     */
    private int[] mIconList;
    /**
     * Colour resource ids, resolved through ContextCompat against the adapter's context.
     */
    private int[] mIconColorList;
    private String[] mTextList;
    /**
     * Layout inflated for each cell; it must contain iv_other_pic and tv_other_text.
     */
    private int mResource;
    private Context mContext;

    public JobNavAdapter(int resource, int[] iconList, int[] iconColorList, String[] textList, Context context) {
        mResource = resource;
        mIconList = iconList;
        mIconColorList = iconColorList;
        mTextList = textList;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mIconList.length;
    }

    @Override
    public Object getItem(int position) {
        return mTextList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the layout root's own layout params are not applied.
            convertView = LayoutInflater.from(mContext).inflate(mResource, null);
            holder.image = (IconTextView) convertView.findViewById(R.id.iv_other_pic);
            holder.text = (TextView) convertView.findViewById(R.id.tv_other_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // setText with an int looks the value up as a string resource.
        holder.image.setText(mIconList[position]);
        holder.image.setTextColor(ContextCompat.getColor(mContext, mIconColorList[position]));
        holder.text.setText(mTextList[position]);
        return convertView;
    }

    private class ViewHolder {
        IconTextView image;
        TextView text;
    }
}
