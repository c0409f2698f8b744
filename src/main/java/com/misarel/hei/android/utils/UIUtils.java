/*
 * Keeps one loading dialog in a static field. Show and hide each post their work to the main
 * looper, so they run in the order they were called, and the field is touched only on the main
 * thread.
 */
package com.misarel.hei.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.misarel.hei.base.utils.R;

/**
 * The SDK's loading dialog. Safe to call from any thread: the work runs on the main thread.
 */
public class UIUtils {
    private static Dialog loadingDialog;

    public static void showLoadingDialog(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A dialog that is already showing is kept, so repeated calls do not stack
                // dialogs.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    return;
                }
                // A finishing activity is skipped, since showing a dialog on it can fail.
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                loadingDialog = new Dialog(context);
                loadingDialog.setContentView(R.layout.misarel_view_loading);
                // The dialog cannot be cancelled by the user, so only hideLoadingDialog removes
                // it.
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        });
    }

    public static void hideLoadingDialog(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Clearing the field lets the next show create a fresh dialog.
                    loadingDialog = null;
                }
            }
        });
    }
}
