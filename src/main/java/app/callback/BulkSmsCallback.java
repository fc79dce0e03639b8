package app.callback;

import java.util.ArrayList;

/**
 * Progress of a batch send (SmsHelper.sendSmsBatch): a text per sent or failed item, then either
 * onAllSent or the list of failed messages.
 */
public interface BulkSmsCallback {
    void onSendProgress(String text);

    void onSendError(String text);

    void onAllSent();

    void onFailedMessages(ArrayList<String> failed);
}
