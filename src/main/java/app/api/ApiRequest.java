package app.api;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

import request.RequestCallback;
import request.RequestParam;

/**
 * Base of the server tasks: holds the named params, the result and the callback it reports to.
 */
public abstract class ApiRequest extends AsyncTask<RequestParam, Void, Boolean> {
    protected Context context;
    protected int requestType;
    protected String errorMessage;
    protected Boolean resultSuccess = Boolean.TRUE;
    protected Boolean resultFailure = Boolean.FALSE;
    private RequestCallback callback;
    private HashMap<String, Object> params = new HashMap<>();
    private Object result;

    public ApiRequest() {
    }

    public ApiRequest(RequestCallback callback, int requestType, Context context) {
        this.callback = callback;
        this.requestType = requestType;
        this.context = context;
    }

    public void addParam(String key, Object value) {
        params.put(key, value);
    }

    public Object getParam(String key) {
        return params.get(key);
    }

    public String getStringParam(String key) {
        Object value = params.get(key);
        return value == null ? null : value.toString();
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (callback == null) return;
        if (Boolean.TRUE.equals(success)) {
            callback.onResponse(requestType, result, null);
        } else {
            callback.onError(requestType, errorMessage);
        }
    }
}
