/*
 * Registers and unregisters a broadcast receiver for a single action string, swallowing every
 * exception so callers never see a failure. Registering first removes any earlier registration of
 * the same receiver, so the new action replaces the old one instead of causing an error.
 */
package app.lottery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public class ReceiverUtils {

    public static void registerReceiver(Context context, BroadcastReceiver receiver, String intentFilter) {
        try {
            unregisterReceiver(context, receiver);
            // App-private actions: from API 33 a runtime receiver must say it is not exported.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, new IntentFilter(intentFilter), Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, new IntentFilter(intentFilter));
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Unregistering a receiver that is not registered throws an exception, which is ignored here.
     * That lets registerReceiver call this unconditionally.
     */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception ex) {

        }
    }

}
