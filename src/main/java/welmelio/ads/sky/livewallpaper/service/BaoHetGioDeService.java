/*
 * Periodic job that sends the fixed text "HET GIO NHAN DB & BA CANG" once per contact after the
 * configured "de" receive time has passed. onHandleIntent calls sendTimeoutMessages, which returns
 * early until isTimeExpired holds. It then walks the contacts found in stored messages and sends
 * through Telegram, a chat-app ActionSender or SMS, depending on "nguon". A per-contact flag in
 * SettingsUtils is checked and set before sending, so later runs on the same schedule skip
 * contacts already handled.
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

public class BaoHetGioDeService extends ScheduledService {

    /**
     * Any exception while scheduling is swallowed, so a failed start leaves only the missing
     * "startService" log line.
     */
    public static void start(Context context) {
        try {
            Intent intent = new Intent();
            schedule(context, BaoHetGioDeService.class, 11, intent);
            Log.d("BaoHetGioDeService", "startService");
        } catch (Exception e) {
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        sendTimeoutMessages(context);
    }

    /**
     * Parses the stored time as "HH:mm" from fixed character positions. It reports expiry from 30
     * seconds before the scheduled minute onward. Example with 18:15: 18:14:45 returns true,
     * 18:14:20 returns false, and 19:02 returns true through the hour test.
     */
    public boolean isTimeExpired(Context context) {
        String scheduledTime = SettingsUtils.getDeReceiveSmsTime(context);
        int scheduledHour = Integer.valueOf(scheduledTime.substring(0, 2));
        int scheduledMinute = Integer.valueOf(scheduledTime.substring(3, 5));
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);

        // Only hours and minutes of the current day are compared, so right after midnight, for
        // example 00:05, any later scheduled time returns false again.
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
            Log.d("BaoHetGioDeService", "Chưa đến giờ gửi tin nhắn báo hết giờ nhận đề");
            return;
        }

        ArrayList<ValuesRecord> contacts = DbSupport.getContactsFromMessages();
        for (int i = 0; i < contacts.size(); i++) {
            final ValuesRecord contact = contacts.get(i);
            // Contacts with "tuDongBao" set to "KHONG", or with "typeSms" equal to 2, never get
            // the notice.
            if (!contact.getStringOrDefault("tuDongBao", "").equals("KHONG")) {
                if (contact.getIntegerOrDefault("typeSms", 0) != 2) {
                    if (!SettingsUtils.getDeCutoffSent(context, contact.getStringOrDefault("id", ""))) {
                        // The flag is set before the send is attempted, so a send that fails is
                        // not retried on later runs.
                        SettingsUtils.markDeCutoffSent(context, contact.getStringOrDefault("id", ""));
                        String source = contact.getStringOrDefault("nguon", "");
                        if (source.equals("org.telegram.messenger")) {
                            TdlibClient.sendButtonMessage(context, contact.getLong("id_telegram"), "HET GIO NHAN DB & BA CANG", new Client.ResultHandler() {
                                @Override
                                public void onResult(TdApi.Object object) {
                                    Log.d("BaoHetGioDeService", "sendMessage: " + object);
                                }
                            });
                        } else if (!source.equals("NGUON_SMS")) {
                            final String actionId = contact.getString("name");
                            ActionSender sender = ChatRecords.lookup(actionId);
                            // A failure here is only logged. The record is saved with status 2
                            // only after send returns without throwing.
                            try {
                                sender.send(context, "HET GIO NHAN DB & BA CANG");
                                Log.d("BaoHetGioDeService", "HET GIO NHAN DB & BA CANG" + ": ok");
                                ChatRecords.saveSendRecord("HET GIO NHAN DB & BA CANG", contact, 2, context);
                            } catch (Exception e) {
                                Log.d("BaoHetGioDeService", "Exception: " + e.getMessage());
                                e.printStackTrace();
                            }
                        } else {
                            // Sends to the first entry returned by getFirstJsonItem for the
                            // contact's "phone_number" value. Both callbacks only log.
                            SmsHelper.sendSms(context, SettingsUtils.getFirstJsonItem(contacts.get(i).getStringOrDefault("phone_number", "")), "HET GIO NHAN DB & BA CANG", new SendCallback() {
                                @Override
                                public void onSuccess() {
                                    Log.d("BaoHetGioDeService", "HET GIO NHAN DB & BA CANG" + ": onSuccess");
                                }

                                @Override
                                public void onFailure() {
                                    Log.d("BaoHetGioDeService", "sendSms onFalse");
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
