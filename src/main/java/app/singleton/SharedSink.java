/*
 * Keeps one eagerly created instance behind a private constructor, so all callers share
 * SharedSink.INSTANCE.
 */
package app.singleton;

public final class SharedSink {
    public static final SharedSink INSTANCE = new SharedSink();

    private SharedSink() {
    }

    public void handle(Object intent) {
    }
}
