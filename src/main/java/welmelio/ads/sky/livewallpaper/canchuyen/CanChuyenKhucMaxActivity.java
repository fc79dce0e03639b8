/*
 * Computes, for one bet type at a time, how much of today's total per number is to be transferred
 * after up to five number ranges each keep their own maximum. It shows the result row by row and
 * turns the transfer amounts into outgoing messages. Pressing the weigh button runs loadAndRender,
 * which validates the range inputs and reloads today's messages through resetData. It then sums
 * totals from kind-1 messages, already-transferred amounts from kind-2 messages through
 * collectRecords, and exceptions from the stored exception text, and fills the selected type's
 * transfer record. LotteryUtils.buildMessages turns the transfer records into sendData, which the
 * recipient dialog passes to SendSmsCanChuyenActivity; a successful return reloads through
 * SmsLoader and renders again.
 */
package welmelio.ads.sky.livewallpaper.canchuyen;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.startup.lotovip.R;

import app.lottery.LotteryUtils;
import app.lottery.PercentHelper;
import app.lottery.PopupMenus;
import app.lottery.SettingsUtils;
import app.lottery.SmsFormatter;
import app.lottery.SmsLoader;
import app.model.ValuesRecord;
import app.sms.DbSupport;

import welmelio.ads.sky.livewallpaper.XuLyActivity;

import constants.AppConstants;

import request.RequestCallback;

import app.ui.ContactCallback;
import app.ui.RadioButtonFactory;

import app.json.JsonListParser;
import service.ServiceHelper;
import storage.SettingsStore;

import tabs.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The fields hold every intermediate result between calls. resetData replaces them at the start of
 * each render, and the click handlers read them afterwards.
 */
public class CanChuyenKhucMaxActivity extends BaseActivity {

    TextView titleView, typeButton, guideButton;
    /**
     * Range i runs from fromEdit i to toEdit i and keeps maxEdit i, for i from 1 to 5.
     */
    EditText fromEdit1, fromEdit2, fromEdit3, fromEdit4, fromEdit5;
    EditText toEdit1, toEdit2, toEdit3, toEdit4, toEdit5;
    EditText maxEdit1, maxEdit2, maxEdit3, maxEdit4, maxEdit5;
    EditText exceptionEdit;
    LinearLayout detailLayout;
    View guideLayout;
    View menuRightButton;
    View weighButton;
    View noDataView;
    /**
     * Today's messages of kinds 1 and 2 from DbSupport, replaced on each resetData. Kind 1 gives
     * the per-number totals and kind 2 the amounts already transferred.
     */
    ArrayList<ValuesRecord> recordsKind1;
    ArrayList<ValuesRecord> recordsKind2;
    ValuesRecord totalRecord = new ValuesRecord();
    /**
     * Already-transferred amounts per number, one record per bet type, filled by collectRecords
     * from the kind-2 messages and read by the row builders as daChuyenVals.
     */
    ValuesRecord pairSpecialRecord = new ValuesRecord();
    ValuesRecord xienRecord = new ValuesRecord();
    ValuesRecord headSpecialRecord = new ValuesRecord();
    ValuesRecord loRecord = new ValuesRecord();
    ValuesRecord loHeadRecord = new ValuesRecord();
    ValuesRecord threeRecord = new ValuesRecord();
    ValuesRecord headFirstRecord = new ValuesRecord();
    ValuesRecord tailFirstRecord = new ValuesRecord();

