package app.ui;

/**
 * The picked day, as the millis of its end.
 */
public interface EndDateCallback {
    void onDateSelected(long millis);
}
