package listener;

/**
 * Result of sending one SMS.
 */
public interface SendCallback {
    void onSuccess();

    void onFailure();
}
