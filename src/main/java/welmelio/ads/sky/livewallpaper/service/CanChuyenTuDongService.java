/*
 * Each run throttles itself to once a minute through the "last_canchuyen" timestamp, then checks
 * that no manual transfer is flagged, that auto transfer is enabled and that a session is open. It
 * loads the recipient chosen in settings and builds the message list with buildTicketMessages. It
 * sends through Telegram, a chat-app ActionSender or batched SMS according to "nguon", and bumps
 * the recipient's transfer count once per message that goes out.
 */
package welmelio.ads.sky.livewallpaper.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

import app.lottery.ChatRecords;
import app.lottery.LotteryUtils;
import app.lottery.SettingsUtils;
import app.lottery.SmsHelper;
import app.lottery.SmsLoader;
import app.lottery.TdlibClient;
import app.model.ValuesRecord;
import app.sms.DbSupport;

import action.ActionSender;

import app.callback.BulkSmsCallback;

import storage.SettingsStore;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

import job.ScheduledService;

/**
 * Periodic job that forwards the buildTicketMessages output to the configured transfer contact
 * while isLoSession or isDeSession is true.
 */
public class CanChuyenTuDongService extends ScheduledService {
    /**
     * Any exception while scheduling is swallowed silently.
     */
    public static void start(Context context) {
        try {
            Intent intent = new Intent();
            schedule(context, CanChuyenTuDongService.class, 13, intent);
            Log.d("CanChuyenTuDongService", "startService");
        } catch (Exception e) {
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        sendAutoTransfer(context);
    }

    public void sendAutoTransfer(Context context) {
        boolean isAutoTransfer = SettingsUtils.isAutoTransferEnabled(context);
        boolean isTrongGioLoReceive = LotteryUtils.isLoSession(context);
        boolean isTrongGioDeReceive = LotteryUtils.isDeSession(context);
        long currentTime = Calendar.getInstance().getTimeInMillis();

        // On the very first run the stamp is set to now, so that run sees a gap of 0 and returns
        // without sending.
        if (!SettingsStore.contains("last_canchuyen", context))
            SettingsStore.putLong("last_canchuyen", currentTime, context);

        long lastSentTime = SettingsStore.getLong("last_canchuyen", context, currentTime);

        // Example: stamp at 0 s, a run at 30 s returns, and a run at 61 s proceeds and moves the
        // stamp to 61 s. The stamp moves even when the checks below then stop the run.
        if ((currentTime - lastSentTime) < (1000 * 60)) {
            Log.d("CanChuyenTuDongService", "Chưa đến thời gian cân: " + (currentTime - lastSentTime));
            return;
        } else
            SettingsStore.putLong("last_canchuyen", currentTime, context);


        // While LotteryUtils.enabled is set, automatic transfers are skipped.
        if (LotteryUtils.enabled) {
            Log.d("CanChuyenTuDongService", "Đang cân chuyển thủ công");
            return;
        }
        if (!isAutoTransfer) {
            Log.d("CanChuyenTuDongService", "Không bật cài đặt cân chuyển tự động");
            return;
        }
        if (!isTrongGioLoReceive && !isTrongGioDeReceive) {
            Log.d("CanChuyenTuDongService", "Không nằm trong khung giờ cân chuyển tự động!");
            return;
        }
        String userId = SettingsUtils.getTransferUser(context);
        ValuesRecord rcContact = DbSupport.getContactById(userId);
        // A missing or unknown transfer user yields a record without "id", which stops the run.
        if (!rcContact.has("id")) {
            Log.d("CanChuyenTuDongService", "Không có người nhận tin nhắn cân chuyển tự động!");
            return;
        }
        ArrayList<String> messages = LotteryUtils.buildTicketMessages(context);
        Log.d("CanChuyenTuDongService", "Bắt đầu cân chuyển: " + messages.size());
        Log.d("CanChuyenTuDongService", "contact: " + rcContact.toJson());
        if (rcContact.getStringOrDefault("nguon", "").equals("org.telegram.messenger")) {
            for (int i = 0; i < messages.size(); i++) {
                final String message = messages.get(i);
                Log.d("CanChuyenTuDongService", "sendMessageTele-" + i + ": " + message);
                // Telegram sends are queued in order. Each answer that is not a TdApi.Error adds
                // one to the count under the contact's "id".
                TdlibClient.sendButtonMessage(context, rcContact.getLong("id_telegram"), message, new Client.ResultHandler() {
                    @Override
                    public void onResult(TdApi.Object object) {
                        Log.d("CanChuyenTuDongService", "sendMessage: " + object);
                        if (!(object instanceof TdApi.Error)) LotteryUtils.incrementTransferCount(context, rcContact.getString("id"));
                    }
                });
            }
            return;
        } else if (!rcContact.getStringOrDefault("nguon", "").equals("NGUON_SMS")) {
            String actionId = rcContact.getString("name");
            // Chat-app contacts are looked up and counted by "name". A missing sender throws
            // inside the try on each message and is only logged.
            ActionSender sender = ChatRecords.lookup(actionId);
            for (int i = 0; i < messages.size(); i++) {
                String message = messages.get(i);
                Log.d("CanChuyenTuDongService", "sendMessageChatbox-" + i + ": " + message);
                try {
                    sender.send(context, message);
                    Log.d("CanChuyenTuDongService", "ok");
                    // The record and count update happen only after send returns without throwing.
                    ChatRecords.saveSendRecord(message, rcContact, 2, context);
                    LotteryUtils.incrementTransferCount(context, actionId);
                } catch (Exception e) {
                    Log.d("CanChuyenTuDongService", "Exception: " + e.getMessage());
                    e.printStackTrace();
                }
            }
            return;
        } else {
            Log.d("CanChuyenTuDongService", "sendMessageSMS");
            final String phone = SettingsUtils.getFirstPhoneNumber(rcContact);
            // The batch helper reports through callbacks. The count goes up once per
            // onSendProgress call, and onAllSent passes the number to SmsLoader.processSms.
            SmsHelper.sendSmsBatch(context, phone, messages, new BulkSmsCallback() {
                @Override
                public void onSendError(String phoneNumber) {

                }

                @Override
                public void onAllSent() {
                    Log.d("CanChuyenTuDongService", "canChuyenDe: OK");
                    SmsLoader.processSms(context, phone);
                }

                @Override
                public void onFailedMessages(ArrayList<String> failedBlocks) {
                    Log.d("CanChuyenTuDongService", "canChuyenDe: onFalse " + failedBlocks.size());
                }

                @Override
                public void onSendProgress(String phoneNumber) {
                    LotteryUtils.incrementTransferCount(context, phone);
                }
            });
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks Android to recreate the service after it is killed.
        return START_STICKY;
    }
}
