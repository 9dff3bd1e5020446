/*
 * Shows a title-less dialog with a reply row and a detail row from one inflated layout. Callers
 * set a click listener on each row and may hide the reply row.
 */
package com.galvabex.work.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.galvabex.work.R;

public class PostNoticeDialog extends Dialog {

    private LinearLayout mReply;
    private LinearLayout mDetail;

    public PostNoticeDialog(Context context) {
        super(context);
        setDialog();
    }

    private void setDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_post_notice, null);
        mReply = (LinearLayout) view.findViewById(R.id.reply);
        mDetail = (LinearLayout) view.findViewById(R.id.detail);

        // The feature request comes before setContentView because Android refuses it afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(view);
    }

    public void setOnReplyListener(View.OnClickListener listener) {
        mReply.setOnClickListener(listener);
    }

    public void setOnDetailListener(View.OnClickListener listener) {
        mDetail.setOnClickListener(listener);
    }

    /**
     * Only the reply row can be hidden or shown here. The detail row keeps the visibility its
     * layout gives it.
     */
    public void showReplyLayout() {
        mReply.setVisibility(View.VISIBLE);
    }

    public void hideReplyLayout() {
        // GONE removes the row's space as well, so the detail row moves up.
        mReply.setVisibility(View.GONE);
    }
}
