/*
 * Splits today's received bets of one chosen bet type into an amount to pass on and an amount to
 * keep for each bet number, using up to five ranges of row positions, each with its own
 * percentage. loadResults drives the work: it validates and reads the range inputs, reloads
 * today's two message lists, and maps each row index to a percentage. It then sums the amounts
 * already sent from one list and the amounts received from the other, and renders one row per
 * number. The computed amounts become outgoing messages in pendingList, which the recipient dialog
 * hands to SendSmsCanChuyenActivity. A successful send triggers a reload and another full
 * recompute, and the range inputs persist through SettingsStore.
 */
package welmelio.ads.sky.livewallpaper.canchuyen;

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

import java.util.ArrayList;
import java.util.HashMap;

import tabs.BaseActivity;
import constants.AppConstants;
import app.json.JsonListParser;
import storage.SettingsStore;
import app.lottery.LotteryUtils;
import app.lottery.MoneyRounding;
import app.lottery.PercentHelper;
import app.lottery.PopupMenus;
import app.lottery.SettingsUtils;
import app.lottery.SmsLoader;
import app.model.ValuesRecord;
import request.RequestCallback;
import app.sms.DbSupport;
import app.ui.ContactCallback;
import app.ui.RadioButtonFactory;

import org.json.JSONArray;
import org.json.JSONException;

public class CanChuyenKhucPhanTramActivity extends BaseActivity {

    /**
     * Header label set to the chosen bet type's name after each calculation.
     */
    TextView titleView;
    /**
     * Opens the bet-type menu and shows the chosen type's name; starts at "Đề" to match the
     * initial lotteryType of 2.
     */
    TextView typeButton;
    TextView guideButton;
    /**
     * When checked, addPercentRows takes the percentage of the amount left after subtracting what
     * was already sent, not of the full total.
     */
    RadioButton tonRadio;
    /**
     * The fromInput, toInput and maxInput fields hold, for ranges 1 to 5, the first row position,
     * the last row position and the percentage.
     */
    EditText fromInput1;
    EditText fromInput2;
    EditText fromInput3;
    EditText fromInput4;
    EditText fromInput5;
    EditText toInput1;
    EditText toInput2;
    EditText toInput3;
    EditText toInput4;
    EditText toInput5;
    EditText maxInput1;
    EditText maxInput2;
    EditText maxInput3;
    EditText maxInput4;
    EditText maxInput5;
    /**
     * Receives one inflated row per bet number; it is emptied before each render.
     */
    LinearLayout resultContainer;
    View guideLayout;
    View btnRecipients;
    View btnCalculate;
    View emptyView;
    /**
     * Today's messages whose parsed bets are summed as received totals in loadResults.
     */
    ArrayList<ValuesRecord> customerList1;
    /**
     * Today's messages whose parsed bets are summed by accumulateResults as amounts already sent.
     */
    ArrayList<ValuesRecord> customerList2;
    /**
     * Only the date is stored here, after each calculation.
     */
    ValuesRecord syncInfo = new ValuesRecord();
    /**
     * The result records hold, per bet number, the amount already sent for each bet type. They are
     * filled by accumulateResults and reset by resetData.
     */
    ValuesRecord resultDuoiDacBiet = new ValuesRecord();
    ValuesRecord resultXien = new ValuesRecord();
    ValuesRecord resultDauDacBiet = new ValuesRecord();
    ValuesRecord resultLo = new ValuesRecord();
    ValuesRecord resultLoDau = new ValuesRecord();
    ValuesRecord resultBaCang = new ValuesRecord();
    ValuesRecord resultDauNhat = new ValuesRecord();
    ValuesRecord resultDuoiNhat = new ValuesRecord();
    ValuesRecord resultDe = new ValuesRecord();
    /**
     * The percent records, together with resultDe for type 2, receive the computed amount to send
     * per number and are passed to LotteryUtils.buildMessages.
     */
    ValuesRecord percentXien = new ValuesRecord();
    ValuesRecord percentDauDacBiet = new ValuesRecord();
    ValuesRecord percentLo = new ValuesRecord();
    ValuesRecord percentLoDau = new ValuesRecord();
    ValuesRecord percentBaCang = new ValuesRecord();
    ValuesRecord percentDauNhat = new ValuesRecord();
    ValuesRecord percentDuoiNhat = new ValuesRecord();
    /**
     * Parsed copies of the fifteen inputs, refreshed by readAllInputs; an empty or non-numeric
     * field reads as 0.
     */
    int from1 = 0;
    int from2 = 0;
    int from3 = 0;
    int from4 = 0;
    int from5 = 0;
    int to1 = 0;
    int to2 = 0;
    int to3 = 0;
    int to4 = 0;
    int to5 = 0;
    int max1 = 0;
    int max2 = 0;
    int max3 = 0;
    int max4 = 0;
    int max5 = 0;
    /**
     * Outgoing messages built from the computed amounts; sent as the "data" extra to
     * SendSmsCanChuyenActivity.
     */
    ArrayList<String> pendingList = new ArrayList<>();
    /**
     * Selected bet-type id: 0 Lô, 1 Xiên, 2 Đề, 3 Ba Càng, 4 Đuôi Nhất, 8 Đầu Nhất, 9 Đầu ĐB, 10
     * Lô Đầu. Types 1 and 3 use a 1000-row range; all others use 100.
     */
    int lotteryType = 2;
    /**
     * Contact id passed to SmsLoader.reload after a send returns RESULT_OK.
     */
    String recipientId = "";
    /**
     * Preference keys under which saveInputs and restoreInputs keep the fifteen range inputs.
     */
    String keyFrom1 = "TU1_PHANTRAM", keyFrom2 = "TU2_PHANTRAM", keyFrom3 = "TU3_PHANTRAM", keyFrom4 = "TU4_PHANTRAM", keyFrom5 = "TU5_PHANTRAM";
    String keyTo1 = "DEN1_PHANTRAM", keyTo2 = "DEN2_PHANTRAM", keyTo3 = "DEN3_PHANTRAM", keyTo4 = "DEN4_PHANTRAM", keyTo5 = "DEN5_PHANTRAM";
    String keyMax1 = "MAX1_PHANTRAM", keyMax2 = "MAX2_PHANTRAM", keyMax3 = "MAX3_PHANTRAM", keyMax4 = "MAX4_PHANTRAM", keyMax5 = "MAX5_PHANTRAM";

