package app.lottery;

import android.content.Context;
import android.util.Log;

/**
 * Reports failures met while processing a message (tag, then the text and the exception message).
 */
public class AnalyticsTracker {

    private static AnalyticsTracker instance;

    public static synchronized AnalyticsTracker getInstance(Context context) {
        if (instance == null)
            instance = new AnalyticsTracker();
        return instance;
    }

    public void trackCrash(String tag, String message) {
        Log.e(tag, message);
    }
}
