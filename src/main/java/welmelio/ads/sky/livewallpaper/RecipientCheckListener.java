/*
 * Listens on one recipient radio button in the picker dialog and holds what ProcessClickListener
 * needs to build the send preview: the activity, the send view, the seek bar, the phone, the
 * contact and the dialog. When its button becomes checked, it sets the send view's background to
 * bg_button_vang and binds a new ProcessClickListener to it. Each check replaces the click
 * listener, and unchecking does nothing, so the send view acts for whichever button was checked
 * last.
 */
package welmelio.ads.sky.livewallpaper;

import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.startup.lotovip.R;

import app.model.ValuesRecord;

class RecipientCheckListener implements CompoundButton.OnCheckedChangeListener {
    final View view;
    final SeekBar bar;
    final Dialog dialog;
    final XuLyActivity activity;
    final String phone;
    final ValuesRecord record;

    RecipientCheckListener(XuLyActivity activity, View view, SeekBar bar, String phone, ValuesRecord record, Dialog dialog) {
        this.view = view;
        this.bar = bar;
        this.phone = phone;
        this.record = record;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            view.setBackgroundResource(R.drawable.bg_button_vang);
            view.setOnClickListener(new ProcessClickListener(this));
        }
    }
}
