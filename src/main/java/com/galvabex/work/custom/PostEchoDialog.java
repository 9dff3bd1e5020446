/*
 * Shows a title-less dialog with three rows, for report, delete and share, taken from one inflated
 * layout. Callers attach a click listener to each row and hide or show rows to fit the item the
 * dialog is about.
 */
package com.galvabex.work.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.galvabex.work.R;

public class PostEchoDialog extends Dialog {

    private LinearLayout mReport;
    private LinearLayout mDelete;
    private LinearLayout mShare;

    public PostEchoDialog(Context context) {
        super(context);
        setDialog();
    }

    private void setDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_post_echo, null);
        mReport = (LinearLayout) view.findViewById(R.id.report);
        mDelete = (LinearLayout) view.findViewById(R.id.delete);
        mShare = (LinearLayout) view.findViewById(R.id.share);

        // Removing the title has to come before setContentView, because Android refuses feature
        // requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(view);
    }

    /**
     * The rows are looked up in the constructor, so listeners and visibility can be set any time
     * after construction.
     */
    public void setOnReportListener(View.OnClickListener listener) {
        mReport.setOnClickListener(listener);
    }

    public void setOnDeleteListener(View.OnClickListener listener) {
        mDelete.setOnClickListener(listener);
    }

    public void setOnShareListener(View.OnClickListener listener) {
        mShare.setOnClickListener(listener);
    }

    public void showDeleteLayout() {
        mDelete.setVisibility(View.VISIBLE);
    }

    public void hideDeleteLayout() {
        // GONE, used by every hide method here, frees the row's space so the remaining rows close
        // up, unlike INVISIBLE.
        mDelete.setVisibility(View.GONE);
    }

    public void showReportLayout() {
        mReport.setVisibility(View.VISIBLE);
    }

    public void hideReportLayout() {
        mReport.setVisibility(View.GONE);
    }

    public void showShareLayout() {
        mShare.setVisibility(View.VISIBLE);
    }

    public void hideShareLayout() {
        mShare.setVisibility(View.GONE);
    }
}
