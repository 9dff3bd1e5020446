/*
 * A dialog without a title that shows a message and two text buttons inflated from
 * R.layout.dialog_custom. Callers attach click listeners afterwards through the two setters. No
 * code here dismisses the dialog, so a listener that should close it must call dismiss itself.
 */
package com.galvabex.work.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galvabex.work.R;

// 确认/取消dialog
public class CustomDialog extends Dialog {
    private TextView mNegativeButton;
    private TextView mPositiveButton;

    public CustomDialog(Context context, String message) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
        ((TextView) view.findViewById(R.id.message)).setText(message);
        mNegativeButton = (TextView) view.findViewById(R.id.negative);
        mPositiveButton = (TextView) view.findViewById(R.id.positive);
        // This must run before setContentView, because Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(view);
    }

    /**
     * Replaces any earlier listener on the negative button. The dialog stays open unless the
     * listener dismisses it.
     */
    public void setOnNegativeListener(View.OnClickListener listener) {
        mNegativeButton.setOnClickListener(listener);
    }

    public void setOnPositiveListener(View.OnClickListener listener) {
        mPositiveButton.setOnClickListener(listener);
    }
}
