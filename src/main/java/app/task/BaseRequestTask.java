package app.task;

import android.content.Context;

import request.ApiRequest;
import request.RequestCallback;

public class BaseRequestTask extends ApiRequest {
    public BaseRequestTask() {
    }

    public BaseRequestTask(RequestCallback requestCallback, int i, Context context) {
        super(requestCallback, i, context);
    }

    /**
     * Subclasses must override this; reaching it throws AbstractMethodError at run time.
     */
    protected Object doInBackground(Object[] objArr) {
        throw new AbstractMethodError();
    }
}
