/*
 * Returns the one shared SharedSink, whichever Application is passed in.
 */
package app.singleton;

import android.app.Application;

public final class AppSingletonProvider {
    public static SharedSink getSingleton(Application app) {
        return SharedSink.INSTANCE;
    }
}
