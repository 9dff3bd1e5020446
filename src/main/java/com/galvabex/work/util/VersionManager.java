package com.galvabex.work.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * The installed version, and the dialog that offers a newer one (opened in the browser).
 */
public class VersionManager {
    private Context mContext;
    private String mDownloadUrl;

    public VersionManager(Context context, String downloadUrl) {
        mContext = context;
        mDownloadUrl = downloadUrl;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public void showUpdateDialog() {
        new AlertDialog.Builder(mContext)
                .setTitle("版本更新")
                .setMessage("发现新版本，是否现在更新？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mDownloadUrl)));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