    /**
     * Amounts to transfer per number, one record per bet type, written by addRows or
     * addFormattedRows and read by LotteryUtils.buildMessages.
     */
    ValuesRecord pairTransferRecord = new ValuesRecord();
    ValuesRecord xienTransferRecord = new ValuesRecord();
    ValuesRecord headSpecialTransferRecord = new ValuesRecord();
    ValuesRecord loTransferRecord = new ValuesRecord();
    ValuesRecord loHeadTransferRecord = new ValuesRecord();
    ValuesRecord threeTransferRecord = new ValuesRecord();
    ValuesRecord headFirstTransferRecord = new ValuesRecord();
    ValuesRecord tailFirstTransferRecord = new ValuesRecord();
    /**
     * Parsed copies of the fifteen range inputs, refreshed by readAllInputs. Blank or invalid text
     * becomes 0.
     */
    int from1 = 0, from2 = 0, from3 = 0, from4 = 0, from5 = 0;
    int to1 = 0, to2 = 0, to3 = 0, to4 = 0, to5= 0;
    int max1 = 0, max2 = 0, max3 = 0, max4 = 0, max5 = 0;
    /**
     * Outgoing messages from the last render. The recipient dialog reads this field at click time
     * and passes it on.
     */
    ArrayList<String> sendData = new ArrayList<>();
    /**
     * Bet type being shown. The default of 2 matches the Đề label that onCreate sets on the type
     * button.
     */
    int selectedType = 2;
    /**
     * Id of the contact chosen in the recipient dialog, handed to SmsLoader.reload after a
     * successful send.
     */
    String selectedId = "";
    /**
     * SettingsStore keys under which saveInputs and loadSavedInputs keep the fifteen range texts.
     */
    String keyFrom1 = "TU1";
    String keyFrom2 = "TU2";
    String keyFrom3 = "TU3";
    String keyFrom4 = "TU4";
    String keyFrom5 = "TU5";
    String keyTo1 = "DEN1";
    String keyTo2 = "DEN2";
    String keyTo3 = "DEN3";
    String keyTo4 = "DEN4";
    String keyTo5 = "DEN5";
    String keyMax1 = "MAX1";
    String keyMax2 = "MAX2";
    String keyMax3 = "MAX3";
    String keyMax4 = "MAX4";
    String keyMax5 = "MAX5";
    /**
     * Keeps one ProgressDialog in the inherited field and reuses it, only updating the message on
     * later calls. Touches outside do not dismiss it, and any exception while showing is swallowed
     * so the caller carries on.
     */
    @Override
    public void showProgress(String msg) {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setMessage(msg);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception ignored) {

        }
    }
    /**
     * Builds one result row. stt is the zero-based position and is shown one-based: stt + 1 is
     * added as an int before the string join, so 0 shows "1". A negative chuyen is shown as 0, and
     * that clamped value also feeds the kept column.
     */
    public View createRowView(String so, double tong, double chuyen, double daChuyen, int stt) {
        if (chuyen < 0) {
            chuyen = 0;
        }
        View row = LayoutInflater.from(this).inflate(R.layout.item_canchuyen, null, false);
        TextView tvSo = row.findViewById(R.id.tvSo);
        TextView tvTong = row.findViewById(R.id.tvTong);
        TextView tvChuyen = row.findViewById(R.id.tvChuyen);
        TextView tvGiu = row.findViewById(R.id.tvGiu);
        TextView tvDaChuyen = row.findViewById(R.id.tvDaChuyen);
        TextView tvstt = row.findViewById(R.id.tvStt);
        tvstt.setText(stt + 1 + "");
        tvSo.setText(so);
        tvTong.setText(SettingsUtils.formatAmount(tong));
        tvChuyen.setText(SettingsUtils.formatAmount(chuyen));
        // The kept column is tong minus the transfer minus the fourth argument. addRows passes the
        // amount already transferred there, so 500, 350 and 50 show 100.
        tvGiu.setText(SettingsUtils.formatAmount(tong - (chuyen + daChuyen)));
        tvDaChuyen.setText(SettingsUtils.formatAmount(daChuyen));
        return row;
    }

    /**
     * Adds one row per number in sos, in list order, and stores each number's transfer amount in
     * chuyenVals, one of the transfer fields read by buildMessages. noDataView reflects whether
     * sos is empty, but loadAndRender sets it again afterwards.
     */
    public void addRows(ArrayList<String> sos, ValuesRecord tongVals, ValuesRecord daChuyenVals, ValuesRecord chuyenVals,
                        ValuesRecord ngoaiLeVals, HashMap<Integer, Integer> mapMax) {
        // Any exception inside the loop ends it silently; rows already added and amounts already
        // stored remain.
        try {
            if (sos.size() == 0) {
                noDataView.setVisibility(View.VISIBLE);
            } else {
                noDataView.setVisibility(View.GONE);
            }
            for (int j = 0; j < sos.size(); j++) {
                String so = sos.get(j);
                // A negative amount already transferred counts as 0.
                int daChuyen = daChuyenVals.getIntegerOrDefault(so, 0);
                if (daChuyen < 0) {
                    daChuyen = 0;
                }
                double tong = tongVals.getDoubleOrDefault(so, 0L);
                // The range max is looked up by the row's position j in the list of numbers, not
                // by the number itself. So the first listed number gets the max of whichever range
                // contains 1. Example: tong 500, range max 100 and 50 sent before give chuyen 350.
                int chuyen = (int) (tong - (mapMax.get(j) + daChuyen));
                // Once a number appears in the exception record, that amount replaces the range
                // max, even when it is 0. Example: tong 500, exception 200 and 50 already
                // transferred give chuyen 250.
                if (ngoaiLeVals.toJson().has(so)) {
                    chuyen = (int) (tong - (ngoaiLeVals.getDoubleOrDefault(so, 0L) + daChuyen));
                }
                // The transfer never goes below 0. For example, tong 300 with a max of 500 gives
                // -200, which becomes 0.
                if (chuyen < 0) {
                    chuyen = 0;
                }
                View row = createRowView(so, tong, chuyen, daChuyen, j);
                detailLayout.addView(row);
                // The (int) casts above drop any fraction of the double total, so 350.7 is stored
                // as 350.
                chuyenVals.putInt(so, chuyen);
            }
        } catch (Exception ignored) {
        }
    }
    /**
     * This is the same as createRowView but formats with formatPoint; it is used for lô and
     * lô đầu.
     */
    public View createFormattedRowView(String so, double tong, double chuyen, double daChuyen, int stt) {
        if (chuyen < 0) {
            chuyen = 0;
        }
        View row = LayoutInflater.from(this).inflate(R.layout.item_canchuyen, null, false);
        TextView tvSo = row.findViewById(R.id.tvSo);
        TextView tvTong = row.findViewById(R.id.tvTong);
        TextView tvChuyen = row.findViewById(R.id.tvChuyen);
        TextView tvGiu = row.findViewById(R.id.tvGiu);
        TextView tvDaChuyen = row.findViewById(R.id.tvDaChuyen);
        TextView tvstt = row.findViewById(R.id.tvStt);
        tvstt.setText(stt + 1 + "");
        tvSo.setText(so);
        tvTong.setText(SettingsUtils.formatPoint(tong));
        tvChuyen.setText(SettingsUtils.formatPoint(chuyen));
        tvGiu.setText(SettingsUtils.formatPoint(tong - (chuyen + daChuyen)));
        tvDaChuyen.setText(SettingsUtils.formatPoint(daChuyen));
        return row;
    }
    /**
     * Mirrors addRows step for step, including the position-indexed max and the exception
     * override, but builds its rows with createFormattedRowView. loadAndRender uses it for types
     * 10 and 0.
     */
    public void addFormattedRows(ArrayList<String> sos, ValuesRecord tongVals, ValuesRecord daChuyenVals,
                                 ValuesRecord chuyenVals, ValuesRecord ngoaiLeVals, HashMap<Integer, Integer> mapMax) {
        try {
            if (sos.size() == 0) {
                noDataView.setVisibility(View.VISIBLE);
            } else {
                noDataView.setVisibility(View.GONE);
            }
            for (int j = 0; j < sos.size(); j++) {
                String so = sos.get(j);
                int daChuyen = daChuyenVals.getIntegerOrDefault(so, 0);
                if (daChuyen < 0) {
                    daChuyen = 0;
                }
                double tong = tongVals.getDoubleOrDefault(so, 0L);
                int chuyen = (int) (tong - (mapMax.get(j) + daChuyen));
                if (ngoaiLeVals.toJson().has(so)) {
                    chuyen = (int) (tong - (ngoaiLeVals.getDoubleOrDefault(so, 0L) + daChuyen));
                }
                if (chuyen < 0) {
                    chuyen = 0;
                }
                View row = createFormattedRowView(so, tong, chuyen, daChuyen, j);
                detailLayout.addView(row);
                chuyenVals.putInt(so, chuyen);
            }
        } catch (Exception ignored) {

        }
    }


    /**
     * Returns 0 whenever the text is not a plain decimal int: blank text, letters, surrounding
     * spaces or a value outside the int range all give 0, while "-5" gives -5.
     */
    public int parseIntOrZero(EditText numberEntry) {
        int result = 0;
        try {
            result = Integer.valueOf(numberEntry.getText().toString());
        } catch (Exception ignored) {

        }
        return result;
    }
    /**
     * validateInputs calls this first, so the int fields always match the current text when
     * loadAndRender builds mapMax.
     */
    public void readAllInputs() {
        from1 = parseIntOrZero(fromEdit1);
        from2 = parseIntOrZero(fromEdit2);
        from3 = parseIntOrZero(fromEdit3);
        from4 = parseIntOrZero(fromEdit4);
        from5 = parseIntOrZero(fromEdit5);
        to1 = parseIntOrZero(toEdit1);
        to2 = parseIntOrZero(toEdit2);
        to3 = parseIntOrZero(toEdit3);
        to4 = parseIntOrZero(toEdit4);
        to5 = parseIntOrZero(toEdit5);

        max1 = parseIntOrZero(maxEdit1);
        max2 = parseIntOrZero(maxEdit2);
        max3 = parseIntOrZero(maxEdit3);
        max4 = parseIntOrZero(maxEdit4);
        max5 = parseIntOrZero(maxEdit5);
    }
    /**
     * The full recompute for the selected type. The order of the steps below matters, because
     * later steps read fields that earlier ones reset or fill.
     */
    public void loadAndRender() {
        if (!validateInputs()) {
            return;
        }
        String ngoaiLe = exceptionEdit.getText().toString();
        try {
            // A failure to start the helper service is ignored and does not stop the computation.
            ServiceHelper.start(this);
        } catch (Exception ignored) {
        }
        // The exception text is checked before any data is reset. If it is rejected, the field is
        // rewritten as highlighted HTML and focused, and the previous results stay on screen.
        if (!CanChuyenMaxActivity.isValidInput(ngoaiLe, this)) {
            showMessage(R.string.sms_ngoaile);
            exceptionEdit.setText(Html.fromHtml(SmsFormatter.highlightKeywords(ngoaiLe)));
            exceptionEdit.requestFocus();
            return;
        }
        showProgress("Đang lấy dữ liệu");
        // This must run before collectRecords and the kind-1 loop, because it loads recordsKind1
        // and recordsKind2 and replaces every per-type record and the rows.
        resetData();
        // The text is stored here and read back through getNgoaiLe below, so the exceptions parsed
        // are the ones just validated.
        LotteryUtils.setNgoaiLe(ngoaiLe, this);

        // The map size matches the bounds in validateInputs: 1000 positions for types 1 and 3, and
        // 100 for all others.
        int maxIndex = 100;
        if(selectedType == 1 || selectedType == 3){
            maxIndex = 1000;
        }
        HashMap<Integer, Integer> mapMax = new HashMap<>();
        // Key j stands for position j + 1. Ranges are tried in order 1 to 5 and the first that
        // contains j + 1 wins, with 0 when none does. An unused range with from and to both 0
        // never matches, since j + 1 is at least 1. Example: range 1 from 1 to 5 with max 100 and
        // range 2 from 6 to 10 with max 50 give keys 0–4 → 100, 5–9 → 50 and later keys → 0.
        for (int j = 0; j < maxIndex; j++) {
            if(j + 1 >= from1 && j + 1 <= to1 ){
                mapMax.put(j, max1);
            }
            else if(j + 1 >= from2 && j + 1 <= to2 ){
                mapMax.put(j, max2);
            }
            else if(j + 1 >= from3 && j + 1 <= to3 ){
                mapMax.put(j, max3);
            }
            else if(j + 1 >= from4 && j + 1 <= to4 ){
                mapMax.put(j, max4);
            }
            else if(j + 1 >= from5 && j + 1 <= to5 ){
                mapMax.put(j, max5);
            }
            else mapMax.put(j, 0);
        }
        // Only writes each entry to the log; nothing reads the output of this loop.
        for (int i = 0; i < mapMax.size(); i++) {
            Log.d("mapMax", i + ": " + mapMax.get(i));
        }
        // Exception amounts per type, starting empty, so a parse failure below leaves fewer or no
        // exceptions rather than stale ones.
        ValuesRecord valsNgoaiLeDe = new ValuesRecord();
        ValuesRecord valsNgoaiLeHeadSpecial = new ValuesRecord();
        ValuesRecord valsNgoaiLeLo = new ValuesRecord();
        ValuesRecord valsNgoaiLeLoHead = new ValuesRecord();
        ValuesRecord valsNgoaiLeTailFirst = new ValuesRecord();
        ValuesRecord valsNgoaiLeHeadFirst = new ValuesRecord();
        // This fills the per-type amounts already transferred from the kind-2 messages; they are
        // the daChuyenVals passed to the row builders.
        collectRecords();
        try {
            // Exception amounts per number are parsed from the stored exception text.
            // Xiên and ba càng are not collected here, and their rows get an empty record instead.
            // A failure part way keeps whatever was accumulated before it.
            String text = LotteryUtils.getNgoaiLe(this);
            // The stored text goes through the same normalize, process and summary steps as a
            // message, giving a JSON list of entries that each carry a type and a ketQua list.
            String data = SmsFormatter.buildSummaryJson(SmsFormatter.processMessages(XuLyActivity.normalizeSms(text),  null, this));
            ArrayList<ValuesRecord> Records = JsonListParser.parse(data);
            for (int i = 0; i < Records.size(); i++) {
                ValuesRecord obj = Records.get(i);
                ArrayList<ValuesRecord> results = new ArrayList<>();
                // A bad ketQua leaves results empty, so that entry adds nothing and the loop
                // continues.
                try {
                    results = JsonListParser.parse(obj.getStringOrDefault("ketQua", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int currentType = obj.getIntegerOrDefault("type", -1);
                // bet types: 0/11 lô, 1 xiên, 2 đề, 3 ba càng, 4 đít nhất, 8 đầu nhất, 9 đầu đặc biệt, 10 lô đầu
                switch (currentType) {
                    case 2:
                        valsNgoaiLeDe = LotteryUtils.accumulateBets(results, valsNgoaiLeDe);
                        break;
                    case 10:
                        valsNgoaiLeLoHead = LotteryUtils.accumulateBets(results, valsNgoaiLeLoHead);
                        break;
                    case 9:
                        valsNgoaiLeHeadSpecial = LotteryUtils.accumulateBets(results, valsNgoaiLeHeadSpecial);
                        break;
                    case 4:
                        valsNgoaiLeTailFirst = LotteryUtils.accumulateBets(results, valsNgoaiLeTailFirst);
                        break;
                    case 8:
                        valsNgoaiLeHeadFirst = LotteryUtils.accumulateBets(results, valsNgoaiLeHeadFirst);
                        break;
                    case 0:
                    case 11:
                        valsNgoaiLeLo = LotteryUtils.accumulateBets(results, valsNgoaiLeLo);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Per-type totals from today's kind-1 messages. Their values become tong in the rows, and
        // their keys become the listed numbers.
        ValuesRecord valsDe = new ValuesRecord();
        ValuesRecord valsHeadSpecial = new ValuesRecord();
        ValuesRecord valsLo = new ValuesRecord();
        ValuesRecord valsLoHead = new ValuesRecord();
        ValuesRecord valsXien = new ValuesRecord();
        ValuesRecord valsThree = new ValuesRecord();
        ValuesRecord valsHeadFirst = new ValuesRecord();
        ValuesRecord valsTailFirst = new ValuesRecord();

        for (int i = 0; i < recordsKind1.size(); i++) {
            ValuesRecord rowData = recordsKind1.get(i);
            // The contact for each message's uid is fetched, but only the type 2 case uses it,
            // through accumulateConvertedBets. The other types are summed without it.
            ValuesRecord recData = DbSupport.getContactById(rowData.getString("uid"));
            try {
                // A message whose data_processed fails to parse is skipped. A bad ketQua inside it
                // skips only that entry, and types without a case, including -1, are ignored.
                ArrayList<ValuesRecord> recordLists = JsonListParser.parse(rowData.getStringOrDefault("data_processed", ""));
                for (int j = 0; j < recordLists.size(); j++) {
                    ValuesRecord reportRecord = recordLists.get(j);
                    int currentType = reportRecord.getIntegerOrDefault("type", -1);
                    try {
                        ArrayList<ValuesRecord> results = JsonListParser.parse(reportRecord.getStringOrDefault("ketQua", ""));
                        switch (currentType) {
                            case 2: {
                                valsDe = LotteryUtils.accumulateConvertedBets(results, valsDe, recData);
                                break;
                            }
                            case 10:
                                valsLoHead = LotteryUtils.accumulateBets(results, valsLoHead);
                                break;
                            case 9:
                                valsHeadSpecial = LotteryUtils.accumulateBets(results, valsHeadSpecial);
                                break;
                            case 4:
                                valsTailFirst = LotteryUtils.accumulateBets(results, valsTailFirst);
                                break;
                            case 1:
                                valsXien = LotteryUtils.accumulateBets(results, valsXien);
                                break;
                            case 0:
                            case 11:
                                valsLo = LotteryUtils.accumulateBets(results, valsLo);
                                break;
                            case 3:
                                valsThree = LotteryUtils.accumulateBets(results, valsThree);
                                break;
                            case 8:
                                valsHeadFirst = LotteryUtils.accumulateBets(results, valsHeadFirst);
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The order of each key list is the row order, and therefore the position j that picks the
        // range max in addRows.
        ArrayList<String> sosLo = PercentHelper.getKeys(valsLo);
        ArrayList<String> sosLoHead = PercentHelper.getKeys(valsLoHead);
        ArrayList<String> sosDe = PercentHelper.getKeys(valsDe);
        ArrayList<String> sosThree = PercentHelper.getKeys(valsThree);
        ArrayList<String> sosXien = PercentHelper.getKeys(valsXien);
        ArrayList<String> sosHeadSpecial = PercentHelper.getKeys(valsHeadSpecial);
        ArrayList<String> sosHeadFirst = PercentHelper.getKeys(valsHeadFirst);
        ArrayList<String> sosTailFirst = PercentHelper.getKeys(valsTailFirst);
        // Clears the rows once more; resetData already cleared them earlier in the same run.
        detailLayout.removeAllViews();
        // Only the selected type fills its transfer record, and the other seven stay as the empty
        // records resetData created. Type 11 has no case, but its kind-1 data was summed into the
        // lô totals together with type 0. A selectedType outside these eight cases adds no rows
        // and leaves the title unchanged.
        switch (selectedType) {
            case 2: {
                addRows(sosDe, valsDe, pairSpecialRecord, pairTransferRecord, valsNgoaiLeDe, mapMax);
                titleView.setText("Đuôi Đặc Biệt(Đề) ");
                break;
            }
            case 10:
                addFormattedRows(sosLoHead, valsLoHead, loHeadRecord, loHeadTransferRecord, valsNgoaiLeLoHead, mapMax);
                titleView.setText("Lô Đầu");
                break;
            case 9:
                titleView.setText("Đầu Đặc Biệt");
                addRows(sosHeadSpecial, valsHeadSpecial, headSpecialRecord, headSpecialTransferRecord, valsNgoaiLeHeadSpecial, mapMax);
                break;
            case 4:
                addRows(sosTailFirst, valsTailFirst, tailFirstRecord, tailFirstTransferRecord, valsNgoaiLeTailFirst, mapMax);
                titleView.setText("Đuôi Giải Nhất");
                break;
            case 1:
                // No exception data is collected for xiên, so an empty record is passed.
                addRows(sosXien, valsXien, xienRecord, xienTransferRecord, new ValuesRecord(), mapMax);
                titleView.setText("Xiên");
                break;
            case 0:
                addFormattedRows(sosLo, valsLo, loRecord, loTransferRecord, valsNgoaiLeLo, mapMax);
                titleView.setText("Lô");
                break;
            case 3:
                // Ba càng likewise has no exception data and gets an empty record.
                addRows(sosThree, valsThree, threeRecord, threeTransferRecord, new ValuesRecord(), mapMax);
                titleView.setText("Ba Càng");
                break;
            case 8:
                addRows(sosHeadFirst, valsHeadFirst, headFirstRecord, headFirstTransferRecord, valsNgoaiLeHeadFirst, mapMax);
                titleView.setText("Đầu Giải Nhất");
                break;
        }

        // The progress dialog is hidden 500 ms later through the button's message queue, not
        // straight away.
        typeButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        }, 500);
        // Saving happens only after both validation checks passed, so rejected range inputs are
        // never persisted.
        saveInputs();
        totalRecord.putString(AppConstants.KEY_DATE, SettingsUtils.getTodayDateDash());

        // All eight transfer records are passed, but only the selected type's record was filled in
        // this run, so the messages cover that type alone.
        sendData = LotteryUtils.buildMessages(
                pairTransferRecord,
                loTransferRecord,
                loHeadTransferRecord,
                xienTransferRecord,
                threeTransferRecord,
                headSpecialTransferRecord,
                headFirstTransferRecord,
                tailFirstTransferRecord,
                this
        );
        // This sets the final state from sendData and overrides the noDataView setting made by the
        // row builders. When buildMessages returns no messages, the send menu is hidden even if
        // rows were drawn.
        if (sendData.size() == 0) {
            menuRightButton.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            menuRightButton.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
    }

    /**
     * On first use, range 1 defaults to 1 through 5 and every other field to 0. The first render
     * therefore maps positions 1 to 5 to a max of 0.
     */
    public void loadSavedInputs() {
        fromEdit1.setText(SettingsStore.getString(keyFrom1, this, "1"));
        fromEdit2.setText(SettingsStore.getString(keyFrom2, this, "0"));
        fromEdit3.setText(SettingsStore.getString(keyFrom3, this, "0"));
        fromEdit4.setText(SettingsStore.getString(keyFrom4, this, "0"));
        fromEdit5.setText(SettingsStore.getString(keyFrom5, this, "0"));
        toEdit1.setText(SettingsStore.getString(keyTo1, this, "5"));
        toEdit2.setText(SettingsStore.getString(keyTo2, this, "0"));
        toEdit3.setText(SettingsStore.getString(keyTo3, this, "0"));
        toEdit4.setText(SettingsStore.getString(keyTo4, this, "0"));
        toEdit5.setText(SettingsStore.getString(keyTo5, this, "0"));
        maxEdit1.setText(SettingsStore.getString(keyMax1, this, "0"));
        maxEdit2.setText(SettingsStore.getString(keyMax2, this, "0"));
        maxEdit3.setText(SettingsStore.getString(keyMax3, this, "0"));
        maxEdit4.setText(SettingsStore.getString(keyMax4, this, "0"));
        maxEdit5.setText(SettingsStore.getString(keyMax5, this, "0"));
    }

    /**
     * Reloads today's messages of kinds 1 and 2 and replaces every accumulator with a fresh
     * record, so nothing carries over between renders. collectRecords adds into the
     * already-transferred records and would double-count without this reset.
     */
    public void resetData() {
        recordsKind1 = DbSupport.getMessagesByDate(SettingsUtils.getTodayDateDash(), "", 1);
        recordsKind2 = DbSupport.getMessagesByDate(SettingsUtils.getTodayDateDash(), "", 2);
        totalRecord = new ValuesRecord();
        pairSpecialRecord = new ValuesRecord();
        xienRecord = new ValuesRecord();
        headSpecialRecord = new ValuesRecord();
        loRecord = new ValuesRecord();
        loHeadRecord = new ValuesRecord();
        threeRecord = new ValuesRecord();
        headFirstRecord = new ValuesRecord();
        tailFirstRecord = new ValuesRecord();

        pairTransferRecord = new ValuesRecord();
        xienTransferRecord = new ValuesRecord();
        headSpecialTransferRecord = new ValuesRecord();
        loTransferRecord = new ValuesRecord();
        loHeadTransferRecord = new ValuesRecord();
        threeTransferRecord = new ValuesRecord();
        headFirstTransferRecord = new ValuesRecord();
        tailFirstTransferRecord = new ValuesRecord();

        sendData = new ArrayList<>();
        detailLayout.removeAllViews();
    }

    /**
     * Offers the eight bet types whose ids match the cases in loadAndRender. Choosing one only
     * updates selectedType and the button label; nothing is recomputed until the weigh button is
     * pressed. The new type also switches the range limit in validateInputs between 100 and 1000.
     */
    public void showTypeMenu() {
        ValuesRecord rsLoHead = new ValuesRecord();
        rsLoHead.putInt("id", 10);
        rsLoHead.putString("name", "Lô Đầu");

        ValuesRecord rsLo = new ValuesRecord();
        rsLo.putInt("id", 0);
        rsLo.putString("name", "Lô");

        ValuesRecord rsThree = new ValuesRecord();
        rsThree.putInt("id", 3);
        rsThree.putString("name", "Ba Càng");

        ValuesRecord rsHeadSpecial = new ValuesRecord();
        rsHeadSpecial.putInt("id", 9);
        rsHeadSpecial.putString("name", "Đầu ĐB");

        ValuesRecord rsHeadFirst = new ValuesRecord();
        rsHeadFirst.putInt("id", 8);
        rsHeadFirst.putString("name", "Đầu Nhất");

        ValuesRecord rsTailFirst = new ValuesRecord();
        rsTailFirst.putInt("id", 4);
        rsTailFirst.putString("name", "Đít Nhất");

        ValuesRecord rsDe = new ValuesRecord();
        rsDe.putInt("id", 2);
        rsDe.putString("name", "Đề");

        ValuesRecord rsXien = new ValuesRecord();
        rsXien.putInt("id", 1);
        rsXien.putString("name", "Xiên");

        ArrayList<ValuesRecord> typeList = new ArrayList<>();
        typeList.add(rsDe);
        typeList.add(rsLo);
        typeList.add(rsLoHead);
        typeList.add(rsXien);
        typeList.add(rsThree);
        typeList.add(rsTailFirst);
        typeList.add(rsHeadFirst);
        typeList.add(rsHeadSpecial);

        PopupMenus.getInstance(this).showContactMenu(typeButton, typeList, "", new ContactCallback() {
            @Override
            public void onSelected(ValuesRecord rec) {
                selectedType = rec.getIntegerOrDefault("id", -1);
                typeButton.setText(rec.getString("name"));
            }
        });

    }
    /** xuất ra kếquả */
    public void showRecipientDialog() {
        ArrayList<ValuesRecord> recordList = DbSupport.getNonSmsContacts();
        if (recordList.size() == 0) {
            showMessage("Bạn Chưa tạo danh sách khách hàng CÔNG TY!");
            return;
        }
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.radiobutton_dialog);
        RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);
        TextView textView = dialog.findViewById(R.id.title);
        View sendButton = dialog.findViewById(R.id.btnSend);
        textView.setText("Chọn người nhận");
        // Each contact can yield several radio buttons, one per entry in its phone list.
        for (int i = 0; i < recordList.size(); i++) {
            ValuesRecord rec = recordList.get(i);
            JSONArray jsonArray = null;
            try {
                // phone_number holds a JSON array of numbers. For a contact whose nguon is not
                // NGUON_SMS an empty entry is appended, which gives one extra button showing only
                // the name. Choosing that button sends the whole contact record instead of a phone
                // number.
                jsonArray = new JSONArray(rec.getStringOrDefault("phone_number", ""));
                if (!rec.getStringOrDefault("nguon", "").equals("NGUON_SMS")) {
                    jsonArray.put("");
                }
                for (int j = 0; j < jsonArray.length(); j++) {
                    String phone = jsonArray.getString(j);
                    String name = rec.getStringOrDefault("name", "");
                    if (!phone.isEmpty()) {
                        name += ": " + phone;
                    }
                    RadioButton button = RadioButtonFactory.create(this);
                    // Ids come from the group's child count at the time each button is added, so
                    // they run 0, 1, 2 across all contacts in the order they are created.
                    button.setId(radioGroup.getChildCount());
                    button.setText(name);
                    radioGroup.addView(button);
                    // Each new button resets the send button to the dimmed background with no
                    // click handler, so sending is impossible until some button is checked.
                    sendButton.setBackgroundResource(R.drawable.bg_button_vang_nhat);
                    sendButton.setOnClickListener(null);
                    button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Checking a button installs a handler that captures that button's
                            // phone and contact, replacing any handler left by an earlier choice.
                            if (isChecked) {
                                sendButton.setBackgroundResource(R.drawable.bg_button_vang);
                                sendButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(CanChuyenKhucMaxActivity.this, SendSmsCanChuyenActivity.class);
                                        intent.putExtra("data", sendData);
                                        if (!phone.isEmpty()) {
                                            intent.putExtra("phoneNumber", phone);
                                        } else {
                                            intent.putExtra("contact", rec);
                                        }
                                        // The id is kept so onActivityResult can pass it to
                                        // SmsLoader.reload.
                                        selectedId = rec.getStringOrDefault("id", "");
                                        startActivityForResult(intent, 1);
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }
                    });

                }
            } catch (JSONException e) {
                // A parse failure stops adding buttons for this contact; the buttons of other
                // contacts still appear.
                e.printStackTrace();
            }
        }
        dialog.show();
    }

    /**
     * The kind-2 messages are summed per type into the already-transferred records. Entries that
     * fail to parse are skipped.
     */
    public void collectRecords() {
        // Reads recordsKind2 as loaded by resetData. Each call adds into the current field records
        // and reassigns them with the returned record rather than starting from empty ones.
        for (int i = 0; i < recordsKind2.size(); i++) {
            ValuesRecord rec = recordsKind2.get(i);
            try {
                ArrayList<ValuesRecord> valuesArr = JsonListParser.parse(rec.getStringOrDefault("data_processed", ""));
                for (int j = 0; j < valuesArr.size(); j++) {
                    ValuesRecord values = valuesArr.get(j);
                    int type  = values.getIntegerOrDefault("type", -1);
                    try {
                        ArrayList<ValuesRecord> results = JsonListParser.parse(values.getStringOrDefault("ketQua", ""));
                        switch (type) {
                            case 2:
                                // Integer accumulation here, unlike the accumulateBets used for
                                // totals. The row builders read these values back with
                                // getIntegerOrDefault.
                                this.pairSpecialRecord = LotteryUtils.accumulateIntegerBets(results, pairSpecialRecord);
                                break;
                            case 10:
                                this.loHeadRecord = LotteryUtils.accumulateIntegerBets(results, loHeadRecord);
                                break;
                            case 9:
                                this.headSpecialRecord = LotteryUtils.accumulateIntegerBets(results, headSpecialRecord);
                                break;
                            case 4:
                                this.tailFirstRecord = LotteryUtils.accumulateIntegerBets(results, tailFirstRecord);
                                break;
                            case 1:
                                this.xienRecord = LotteryUtils.accumulateIntegerBets(results, xienRecord);
                                break;
                            case 0:
                            case 11:
                                this.loRecord = LotteryUtils.accumulateIntegerBets(results, loRecord);
                                break;
                            case 3:
                                this.threeRecord = LotteryUtils.accumulateIntegerBets(results, threeRecord);
                                break;
                            case 8:
                                this.headFirstRecord = LotteryUtils.accumulateIntegerBets(results, headFirstRecord);
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the raw texts, not the parsed ints, so text that parsed to 0 is restored exactly as
     * it was typed.
     */
    public void saveInputs() {
        SettingsStore.putString(keyFrom1, fromEdit1.getText().toString(), this);
        SettingsStore.putString(keyFrom2, fromEdit2.getText().toString(), this);
        SettingsStore.putString(keyFrom3, fromEdit3.getText().toString(), this);
        SettingsStore.putString(keyFrom4, fromEdit4.getText().toString(), this);
        SettingsStore.putString(keyFrom5, fromEdit5.getText().toString(), this);
        SettingsStore.putString(keyTo1, toEdit1.getText().toString(), this);
        SettingsStore.putString(keyTo2, toEdit2.getText().toString(), this);
        SettingsStore.putString(keyTo3, toEdit3.getText().toString(), this);
        SettingsStore.putString(keyTo4, toEdit4.getText().toString(), this);
        SettingsStore.putString(keyTo5, toEdit5.getText().toString(), this);
        SettingsStore.putString(keyMax1, maxEdit1.getText().toString(), this);
        SettingsStore.putString(keyMax2, maxEdit2.getText().toString(), this);
        SettingsStore.putString(keyMax3, maxEdit3.getText().toString(), this);
        SettingsStore.putString(keyMax4, maxEdit4.getText().toString(), this);
        SettingsStore.putString(keyMax5, maxEdit5.getText().toString(), this);
    }

    /**
     * Any request that returns RESULT_OK triggers a reload, not only request 1 from the recipient
     * dialog. The callback runs loadAndRender, so the rows and sendData are rebuilt from the
     * reloaded messages.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // This is a different showProgress overload from the showProgress(String) defined in
            // this class.
            showProgress(this, "Đang cập nhật lại dữ liệu cân chuyển...");
            SmsLoader.reload(this, selectedId,
                    7, new RequestCallback() {
                        @Override
                        public void onResponse(int what, Object response, String msg) {
                            super.onResponse(what, response, msg);
                            loadAndRender();
                        }
                    });
        }
    }

    /**
     * Binds the views and click handlers, restores the exception text and the saved ranges, then
     * renders once. Both restores must come before loadAndRender, which validates and reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_canchuyen_khucmax);
        titleView = findViewById(R.id.tvTitle);
        typeButton = findViewById(R.id.btnType);
        guideButton = findViewById(R.id.btnHuongDan);
        fromEdit1 = findViewById(R.id.edtTu1);
        fromEdit2 = findViewById(R.id.edtTu2);
        fromEdit3 = findViewById(R.id.edtTu3);
        fromEdit4 = findViewById(R.id.edtTu4);
        fromEdit5 = findViewById(R.id.edtTu5);

        toEdit1 = findViewById(R.id.edtDen1);
        toEdit2 = findViewById(R.id.edtDen2);
        toEdit3 = findViewById(R.id.edtDen3);
        toEdit4 = findViewById(R.id.edtDen4);
        toEdit5 = findViewById(R.id.edtDen5);

        maxEdit1 = findViewById(R.id.edtMax1);
        maxEdit2 = findViewById(R.id.edtMax2);
        maxEdit3 = findViewById(R.id.edtMax3);
        maxEdit4 = findViewById(R.id.edtMax4);
        maxEdit5 = findViewById(R.id.edtMax5);

        exceptionEdit = findViewById(R.id.edtCanChuyenNgoaiLe);
        detailLayout = findViewById(R.id.layoutChiTiet);
        guideLayout = findViewById(R.id.layoutHuongDan);
        menuRightButton = findViewById(R.id.btnMenuRight);
        weighButton = findViewById(R.id.btnCan);
        noDataView = findViewById(R.id.viewNodata);
        menuRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRecipientDialog();
            }
        });
        weighButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadAndRender();
            }
        });
        setTitle("Cân Chuyển Theo Khúc");
        typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTypeMenu();
            }
        });
        // The label starts as Đề to match the initial selectedType of 2.
        typeButton.setText("Đề");
        guideButton.setText(Html.fromHtml("4. <font color='#FF0000'>Hướng dẫn >></font>"));
        // Toggles the guide panel and flips the arrow in the button label to match its visibility.
        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (guideLayout.getVisibility() == View.VISIBLE) {
                    guideButton.setText(Html.fromHtml("4. <font color='#FF0000'>Hướng dẫn >></font>"));
                    guideLayout.setVisibility(View.GONE);
                } else {
                    guideLayout.setVisibility(View.VISIBLE);
                    guideButton.setText(Html.fromHtml("4. <font color='#FF0000'>Hướng dẫn << </font>"));
                }
            }
        });
        exceptionEdit.setText(LotteryUtils.getNgoaiLe(this));
        loadSavedInputs();
        loadAndRender();
        // The shared LotteryUtils.enabled flag is set only after the first render and is cleared
        // again in onDestroy.
        LotteryUtils.enabled = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LotteryUtils.enabled = false;
    }

    /**
     * Reads the inputs, then applies the rules below in a fixed order and shows only the first
     * failing rule's message, returning false. A true result means loadAndRender may build mapMax
     * from the fields just read.
     */
    public boolean validateInputs() {
        String message = null;
        readAllInputs();
        // A range with from or to set needs the range before it to have from or to set. Only
        // adjacent pairs are compared.
        if((from2 > 0 || to2 > 0) && to1 == 0 && from1 == 0){
            message = "Bạn phải nhập khúc 1 đã!";
        }
        else if((from3 > 0 || to3 > 0) && to2 == 0 && from2 == 0 ){
            message = "Bạn phải nhập khúc 2 đã!";
        }
        else if((from4 > 0 || to4 > 0) && to3 == 0 && from3 == 0){
            message = "Bạn phải nhập khúc 3 đã!";
        }
        else if ((from5 > 0 || to5 > 0) && to4 == 0 && from4 == 0){
            message = "Bạn phải nhập khúc 4 đã!";
        }
        else if (from1 == 0) {
            message = "Khúc 1: Từ phải bắt đầu từ 1!";
        } else if (from1 >= to1 && from1 > 0) {
            message = "Khúc 1: Đến phải lớn hơn từ!";
        } else if (from2 >= to2 && from2 > 0) {
            message = "Khúc 2: Đến phải lớn hơn từ!";
        } else if (from3 >= to3 && from3 > 0) {
            message = "Khúc 3: Đến phải lớn hơn từ!";
        } else if (from4 >= to4  && from4 > 0) {
            message = "Khúc 4: Đến phải lớn hơn từ!";
        } else if (from5 >= to5  && from5 > 0) {
            message = "Khúc 5: Đến phải lớn hơn từ!";
        } else if (from2 <= to1 && from2 > 0) {
            message = "Khúc 2 không được trùng với khúc 1!";
        }else if (from3 <= to2  && from3 > 0) {
            message = "Khúc 3 không được trùng với khúc 2!";
        } else if (from4 <= to3 && from4 > 0) {
            message = "Khúc 4 không được trùng với khúc 3!";
        } else if (from5 <= to4 && from5 > 0) {
            message = "Khúc 5 không được trùng với khúc 4!";
        }else if ((to1 > 1000 || to2 > 1000 || to3 > 1000 || to4 > 1000 || to5 > 1000)
                && (selectedType == 1 || selectedType == 3)) {
            message = "Khúc không được vượt quá 1000 cho Xiên và Ba Càng!";
        } else if ((to1 > 100 || to2 > 100 || to3 > 100 || to4 > 100 || to5 > 100)
                && selectedType != 1 && selectedType != 3) {
            message = "Khúc không được vượt quá 100 cho Đặc Biệt và Lô!";
        }
        if(message != null){
            showMessage(message);
            return false;
        }
        return true;
    }
}
