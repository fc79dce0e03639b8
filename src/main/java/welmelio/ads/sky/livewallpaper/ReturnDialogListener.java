/*
 * Handles the return button of the over-limit dialog: it first removes the contact id from
 * MainActivity's open-dialog set and closes the dialog, then sends smsText back on the contact's
 * channel. The "nguon" field chooses the route: Telegram goes through TdlibClient, other non-SMS
 * sources go through the ActionSender that ChatRecords holds for the contact's name, and
 * everything else is sent as an SMS with ReturnSmsCallback.
 */
package welmelio.ads.sky.livewallpaper;

import android.content.DialogInterface;
import android.util.Log;

import app.model.ValuesRecord;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

import app.lottery.ChatRecords;
import app.lottery.SettingsUtils;
import app.lottery.SmsHelper;
import app.lottery.TdlibClient;

import action.ActionSender;

class ReturnDialogListener implements DialogInterface.OnClickListener {
    final String id;
    final ValuesRecord contact;
    final String smsText;
    final MainActivity activity;

    ReturnDialogListener(MainActivity activity, String id, ValuesRecord contact, String smsText) {
        this.id = id;
        this.contact = contact;
        this.smsText = smsText;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        activity.shownOverLimitIds.remove(id);
        dialog.cancel();
        // The Telegram route sends to the numeric "id_telegram" and only logs the result.
        if (contact.getStringOrDefault("nguon", "").equals("org.telegram.messenger")) {

            TdlibClient.sendButtonMessage(
                    activity,

                    contact.getLong("id_telegram"),
                    smsText,
                    new Client.ResultHandler() {
                        @Override
                        public void onResult(TdApi.Object object) {
                            Log.d("AppLog", "sendMessage: " + object);

                        }
                    });
            return;
        }
        if (!contact.getStringOrDefault("nguon", "").equals("NGUON_SMS")) {
            // When ChatRecords has no sender for this name, a message is shown instead of sending.
            // A successful send is stored through saveSendRecord; a failure is only logged.
            ActionSender actionSender = ChatRecords.lookup(contact.getString("name"));
            if (actionSender == null) {
                activity.showMessage("Phiên làm việc đã kết thúc. Yêu cầu phát sinh một tin nhắn đến của người này!");
                return;
            }
            try {
                actionSender.send(activity, smsText);
                Log.d("LoadSmsToAppService", "ok");
                ChatRecords.saveSendRecord(smsText, contact, 2, activity);
            } catch (Exception e) {

                Log.d("LoadSmsToAppService", "Exception: " + e.getMessage());
                e.printStackTrace();
            }
            return;
        }
        // Only the first entry of the stored phone_number value is used.
        String phone = SettingsUtils.getFirstJsonItem(contact.getString("phone_number"));
        SmsHelper.sendSms(activity, phone, smsText, new ReturnSmsCallback(this));

    }
}
