/*
 * RequestTask runs one of ten server calls in the background, chosen by the integer requestType
 * given at construction. doInBackground first fails at once without a context, then checks the
 * network, then dispatches to a private do method. Each do method reads its inputs from the task
 * params, calls ServerApi, stores the response in queryResult and returns resultSuccess or
 * resultFailure. Failure leaves the server message in errorMessage, and success passes the
 * response data to setResult.
 */
package app.task;

import android.content.Context;

import app.net.ApiResponse;
import app.net.ServerApi;
import network.HttpClient;
import request.RequestCallback;
import request.RequestParam;

public class RequestTask extends BaseRequestTask {
    /**
     * Holds the most recent ServerApi response and is overwritten by each do method.
     */
    ApiResponse queryResult;

    public RequestTask() {
    }

    public RequestTask(RequestCallback requestCallback, int requestType, Context context) {
        super(requestCallback, requestType, context);
    }

    /**
     * Status 1 counts as success, and any other status copies the server message into
     * errorMessage. The same check appears in every do method below.
     */
    private Boolean doCheckLicense() {
        queryResult = ServerApi.checkLicense(context, getStringParam("type"));
        if (queryResult.getStatus() != 1) {
            errorMessage = queryResult.getMessage();
            return this.resultFailure;
        }
        setResult(queryResult.getData());
        return this.resultSuccess;
    }

    private Boolean doCheckAppUpdate() {
        queryResult = ServerApi.checkAppUpdate(context);
        if (queryResult.getStatus() != 1) {
            errorMessage = queryResult.getMessage();
            return this.resultFailure;
        }
        setResult(queryResult.getData());
        return this.resultSuccess;
    }

    private Boolean doRegisterDevice() {
        queryResult = ServerApi.registerDevice(getParam("data"), context);
        if (queryResult.getStatus() != 1) {
            errorMessage = queryResult.getMessage();
            return this.resultFailure;
        }
        setResult(queryResult.getData());
        return this.resultSuccess;
    }

    private Boolean doGetLotteryResults() {
        // Both date and isReset are read as string params and passed to the server in that order.
        queryResult = ServerApi.getLotteryResults(getStringParam("date"), getStringParam("isReset"), context);
        if (queryResult.getStatus() != 1) {
            errorMessage = queryResult.getMessage();
            return this.resultFailure;
        }
        setResult(queryResult.getData());
        return this.resultSuccess;
    }

    private Boolean doRestoreData() {
        queryResult = ServerApi.restoreData(context);
        if (queryResult.getStatus() != 1) {
            errorMessage = queryResult.getMessage();
            return this.resultFailure;
        }
        setResult(queryResult.getData());
        return this.resultSuccess;
    }

    private Boolean doSaveTextSetting() {
        queryResult = ServerApi.saveTextSetting(context, getStringParam("uid"));
        if (queryResult.getStatus() != 1) {
            errorMessage = queryResult.getMessage();
            return this.resultFailure;
        }
        setResult(queryResult.getData());
        return this.resultSuccess;
    }

    private Boolean doSaveFlagSetting() {
        // The isNow param is cast to Boolean and unboxed, so a missing or non-Boolean value throws
        // before the request is sent.
        queryResult = ServerApi.saveFlagSetting(context, ((Boolean) getParam("isNow")).booleanValue());
        if (queryResult.getStatus() != 1) {
            errorMessage = queryResult.getMessage();
            return this.resultFailure;
        }
        setResult(queryResult.getData());
        return this.resultSuccess;
    }

    private Boolean doSaveTextSettingAlt() {
        queryResult = ServerApi.saveTextSettingAlt(context, getStringParam("uid"));
        if (queryResult.getStatus() != 1) {
            errorMessage = queryResult.getMessage();
            return this.resultFailure;
        }
        setResult(queryResult.getData());
        return this.resultSuccess;
    }

    private Boolean doBackupData() {
        queryResult = ServerApi.backupData(context);
        if (queryResult.getStatus() != 1) {
            errorMessage = queryResult.getMessage();
            return this.resultFailure;
        }
        setResult(queryResult.getData());
        return this.resultSuccess;
    }

    private Boolean doTrackData() {
        queryResult = ServerApi.trackData(context);
        if (queryResult.getStatus() != 1) {
            errorMessage = queryResult.getMessage();
            return this.resultFailure;
        }
        setResult(queryResult.getData());
        return this.resultSuccess;
    }

    @Override
    protected Boolean doInBackground(RequestParam... requestParamArr) {
        // Without a context no request is attempted and errorMessage is left untouched.
        if (context == null) {
            return this.resultFailure;
        }
        // Request types 0, 1, 6 and 7 may run without a connection
        if (!HttpClient.isNetworkAvailable(this.context)) {
            if (!(requestType == 0 || requestType == 1 || requestType == 6 || requestType == 7)) {
                // Without a connection the other types fail with this fixed message and never
                // reach the switch.
                this.errorMessage = "Không có kết nối internet, vui lòng thử lại sau";
                return this.resultFailure;
            }
        }
        // The mapping from type to call is: 0 results, 1 license, 2 backup, 3 restore, 4 register,
        // 5 track, 6 and 7 the two text settings, 8 flag setting, 9 app update.
        switch (this.requestType) {
            case 0:
                return doGetLotteryResults();
            case 1:
                return doCheckLicense();
            case 2:
                return doBackupData();
            case 3:
                return doRestoreData();
            case 4:
                return doRegisterDevice();
            case 5:
                return doTrackData();
            case 6:
                return doSaveTextSetting();
            case 7:
                return doSaveTextSettingAlt();
            case 8:
                return doSaveFlagSetting();
            case 9:
                return doCheckAppUpdate();
            default:
                // Any other type falls through to BaseRequestTask, which throws
                // AbstractMethodError.
                return super.doInBackground(requestParamArr);
        }
    }

    @Override
    protected void onPostExecute(Boolean bool) {
        super.onPostExecute(bool);
    }

    @Override
    public RequestTask clone() {
        RequestTask requestTask = new RequestTask();
        requestTask.setParams(getParams());
        return requestTask;
    }
}
