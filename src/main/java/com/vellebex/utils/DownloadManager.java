/*
 * Prompts the user about a software update and, on confirmation, starts DownloadService with the
 * stored URL as the "downloadUrl" extra. The constructor stores the context, URL and message.
 * showNoticeDialog builds a new system AlertDialog on each call, while showCheckDialog creates one
 * CustomAlertDialog and reuses it. In both, the decline path finishes the passed activity only
 * when status is 2.
 */
package com.vellebex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ProgressBar;

import com.vellebex.watchfamily.R;
import com.vellebex.widget.CustomAlertDialog;

public class DownloadManager {

    private String message, downloadUrl;
    private Context mContext;

    private ProgressBar mProgress;
    private Dialog mDownloadDialog;

    private CustomAlertDialog checkDialog;

    public DownloadManager(Context context, String downloadUrl, String message) {
        this.mContext = context;
        this.downloadUrl = downloadUrl;
        this.message = message;
    }

    public void showNoticeDialog(final int status,final Activity ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(
                R.string.soft_update_title));
        // Turns each literal four-character sequence backslash-r-backslash-n in the message into a
        // real line break.
        builder.setMessage(message.replace("\\r\\n", "\r\n"));
        builder.setPositiveButton(R.string.soft_update_updatebtn,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(mContext, DownloadService.class);
                        intent.putExtra("downloadUrl", downloadUrl);
                        mContext.startService(intent);
                    }
                });
        builder.setNegativeButton(R.string.soft_update_later,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A status of 2 closes the calling activity when the user postpones; any
                        // other value only dismisses the dialog.
                        if (status == 2) {
                            ctx.finish();
                        }
                    }
                });
        builder.create().show();
    }

    public void showCheckDialog(final int status,final Activity ctx) {
        // The dialog is built once, and its handlers keep the status and ctx from this first call,
        // so later calls reuse those values. The title, message and button texts are set again on
        // every call.
        if (checkDialog == null) {
            checkDialog = new CustomAlertDialog(mContext) {
                @Override
                public void onRightBtnClick() {
                    // Dismisses the dialog, then starts the same download service the notice
                    // dialog uses.
                    DownloadManager.this.checkDialog.dismiss();
                    Intent intent = new Intent(DownloadManager.this.mContext, DownloadService.class);
                    intent.putExtra("downloadUrl", DownloadManager.this.downloadUrl);
                    DownloadManager.this.mContext.startService(intent);
                }

                @Override
                public void onLeftBtnClick() {
                    super.onLeftBtnClick();
                    DownloadManager.this.checkDialog.dismiss();
                    if (status == 2) {
                        ctx.finish();
                    }

                }
            };
        }
        checkDialog.setCusTitle(R.string.soft_update_updatebtn)
                .setMsg(message.replace("\\r\\n", "\r\n"))
                .setLeftBtnText(R.string.cancel).setRightBtnText(R.string.ok);
        checkDialog.show();
    }


}
