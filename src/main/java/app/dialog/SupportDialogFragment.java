/*
 * Does the same wrapping as FrameworkDialogFragment, but for the androidx DialogFragment and
 * FragmentManager. newInstance attaches a non-null dialog and an optional cancel listener,
 * onCreateDialog returns the dialog, and onCancel forwards cancellation.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.common.internal.Preconditions;

public class SupportDialogFragment extends DialogFragment {

    public SupportDialogFragment()
    {
        this.dialog = null;
        this.cancelListener = null;
    }

    private Dialog dialog;

    private DialogInterface.OnCancelListener cancelListener;

    public static SupportDialogFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener cancelListener) {
        SupportDialogFragment supportDialogFragment = new SupportDialogFragment();
        // Null dialogs fail here with the message. Clearing the dialog's own listeners leaves
        // onCancel as the only path to the caller's listener.
        dialog = Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);
        supportDialogFragment.dialog = dialog;
        if (cancelListener != null) {
            supportDialogFragment.cancelListener = cancelListener;
        }
        return supportDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // After recreation by the system the field is null, so the fragment stops trying to show a
        // dialog instead of returning null for display.
        if (dialog == null) {
            setShowsDialog(false);
        }
        return dialog;
    }

    @Override
    public void show(FragmentManager supportFragmentManager, String tag) {
        super.show(supportFragmentManager, tag);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (cancelListener != null) {
            cancelListener.onCancel(dialogInterface);
        }
    }
}
