/*
 * Periodic job that sends the fixed text "HET GIO NHAN LO, XIEN & GIAI NHAT" once per contact
 * after the configured "lo" receive time has passed. onHandleIntent calls sendTimeoutMessages,
 * which waits for isTimeExpired and then goes through the contacts found in stored messages. Each
 * contact is routed by "nguon" to Telegram, a chat-app ActionSender or SMS. The lo cutoff flag in
 * SettingsUtils is read and set per contact id before sending, so each contact gets at most one
 * notice per flag.
 */
package welmelio.ads.sky.livewallpaper.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

import app.lottery.ChatRecords;
import app.lottery.SettingsUtils;
import app.lottery.SmsHelper;
import app.lottery.TdlibClient;
import app.model.ValuesRecord;
import app.sms.DbSupport;

import action.ActionSender;

import listener.SendCallback;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

import job.ScheduledService;

public class BaoHetGioLoService extends ScheduledService {

    /**
     * Any exception while scheduling is swallowed silently.
     */
    public static void start(Context context) {
        try {
            Intent intent = new Intent();
            schedule(context, BaoHetGioLoService.class, 12, intent);
            Log.d("BaoHetGioLoService", "startService");
        } catch (Exception e) {
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        sendTimeoutMessages(context);
    }

    /**
     * Reads the lo receive time as "HH:mm" by fixed substring positions. It returns true from 30
     * seconds before that minute until the end of the day. Example with 17:30: 17:29:40 returns
     * true, 17:29:10 returns false, and 17:45 returns true.
     */
    public boolean isTimeExpired(Context context) {
        String scheduledTime = SettingsUtils.getLoReceiveSmsTime(context);
        int scheduledHour = Integer.valueOf(scheduledTime.substring(0, 2));
        int scheduledMinute = Integer.valueOf(scheduledTime.substring(3, 5));
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);

        // A later hour alone suffices. With the same hour, the current minute must have reached
        // the scheduled one.
        if (scheduledHour < currentHour) {
            return true;
        } else if (scheduledHour == currentHour && scheduledMinute <= currentMinute) {
            return true;
        } else if (scheduledHour == currentHour && (scheduledMinute - 1) == currentMinute && Calendar.getInstance().get(Calendar.SECOND) > 30) {
            return true;
        } else {
            return false;
        }
    }

    public void sendTimeoutMessages(Context context) {
        if (!isTimeExpired(context)) {
            Log.d("BaoHetGioLoService", "Chưa đến giờ gửi tin nhắn báo hết giờ nhận lô");
            return;
        }

        ArrayList<ValuesRecord> contacts = DbSupport.getContactsFromMessages();
        for (int i = 0; i < contacts.size(); i++) {
            final ValuesRecord contact = contacts.get(i);
            // Contacts whose "tuDongBao" is "KHONG", or whose "typeSms" is 2, are excluded.
            if (!contact.getStringOrDefault("tuDongBao", "").equals("KHONG")) {
                if (contact.getIntegerOrDefault("typeSms", 0) != 2) {
                    if (!SettingsUtils.getLoCutoffSent(context, contact.getStringOrDefault("id", ""))) {
                        // The flag is marked before sending, so a failed send is not retried on
                        // later runs.
                        SettingsUtils.markLoCutoffSent(context, contact.getStringOrDefault("id", ""));
                        String source = contact.getStringOrDefault("nguon", "");
                        if (source.equals("org.telegram.messenger")) {
                            TdlibClient.sendButtonMessage(context, contact.getLong("id_telegram"), "HET GIO NHAN LO, XIEN & GIAI NHAT", new Client.ResultHandler() {
                                @Override
                                public void onResult(TdApi.Object object) {
                                    Log.d("BaoHetGioLoService", "sendMessage: " + object);
                                }
                            });
                        } else if (!source.equals("NGUON_SMS")) {
                            final String actionId = contact.getString("name");
                            ActionSender sender = ChatRecords.lookup(actionId);
                            // A send record with status 2 is saved only when send returns
                            // normally. Exceptions are logged and the loop continues with the next
                            // contact.
                            try {
                                sender.send(context, "HET GIO NHAN LO, XIEN & GIAI NHAT");
                                Log.d("BaoHetGioLoService", "HET GIO NHAN LO, XIEN & GIAI NHAT" + ": ok");
                                ChatRecords.saveSendRecord("HET GIO NHAN LO, XIEN & GIAI NHAT", contact, 2, context);
                            } catch (Exception e) {
                                Log.d("BaoHetGioLoService", "Exception: " + e.getMessage());
                                e.printStackTrace();
                            }
                        } else {
                            // Uses the first item that getFirstJsonItem takes from "phone_number".
                            // The SMS callbacks only log and do not touch the flag.
                            SmsHelper.sendSms(context, SettingsUtils.getFirstJsonItem(contacts.get(i).getStringOrDefault("phone_number", "")), "HET GIO NHAN LO, XIEN & GIAI NHAT", new SendCallback() {
                                @Override
                                public void onSuccess() {
                                    Log.d("BaoHetGioLoService", "HET GIO NHAN LO, XIEN & GIAI NHAT" + ": onSuccess");
                                }

                                @Override
                                public void onFailure() {
                                    Log.d("BaoHetGioLoService", "sendSms onFalse");
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks Android to recreate the service after it is killed.
        return START_STICKY;
    }
}
