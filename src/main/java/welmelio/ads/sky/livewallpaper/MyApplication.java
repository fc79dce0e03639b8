package welmelio.ads.sky.livewallpaper;

import android.app.NotificationManager;
import android.content.Context;

import storage.SettingsStore;

/**
 * App-wide state kept in the settings: whether the login screen is due at the next start.
 */
public class MyApplication {
    public static boolean isShowLogin(Context context) {
        return SettingsStore.getBoolean("SHOW_LOGIN", context, true);
    }

    public static void setShowLogin(Context context, boolean show) {
        SettingsStore.putBoolean("SHOW_LOGIN", show, context);
    }

    public static void cancelNotification(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }
}
