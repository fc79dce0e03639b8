/*
 * Displays one date's prize table and the controls around it. Picking a date, pressing the restore
 * button, the delayed first load and the reload broadcast all go through loadData, which either
 * shows the empty view or sends a request carrying date and isReset. A reply with code 0, or an
 * error passed on by onError, clears rootLayout and re-reads the stored record for date from
 * DbSupport. It then sets which of the live text, restore button and send-SMS button are visible
 * from the SettingsUtils checks, and hands the first parsed entry of the record's "data" field to
 * showResults.
 */
package app.debt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.startup.lotovip.R;

import app.sms.DbSupport;
import app.task.RequestTask;
import app.lottery.SettingsUtils;
import app.lottery.SmsHelper;
import app.lottery.ReceiverUtils;
import app.model.ValuesRecord;
import network.HttpClient;
import app.callback.DateCallback;
import listener.SendCallback;
import app.json.JsonListParser;
import app.api.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows the prize table for one date. The table is fetched by RequestTask and rendered from the
 * local record in onServerResponse. reloadReceiver is registered for "reload_xsmb" each time the view is
 * created or the fragment starts, and unregistered in onStop.
 */
public class ResultFragment extends PickerFragment {
    LinearLayout rootLayout;
    TextView dateText;
    /**
     * Set once per instance to today's dashed date and overwritten only by the date picker.
     * loadData, DbSupport's lookup and the send-button visibility test all read this field rather
     * than taking a parameter.
     */
    String date = SettingsUtils.getTodayDateDash();
    View sendSmsButton, restoreButton, liveText;

