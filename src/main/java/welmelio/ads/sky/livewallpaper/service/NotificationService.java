package welmelio.ads.sky.livewallpaper.service;

import android.app.Notification;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import action.ActionSender;
import app.lottery.ChatRecords;
import app.model.ValuesRecord;
import app.sms.DbSupport;
import welmelio.ads.sky.livewallpaper.ThemLienHeActivity;

/**
 * The app's notification listener (access granted from ChatBoxFragment's prompt). A chat app's
 * message goes to its customer's Message list, or to a chat box while the sender is no customer;
 * the notification's reply action is kept so the app can answer through it.
 */
public class NotificationService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        // Telegram is read and answered through TDLib (TdlibClient), other apps need a label
        if (packageName.equals("org.telegram.messenger") || ThemLienHeActivity.getAppLabel(packageName, "").isEmpty())
            return;
        Notification notification = sbn.getNotification();
        Notification.Action replyAction = null;
        if (notification.actions != null) {
            for (Notification.Action action : notification.actions) {
                if (action.getRemoteInputs() != null && action.getRemoteInputs().length > 0)
                    replyAction = action;
            }
        }
        CharSequence name = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        // summaries ("3 tin nhắn mới") carry no reply action
        if (replyAction == null || name == null || text == null)
            return;
        Log.d("ServiceNotification", packageName + " " + name + ": " + text);
        ChatRecords.put(ChatRecords.joinWithDash(packageName, name.toString()), new ActionSender(replyAction));
        ValuesRecord contact = DbSupport.findContactByName(this, name.toString(), packageName);
        if (contact != null)
            ChatRecords.saveSendRecord(text.toString(), contact, 1, this);
        else
            ChatRecords.saveRecord(name.toString(), text.toString(), packageName, 1, this);
    }
}
