package job;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's periodic jobs: onHandleIntent runs on a worker thread once at start and then
 * about every minute; each job checks the time itself.
 */
public abstract class ScheduledService extends IntentService {
    private static final long PERIOD = 60 * 1000;

    public ScheduledService() {
        super("ScheduledService");
    }

    protected static void schedule(Context context, Class<? extends ScheduledService> service, int jobId, Intent intent) {
        intent.setClass(context, service);
        context.startService(intent);
        PendingIntent pending = PendingIntent.getService(context, jobId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + PERIOD, PERIOD, pending);
    }
}
