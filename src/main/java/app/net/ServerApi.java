package app.net;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import app.json.JsonListParser;
import app.lottery.SettingsUtils;
import app.model.ValuesRecord;
import app.sms.DbSupport;
import network.HttpClient;
import storage.SettingsStore;

/**
 * The app's server calls: each posts JSON to the base URL (setting SERVER_URL) and reads
 * {"status": 1 on success, "message", "data"}.
 */
public class ServerApi {
    public static final String KEY_SERVER_URL = "SERVER_URL";
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8090/";

    /**
     * Fetches the results of date (dd-MM-yyyy) and stores them, since every caller re-reads them
     * from KetQuaXoSo.
     */
    public static ApiResponse getLotteryResults(String date, String isReset, Context context) {
        JSONObject body = request(context);
        put(body, "date", date);
        put(body, "isReset", isReset);
        ApiResponse response = post(context, "results", body);
        if (response.getStatus() != 1 || !(response.getData() instanceof JSONObject)) return response;
        response = toRecord(response);
        if (response.getStatus() != 1) return response;
        ValuesRecord ketQuaXoSo = (ValuesRecord) response.getData();
        ketQuaXoSo.putString("date", date);
        DbSupport.saveKetQuaXoSo(ketQuaXoSo);
        return response;
    }

    /**
     * The licence state is written only from what the server answers.
     */
    public static ApiResponse checkLicense(Context context, String type) {
        JSONObject body = request(context);
        put(body, "type", type);
        ApiResponse response = post(context, "license", body);
        if (response.getData() instanceof JSONObject) {
            JSONObject data = (JSONObject) response.getData();
            if (data.has("ENABLE")) SettingsUtils.setEnabled(data.optInt("ENABLE", -1), context);
            if (data.has("HSD")) SettingsUtils.setExpiryDate(data.optString("HSD"), context);
            if (data.has("IMEI_DISPLAY")) SettingsUtils.setImeiDisplay(context, data.optString("IMEI_DISPLAY"));
        }
        return response;
    }

    /**
     * Sends the contacts and the debt closings; messages come back from the phone on restore.
     */
    public static ApiResponse backupData(Context context) {
        JSONObject body = request(context);
        try {
            body.put("contacts", new JSONArray(DbSupport.getContactsJson()));
            body.put("chotCongNo", new JSONArray(DbSupport.getChotCongNoWorkerJson()));
        } catch (JSONException e) {
            return new ApiResponse(0, e.getMessage(), null);
        }
        return post(context, "backup", body);
    }

    public static ApiResponse restoreData(Context context) {
        ApiResponse response = post(context, "restore", request(context));
        if (response.getStatus() != 1 || !(response.getData() instanceof JSONObject)) return response;
        JSONObject data = (JSONObject) response.getData();
        ArrayList<ValuesRecord> contacts, chotCongNo;
        try {
            contacts = JsonListParser.parse(data.optString("contacts", "[]"));
            chotCongNo = JsonListParser.parse(data.optString("chotCongNo", "[]"));
        } catch (JSONException e) {
            return new ApiResponse(0, e.getMessage(), null);
        }
        DbSupport.clearTables();
        DbSupport.restoreSms(contacts, context);
        DbSupport.saveChotCongNoWorker(chotCongNo);
        return response;
    }

    public static ApiResponse registerDevice(Object data, Context context) {
        JSONObject body = request(context);
        put(body, "data", data instanceof ValuesRecord ? ((ValuesRecord) data).toJson() : String.valueOf(data));
        return post(context, "register", body);
    }

    /**
     * Reports once a day.
     */
    public static ApiResponse trackData(Context context) {
        if (SettingsUtils.isTrackingToday(context)) return new ApiResponse(1, "", null);
        JSONObject body = request(context);
        put(body, "date", SettingsUtils.getTodayDateDash());
        ApiResponse response = post(context, "track", body);
        if (response.getStatus() == 1) SettingsUtils.markTrackingToday(context);
        return response;
    }

    public static ApiResponse saveTextSetting(Context context, String uid) {
        JSONObject body = request(context);
        put(body, "uid", uid);
        return post(context, "settings/text", body);
    }

    public static ApiResponse saveTextSettingAlt(Context context, String uid) {
        JSONObject body = request(context);
        put(body, "uid", uid);
        return post(context, "settings/text-alt", body);
    }

    public static ApiResponse saveFlagSetting(Context context, boolean isNow) {
        JSONObject body = request(context);
        put(body, "isNow", isNow);
        return post(context, "settings/flag", body);
    }

    /**
     * The answer's data becomes a ValuesRecord (Required, AppVersionNumber, AppUrl, Message).
     */
    public static ApiResponse checkAppUpdate(Context context) {
        ApiResponse response = post(context, "update", request(context));
        if (response.getStatus() != 1 || !(response.getData() instanceof JSONObject)) return response;
        return toRecord(response);
    }

    private static JSONObject request(Context context) {
        JSONObject body = new JSONObject();
        put(body, "device", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        put(body, "version", 1803);
        return body;
    }

    private static void put(JSONObject body, String key, Object value) {
        try {
            body.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    private static ApiResponse post(Context context, String path, JSONObject body) {
        String url = SettingsStore.getString(KEY_SERVER_URL, context, DEFAULT_SERVER_URL);
        if (!url.endsWith("/")) url += "/";
        try {
            JSONObject answer = new JSONObject(HttpClient.postJson(url + path, body.toString()));
            return new ApiResponse(answer.optInt("status", 0), answer.optString("message", ""), answer.opt("data"));
        } catch (IOException e) {
            return new ApiResponse(0, "Không kết nối được máy chủ, vui lòng thử lại sau", null);
        } catch (JSONException e) {
            return new ApiResponse(0, e.getMessage(), null);
        }
    }

    private static ApiResponse toRecord(ApiResponse response) {
        try {
            return new ApiResponse(1, response.getMessage(), JsonListParser.parse("[" + response.getData() + "]").get(0));
        } catch (JSONException e) {
            return new ApiResponse(0, e.getMessage(), null);
        }
    }
}
