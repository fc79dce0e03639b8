/*
 * Periodic job that checks today's contacts against their receive limits. For each contact with a
 * "maxNhanStatus" other than "KHONG", it asks LotteryResults.sendResults to evaluate that contact
 * and broadcasts every result it reports as a "vuot_max" Intent carrying the contact, the record
 * list and the text.
 */
package welmelio.ads.sky.livewallpaper.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import app.lottery.LotteryResults;
import app.lottery.SettingsUtils;
import app.model.ValuesRecord;
import app.sms.DbSupport;

import listener.MaxCallback;

import job.ScheduledService;

public class CheckMaxNhanService extends ScheduledService {
    /**
     * Any exception while scheduling is swallowed silently.
     */
    public static void start(Context context) {
        try {
            Intent intent = new Intent();
            schedule(context, CheckMaxNhanService.class, 14, intent);
            Log.d("CheckMaxNhanService", "startService");
        } catch (Exception e) {
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        checkMaxLimits(context);
    }

    public void checkMaxLimits(final Context context) {

        // Only contacts that have messages dated today, in SettingsUtils' dash format, are
        // examined.
        ArrayList<ValuesRecord> contacts = DbSupport.getContactsByMessagesDate(SettingsUtils.getTodayDateDash());
        for (int i = 0; i < contacts.size(); i++) {
            final ValuesRecord contact = contacts.get(i);
            // A missing "maxNhanStatus" counts as "KHONG", so such contacts are skipped.
            if (!contact.getStringOrDefault("maxNhanStatus", "KHONG").equals("KHONG")) {
                LotteryResults.sendResults(context, contact.getString("id"), new MaxCallback() {
                    @Override
                    public void onResult(String data, ArrayList<ValuesRecord> map) {
                        // Each callback sends one broadcast. Receivers read the extras "contact",
                        // "map" and "sms".
                        Intent intentSend = new Intent("vuot_max");
                        intentSend.putExtra("contact", contact);
                        intentSend.putExtra("map", map);
                        intentSend.putExtra("sms", data);
                        context.sendBroadcast(intentSend);
                        Log.d("CheckMaxNhanService", "sendBroadcast: vuot_max");
                    }
                });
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
