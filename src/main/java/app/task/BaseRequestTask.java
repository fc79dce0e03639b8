/*
 * Base request task whose doInBackground must be overridden; both constructors pass straight to
 * ApiRequest.
 */
package app.task;

import android.content.Context;

import app.api.ApiRequest;
import request.RequestCallback;
import request.RequestParam;

public class BaseRequestTask extends ApiRequest {
    public BaseRequestTask() {
    }

    public BaseRequestTask(RequestCallback requestCallback, int requestType, Context context) {
        super(requestCallback, requestType, context);
    }

    /**
     * A subclass that reaches this for an unhandled request type gets an AbstractMethodError.
     */
    protected Boolean doInBackground(RequestParam... requestParamArr) {
        throw new AbstractMethodError();
    }
}
