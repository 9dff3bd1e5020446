/*
 * A progress-style dialog that shows a completion message in its own layout and ignores touches
 * outside it. The constructor only stores the message. The text view is looked up and filled
 * during onCreate, so setContent works only after the dialog has been created.
 */
package com.galvabex.work.custom;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.galvabex.work.R;

/**
 * 自定义完成对话框
 */

public class CompleteDialog extends ProgressDialog {

    private TextView mCompleteTv;
    private IconTextView mIconView;
    private String mCompleteTip;

    public CompleteDialog(Context context, String content) {
        super(context);
        mCompleteTip = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        initView();
        initData();
    }

    private void initData() {
        mCompleteTv.setText(mCompleteTip);
    }

    public void setContent(String content) {
        mCompleteTv.setText(content);
    }

    private void initView() {
        // Must run before the lookups below, which search this layout.
        setContentView(R.layout.dialog_complete);
        mCompleteTv = (TextView) findViewById(R.id.dialog_complete_text);
        mIconView = (IconTextView) findViewById(R.id.dialog_complete_icon);
    }
}
