package app.ui;

/**
 * The picked day, as the millis of its start.
 */
public interface StartDateCallback {
    void onDateSelected(long millis);
}
