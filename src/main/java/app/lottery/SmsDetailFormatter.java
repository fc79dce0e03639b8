package app.lottery;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import app.model.ValuesRecord;
import app.text.TextConverter;
import app.sms.DbSupport;

/**
 * Texts of a message's bets checked against the day's results: numbers that came out are shown
 * in red. The đề/ba càng/đầu/đuôi results are read from PercentHelper's shared fields.
 */
public class SmsDetailFormatter {

    /** One parsed item (SmsFormatter.processMessages) as HTML: "Lô: 12,<red>34</red> x 10 d". */
    public static String formatDetail(String ketqua, double tien, Integer type, Integer xien, HashMap<String, Boolean> lo, HashMap<String, Boolean> loDau) {
        return getLabel(type, xien) + ": " + joinNumbers(ketqua, type, xien, new JSONArray(lo.keySet()), new JSONArray(loDau.keySet()), true)
                + " x " + SettingsUtils.formatNumberWithSuffix(tien, "") + getUnit(type);
    }

    /** The detail line of a list row: each bet kind's pairs and total, with the winning numbers. */
    public static String formatDetail(Context context, ValuesRecord message) {
        return buildLines(message, true).replace("\n", "<br>");
    }

    /** The plain text (no accents, for SMS) sent to the customer by "Báo đại lý". */
    public static String formatSummary(Context context, ValuesRecord message) {
        return TextConverter.stripAccents(buildLines(message, false));
    }

    private static String buildLines(ValuesRecord message, boolean html) {
        String data = message.getStringOrDefault("data_processed", "");
        if (data.isEmpty()) return ""; // not processed
        JSONArray[] results = loadResults(message.getStringOrDefault("date", ""));
        StringBuilder text = new StringBuilder();
        try {
            JSONArray groups = new JSONArray(data);
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                int type = group.optInt("type", -1);
                text.append(getLabel(type, 0)).append(" ").append(group.optInt("tongCap", 0)).append(" cặp: ")
                        .append(SettingsUtils.formatNumberWithSuffix(group.optDouble("tongTien", 0), "")).append(getUnit(type));
                if (results != null) {
                    StringBuilder wins = new StringBuilder();
                    JSONArray rows = group.optJSONArray("ketQua");
                    for (int r = 0; rows != null && r < rows.length(); r++) {
                        JSONObject row = rows.getJSONObject(r);
                        String won = joinNumbers(row.optString("ketqua", "[]"), type, row.optInt("xien", 0), results[0], results[1], false);
                        if (!won.isEmpty()) wins.append(wins.length() > 0 ? "," : "").append(won);
                    }
                    String result = wins.length() > 0 ? " - Trúng: " + wins : " - Trượt";
                    text.append(html && wins.length() > 0 ? "<font color='#FF0000'>" + result + "</font>" : result);
                }
                text.append("\n");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text.toString().trim();
    }

    /** The date's lô and lô đầu numbers, with PercentHelper's fields set; null when incomplete. */
    private static JSONArray[] loadResults(String date) {
        ValuesRecord ketQua = DbSupport.getKetQuaXoSoByDate(date);
        if (!DbSupport.isKetQuaComplete(ketQua)) return null;
        JSONArray[] results = {new JSONArray(), new JSONArray()};
        try {
            results[0] = new JSONArray(ketQua.getStringOrDefault("lo", "[]"));
            results[1] = new JSONArray(ketQua.getStringOrDefault("lodau", "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PercentHelper.setResults(ketQua);
        return results;
    }

    /**
     * The numbers of ketqua joined with ","; xiên combinations (nested arrays, or a flat list of
     * xien numbers each for type 1) are joined with "-". With all=false only the winners are kept.
     */
    private static String joinNumbers(String ketqua, int type, int xien, JSONArray lo, JSONArray loDau, boolean all) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray numbers = new JSONArray(ketqua);
            int step = (type == 1 && xien > 0 && numbers.length() > 0 && !(numbers.get(0) instanceof JSONArray)) ? xien : 1;
            for (int i = 0; i < numbers.length(); i += step) {
                String number;
                boolean win;
                if (numbers.get(i) instanceof JSONArray || step > 1) {
                    JSONArray combo = numbers.get(i) instanceof JSONArray ? numbers.getJSONArray(i) : new JSONArray();
                    for (int j = 0; step > 1 && j < step && i + j < numbers.length(); j++) combo.put(numbers.get(i + j));
                    number = "";
                    win = combo.length() > 0;
                    for (int j = 0; j < combo.length(); j++) {
                        number += (j > 0 ? "-" : "") + combo.getString(j);
                        win = win && PercentHelper.count(lo, combo.getString(j)) > 0;
                    }
                } else {
                    number = numbers.getString(i);
                    win = PercentHelper.hits(type, number, lo, loDau) > 0;
                }
                if (!all && !win) continue;
                if (text.length() > 0) text.append(",");
                text.append(win && all ? "<font color='#FF0000'><b>" + number + "</b></font>" : number);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    private static String getLabel(int type, int xien) {
        return type == 1 ? (xien > 0 ? "Xiên " + xien : "Xiên") : SmsFormatter.getTypeLabel(type);
    }

    private static String getUnit(int type) {
        return (type == 0 || type == 10 || type == 11) ? "d" : "n";
    }
}
