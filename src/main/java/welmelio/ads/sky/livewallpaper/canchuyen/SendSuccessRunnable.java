package welmelio.ads.sky.livewallpaper.canchuyen;

import android.app.Activity;

/**
 * Runs on the UI thread. It marks one record sent (or failed) and refreshes the owner's progress.
 */
class SendSuccessRunnable implements Runnable {
    final SendResultHandler handler;

    SendSuccessRunnable(SendResultHandler h) {
        this.handler = h;
    }

    @Override
    public void run() {
        handler.record.putInt("status", handler.failed ? 3 : 2);
        SendSmsCanChuyenActivity activity = handler.owner;
        activity.messageAdapter.updateItem(handler.record);
        if (!handler.failed) activity.setResult(Activity.RESULT_OK);
        activity.updateSendStatus();
    }
}
