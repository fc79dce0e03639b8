/*
 * Saves the customer picked in the chat-box dialog when the send button is tapped. It closes the
 * dialog, shows a loading message, stores the chat box against the customer through DbSupport,
 * then hides the progress and toasts success. Every value comes from the
 * CustomerCheckChangeListener that created it.
 */
package app.debt;

import android.view.View;

import app.sms.DbSupport;

class ConfirmClickListener implements View.OnClickListener
{
    final CustomerCheckChangeListener listener;
    ConfirmClickListener(CustomerCheckChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.dialog.dismiss();
        listener.fragment.showLoadingMessage("Đang cập nhật thông tin khách hàng");
        DbSupport.saveContactWithName(listener.chatBox, listener.customer, listener.fragment.getActivity());
        listener.fragment.dismissProgress();
        listener.fragment.showToast("Cập nhật khách hàng thành công");
    }
}
