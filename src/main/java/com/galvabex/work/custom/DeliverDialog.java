/*
 * A confirmation dialog with no title that shows the given mobile number and lets the caller
 * attach a click handler to its confirm button. All views are built in the constructor, so
 * setOnPositiveListener can be called right after construction.
 */
package com.galvabex.work.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galvabex.work.R;

// 一键投递确认dialog
public class DeliverDialog extends Dialog {
    private TextView mPositiveButton;

    public DeliverDialog(Context context, String mobile) {
        super(context);
        setCustomDialog(mobile);
    }

    private void setCustomDialog(String mobile) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_deliver, null);
        TextView tvMobile = (TextView) view.findViewById(R.id.tv_mobile_agent);
        tvMobile.setText(mobile);
        mPositiveButton = (TextView) view.findViewById(R.id.ensure);
        // This has to come before setContentView, because a window feature cannot be requested
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(view);
    }

    public void setOnPositiveListener(View.OnClickListener listener) {
        mPositiveButton.setOnClickListener(listener);
    }
}
