package app.ui;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * A yes/no dialog: the first label calls onConfirm, the second onCancel.
 */
public class ConfirmDialog {
    public static void show(Context context, String confirmLabel, String cancelLabel, String title, String message, final ConfirmListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirmLabel, (dialog, which) -> listener.onConfirm())
                .setNegativeButton(cancelLabel, (dialog, which) -> listener.onCancel())
                .show();
    }
}
