package request;

/**
 * Receives the outcome of a server request; callers override the method they need.
 */
public class RequestCallback {
    public void onResponse(int requestType, Object result, String message) {
    }

    public void onError(int requestType, String error) {
    }
}