    @Override
    public void showProgress(String message) {
        // Reuses a single dialog across calls. Any exception while creating or showing it is
        // swallowed, so no progress is displayed.
        try {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception ig) {
        }
    }

    /**
     * Builds one result row with columns for index, number, total, amount to send, amount kept and
     * amount already sent. The kept column is total minus (used + deduct); for example, total 500,
     * used 350 and deduct 100 give 50. A negative used is shown as 0.
     */
    public View createItemView(String number, double total, double used, double deduct, int itemIndex) {
        if (used < 0)
            used = 0;

        final View row = LayoutInflater.from(CanChuyenKhucPhanTramActivity.this).inflate(R.layout.item_canchuyen, null, false);
        TextView cot1 = row.findViewById(R.id.tvSo);
        TextView cot2 = row.findViewById(R.id.tvTong);
        TextView cot3 = row.findViewById(R.id.tvChuyen);
        TextView cot4 = row.findViewById(R.id.tvGiu);
        TextView cot5 = row.findViewById(R.id.tvDaChuyen);
        TextView tvIndex = row.findViewById(R.id.tvStt);
        // itemIndex is zero-based, so the first row shows 1.
        tvIndex.setText((itemIndex + 1) + "");
        cot1.setText(number);
        cot2.setText(SettingsUtils.formatAmount(total));
        cot3.setText(SettingsUtils.formatAmount(used));
        cot4.setText(SettingsUtils.formatAmount(total - (used + deduct)));
        cot5.setText(SettingsUtils.formatAmount(deduct));
        return row;
    }

