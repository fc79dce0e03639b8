/*
 * Wraps a caller-supplied Dialog in a framework DialogFragment so the fragment manager can show
 * it. newInstance attaches the dialog, onCreateDialog hands it back when shown, and onCancel
 * forwards cancellation to the optional listener.
 */
package app.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;

public class FrameworkDialogFragment extends DialogFragment {

    public FrameworkDialogFragment()
    {
        this.dialog = null;
        this.cancelListener = null;
    }

    private Dialog dialog;

    private DialogInterface.OnCancelListener cancelListener;

    public static FrameworkDialogFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener cancelListener) {
        FrameworkDialogFragment frameworkDialogFragment = new FrameworkDialogFragment();
        // Throws at once with this message on a null dialog. Listeners already set on the dialog
        // are then dropped, so cancellation reaches the caller only through onCancel.
        dialog = Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);
        frameworkDialogFragment.dialog = dialog;
        if (cancelListener != null) {
            frameworkDialogFragment.cancelListener = cancelListener;
        }
        return frameworkDialogFragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (cancelListener != null) {
            cancelListener.onCancel(dialogInterface);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // A fragment recreated through the no-argument constructor has no dialog, so dialog
        // display is turned off rather than showing null.
        if (dialog == null) {
            setShowsDialog(false);
        }
        return dialog;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        super.show(fragmentManager, tag);
    }
}
