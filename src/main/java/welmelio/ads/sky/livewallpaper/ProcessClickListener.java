/*
 * Handles a click on the send view by opening the send preview with the seek bar's current value,
 * the chosen phone and contact, then dismissing the picker dialog.
 */
package welmelio.ads.sky.livewallpaper;

import android.view.View;

class ProcessClickListener implements View.OnClickListener {
    private final RecipientCheckListener parent;

    ProcessClickListener(RecipientCheckListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        parent.activity.showSendDialog(parent.bar.getProgress(), parent.phone, parent.record);
        parent.dialog.dismiss();
    }
}