    /**
     * Computes and displays, for each number in entries, the amount to send, and stores it in
     * result keyed by the number. The percentage comes from mapPercent by the number's position in
     * entries, not by its value, so the order of the list decides which range applies. Any
     * exception stops the loop quietly and leaves the rows added so far.
     */
    public void addPercentRows(ArrayList<String> entries, ValuesRecord source, ValuesRecord legacyTransferred, ValuesRecord result, HashMap<Integer, Integer> mapPercent) {
        try {
            int i = 0;
            if (entries.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

            while (i < entries.size()) {
                String number = entries.get(i);
                // A negative amount already sent is treated as 0, so it never increases the amount
                // to send.
                int alreadyTransferred = legacyTransferred.getIntegerOrDefault(number, 0);
                int result1 = 0;

                if (alreadyTransferred < 0) {
                    alreadyTransferred = 0;
                }
                double total = source.getDoubleOrDefault(number, 0L);
                // Default rule: total minus (percent of total + already sent). For total 500, 10
                // percent and 100 already sent, that is 500 − (50 + 100) = 350. The value is
                // rounded by roundToOneDecimal and then truncated by the int cast.
                result1 = (int) MoneyRounding.roundToOneDecimal(total - (percentOf(total, mapPercent.get(i)) + alreadyTransferred));
                if (tonRadio.isChecked()) {
                    // With tonRadio checked, the percentage applies to the remainder: 500 − (10%
                    // of 400 + 100) = 500 − 140 = 360.
                    result1 = (int) MoneyRounding.roundToOneDecimal(total - (percentOf(total - alreadyTransferred, mapPercent.get(i)) + alreadyTransferred));
                }
                // Clamped so that a percentage plus prior sends larger than the total never yields
                // a negative amount.
                if (result1 < 0) {
                    result1 = 0;
                }
                resultContainer.addView(createItemView(number, total, result1, alreadyTransferred, i));
                result.putInt(number, result1);
                i++;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same row as createItemView but formatted with formatPoint instead of
     * formatAmount.
     */
    public View createPlainItemView(String number, double total, double used, double deduct, int itemIndex) {
        if (used < 0)
            used = 0;

        final View row = LayoutInflater.from(CanChuyenKhucPhanTramActivity.this).inflate(R.layout.item_canchuyen, null, false);
        TextView cot1 = row.findViewById(R.id.tvSo);
        TextView cot2 = row.findViewById(R.id.tvTong);
        TextView cot3 = row.findViewById(R.id.tvChuyen);
        TextView cot4 = row.findViewById(R.id.tvGiu);
        TextView cot5 = row.findViewById(R.id.tvDaChuyen);
        TextView tvIndex = row.findViewById(R.id.tvStt);
        tvIndex.setText((itemIndex + 1) + "");

        cot1.setText(number);
        cot2.setText(SettingsUtils.formatPoint(total));
        cot3.setText(SettingsUtils.formatPoint(used));
        cot4.setText(SettingsUtils.formatPoint(total - (used + deduct)));
        cot5.setText(SettingsUtils.formatPoint(deduct));
        return row;
    }

    /**
     * Variant used for Lô and Lô Đầu (types 0 and 10). It ignores tonRadio and does not subtract
     * the amount already sent from the result itself, only from the base of the percentage. Rows
     * use formatPoint through createPlainItemView.
     */
    public void addPlainRows(ArrayList<String> entries, ValuesRecord source, ValuesRecord legacyTransferred, ValuesRecord result, HashMap<Integer, Integer> mapPercent) {
        try {
            int i = 0;
            if (entries.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

            while (i < entries.size()) {
                String number = entries.get(i);
                int alreadyTransferred = legacyTransferred.getIntegerOrDefault(number, 0);
                int result1 = 0;

                if (alreadyTransferred < 0) {
                    alreadyTransferred = 0;
                }
                double total = source.getDoubleOrDefault(number, 0L);
                // For total 500, 10 percent and 100 already sent: 500 − 10% of (500 − 100) = 500 −
                // 40 = 460. Negative results become 0 on the next lines.
                result1 = (int) MoneyRounding.roundToOneDecimal(total - percentOf(total - alreadyTransferred, mapPercent.get(i)));
                if (result1 < 0) {
                    result1 = 0;
                }
                resultContainer.addView(createPlainItemView(number, total, result1, alreadyTransferred, i));
                result.putInt(number, result1);
                i++;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns 0 for empty, non-numeric or out-of-int-range text. Negative numbers parse as given.
     */
    public int readInt(EditText field) {
        try {
            return Integer.valueOf(field.getText().toString());
        } catch (Exception e) {
            return 0;
        }
    }

    public void readAllInputs() {
        from1 = readInt(fromInput1);
        from2 = readInt(fromInput2);
        from3 = readInt(fromInput3);
        from4 = readInt(fromInput4);
        from5 = readInt(fromInput5);
        to1 = readInt(toInput1);
        to2 = readInt(toInput2);
        to3 = readInt(toInput3);
        to4 = readInt(toInput4);
        to5 = readInt(toInput5);
        max1 = readInt(maxInput1);
        max2 = readInt(maxInput2);
        max3 = readInt(maxInput3);
        max4 = readInt(maxInput4);
        max5 = readInt(maxInput5);
    }

    /**
     * Main computation, triggered by the calculate button, by onCreate and after a successful
     * send. Nothing runs if validation fails. Otherwise the order matters: resetData must come
     * before accumulateResults so that sums start from fresh records and today's reloaded lists.
     */
    public void loadResults() {
        if (!validateInputs()) {
            return;
        }
        showProgress("Đang lấy dữ liệu");
        resetData();

        ValuesRecord totalsDauNhat = new ValuesRecord();
        ValuesRecord totalsLo = new ValuesRecord();
        ValuesRecord totalsXien = new ValuesRecord();
        ValuesRecord totalsDe = new ValuesRecord();
        ValuesRecord totalsBaCang = new ValuesRecord();
        ValuesRecord totalsDauDacBiet = new ValuesRecord();
        ValuesRecord totalsDuoiNhat = new ValuesRecord();
        ValuesRecord totalsLoDau = new ValuesRecord();
        // Number of row positions given a percentage: 1000 for Xiên (1) and Ba Càng (3), 100 for
        // the rest, matching the upper bounds in validateInputs.
        int range = 100;

        if (lotteryType == 1 || lotteryType == 3) {
            range = 1000;
        }
        // Maps each row index to the percentage of the range (khúc) its position falls into
        HashMap<Integer, Integer> mapPercent = new HashMap<>();
        int position = 0;
        // position is the 1-based row number for index i. The ranges are tested in order 1 to 4
        // and the first match wins. Any position outside all five ranges gets 0 percent. For
        // example, with range 1 set to 1–5 at 20 and range 2 set to 6–10 at 10, indexes 0–4 get
        // 20, indexes 5–9 get 10 and the rest get 0. Unused ranges keep from and to at 0, so no
        // position ≥ 1 matches them.
        for (int i = 0; i < range; ++i) {
            ++position;
            if (position >= from1 && position <= to1) {
                mapPercent.put(i, max1);
            } else if (position >= from2 && position <= to2) {
                mapPercent.put(i, max2);
            } else if (position >= from3 && position <= to3) {
                mapPercent.put(i, max3);
            } else if (position >= from4 && position <= to4) {
                mapPercent.put(i, max4);
            } else if (position < from5 || position > to5) {
                mapPercent.put(i, 0);
            } else {
                mapPercent.put(i, max5);
            }
        }
        for (int i = 0; i < mapPercent.size(); ++i) {
            Log.d("mapMax", i + ": " + mapPercent.get(i));
        }
        // Fills the result records with the amounts already sent, which the row builders read
        // below.
        accumulateResults();
        for (int i = 0; i < customerList1.size(); ++i) {
            // The sender's contact is looked up only for the Đề conversion in
            // accumulateConvertedBets.
            ValuesRecord contact = DbSupport.getContactById(customerList1.get(i).getString("uid"));
            try {
                ArrayList<ValuesRecord> todayRecords = JsonListParser.parse(customerList1.get(i).getStringOrDefault("data_processed", ""));
                for (int j = 0; j < todayRecords.size(); ++j) {
                    ValuesRecord regRecord = todayRecords.get(j);
                    // Each processed record has a bet-type id and a "ketQua" JSON list of bets,
                    // and totals are summed per type. Type 11 is folded into the Lô totals. Ids 5
                    // to 7 and unknown ids are skipped.
                    int typeId = regRecord.getIntegerOrDefault("type", -1);
                    try {
                        ArrayList<ValuesRecord> resultsArray = JsonListParser.parse(regRecord.getStringOrDefault("ketQua", ""));
                        if (typeId == 0) {
                            totalsLo = LotteryUtils.accumulateBets(resultsArray, totalsLo);
                        } else if (typeId == 1) {
                            totalsXien = LotteryUtils.accumulateBets(resultsArray, totalsXien);
                        } else if (typeId == 2) {
                            totalsDe = LotteryUtils.accumulateConvertedBets(resultsArray, totalsDe, contact);
                        } else if (typeId == 3) {
                            totalsBaCang = LotteryUtils.accumulateBets(resultsArray, totalsBaCang);
                        } else if (typeId == 4) {
                            totalsDuoiNhat = LotteryUtils.accumulateBets(resultsArray, totalsDuoiNhat);
                        } else {
                            switch (typeId) {
                                case 8:
                                    totalsDauNhat = LotteryUtils.accumulateBets(resultsArray, totalsDauNhat);
                                    break;
                                case 9:
                                    totalsDauDacBiet = LotteryUtils.accumulateBets(resultsArray, totalsDauDacBiet);
                                    break;
                                case 10:
                                    totalsLoDau = LotteryUtils.accumulateBets(resultsArray, totalsLoDau);
                                    break;
                                case 11:
                                    totalsLo = LotteryUtils.accumulateBets(resultsArray, totalsLo);
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ArrayList<String> numbersLo = PercentHelper.getKeys(totalsLo);
        ArrayList<String> numbersLoDau = PercentHelper.getKeys(totalsLoDau);
        ArrayList<String> numbersDe = PercentHelper.getKeys(totalsDe);
        ArrayList<String> numbersBaCang = PercentHelper.getKeys(totalsBaCang);
        ArrayList<String> numbersXien = PercentHelper.getKeys(totalsXien);
        ArrayList<String> numbersDauDacBiet = PercentHelper.getKeys(totalsDauDacBiet);
        ArrayList<String> numbersDauNhat = PercentHelper.getKeys(totalsDauNhat);
        ArrayList<String> numbersDuoiNhat = PercentHelper.getKeys(totalsDuoiNhat);

        // Only the selected type is rendered. The other records stay empty after resetData, so
        // buildMessages below only has amounts for this type. An id of -1 from the menu matches no
        // case and renders nothing.
        resultContainer.removeAllViews();
        switch (lotteryType) {
            case 0:
                addPlainRows(numbersLo, totalsLo, resultLo, percentLo, mapPercent);
                titleView.setText("Lô");
                break;
            case 1:
                addPercentRows(numbersXien, totalsXien, resultXien, percentXien, mapPercent);
                titleView.setText("Xiên");
                break;
            case 2:
                // For Đề, the amounts already sent live in resultDuoiDacBiet and the computed
                // amounts go to resultDe, the first argument of buildMessages.
                addPercentRows(numbersDe, totalsDe, resultDuoiDacBiet, resultDe, mapPercent);
                titleView.setText("Đuôi Đặc Biệt(Đề) ");
                break;
            case 3:
                addPercentRows(numbersBaCang, totalsBaCang, resultBaCang, percentBaCang, mapPercent);
                titleView.setText("Ba Càng");
                break;
            case 4:
                addPercentRows(numbersDuoiNhat, totalsDuoiNhat, resultDuoiNhat, percentDuoiNhat, mapPercent);
                titleView.setText("Đuôi Giải Nhất");
                break;
            case 8:
                addPercentRows(numbersDauNhat, totalsDauNhat, resultDauNhat, percentDauNhat, mapPercent);
                titleView.setText("Đầu Giải Nhất");
                break;
            case 9:
                titleView.setText("Đầu Đặc Biệt");
                addPercentRows(numbersDauDacBiet, totalsDauDacBiet, resultDauDacBiet, percentDauDacBiet, mapPercent);
                break;
            case 10:
                addPlainRows(numbersLoDau, totalsLoDau, resultLoDau, percentLoDau, mapPercent);
                titleView.setText("Lô Đầu");
                break;
        }
        // Posting through typeButton keeps the dialog visible for at least 500 ms after rendering.
        typeButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        }, 500);
        // Inputs are saved only after a valid calculation, so restoreInputs later returns ranges
        // that passed validation.
        saveInputs();
        syncInfo.putString(AppConstants.KEY_DATE, SettingsUtils.getTodayDateDash());
        pendingList = LotteryUtils.buildMessages(resultDe, percentLo, percentLoDau, percentXien, percentBaCang, percentDauDacBiet, percentDauNhat, percentDuoiNhat, this);
        // With no outgoing messages, the recipient button is hidden because there is nothing to
        // send.
        if (pendingList.size() == 0) {
            btnRecipients.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            btnRecipients.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Defaults give range 1 the positions 1 to 5 and every percentage 0, which passes
     * validateInputs on a fresh install.
     */
    public void restoreInputs() {
        fromInput1.setText(SettingsStore.getString(keyFrom1, this, "1"));
        fromInput2.setText(SettingsStore.getString(keyFrom2, this, "0"));
        fromInput3.setText(SettingsStore.getString(keyFrom3, this, "0"));
        fromInput4.setText(SettingsStore.getString(keyFrom4, this, "0"));
        fromInput5.setText(SettingsStore.getString(keyFrom5, this, "0"));
        toInput1.setText(SettingsStore.getString(keyTo1, this, "5"));
        toInput2.setText(SettingsStore.getString(keyTo2, this, "0"));
        toInput3.setText(SettingsStore.getString(keyTo3, this, "0"));
        toInput4.setText(SettingsStore.getString(keyTo4, this, "0"));
        toInput5.setText(SettingsStore.getString(keyTo5, this, "0"));
        maxInput1.setText(SettingsStore.getString(keyMax1, this, "0"));
        maxInput2.setText(SettingsStore.getString(keyMax2, this, "0"));
        maxInput3.setText(SettingsStore.getString(keyMax3, this, "0"));
        maxInput4.setText(SettingsStore.getString(keyMax4, this, "0"));
        maxInput5.setText(SettingsStore.getString(keyMax5, this, "0"));
    }

    /**
     * Reloads today's two message lists and replaces every result record, percent record,
     * pendingList and syncInfo with an empty one. It also clears the rows, so each calculation
     * starts from zero.
     */
    public void resetData() {
        customerList1 = DbSupport.getMessagesByDate(SettingsUtils.getTodayDateDash(), "", 1);
        customerList2 = DbSupport.getMessagesByDate(SettingsUtils.getTodayDateDash(), "", 2);

        pendingList = new ArrayList<>();
        resultDuoiDacBiet = new ValuesRecord();
        resultXien = new ValuesRecord();
        resultDauDacBiet = new ValuesRecord();
        resultLo = new ValuesRecord();
        resultLoDau = new ValuesRecord();
        resultBaCang = new ValuesRecord();
        resultDauNhat = new ValuesRecord();
        resultDuoiNhat = new ValuesRecord();
        resultDe = new ValuesRecord();
        percentXien = new ValuesRecord();
        percentDauDacBiet = new ValuesRecord();
        percentLo = new ValuesRecord();
        percentLoDau = new ValuesRecord();
        percentBaCang = new ValuesRecord();
        percentDauNhat = new ValuesRecord();
        percentDuoiNhat = new ValuesRecord();
        syncInfo = new ValuesRecord();
        resultContainer.removeAllViews();
    }

    /**
     * Offers the eight bet types; picking one only updates lotteryType and the button label. The
     * results are not recomputed until the calculate button is pressed.
     */
    public void showTypeDialog() {
        ValuesRecord itemLoDau = new ValuesRecord();
        itemLoDau.putInt("id", 10);
        itemLoDau.putString("name", "Lô Đầu");
        ValuesRecord itemLo = new ValuesRecord();
        itemLo.putInt("id", 0);
        itemLo.putString("name", "Lô");
        ValuesRecord itemBaCang = new ValuesRecord();
        itemBaCang.putInt("id", 3);
        itemBaCang.putString("name", "Ba Càng");
        ValuesRecord itemDauDacBiet = new ValuesRecord();
        itemDauDacBiet.putInt("id", 9);
        itemDauDacBiet.putString("name", "Đầu ĐB");
        ValuesRecord itemDauNhat = new ValuesRecord();
        itemDauNhat.putInt("id", 8);
        itemDauNhat.putString("name", "Đầu Nhất");
        ValuesRecord itemDitNhat = new ValuesRecord();
        itemDitNhat.putInt("id", 4);
        itemDitNhat.putString("name", "Đít Nhất");
        ValuesRecord itemDe = new ValuesRecord();
        itemDe.putInt("id", 2);
        itemDe.putString("name", "Đề");

        ValuesRecord itemXien = new ValuesRecord();
        itemXien.putInt("id", 1);
        itemXien.putString("name", "Xiên");
        ArrayList<ValuesRecord> elements = new ArrayList<>();
        elements.add(itemDe);
        elements.add(itemLo);
        elements.add(itemLoDau);
        elements.add(itemXien);
        elements.add(itemBaCang);
        elements.add(itemDitNhat);
        elements.add(itemDauNhat);
        elements.add(itemDauDacBiet);

        PopupMenus.getInstance(this).showContactMenu(typeButton, elements, "", new ContactCallback() {
            @Override
            public void onSelected(ValuesRecord result) {
                // A selection without an id gives -1.
                lotteryType = result.getIntegerOrDefault("id", -1);
                typeButton.setText(result.getString("name"));
            }
        });
    }

    /**
     * Lets the user pick one recipient and forwards pendingList to SendSmsCanChuyenActivity with
     * request code 1. If there are no contacts, a message is shown and no dialog opens.
     */
    public void showRecipientDialog() {
        ArrayList<ValuesRecord> contacts = DbSupport.getNonSmsContacts();
        if (contacts.size() == 0) {
            showMessage("Bạn Chưa tạo danh sách khách hàng CÔNG TY!");
            return;
        }
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.radiobutton_dialog);
        RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);
        TextView title = dialog.findViewById(R.id.title);
        final View btnSend = dialog.findViewById(R.id.btnSend);
        title.setText("Chọn người nhận");

        for (int i = 0; i < contacts.size(); ++i) {
            final ValuesRecord contact = contacts.get(i);

            try {
                // "phone_number" holds a JSON array of numbers, and each entry becomes a radio
                // button. For contacts whose source is not "NGUON_SMS", an extra empty entry is
                // added so the contact itself can be chosen. A parse failure skips that contact.
                JSONArray phones = new JSONArray(contact.getStringOrDefault("phone_number", ""));
                final String source = contact.getStringOrDefault("nguon", "");
                if (!source.equals("NGUON_SMS"))
                    phones.put("");
                for (int j = 0; j < phones.length(); j++) {
                    final String phone = phones.getString(j);
                    String name = contact.getStringOrDefault("name", "");
                    if (!phone.isEmpty()) {
                        name += ": " + phone;
                    }
                    // Overwritten on each iteration; the click handler sets it again to the
                    // contact actually chosen before sending.
                    recipientId = contact.getStringOrDefault("id", "");
                    RadioButton button = RadioButtonFactory.create(this);
                    // Using the child count as the id gives each button a distinct id within the
                    // group.
                    button.setId(radioGroup.getChildCount());
                    button.setText(name);
                    radioGroup.addView(button);
                    // The send button starts with the inactive background and no listener, so
                    // nothing can be sent until a recipient is checked.
                    btnSend.setBackgroundResource(R.drawable.bg_button_vang_nhat);
                    btnSend.setOnClickListener(null);
                    // Checking a button replaces the send listener with one bound to that button's
                    // phone and contact, so the most recently checked choice is the one sent.
                    button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                btnSend.setBackgroundResource(R.drawable.bg_button_vang);
                                btnSend.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(CanChuyenKhucPhanTramActivity.this, SendSmsCanChuyenActivity.class);
                                        intent.putExtra("data", pendingList);
                                        // An empty phone means the contact entry was chosen, so
                                        // the whole contact record is passed instead of a number.
                                        if (!phone.isEmpty())
                                            intent.putExtra("phoneNumber", phone);
                                        else
                                            intent.putExtra("contact", contact);
                                        recipientId = contact.getStringOrDefault("id", "");
                                        startActivityForResult(intent, 1);
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        dialog.show();
    }

    /**
     * Sums the already-sent amounts from customerList2 into the result records by bet-type id,
     * with type 11 folded into resultLo as in loadResults. It relies on resetData having run
     * first, because it adds onto the existing records.
     */
    public void accumulateResults() {
        for (int i = 0; i < customerList2.size(); ++i) {
            try {
                ArrayList<ValuesRecord> outRecords = JsonListParser.parse(customerList2.get(i).getStringOrDefault("data_processed", ""));
                for (int j = 0; j < outRecords.size(); ++j) {
                    ValuesRecord record = outRecords.get(j);
                    int typeId = record.getIntegerOrDefault("type", -1);

                    try {
                        ArrayList<ValuesRecord> results = JsonListParser.parse(record.getStringOrDefault("ketQua", ""));
                        if (typeId == 0) {
                            resultLo = LotteryUtils.accumulateIntegerBets(results, resultLo);
                        } else if (typeId == 1) {
                            resultXien = LotteryUtils.accumulateIntegerBets(results, resultXien);
                        } else if (typeId == 2) {
                            resultDuoiDacBiet = LotteryUtils.accumulateIntegerBets(results, resultDuoiDacBiet);
                        } else if (typeId == 3) {
                            resultBaCang = LotteryUtils.accumulateIntegerBets(results, resultBaCang);
                        } else if (typeId == 4) {
                            resultDuoiNhat = LotteryUtils.accumulateIntegerBets(results, resultDuoiNhat);
                        } else {
                            switch (typeId) {
                                case 8:
                                    resultDauNhat = LotteryUtils.accumulateIntegerBets(results, resultDauNhat);
                                    break;
                                case 9:
                                    resultDauDacBiet = LotteryUtils.accumulateIntegerBets(results, resultDauDacBiet);
                                    break;
                                case 10:
                                    resultLoDau = LotteryUtils.accumulateIntegerBets(results, resultLoDau);
                                    break;
                                case 11:
                                    resultLo = LotteryUtils.accumulateIntegerBets(results, resultLo);
                                    break;
                            }
                        }
                    } catch (JSONException ig) {
                        ig.printStackTrace();
                    }
                }
            } catch (JSONException ig) {
                ig.printStackTrace();
            }
        }
    }

    /**
     * Returns percent of amount as a double; for example, amount 250 at 12 percent gives 30.0.
     */
    public double percentOf(double amount, int percent) {
        return (amount * percent) / 100.0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            showProgress(this, "Đang cập nhật lại dữ liệu cân chuyển...");
            SmsLoader.reload(this, recipientId, 7, new RequestCallback() {
                @Override
                public void onResponse(int code, Object response, String msg) {
                    super.onResponse(code, response, msg);
                    loadResults();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_canchuyen_khuc_phantram);
        titleView = findViewById(R.id.tvTitle);
        typeButton = findViewById(R.id.btnType);
        guideButton = findViewById(R.id.btnHuongDan);
        tonRadio = findViewById(R.id.radioTon);
        RadioButton nhanVeRadio = findViewById(R.id.radioNhanVe);
        fromInput1 = findViewById(R.id.edtTu1);
        fromInput2 = findViewById(R.id.edtTu2);
        fromInput3 = findViewById(R.id.edtTu3);
        fromInput4 = findViewById(R.id.edtTu4);
        fromInput5 = findViewById(R.id.edtTu5);
        toInput1 = findViewById(R.id.edtDen1);
        toInput2 = findViewById(R.id.edtDen2);
        toInput3 = findViewById(R.id.edtDen3);
        toInput4 = findViewById(R.id.edtDen4);
        toInput5 = findViewById(R.id.edtDen5);
        maxInput1 = findViewById(R.id.edtMax1);
        maxInput2 = findViewById(R.id.edtMax2);
        maxInput3 = findViewById(R.id.edtMax3);
        maxInput4 = findViewById(R.id.edtMax4);
        maxInput5 = findViewById(R.id.edtMax5);
        resultContainer = findViewById(R.id.layoutChiTiet);
        guideLayout = findViewById(R.id.layoutHuongDan);
        btnRecipients = findViewById(R.id.btnMenuRight);
        btnCalculate = findViewById(R.id.btnCan);
        emptyView = findViewById(R.id.viewNodata);
        btnRecipients.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecipientDialog();
            }
        });

        btnCalculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadResults();
            }
        });
        setTitle("Cân Chuyển Theo Khúc");

        typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypeDialog();
            }
        });
        typeButton.setText("Đề");

        // Toggles the guide panel and switches the arrow in the label to show whether it is open.
        guideButton.setText(Html.fromHtml("4. <font color='#FF0000'>Hướng dẫn >></font>"));
        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guideLayout.getVisibility() == View.VISIBLE) {
                    guideButton.setText(Html.fromHtml("4. <font color='#FF0000'>Hướng dẫn >></font>"));
                    guideLayout.setVisibility(View.GONE);
                } else {
                    guideLayout.setVisibility(View.VISIBLE);
                    guideButton.setText(Html.fromHtml("4. <font color='#FF0000'>Hướng dẫn << </font>"));
                }
            }
        });
        restoreInputs();
        loadResults();
        LotteryUtils.enabled = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LotteryUtils.enabled = false;
    }

    /**
     * Stores the raw text of all fifteen inputs, including any non-numeric text, which readInt
     * later reads as 0.
     */
    public void saveInputs() {
        SettingsStore.putString(keyFrom1, fromInput1.getText().toString(), this);
        SettingsStore.putString(keyFrom2, fromInput2.getText().toString(), this);
        SettingsStore.putString(keyFrom3, fromInput3.getText().toString(), this);
        SettingsStore.putString(keyFrom4, fromInput4.getText().toString(), this);
        SettingsStore.putString(keyFrom5, fromInput5.getText().toString(), this);
        SettingsStore.putString(keyTo1, toInput1.getText().toString(), this);
        SettingsStore.putString(keyTo2, toInput2.getText().toString(), this);
        SettingsStore.putString(keyTo3, toInput3.getText().toString(), this);
        SettingsStore.putString(keyTo4, toInput4.getText().toString(), this);
        SettingsStore.putString(keyTo5, toInput5.getText().toString(), this);
        SettingsStore.putString(keyMax1, maxInput1.getText().toString(), this);
        SettingsStore.putString(keyMax2, maxInput2.getText().toString(), this);
        SettingsStore.putString(keyMax3, maxInput3.getText().toString(), this);
        SettingsStore.putString(keyMax4, maxInput4.getText().toString(), this);
        SettingsStore.putString(keyMax5, maxInput5.getText().toString(), this);
    }

    /**
     * Reads all inputs, then checks them in order and stops at the first failure with a message.
     * Each of ranges 2 to 5 needs the previous range set, range 1 must start at a nonzero
     * position, any range with a positive start must end after it, and each range must begin after
     * the previous one ends. Ends may not exceed 1000 for Xiên and Ba Càng, or 100 otherwise. For
     * example, 1–5 followed by 5–9 fails as overlapping. These checks keep the ranges increasing,
     * so the first-match order in loadResults does not change the result.
     */
    public boolean validateInputs() {
        readAllInputs();
        if ((from2 > 0 || to2 > 0) && (to1 == 0 && from1 == 0)) {
            showMessage("Bạn phải nhập khúc 1 đã!");
            return false;
        } else if ((from3 > 0 || to3 > 0) && (to2 == 0 && from2 == 0)) {
            showMessage("Bạn phải nhập khúc 2 đã!");
            return false;
        } else if ((from4 > 0 || to4 > 0) && (to3 == 0 && from3 == 0)) {
            showMessage("Bạn phải nhập khúc 3 đã!");
            return false;
        } else if ((from5 > 0 || to5 > 0) && (to4 == 0 && from4 == 0)) {
            showMessage("Bạn phải nhập khúc 4 đã!");
            return false;
        } else if (from1 == 0) {
            showMessage("Khúc 1: Từ phải bắt đầu từ 1!");
            return false;
        } else if (from1 >= to1 && from1 > 0) {
            showMessage("Khúc 1: Đến phải lớn hơn từ!");
            return false;
        } else if (from2 >= to2 && from2 > 0) {
            showMessage("Khúc 2: Đến phải lớn hơn từ!");
            return false;
        } else if (from3 >= to3 && from3 > 0) {
            showMessage("Khúc 3: Đến phải lớn hơn từ!");
            return false;
        } else if (from4 >= to4 && from4 > 0) {
            showMessage("Khúc 4: Đến phải lớn hơn từ!");
            return false;
        } else if (from5 >= to5 && from5 > 0) {
            showMessage("Khúc 5: Đến phải lớn hơn từ!");
            return false;
        } else if (from2 <= to1 && from2 > 0) {
            showMessage("Khúc 2 không được trùng với khúc 1!");
            return false;
        } else if (from3 <= to2 && from3 > 0) {
            showMessage("Khúc 3 không được trùng với khúc 2!");
            return false;
        } else if (from4 <= to3 && from4 > 0) {
            showMessage("Khúc 4 không được trùng với khúc 3!");
            return false;
        } else if (from5 <= to4 && from5 > 0) {
            showMessage("Khúc 5 không được trùng với khúc 4!");
            return false;
        } else if ((to1 > 1000 || to2 > 1000 || to3 > 1000 || to4 > 1000 || to5 > 1000) && (lotteryType == 1 || lotteryType == 3)) {
            showMessage("Khúc không được vượt quá 1000 cho Xiên và Ba Càng!");
            return false;
        } else if ((to1 > 100 || to2 > 100 || to3 > 100 || to4 > 100 || to5 > 100) && !(lotteryType == 1 || lotteryType == 3)) {
            showMessage("Khúc không được vượt quá 100 cho Đặc Biệt và Lô!");
            return false;
        } else {
            return true;
        }
    }

}
