package action;

import android.app.Notification;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The reply action of a chat app's notification, captured by the notification listener. send()
 * answers the conversation through it as the chat app's own reply box would.
 */
public class ActionSender {
    private final Notification.Action action;

    public ActionSender(Notification.Action action) {
        this.action = action;
    }

    public void send(Context context, String text) throws Exception {
        RemoteInput[] inputs = action.getRemoteInputs();
        Bundle results = new Bundle();
        for (RemoteInput input : inputs) {
            results.putCharSequence(input.getResultKey(), text);
        }
        Intent intent = new Intent();
        RemoteInput.addResultsToIntent(inputs, intent, results);
        action.actionIntent.send(context, 0, intent);
    }
}
