/*
 * Periodic job that, at the end of the day, calls DebtCloser.closeDebts for yesterday's date and
 * then DebtSettler.settleDebts for today's date. On runs at any other time it only logs.
 */
package welmelio.ads.sky.livewallpaper.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

import app.lottery.DebtCloser;
import app.lottery.DebtSettler;
import app.lottery.SettingsUtils;

import job.ScheduledService;

public class ChotCongNoService extends ScheduledService {

    /**
     * Any exception while scheduling is swallowed silently.
     */
    public static void start(Context context) {
        try {
            Intent intent = new Intent();
            schedule(context, ChotCongNoService.class, 15, intent);
            Log.d("ChotCongNoService", "startService");
        } catch (Exception e) {
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();

        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);

        // The hour cannot exceed 23, so this holds only at 23:58 and 23:59. Example: 23:57 fails
        // the minute test, 23:58 passes, and 22:59 fails the hour test.
        if (23 <= currentHour && (23 != currentHour || 58 <= currentMinute)) {
            // Yesterday's debts are closed before today's are settled. Every run inside the window
            // repeats both calls.
            DebtCloser.closeDebts(context, SettingsUtils.getYesterdayDateDash());
            DebtSettler.settleDebts(context, SettingsUtils.getTodayDateDash());
        } else {
            Log.d("ChotCongNoService", "Chưa đến giờ chốt công nợ");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks Android to recreate the service after it is killed.
        return START_STICKY;
    }
}
