package app.smssender;

/**
 * One text to send to one or more numbers.
 */
public class SmsRequest {
    final String text;
    final String[] recipients;

    public SmsRequest(String text, String[] recipients) {
        this.text = text;
        this.recipients = recipients;
    }
}
