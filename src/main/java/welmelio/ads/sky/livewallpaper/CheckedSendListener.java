/*
 * Arms the send button of the recipient dialog once a radio button is checked. It keeps the seek
 * bar and the number, so the seek bar is read only when the button is pressed.
 */
package welmelio.ads.sky.livewallpaper;

import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.startup.lotovip.R;

class CheckedSendListener implements CompoundButton.OnCheckedChangeListener {
    final View view;
    final SeekBar seekBar;
    final String sdt;
    final Dialog dialog;
    final CreateNewSmsActivity activity;

    CheckedSendListener(CreateNewSmsActivity activity, View view, SeekBar seekBar, String sdt, Dialog dialog) {
        this.view = view;
        this.seekBar = seekBar;
        this.sdt = sdt;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only a check changes the button. An uncheck leaves it as the last checked button set it.
        if (isChecked) {
            view.setBackgroundResource(R.drawable.bg_button_vang);
            view.setOnClickListener(new SendClickListener(this));
        }
    }
}
