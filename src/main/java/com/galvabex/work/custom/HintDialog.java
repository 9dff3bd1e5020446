/*
 * A message dialog with no title and one button, whose message and button label come from the
 * constructor. The views are built there, so setText and setOnPositiveListener can be called at
 * once, and setText can replace the message later.
 */
package com.galvabex.work.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galvabex.work.R;

// 提示dialog
public class HintDialog extends Dialog {
    private TextView mPositiveButton;
    private TextView mMessage;

    public HintDialog(Context context, String message, String positive) {
        super(context);
        setCustomDialog(message, positive);
    }

    private void setCustomDialog(String message, String positive) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_hint, null);
        mMessage = (TextView) view.findViewById(R.id.message);
        mMessage.setText(message);
        mPositiveButton = (TextView) view.findViewById(R.id.ensure);
        mPositiveButton.setText(positive);
        // Requested before setContentView, because a window feature cannot be added once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(view);
    }

    public void setText(String text) {
        mMessage.setText(text);
    }

    public void setOnPositiveListener(View.OnClickListener listener) {
        mPositiveButton.setOnClickListener(listener);
    }
}