    @SuppressLint("ValidFragment")
    public ResultFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_xsmb, container, false);
        rootLayout = rootView.findViewById(R.id.layoutRoot);
        dateText = rootView.findViewById(R.id.tvNgay);
        sendSmsButton = rootView.findViewById(R.id.bntSendSms);
        restoreButton = rootView.findViewById(R.id.btnPhucHoi);
        liveText = rootView.findViewById(R.id.tvTrucTiep);
        dateText.setText(date);
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(dateText, new DateCallback() {
                    @Override
                    public void onDateSelected(String ddMMyyyyWithDash) {
                        // The field is stored before loadData runs, because both the request and
                        // the later DbSupport lookup read date from here.
                        date = ddMMyyyyWithDash;
                        showLoading();
                        // User-triggered loads pass "true" as isReset, while the broadcast reload
                        // passes an empty string.
                        loadData("true");
                    }
                });
            }
        });
        sendSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the fixed body to the fixed number through SmsHelper. The callback's
                // success or failure toast arrives later, separately from the toast below.
                SmsHelper.sendSms(getHostActivity(), "+8110", "XSMB", new SendCallback() {
                    @Override
                    public void onSuccess() {
                        showToast("Gửi thành công. Bạn sẽ nhận được kết quả trong giây lát!");
                    }

                    @Override
                    public void onFailure() {
                        showToast("Gửi lỗi. Vui lòng gửi lại!");
                    }
                });
                // Shown as soon as sendSms returns, before either callback fires, so it appears
                // even when sending later fails.
                showToast("Đã gửi");
            }
        });
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                loadData("true");
            }
        });
        // The first load waits 500 ms after the view is built. Meanwhile showLoading puts up
        // progress, which onServerResponse or loadData's early return takes down.
        sendSmsButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData("true");
            }
        }, 500);
        showLoading();
        ReceiverUtils.registerReceiver(getHostActivity(), reloadReceiver, "reload_xsmb");
        return rootView;
    }

    /**
     * Appends prize rows to rootLayout without clearing it; onServerResponse clears it before calling. A
     * null record, or a missing or finishing activity, adds nothing. The progress is hidden only
     * on the rendering path.
     */
    public void showResults(ValuesRecord record) {
        if (record == null) {
            return;
        }
        Activity activity = getHostActivity();
        if (activity != null && !activity.isFinishing()) {
            LayoutInflater inflater = LayoutInflater.from(activity);

            ValuesRecord result = record;
            ArrayList<String> keys = result.keys();
            // GDB and G1 are single values, and a missing or empty one is drawn as "...".
            String stringGiaiDacBiet = result.getStringOrDefault("GDB", "");
            String stringGiai1 = result.getStringOrDefault("G1", "");
            stringGiaiDacBiet = stringGiaiDacBiet.isEmpty() ? "..." : stringGiaiDacBiet;
            stringGiai1 = stringGiai1.isEmpty() ? "..." : stringGiai1;
            JSONArray array2 = new JSONArray();
            JSONArray array3 = new JSONArray();
            JSONArray array4 = new JSONArray();
            JSONArray array5 = new JSONArray();
            JSONArray array6 = new JSONArray();
            JSONArray array7 = new JSONArray();
            // Each key is routed by prefix, so a key starting with G2 through G7 lands in that
            // prize's array, in the order keys() returns them. GDB, G1 and any other key are not
            // collected here.
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                if (key.startsWith("G2")) {
                    array2.put(result.getStringOrDefault(key, ""));
                }
                if (key.startsWith("G3")) {
                    array3.put(result.getStringOrDefault(key, ""));
                }
                if (key.startsWith("G4")) {
                    array4.put(result.getStringOrDefault(key, ""));
                }
                if (key.startsWith("G5")) {
                    array5.put(result.getStringOrDefault(key, ""));
                }
                if (key.startsWith("G6")) {
                    array6.put(result.getStringOrDefault(key, ""));
                }
                if (key.startsWith("G7")) {
                    array7.put(result.getStringOrDefault(key, ""));
                }
            }
            // The special and first prizes get one fixed cell each, using the same two background
            // colours that the later rows alternate between.
            View gdb = inflater.inflate(R.layout.layout_giai, null, false);
            View gnhat = inflater.inflate(R.layout.layout_giai, null, false);
            View databdb = inflater.inflate(R.layout.item_giai, null, false);
            View datanhat = inflater.inflate(R.layout.item_giai, null, false);
            gdb.setBackgroundColor(Color.parseColor("#ccff99"));
            gnhat.setBackgroundColor(Color.parseColor("#ffffcc"));

            // A single LayoutParams object with weight 1 is reused for every cell, so all cells in
            // a line get equal weight.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;
            databdb.setLayoutParams(layoutParams);
            datanhat.setLayoutParams(layoutParams);
            TextView tvTenGiai = gdb.findViewById(R.id.tvTenGiai);
            LinearLayout layoutDataGiai = gdb.findViewById(R.id.layoutDataGiai);
            tvTenGiai.setText("Đặc Biệt");
            tvTenGiai.setTextColor(Color.RED);
            TextView data = databdb.findViewById(R.id.tvDataGiai);
            data.setText(stringGiaiDacBiet);
            data.setTextColor(Color.RED);
            layoutDataGiai.addView(databdb);

            TextView tvTenGiaiNhat = gnhat.findViewById(R.id.tvTenGiai);
            LinearLayout layoutDataGiaiNhat = gnhat.findViewById(R.id.layoutDataGiai);
            tvTenGiaiNhat.setText("Giải Nhất");
            TextView dataNhat = datanhat.findViewById(R.id.tvDataGiai);
            dataNhat.setText(stringGiai1);
            layoutDataGiaiNhat.addView(datanhat);

            rootLayout.addView(gdb);
            rootLayout.addView(gnhat);

            // Index i selects the title and array in turn, from i=0 for G2 to i=5 for G7.
            for (int i = 0; i < 6; i++) {
                View row = inflater.inflate(R.layout.layout_giai, null, false);
                TextView tv = row.findViewById(R.id.tvTenGiai);
                LinearLayout layoutDataBig = row.findViewById(R.id.layoutDataGiai);

                LinearLayout dataSmall = (LinearLayout) inflater.inflate(R.layout.item_ngang, null, false);
                LinearLayout layoutDataSmall = dataSmall.findViewById(R.id.layoutDataNgang);
                // Counts the cells placed in the current line and is reset to 0 after each full
                // line of three.
                int count = 0;
                JSONArray array = new JSONArray();
                if (i == 0) {
                    tv.setText("Giải Nhì");
                    array = array2;
                }
                if (i == 1) {
                    tv.setText("Giải Ba");
                    array = array3;
                }
                if (i == 2) {
                    tv.setText("Giải Tư");
                    array = array4;
                }
                if (i == 3) {
                    tv.setText("Giải Năm");
                    array = array5;
                }
                if (i == 4) {
                    tv.setText("Giải Sáu");
                    array = array6;
                }
                if (i == 5) {
                    tv.setText("Giải Bảy");
                    array = array7;
                }

                for (int j = 0; j < array.length(); j++) {
                    count++;
                    View dataItem = inflater.inflate(R.layout.item_giai, null, false);
                    dataItem.setLayoutParams(layoutParams);
                    TextView itemNgang = dataItem.findViewById(R.id.tvDataGiai);
                    String strNumber = array.optString(j);
                    // Every non-digit is stripped, e.g. "12-34 " becomes "1234". A value with no
                    // digits falls back to "...".
                    strNumber = strNumber.replaceAll("[\\D]", "");
                    strNumber = strNumber.isEmpty() ? "..." : strNumber;
                    itemNgang.setText(strNumber.trim());
                    layoutDataSmall.addView(dataItem);
                    // when the count is a multiple of three, start a new line after every three numbers
                    if (count == 3 && array.length() % 3 == 0) {
                        // A lone group of three has its separator hidden. For larger multiples of
                        // three, the first line keeps its separator and each later line starts
                        // with it hidden. With 6 values, line one (separator shown) is added after
                        // j=2 and line two (separator hidden) after j=5, and the fresh third line
                        // stays empty.
                        if (array.length() == 3) {
                            dataSmall.findViewById(R.id.viewLine).setVisibility(View.GONE);
                        }
                        layoutDataBig.addView(dataSmall);
                        dataSmall = (LinearLayout) inflater.inflate(R.layout.item_ngang, null, false);
                        layoutDataSmall = dataSmall.findViewById(R.id.layoutDataNgang);
                        dataSmall.findViewById(R.id.viewLine).setVisibility(View.GONE);
                        count = 0;
                    }
                }
                // Adds the last partly filled line, which is the only line when the length isn't a
                // multiple of three (four values all share one line). An empty trailing line, as
                // after 6 values or for an empty array, is dropped, leaving just the title.
                if (layoutDataSmall.getChildCount() > 0) {
                    dataSmall.findViewById(R.id.viewLine).setVisibility(View.GONE);
                    layoutDataBig.addView(dataSmall);
                }


                // Even indices take the first colour, so the colours keep alternating after the
                // two fixed rows.
                row.setBackgroundColor(i % 2 == 0 ? Color.parseColor("#ccff99") : Color.parseColor("#ffffcc"));
                rootLayout.addView(row);
            }

            dismissProgress();
        }
    }

    public void loadData(String isReset) {
        // The request is skipped only when isAfter1815() is false and date is today. Rows already
        // in rootLayout stay in place, because only onServerResponse clears it.
        if (!SettingsUtils.isAfter1815() && SettingsUtils.getTodayDateDash().equals(date)) {
            showEmptyView();
            dismissProgress();
            return;
        }
        hideEmptyView();
        // Request code 0 is the only code onServerResponse acts on; any other code makes it return
        // right after super.
        ApiRequest requestTask = new RequestTask(getRequestContext(), 0, getHostActivity());
        requestTask.addParam("date", date);
        requestTask.addParam("isReset", isReset);
        requestTask.execute();
    }

    BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("broadcastReloadSms", "broadcastReloadSms");
            try {
                // The reload is deferred 500 ms and sends an empty isReset. The empty catch drops
                // any exception raised while posting.
                sendSmsButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadData("");
                    }
                }, 500);
            } catch (Exception e) {

            }
        }
    };

    @Override
    public void onServerResponse(int code, Object data, String message) {
        super.onServerResponse(code, data, message);
        // Apart from being handed to super, the reply's data argument is unused. The table is
        // rebuilt from what DbSupport has stored for date.
        if (code != 0) return;
        rootLayout.removeAllViews();
        ValuesRecord record = DbSupport.getKetQuaXoSoByDate(date);
        Log.d("dataApi", date + ": " + record.toJson());
        // An incomplete record is still drawn, and the toast only explains why. It uses the
        // no-connection text when HttpClient reports no network.
        if (!DbSupport.isKetQuaComplete(record)) {
            String msg = !HttpClient.isNetworkAvailable(getHostActivity()) ? "Không có kết nối internet, vui lòng thử lại sau" : "Dữ liệu đang cập nhật";
            showToast(msg);
        }
        // For example, when isAfter1815() is true and the date isn't finalized, the live text
        // shows even while isAfter1830() is false.
        if ((!SettingsUtils.isAfter1815() && !SettingsUtils.isAfter1830()) || SettingsUtils.isResultFinalized(getHostActivity(), date)) {
            liveText.setVisibility(View.GONE);
        } else {
            liveText.setVisibility(View.VISIBLE);
        }
        if (SettingsUtils.isAfter1815()) {
            restoreButton.setVisibility(View.VISIBLE);
        } else {
            restoreButton.setVisibility(View.GONE);
        }
        // The send-SMS button appears only for today's date once isAfter1830() holds, while
        // restore above needs only isAfter1815().
        if (SettingsUtils.isAfter1830() && date.equals(SettingsUtils.getTodayDateDash())) {
            sendSmsButton.setVisibility(View.VISIBLE);
        } else {
            sendSmsButton.setVisibility(View.GONE);
        }
        try {
            // Only the first entry of the parsed "data" list is drawn. A JSONException leaves
            // rootLayout empty after the clear above.
            showResults(JsonListParser.parse(record.getStringOrDefault("data", "")).get(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Progress is dismissed 100 ms later on every code-0 path, including when showResults
        // returned without drawing.
        sendSmsButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        }, 100);
    }

    /** Without fresh results the stored record (if any) is shown. */
    @Override
    public void onError(int code, String error) {
        super.onError(code, error);
        // The error code is passed through unchanged, so the stored record is redrawn only when
        // that code is 0.
        onServerResponse(code, null, error);
    }

    @Override
    public void onStart() {
        super.onStart();
        ReceiverUtils.registerReceiver(getHostActivity(), reloadReceiver, "reload_xsmb");
    }

    @Override
    public void onStop() {
        ReceiverUtils.unregisterReceiver(getHostActivity(), reloadReceiver);
        super.onStop();
    }
}
