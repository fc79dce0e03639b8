package app.lottery;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import app.sms.DbSupport;

import app.model.ValuesRecord;

/**
 * Percent bars (steps of 5), and the summary tables of processed messages checked against the
 * day's results: per row and kind (Đề, Lô, Xiên, Ba càng) the amount bet and the amount that hit.
 */
public class PercentHelper {
    // The day's results, set by the screen before it builds a table
    public static String de = "", baCang = "", dauDb = "", dauNhat = "", ditNhat = "", cangGiua = "";

    private static final int STEP = 5;

    public static int toPercent(int progress) {
        return Math.round(progress / (float) STEP) * STEP;
    }

    /** Snaps the bar to the step and shows the percent next to it. */
    public static void updatePercentText(int progress, TextView textView, SeekBar seekBar) {
        int percent = toPercent(progress);
        if (percent != progress) seekBar.setProgress(percent);
        textView.setText(percent + "%");
    }

    /** The numbers of a number → total record, largest total first. */
    public static ArrayList<String> getKeys(final ValuesRecord totals) {
        ArrayList<String> keys = totals.keys();
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Double.compare(totals.getDoubleOrDefault(b, 0L), totals.getDoubleOrDefault(a, 0L));
            }
        });
        return keys;
    }

    private static final String[] KINDS = {"Đề", "Lô", "Xiên", "Ba càng"};

    /** Received (sent = false) or sent messages, one row per customer. */
    public static View buildTableView(Activity activity, ArrayList<ValuesRecord> messages, JSONArray lo, JSONArray loDau, boolean sent) {
        return table(activity, sent ? "Chuyển đi" : "Nhận về", group(messages, lo, loDau, false, false));
    }

    /** Received and sent messages in two tables. */
    public static View buildListView(Activity activity, ArrayList<ValuesRecord> messages, JSONArray lo, JSONArray loDau) {
        ArrayList<ValuesRecord> received = new ArrayList<>(), sent = new ArrayList<>();
        for (ValuesRecord message : messages) {
            (message.getIntegerOrDefault("type", 1) == 2 ? sent : received).add(message);
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(buildTableView(activity, received, lo, loDau, false));
        layout.addView(buildTableView(activity, sent, lo, loDau, true));
        return layout;
    }

    /** What each customer leaves with the agent: received minus sent. */
    public static View buildGroupedView(Activity activity, ArrayList<ValuesRecord> messages, JSONArray lo, JSONArray loDau) {
        return table(activity, "Giữ lại", group(messages, lo, loDau, false, true));
    }

    /** One row per processed message of the date (of one customer, or all when uid is empty). */
    public static View buildDateView(Activity activity, String date, String uid, JSONArray lo, JSONArray loDau) {
        return table(activity, "Chi tiết " + date, group(DbSupport.getMessagesByDate(date, uid, 3), lo, loDau, true, false));
    }

    /** [kind][0 = bet, 1 = hit] per row; sent messages count negative when net. */
    private static LinkedHashMap<String, double[][]> group(ArrayList<ValuesRecord> messages, JSONArray lo, JSONArray loDau, boolean perMessage, boolean net) {
        LinkedHashMap<String, double[][]> rows = new LinkedHashMap<>();
        for (int m = 0; m < messages.size(); m++) {
            ValuesRecord message = messages.get(m);
            boolean sent = message.getIntegerOrDefault("type", 1) == 2;
            String key = message.getStringOrDefault("name", "");
            if (perMessage)
                key = (m + 1) + ". " + key + " " + message.getStringOrDefault("hour", "") + (sent ? " (chuyển)" : " (nhận)");
            if (!rows.containsKey(key)) rows.put(key, new double[4][2]);
            double[][] totals = rows.get(key);
            int sign = net && sent ? -1 : 1;
            try {
                JSONArray items = new JSONArray(message.getStringOrDefault("data_processed", "[]"));
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    int type = item.getInt("type");
                    int kind = type == 0 || type == 10 || type == 11 ? 1 : type == 1 || type == 6 || type == 7 ? 2 : type == 3 ? 3 : 0;
                    JSONArray bets = item.getJSONArray("ketQua");
                    for (int b = 0; b < bets.length(); b++) {
                        double tien = bets.getJSONObject(b).optDouble("tien", 0);
                        // ketqua is JSON text, or an array of arrays for xiên
                        JSONArray numbers = new JSONArray(bets.getJSONObject(b).optString("ketqua", "[]"));
                        for (int n = 0; n < numbers.length(); n++) {
                            totals[kind][0] += sign * tien;
                            totals[kind][1] += sign * tien * hits(type, numbers.getString(n), lo, loDau);
                        }
                    }
                }
            } catch (JSONException e) {
                Log.d("PercentHelper", "data_processed: " + e.getMessage());
            }
        }
        return rows;
    }

    /** Sets the fields above from a date's results, as the screens do before building. */
    static void setResults(ValuesRecord ketQua) {
        de = ketQua.getStringOrDefault("de", "");
        baCang = ketQua.getStringOrDefault("bacang", "");
        dauDb = ketQua.getStringOrDefault("dauDb", "");
        dauNhat = ketQua.getStringOrDefault("daunhat", "");
        ditNhat = ketQua.getStringOrDefault("ditnhat", "");
        cangGiua = ketQua.getStringOrDefault("canggiua", "");
    }

    /** How many times a number (every number of a xiên) comes out in the results set above. */
    static int hits(int type, String number, JSONArray lo, JSONArray loDau) throws JSONException {
        switch (type) {
            case 0: case 11: return count(lo, number);
            case 10: return count(loDau, number);
            case 1: case 6: case 7:
                JSONArray xien = new JSONArray(number);
                for (int i = 0; i < xien.length(); i++) {
                    if (count(lo, xien.getString(i)) == 0) return 0;
                }
                return 1;
            case 3: return number.equals(baCang) ? 1 : 0;
            case 4: return number.equals(ditNhat) ? 1 : 0;
            case 5: return number.equals(cangGiua) ? 1 : 0;
            case 8: return number.equals(dauNhat) ? 1 : 0;
            case 9: return number.equals(dauDb) ? 1 : 0;
            default: return number.equals(de) ? 1 : 0;
        }
    }

    static int count(JSONArray values, String number) throws JSONException {
        int count = 0;
        for (int i = 0; i < values.length(); i++) {
            if (values.getString(i).equals(number)) count++;
        }
        return count;
    }

    /** Header, one row per entry and a total row; each cell is "bet / hit". */
    private static View table(Activity activity, String title, LinkedHashMap<String, double[][]> rows) {
        TableLayout table = new TableLayout(activity);
        table.setStretchAllColumns(true);
        addRow(table, title, KINDS);
        double[][] sum = new double[4][2];
        for (Map.Entry<String, double[][]> row : rows.entrySet()) {
            String[] cells = new String[4];
            for (int k = 0; k < 4; k++) {
                cells[k] = SettingsUtils.formatNumber(row.getValue()[k][0]) + " / " + SettingsUtils.formatNumber(row.getValue()[k][1]);
                sum[k][0] += row.getValue()[k][0];
                sum[k][1] += row.getValue()[k][1];
            }
            addRow(table, row.getKey(), cells);
        }
        String[] cells = new String[4];
        for (int k = 0; k < 4; k++) {
            cells[k] = SettingsUtils.formatNumber(sum[k][0]) + " / " + SettingsUtils.formatNumber(sum[k][1]);
        }
        addRow(table, "Tổng", cells);
        return table;
    }

    private static void addRow(TableLayout table, String name, String[] cells) {
        TableRow row = new TableRow(table.getContext());
        TextView label = new TextView(table.getContext());
        label.setText(name);
        row.addView(label);
        for (String cell : cells) {
            TextView text = new TextView(table.getContext());
            text.setText(cell);
            row.addView(text);
        }
        table.addView(row);
    }
}
