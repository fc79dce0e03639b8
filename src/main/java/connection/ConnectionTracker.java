package connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import util.ClientLibraryUtils;

/**
 * A singleton used to bind to services. It is used instead of calling
 * {@link Context#bindService(Intent, ServiceConnection, int)} directly so that services in
 * stopped packages are not bound to.
 */
public final class ConnectionTracker {

    /**
     * Lock object for creating the singleton; it is not exposed, so no outside code can hold it.
     */
    private static final Object lock = new Object();
    /**
     * volatile so that the unlocked read in getInstance sees a fully constructed instance.
     */
    private static volatile ConnectionTracker instance;

    private ConnectionTracker() {
    }


    /**
     * Gets the singleton {@link ConnectionTracker} instance.
     */
    public static ConnectionTracker getInstance() {
        // The first check skips locking once the instance exists. The second check, under the
        // lock, stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ConnectionTracker();
                }
            }
        }

        return instance;
    }

    /**
     * Binds to a service in the same manner as
     * {@link Context#bindService(Intent, ServiceConnection, int)} with the addition of
     * verifying that the package name containing the service being bound to is not stopped.
     */
    public final boolean bind(Context context, Intent intent,
                              ServiceConnection serviceConnection, int flags) {
        return this.bindChecked(context, context.getClass().getName(), intent, serviceConnection, flags);
    }

    /**
     * Verify that a package name is not stopped and then binds to a service.
     */
    public final boolean bindChecked(
            Context context,
            String logTag,
            Intent intent,
            ServiceConnection serviceConnection,
            int flags
    ) {
        ComponentName component = intent.getComponent();
        // An intent with no explicit component is never treated as stopped, so implicit intents
        // always reach bindService.
        boolean stopped = component != null && ClientLibraryUtils.isPackageStopped(context, component.getPackageName());
        if (stopped) {
            // The refusal returns false, the same value as a failed bindService, so callers handle
            // both cases alike.
            Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
            return false;
        } else {
            return context.bindService(intent, serviceConnection, flags);
        }
    }

}
