package app.lottery;

import android.content.Context;
import android.util.Log;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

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
                }
            }
        }, null, null);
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
