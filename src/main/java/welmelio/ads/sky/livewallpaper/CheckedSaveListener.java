/*
 * Arms the save button of the contact picker once a radio button is checked. It keeps the chosen
 * contact, phone and dialog so the installed click listener can save the message for that
 * recipient.
 */
package welmelio.ads.sky.livewallpaper;

import android.app.Dialog;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.startup.lotovip.R;

import app.model.ValuesRecord;

class CheckedSaveListener implements CompoundButton.OnCheckedChangeListener {
    final TextView view;
    final ValuesRecord contact;
    final String phone;
    final Dialog dialog;
    final CreateNewSmsActivity activity;

    CheckedSaveListener(CreateNewSmsActivity activity, TextView view, ValuesRecord contact, String phone, Dialog dialog) {
        this.view = view;
        this.contact = contact;
        this.phone = phone;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Unchecking does nothing. In a radio group, the next checked button installs its own
        // listener over this one.
        if (isChecked) {
            view.setBackgroundResource(R.drawable.bg_button_vang);
            view.setOnClickListener(new SaveClickListener(this));
        }
    }
}
