/*
 * Builds two non-cancelable help dialogs, and both offer a button to this app's system settings
 * page. In one the negative button finishes the activity; in the other it only closes the dialog.
 * openAppSettings builds the settings intent from the context's package name.
 */
package com.lorletor.doctor.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.lorletor.doctor.R;

public class HelpDialogs {

    /**
     * Because the dialog is non-cancelable, the user must pick quit or settings; choosing settings
     * leaves the activity open.
     */
    public static void showHelpDialogWithQuit(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.help);
        builder.setMessage(R.string.string_help_text);
        builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings(activity);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    public static void showHelpDialogWithCancel(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.help);
        builder.setMessage(R.string.string_help_text);
        // A null listener means this button only dismisses the dialog.
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings(context);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    public static void openAppSettings(Context activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // ACTION_APPLICATION_DETAILS_SETTINGS takes a "package:<name>" URI to choose which app's
        // details page to open.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

}
