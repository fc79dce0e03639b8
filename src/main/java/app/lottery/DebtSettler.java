package app.lottery;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.model.ValuesRecord;
import app.sms.DbSupport;

/**
 * Revenue (lãi lỗ) of each customer for a day, from the day's processed messages and results,
 * stored in DoanhThus by kind (de, lo, xien, bacang). Received bets (type 1) count as money in,
 * passed-on bets (type 2) as money out; amounts are in thousands (n).
 */
public class DebtSettler {

    public static void settleDebts(Context context, String date) {
        ValuesRecord result = DbSupport.getKetQuaXoSoByDate(date);
        if (result == null || !DbSupport.isKetQuaComplete(result)) return;
        PercentHelper.setResults(result);
        ArrayList<ValuesRecord> contacts = DbSupport.getContacts();
        for (ValuesRecord contact : contacts) {
            String uid = contact.getStringOrDefault("id", "");
            double[] sums = new double[4]; // de, lo, xien, bacang
            for (ValuesRecord message : DbSupport.getMessagesByDate(date, uid, 3)) {
                int sign = message.getIntegerOrDefault("type", 1) == 2 ? -1 : 1;
                try {
                    JSONArray items = new JSONArray(message.getStringOrDefault("data_processed", "[]"));
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        addItem(sums, item.getInt("type"), item.getJSONArray("ketQua"), contact, result, sign);
                    }
                } catch (JSONException e) {
                    Log.d("DebtSettler", "data_processed: " + e.getMessage());
                }
            }
            ValuesRecord doanhThu = DbSupport.getOrCreateDoanhThu(context, uid, date);
            doanhThu.putLong("time", SettingsUtils.dateToMillis(date));
            doanhThu.putDouble("de", sums[0]);
            doanhThu.putDouble("lo", sums[1]);
            doanhThu.putDouble("xien", sums[2]);
            doanhThu.putDouble("bacang", sums[3]);
            DbSupport.saveDoanhThu(context, doanhThu);
        }
    }

    private static void addItem(double[] sums, int type, JSONArray rows, ValuesRecord contact, ValuesRecord result, int sign) throws JSONException {
        String prices;
        int kind;
        switch (type) {
            case 0: case 10: case 11: prices = "lo"; kind = 1; break;
            case 3: prices = "baCang"; kind = 3; break;
            case 4: case 8: prices = "giaiNhat"; kind = 0; break;
            case 5: prices = "cangGiua"; kind = 0; break;
            case 1: case 6: case 7: prices = "xien"; kind = 2; break;
            default: prices = "de"; kind = 0; break;
        }
        JSONArray lo = new JSONArray(result.getStringOrDefault("lo", "[]")), loDau = type == 10 ? new JSONArray(result.getStringOrDefault("lodau", "[]")) : null;
        for (int r = 0; r < rows.length(); r++) {
            JSONObject row = rows.getJSONObject(r);
            double tien = row.optDouble("tien", 0);
            // ketqua is JSON text, or an array of arrays for xiên
            JSONArray numbers = new JSONArray(row.optString("ketqua", "[]"));
            for (int n = 0; n < numbers.length(); n++) {
                String number = numbers.getString(n);
                String suffix = "";
                if (kind == 2) suffix = new JSONArray(number).length() + "";
                double danh = contact.getDoubleOrDefault(prices + "Danh" + suffix, 0L);
                double an = contact.getDoubleOrDefault(prices + "An" + suffix, 0L);
                sums[kind] += sign * tien * (danh - an * PercentHelper.hits(type, number, lo, loDau)) / 1000;
            }
        }
    }
}
