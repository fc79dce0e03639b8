package app.util;

public class TimeUtils {
    public static long hours(int hours) {
        return hours * 3600000L;
    }
}
