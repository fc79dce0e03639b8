package org.drinkless.tdlib;

/**
 * Stand-in for TDLib's TdApi (see Client): only the objects, functions and constructor ids the app
 * uses.
 */
public class TdApi {
    public abstract static class Object {
        /** TDLib's id of the object's type; only the authorization states, whose ids the app
         * compares, carry one here. */
        public int getConstructor() {
            return 0;
        }
    }

    public abstract static class Function extends Object {
    }

    public static class Ok extends Object {
    }

    public static class Error extends Object {
        public int code;
        public String message;

        public Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public String toString() {
            return "Error " + code + ": " + message;
        }
    }

    public abstract static class AuthorizationState extends Object {
    }

    public static class AuthorizationStateWaitPhoneNumber extends AuthorizationState {
        public static final int CONSTRUCTOR = 306402531;

        public int getConstructor() {
            return CONSTRUCTOR;
        }
    }

    public static class AuthorizationStateWaitCode extends AuthorizationState {
        public static final int CONSTRUCTOR = 52643073;

        public int getConstructor() {
            return CONSTRUCTOR;
        }
    }

    public static class AuthorizationStateReady extends AuthorizationState {
        public static final int CONSTRUCTOR = -1834871737;

        public int getConstructor() {
            return CONSTRUCTOR;
        }
    }

    public static class UpdateAuthorizationState extends Object {
        public AuthorizationState authorizationState;

        public UpdateAuthorizationState(AuthorizationState authorizationState) {
            this.authorizationState = authorizationState;
        }
    }

    public static class GetAuthorizationState extends Function {
    }

    public static class PhoneNumberAuthenticationSettings extends Object {
    }

    public static class SetAuthenticationPhoneNumber extends Function {
        public String phoneNumber;
        public PhoneNumberAuthenticationSettings settings;

        public SetAuthenticationPhoneNumber(String phoneNumber, PhoneNumberAuthenticationSettings settings) {
            this.phoneNumber = phoneNumber;
            this.settings = settings;
        }
    }

    public static class CheckAuthenticationCode extends Function {
        public String code;

        public CheckAuthenticationCode(String code) {
            this.code = code;
        }
    }

    public static class LogOut extends Function {
    }

    public static class FormattedText extends Object {
        public String text;
        public TextEntity[] entities;

        public FormattedText(String text, TextEntity[] entities) {
            this.text = text;
            this.entities = entities;
        }
    }

    public static class TextEntity extends Object {
    }

    public abstract static class InputMessageContent extends Object {
    }

    public static class LinkPreviewOptions extends Object {
    }

    public static class InputMessageText extends InputMessageContent {
        public FormattedText text;
        public LinkPreviewOptions linkPreviewOptions;
        public boolean clearDraft;

        public InputMessageText(FormattedText text, LinkPreviewOptions linkPreviewOptions, boolean clearDraft) {
            this.text = text;
            this.linkPreviewOptions = linkPreviewOptions;
            this.clearDraft = clearDraft;
        }
    }

    public abstract static class InputMessageReplyTo extends Object {
    }

    public static class MessageSendOptions extends Object {
    }

    public abstract static class ReplyMarkup extends Object {
    }

    public static class SendMessage extends Function {
        public long chatId;
        public long messageThreadId;
        public InputMessageReplyTo replyTo;
        public MessageSendOptions options;
        public ReplyMarkup replyMarkup;
        public InputMessageContent inputMessageContent;

        public SendMessage(long chatId, long messageThreadId, InputMessageReplyTo replyTo, MessageSendOptions options, ReplyMarkup replyMarkup, InputMessageContent inputMessageContent) {
            this.chatId = chatId;
            this.messageThreadId = messageThreadId;
            this.replyTo = replyTo;
            this.options = options;
            this.replyMarkup = replyMarkup;
            this.inputMessageContent = inputMessageContent;
        }
    }

    public abstract static class MessageContent extends Object {
    }

    public static class MessageText extends MessageContent {
        public FormattedText text;

        public MessageText(FormattedText text) {
            this.text = text;
        }
    }

    /** A message as the stand-in answers a send or delivers one: id, chat, direction and content. */
    public static class Message extends Object {
        public long id;
        public long chatId;
        public boolean isOutgoing;
        public MessageContent content;

        public Message(long id, long chatId, boolean isOutgoing, MessageContent content) {
            this.id = id;
            this.chatId = chatId;
            this.isOutgoing = isOutgoing;
            this.content = content;
        }

        public String toString() {
            return "Message " + id + " in chat " + chatId;
        }
    }

    public static class UpdateNewMessage extends Object {
        public Message message;

        public UpdateNewMessage(Message message) {
            this.message = message;
        }
    }
}
