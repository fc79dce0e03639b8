/*
 * One instance is attached to each customer radio button built in
 * ChatBoxFragment.showCustomerPicker. It holds that button's customer along with the shared
 * dialog, chat box and send button. When its button becomes checked, it highlights the send button
 * and replaces its click listener with a ConfirmClickListener for this customer.
 */
package app.debt;

import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;

import app.model.ValuesRecord;

import com.startup.lotovip.R;

class CustomerCheckChangeListener implements CompoundButton.OnCheckedChangeListener
{
    final View targetView;
    final Dialog dialog;
    final ValuesRecord chatBox;
    final ValuesRecord customer;
    final ChatBoxFragment fragment;
    CustomerCheckChangeListener(ChatBoxFragment fragment, View targetView, Dialog dialog, ValuesRecord chatBox, ValuesRecord customer) {
        this.targetView = targetView;
        this.dialog = dialog;
        this.chatBox = chatBox;
        this.customer = customer;
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking does nothing here. The radio group unchecks the previous choice, and the
        // newly checked button installs its own listener, so a tap always saves the customer
        // checked last.
        if (isChecked) {
            targetView.setBackgroundResource(R.drawable.bg_button_vang);
            targetView.setOnClickListener(new ConfirmClickListener(this));
        }
    }
}
