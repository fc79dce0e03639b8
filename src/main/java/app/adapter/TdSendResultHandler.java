/*
 * Receives the Telegram send result and records whether it was an error. On success it counts a
 * transfer under the source item's id. It then posts SendSuccessRunnable to the UI thread, which
 * reads the failed flag to set the row's final status.
 */
package app.adapter;

import android.util.Log;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

import app.lottery.LotteryUtils;

class TdSendResultHandler implements Client.ResultHandler {
    final SendClickListener clickListener;
    /**
     * Set before the runnable is posted, and read by it when it runs.
     */
    boolean failed;
    TdSendResultHandler(SendClickListener clickListener) {
        this.clickListener = clickListener;
    }
    @Override
    public void onResult(TdApi.Object o) {
        Log.d("AppLog", "sendMessageOK: " + o);
        // An error answer marks the row failed instead.
        failed = o instanceof TdApi.Error;
        if (!failed) LotteryUtils.incrementTransferCount(clickListener.adapter.activity, clickListener.adapter.sourceItem.getString("id"));
        clickListener.adapter.activity.runOnUiThread(new SendSuccessRunnable(this));
    }
}
