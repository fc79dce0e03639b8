package app.lottery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public class ReceiverUtils {

    /**
     * Unregistering first keeps a repeated call from registering the same receiver twice. Any
     * failure, including a failed registration, is swallowed.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, String intentFilter) {
        try {
            unregisterReceiver(context, receiver);
            context.registerReceiver(receiver, new IntentFilter(intentFilter));
        } catch (Exception ex) {

        }
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        try {
            // Throws when the receiver was never registered. That is expected on first use and is
            // ignored.
            context.unregisterReceiver(receiver);
        } catch (Exception ex) {

        }
    }

}
