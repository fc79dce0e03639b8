/*
 * Applies an SMS send outcome to the row that started it. Success counts a transfer for the
 * recipient, marks the row sent (2) and sets RESULT_OK. Failure marks it failed (3), so its button
 * becomes a retry.
 */
package app.adapter;

import android.app.Activity;

import listener.SendCallback;
import app.lottery.LotteryUtils;

class SmsSendCallback implements SendCallback {
    final SendClickListener clickListener;
    SmsSendCallback(SendClickListener clickListener) {
        this.clickListener = clickListener;
    }
    @Override
    public void onSuccess() {
        LotteryUtils.incrementTransferCount(clickListener.adapter.activity, clickListener.adapter.recipient);

        clickListener.adapter.getItem(clickListener.position).putInt("status", 2);
        clickListener.adapter.notifyDataSetChanged();
        clickListener.adapter.activity.setResult(Activity.RESULT_OK);
    }

    @Override
    public void onFailure() {
        clickListener.adapter.getItem(clickListener.position).putInt("status", 3);
        clickListener.adapter.notifyDataSetChanged();
    }
}
