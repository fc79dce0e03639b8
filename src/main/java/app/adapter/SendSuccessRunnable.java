package app.adapter;

import android.app.Activity;

/**
 * Marks the row sent and sets RESULT_OK, so the activity's caller can tell that at least one
 * message went out; a failed send marks the row failed (3), ready for a retry.
 */
class SendSuccessRunnable implements Runnable {
    final TdSendResultHandler resultHandler;
    SendSuccessRunnable(TdSendResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }
    @Override
    public void run() {
        SendClickListener clickListener = resultHandler.clickListener;
        clickListener.adapter.getItem(clickListener.position).putInt("status", resultHandler.failed ? 3 : 2);
        if (!resultHandler.failed) clickListener.adapter.activity.setResult(Activity.RESULT_OK);
        clickListener.adapter.notifyDataSetChanged();
    }
}
