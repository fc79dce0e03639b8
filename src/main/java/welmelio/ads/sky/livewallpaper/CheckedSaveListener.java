package welmelio.ads.sky.livewallpaper;

import android.app.Dialog;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.startup.lotovip.R;

import app.model.ValuesRecord;

/**
 * Checking a radio binds the save button to that contact and number. Unchecking does nothing,
 * because the next checked radio replaces the handler.
 */
class CheckedSaveListener implements CompoundButton.OnCheckedChangeListener {
    final TextView view;
    final ValuesRecord objTinNhan;
    final String phone;
    final Dialog dialog;
    final CreateNewSmsActivity activity;

    CheckedSaveListener(CreateNewSmsActivity activity, TextView view, ValuesRecord people, String sdt, Dialog dialog) {
        this.view = view;
        this.objTinNhan = people;
        this.phone = sdt;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
            view.setBackgroundResource(R.drawable.bg_button_vang);
            view.setOnClickListener(new SaveClickListener(this));
        }
    }
}
