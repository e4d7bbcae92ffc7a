/*
 * Shows progress and message dialogs for an activity. Each instance keeps one lazily created
 * progress dialog that showProgress and hideProgress toggle. The static helpers build alert
 * dialogs and show them only when they can find an owning activity that is not finishing.
 */
package com.obmevio.android.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;

import com.obmevio.android.R;

public class DialogHelper {

    private Activity activity;
    private ProgressDialog progressDialog;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    public void showProgress() {
        // Created once and reused without a cancel option; the isShowing check makes repeated
        // calls harmless.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public static void showMessage(Context c, String msg) {
        // A null listener leaves the OK button to simply dismiss the dialog.
        AlertDialog.Builder ab = new AlertDialog.Builder(c).setMessage(msg).setPositiveButton(R.string.wgstring_confirm, null);
        showBuilderDialog(ab);
    }

    public static Dialog showBuilderDialog(AlertDialog.Builder ab) {
        AlertDialog dialog = ab.create();
        return showDialog(dialog);
    }

    // Shows the dialog only if its owning activity is still alive
    public static Dialog showDialog(Dialog dialog) {
        Context context = dialog.getContext();
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextThemeWrapper) {
            Context ctw = ((ContextThemeWrapper) context).getBaseContext();
            if (ctw instanceof Activity) {
                activity = (Activity) ctw;
            }
        }
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }
}
