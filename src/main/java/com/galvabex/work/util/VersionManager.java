/*
 * Reports the app's installed version name and shows an update dialog. The dialog's positive
 * button opens mDownloadUrl with an ACTION_VIEW intent, so the system hands the link to an app
 * that views it, such as a browser. The negative button only dismisses the dialog.
 */
package com.galvabex.work.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.galvabex.work.R;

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
            // When the package manager cannot find the app's own package, this returns an empty
            // string instead of throwing, so callers always get a non-null name.
            return "";
        }
    }

    public void showUpdateDialog() {
        // The builder uses the stored context, and AlertDialog needs an activity context to be
        // shown.
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.update_title)
                .setMessage(R.string.update_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The URL is parsed only when the button is pressed, and the same stored
                        // context starts the viewer.
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mDownloadUrl)));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
