/*
 * After the return SMS sends successfully, reloads that contact's messages through SmsLoader with
 * the same arguments reprocessMessages uses; a failed send does nothing.
 */
package welmelio.ads.sky.livewallpaper;

import request.RequestCallback;

import listener.SendCallback;

import app.lottery.SmsLoader;

class ReturnSmsCallback implements SendCallback {
    final ReturnDialogListener listener;

    ReturnSmsCallback(ReturnDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        SmsLoader.reload(listener.activity, listener.id, 7, new RequestCallback());
    }

    @Override
    public void onFailure() {

    }
}
