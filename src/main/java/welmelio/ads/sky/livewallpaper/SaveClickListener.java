/*
 * Saves the message for the chosen contact. saveSms must run first, because it fills the record's
 * contact, phone and summary data, which are then handed to DbSupport.saveSms; a "reload_sms"
 * broadcast follows.
 */
package welmelio.ads.sky.livewallpaper;

import android.content.Intent;
import android.view.View;

import app.sms.DbSupport;

class SaveClickListener implements View.OnClickListener {
    final CheckedSaveListener owner;

    SaveClickListener(CheckedSaveListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.activity.saveSms(owner.contact, owner.phone);
        owner.activity.showToast("Đã lưu");
        owner.dialog.dismiss();
        DbSupport.saveSms(owner.activity.smsRecord, owner.activity);
        owner.activity.sendBroadcast(new Intent("reload_sms"));
    }
}
