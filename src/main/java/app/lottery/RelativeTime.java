package app.lottery;

import android.text.format.DateUtils;

/**
 * The time of a chat or log row, told relative to now ("5 phút trước").
 */
public class RelativeTime {
    public static String formatTimeAgo(long millis) {
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
