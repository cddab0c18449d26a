package br.com.dorvolix.eventostim;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Process-wide loading dialog. Every running task counts once: the dialog is shown by the first
 * showProgress and dismissed by the hideProgress that brings the count back to zero, so tasks
 * running at the same time share a single dialog.
 */
public class ProgressDialogCustom {

    private static ProgressDialogCustom instance;

    private ProgressDialog dialog;

    /**
     * Number of showProgress calls still waiting for their hideProgress.
     */
    private int dialogCount = 0;

    private ProgressDialogCustom() {}

    public static ProgressDialogCustom getInstance() {

        if (instance == null) {
            instance = new ProgressDialogCustom();
        }

        return instance;
    }

    /**
     * A dialog is created on the given activity only when none is on screen; otherwise the count
     * grows and the dialog already shown stays.
     */
    public void showProgress(Activity activity) {
        dialogCount++;

        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(activity);
            dialog.setMessage("Carregando...");
            dialog.setIndeterminate(true);
            // Not cancelable, so the dialog only goes away with the matching hideProgress.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * The count never goes below zero, so an extra hideProgress does not leave the next task's
     * dialog counted out.
     */
    public void hideProgress() {
        if (dialogCount > 0) {
            dialogCount--;
        }

        if (dialogCount == 0 && dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    public int getDialogCount() {
        return dialogCount;
    }
}
