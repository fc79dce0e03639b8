/*
 * Sends the edited text of one SendItemAdapter row and tracks progress in that row's "status"
 * field: 0 waiting, 1 sending, 2 sent, 3 failed. The route depends on the adapter's sourceItem.
 * Telegram sources go through TdlibClient with a TdSendResultHandler, and other sources go through
 * the ActionSender that ChatRecords finds by the source's name. With no source item, the text goes
 * out as an SMS to the adapter's recipient through SmsSendCallback. On the asynchronous routes,
 * the callbacks set the final status.
 */
package app.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.lottery.ChatRecords;
import app.lottery.LotteryUtils;
import app.lottery.SmsHelper;
import app.lottery.TdlibClient;
import app.model.ValuesRecord;
import action.ActionSender;

class SendClickListener implements View.OnClickListener {
    final SendItemAdapter.SendViewHolder  holder;
    final int position;
    final SendItemAdapter adapter;
    SendClickListener(SendItemAdapter adapter, SendItemAdapter.SendViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        String newText = holder.inputField.getText().toString();

        // Empty text stops here with a toast and leaves the row's status unchanged.
        if(newText.isEmpty()){
            Toast.makeText(adapter.activity, "Không được để trống!", Toast.LENGTH_LONG).show();
            return;
        }
        // Status 1 and the new text are stored before sending, so the row redraws with a disabled
        // sending button that keeps the edited text.
        adapter.getItem(position).putInt("status", 1);
        adapter.getItem(position).putString("value", newText);
        adapter.notifyDataSetChanged();

        ValuesRecord sourceItem = adapter.sourceItem;
        if(sourceItem!=null){


            if(sourceItem.getStringOrDefault("nguon", "").equals("org.telegram.messenger")){
                TdlibClient.sendButtonMessage(adapter.activity, adapter.sourceItem.getLong("id_telegram"), newText, new TdSendResultHandler(this));
            }else {
                String actionId = adapter.sourceItem.getString("name");
                Log.d("ServiceNotification", "actionId: " + actionId);
                // The sender is looked up by the source record's "name", which is also the key for
                // the transfer count below.
                ActionSender actionSender = ChatRecords.lookup(actionId);
                // On this synchronous route the status is final before onClick returns. An
                // exception from the send or from the bookkeeping after it marks the row failed
                // (3), which re-enables the button as a retry.
                try {
                    actionSender.send(adapter.activity,  newText);
                    Log.d("ServiceNotification", "ok");

                    ChatRecords.saveSendRecord(newText, adapter.sourceItem, 2, adapter.activity);
                    LotteryUtils.incrementTransferCount(adapter.activity, actionId);

                    adapter.getItem(position).putInt("status", 2);
                    // RESULT_OK tells the activity's caller that at least one message went out.
                    adapter.activity.setResult(Activity.RESULT_OK);
                    adapter.notifyDataSetChanged();
                }catch (Exception e){
                    Log.d("ServiceNotification", "Exception: " + e.getMessage());
                    e.printStackTrace();
                    adapter.getItem(position).putInt("status", 3);
                    adapter.notifyItemChanged(position);
                }
            }

            // Sends for a source item never fall through to the SMS route.
            return;
        }

        SmsHelper.sendSms(adapter.activity, adapter.recipient, newText, new SmsSendCallback(this));
    }
}
