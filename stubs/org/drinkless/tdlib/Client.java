package org.drinkless.tdlib;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for TDLib's Java client (org.drinkless.tdlib.Client, a native library that is not
 * served). No network: the account's authorization state moves phone -> code -> ready and is kept
 * across clients as TDLib keeps it in its database; sent messages are recorded in sentMessages and
 * answered with a message object; receiveMessage delivers a chat's incoming text to the update
 * handler. Results are delivered at once on the calling thread.
 */
public final class Client {
    public interface ResultHandler {
        void onResult(TdApi.Object object);
    }

    public interface ExceptionHandler {
        void onException(Throwable e);
    }

    /** The login code the stand-in "sends" to the phone. */
    public static String loginCode = "12345";
    public static final List<TdApi.Message> sentMessages = new ArrayList<>();
    private static TdApi.AuthorizationState authorizationState = new TdApi.AuthorizationStateWaitPhoneNumber();

    private final ResultHandler updateHandler;

    private Client(ResultHandler updateHandler) {
        this.updateHandler = updateHandler;
    }

    public static Client create(ResultHandler updateHandler, ExceptionHandler updateExceptionHandler, ExceptionHandler defaultExceptionHandler) {
        Client client = new Client(updateHandler);
        client.update();
        return client;
    }

    public void send(TdApi.Function query, ResultHandler resultHandler) {
        TdApi.Object result = run(query);
        if (resultHandler != null)
            resultHandler.onResult(result);
    }

    private synchronized TdApi.Object run(TdApi.Function query) {
        int state = authorizationState.getConstructor();
        if (query instanceof TdApi.GetAuthorizationState)
            return authorizationState;
        if (query instanceof TdApi.SetAuthenticationPhoneNumber) {
            if (state != TdApi.AuthorizationStateWaitPhoneNumber.CONSTRUCTOR)
                return new TdApi.Error(400, "Unexpected phone number");
            String phone = ((TdApi.SetAuthenticationPhoneNumber) query).phoneNumber;
            if (phone == null || !phone.replace("+", "").matches("[0-9]{6,15}"))
                return new TdApi.Error(400, "PHONE_NUMBER_INVALID");
            return setState(new TdApi.AuthorizationStateWaitCode());
        }
        if (query instanceof TdApi.CheckAuthenticationCode) {
            if (state != TdApi.AuthorizationStateWaitCode.CONSTRUCTOR)
                return new TdApi.Error(400, "Unexpected code");
            if (!loginCode.equals(((TdApi.CheckAuthenticationCode) query).code))
                return new TdApi.Error(400, "PHONE_CODE_INVALID");
            return setState(new TdApi.AuthorizationStateReady());
        }
        if (query instanceof TdApi.LogOut)
            return setState(new TdApi.AuthorizationStateWaitPhoneNumber());
        if (query instanceof TdApi.SendMessage) {
            if (state != TdApi.AuthorizationStateReady.CONSTRUCTOR)
                return new TdApi.Error(401, "Unauthorized");
            TdApi.SendMessage send = (TdApi.SendMessage) query;
            TdApi.MessageText content = new TdApi.MessageText(((TdApi.InputMessageText) send.inputMessageContent).text);
            TdApi.Message message = new TdApi.Message(sentMessages.size() + 1, send.chatId, true, content);
            sentMessages.add(message);
            return message;
        }
        return new TdApi.Error(400, "Unsupported query");
    }

    /** The phone's Telegram, standing in: a text message from the chat reaches the update handler. */
    public void receiveMessage(long chatId, String text) {
        TdApi.MessageText content = new TdApi.MessageText(new TdApi.FormattedText(text, null));
        updateHandler.onResult(new TdApi.UpdateNewMessage(new TdApi.Message(0, chatId, false, content)));
    }

    private TdApi.Object setState(TdApi.AuthorizationState state) {
        authorizationState = state;
        update();
        return new TdApi.Ok();
    }

    private void update() {
        if (updateHandler != null)
            updateHandler.onResult(new TdApi.UpdateAuthorizationState(authorizationState));
    }
}
