package app.lottery;

import android.content.Context;
import android.util.Log;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

import app.model.ValuesRecord;
import app.sms.DbSupport;
import storage.SettingsStore;

/**
 * Holds the app's one TDLib client (Telegram) and the stored "logged in" flag.
 */
public class TdlibClient {
    private static Client client;

    public static synchronized Client getClient(Context context) {
        if (client == null) {
            initClient(context);
        }
        return client;
    }

    /** A new client, e.g. after log-out closed the old one; auth updates keep the flag current. */
    public static synchronized void initClient(Context context) {
        final Context appContext = context.getApplicationContext();
        client = Client.create(new Client.ResultHandler() {
            @Override
            public void onResult(TdApi.Object object) {
                if (object instanceof TdApi.UpdateAuthorizationState) {
                    TdApi.AuthorizationState state = ((TdApi.UpdateAuthorizationState) object).authorizationState;
                    setLogined(appContext, state.getConstructor() == TdApi.AuthorizationStateReady.CONSTRUCTOR);
                } else if (object instanceof TdApi.UpdateNewMessage) {
                    receiveMessage(appContext, ((TdApi.UpdateNewMessage) object).message);
                }
            }
        }, null, null);
    }

    /**
     * An incoming text is taken in as NotificationService takes a chat app's: stored (and processed)
     * as the message of the Telegram customer of its chat, else kept in a Telegram chat box named by
     * the chat id, which the box's replies and the customer made from it take as their chat.
     */
    static void receiveMessage(Context context, TdApi.Message message) {
        if (message.isOutgoing || !(message.content instanceof TdApi.MessageText))
            return;
        String text = ((TdApi.MessageText) message.content).text.text;
        // Telegram customers stored without id_telegram carry their box's chat id as their id
        DbSupport.updateTelegramIds();
        ValuesRecord contact = DbSupport.getContactByTelegramId(message.chatId);
        if (contact != null)
            ChatRecords.saveSendRecord(text, contact, 1, context);
        else
            ChatRecords.saveRecord(message.chatId + "", text, "org.telegram.messenger", 1, context);
    }

    public static void checkAuthState(Context context) {
        final Context appContext = context.getApplicationContext();
        getClient(context).send(new TdApi.GetAuthorizationState(), new Client.ResultHandler() {
            @Override
            public void onResult(TdApi.Object object) {
                Log.d("TeleAuth", "checkAuthState: " + object);
                setLogined(appContext, object.getConstructor() == TdApi.AuthorizationStateReady.CONSTRUCTOR);
            }
        });
    }

    public static boolean isLogined(Context context) {
        return SettingsStore.getBoolean("TELEGRAM_LOGINED", context, false);
    }

    public static void setLogined(Context context, boolean logined) {
        SettingsStore.putBoolean("TELEGRAM_LOGINED", logined, context);
    }

    /** Sends a text message to a chat; TDLib answers the handler with the message or an error. */
    public static void sendButtonMessage(Context context, long chatId, String text, Client.ResultHandler handler) {
        TdApi.InputMessageText content = new TdApi.InputMessageText(new TdApi.FormattedText(text, null), null, false);
        getClient(context).send(new TdApi.SendMessage(chatId, 0, null, null, null, content), handler);
    }
}
