package welmelio.ads.sky.livewallpaper.canchuyen;

import android.util.Log;

import app.lottery.LotteryUtils;
import app.model.ValuesRecord;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

/**
 * Receives the TDLib result for one record. It runs off the UI thread, so adapter changes are
 * posted through runOnUiThread.
 */
class SendResultHandler implements Client.ResultHandler {
    final SendSmsCanChuyenActivity owner;
    final ValuesRecord record;
    boolean failed;

    SendResultHandler(SendSmsCanChuyenActivity owner, ValuesRecord record) {
        this.record = record;
        this.owner = owner;
    }

    @Override
    public void onResult(TdApi.Object object) {
        Log.d("DevLog", "sendMessage: " + object);
        // Counted under contact "id", the key onCreate reads for Telegram numbering. An error
        // answer marks the record failed instead.
        failed = object instanceof TdApi.Error;
        if (!failed) LotteryUtils.incrementTransferCount(owner, owner.contact.getString("id"));
        owner.runOnUiThread(new SendSuccessRunnable(this));
    }
}
