/*
 * Opens the send preview, using the seek bar's progress at click time as the scaling unit, then
 * closes the recipient dialog.
 */
package welmelio.ads.sky.livewallpaper;

import android.view.View;

class SendClickListener implements View.OnClickListener {
    final CheckedSendListener owner;

    SendClickListener(CheckedSendListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.activity.showSendDialog(owner.seekBar.getProgress(), owner.sdt);
        owner.dialog.dismiss();
    }
}
