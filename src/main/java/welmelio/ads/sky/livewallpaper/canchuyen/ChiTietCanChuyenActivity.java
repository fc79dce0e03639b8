/*
 * Works out, for the current date's stored messages, how much of each number must be passed on in
 * eight parallel categories, shows the result as rows and totals, and lets the user send it. A
 * render (mode 0 or 1) calls clearState to reset state and reload bookingList and summaryList. It
 * then calls loadAllocations to sum what summaryList already passed on, parses an exception list
 * into per-number thresholds, and totals bookingList per number. Each row's transfer is the excess
 * over a cap (mode 0) or a percentage (mode 1), less the amount already passed on. The transfers
 * become selectedItems, which are sent through SendSmsCanChuyenActivity; a RESULT_OK return
 * reloads the screen.
 */
package welmelio.ads.sky.livewallpaper.canchuyen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.startup.lotovip.R;

import welmelio.ads.sky.livewallpaper.XuLyActivity;

import java.util.ArrayList;

import tabs.BaseActivity;
import constants.AppConstants;
import app.sms.DbSupport;
import app.model.ValuesRecord;
import app.json.JsonListParser;
import app.ui.RadioButtonFactory;
import app.lottery.LotteryUtils;
import app.lottery.PercentHelper;
import app.lottery.SettingsUtils;
import app.lottery.SmsFormatter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Each of the eight categories (de, lo, lo dau, xien, ba cang, dau db, dau nhat, dit nhat) has its
 * own set of parts: a row container, a totals layout, three total TextViews, a result TextView, a
 * count map and a transfer map. Every render updates all eight sets in parallel. Adding a category
 * therefore means extending each set, each render, clearState, loadAllocations and the
 * buildMessages call.
 */
public class ChiTietCanChuyenActivity extends BaseActivity {
    /**
     * Rows whose data_processed JSON is summed per number into the be* maps during a render. Only
     * clearState assigns it, so it is null until the first render runs.
     */
    ArrayList<ValuesRecord> bookingList;
    /**
     * Read only by loadAllocations, which folds its data_processed entries into the count maps.
     * Like bookingList, it is reassigned on every clearState.
     */
    ArrayList<ValuesRecord> summaryList;
    LinearLayout baCangContainer;
    LinearLayout baCangHolder;
    /**
     * Shown in place of rootLayout and menuButton when buildMessages returns no items.
     */
    View noDataView;
    /**
     * Per-category totals: the sum of totals of the rows shown, the sum of their transfers, and
     * the sum of their already-passed amounts.
     */
    TextView totalBaCang;
    TextView totalBaCangChuyen;
    TextView totalBaCangDaChuyen;
    /**
     * Row containers receive one inflated item_canchuyen view per number with a non-zero transfer;
     * clearState empties them before each render.
     */
    LinearLayout deContainer;
    TextView totalDe;
    TextView totalDeChuyen;
    TextView totalDeDaChuyen;
    LinearLayout deHolder;
    LinearLayout dauDbContainer;
    LinearLayout dauDbHolder;
    TextView totalDauDb;
    TextView totalDauDbChuyen;
    TextView totalDauDbDaChuyen;
    LinearLayout dauNhatContainer;
    LinearLayout dauNhatHolder;
    TextView totalDauNhat;
    TextView totalDauNhatChuyen;
    TextView totalDauNhatDaChuyen;
    LinearLayout ditNhatContainer;
    LinearLayout ditNhatHolder;
    TextView totalDitNhat;
    TextView totalDitNhatChuyen;
    TextView totalDitNhatDaChuyen;
    LinearLayout loContainer;
    LinearLayout loHolder;
    TextView totalLo;
    TextView totalLoChuyen;
    TextView totalLoDaChuyen;
    LinearLayout loDauContainer;
    LinearLayout loDauHolder;
    TextView totalLoDau;
    TextView totalLoDauChuyen;
    TextView totalLoDauDaChuyen;
    /**
     * Besides opening the recipient dialog, this view's message queue schedules the delayed render
     * and the delayed hideProgress.
     */
    View menuButton;
    View rootLayout;
    TextView totalXien;
    TextView totalXienChuyen;
    TextView totalXienDaChuyen;
    LinearLayout xienContainer;
    LinearLayout xienHolder;
    /**
     * Totals rows, hidden together with their container when a category's transfer sum is zero.
     * clearState makes them visible again.
     */
    LinearLayout tongDeLayout;
    LinearLayout tongLoLayout;
    LinearLayout tongLoDauLayout;
    LinearLayout tongXienLayout;
    LinearLayout tongBaCangLayout;
    LinearLayout tongDauDbLayout;
    LinearLayout tongDauNhatLayout;
    LinearLayout tongDitNhatLayout;
    /**
     * Kept amount per category: the total minus (transfer + already passed), computed over the
     * shown rows only.
     */
    TextView resultDe;
    TextView resultLo;
    TextView resultLoDau;
    TextView resultXien;
    TextView resultBaCang;
    TextView resultDauDb;
    TextView resultDauNhat;
    TextView resultDitNhat;
    /**
     * A value other than 0 or 1 makes reloadData render nothing, and the progress indicator is
     * then never hidden.
     */
    int mode = 0; // 0 hien tai, 1 nhom
    /**
     * Filled at the end of a render with the date and, in mode 0 only, the seven caps; replaced by
     * clearState.
     */
    ValuesRecord summaryTotals = new ValuesRecord();
    /**
     * Count maps: per-number amounts already passed on, built by loadAllocations from summaryList
     * and subtracted in every row. Mode 1 afterwards adds this render's transfers into them via
     * mergeCounts.
     */
    ValuesRecord deCounts = new ValuesRecord();
    ValuesRecord dauDbCounts = new ValuesRecord();
    ValuesRecord loCounts = new ValuesRecord();
    ValuesRecord ditNhatCounts = new ValuesRecord();

    ValuesRecord baCangCounts = new ValuesRecord();
    ValuesRecord loDauCounts = new ValuesRecord();
    ValuesRecord xienCounts = new ValuesRecord();
    ValuesRecord dauNhatCounts = new ValuesRecord();


    /**
     * Per-number transfers from the current render, holding only numbers whose transfer is
     * non-zero; buildMessages turns these eight maps into selectedItems. Xien keys stay in their
     * raw JSON-array form here, while the row label is dash-joined.
     */
    ValuesRecord deChuyenAmounts = new ValuesRecord();
    ValuesRecord dauDbChuyenAmounts = new ValuesRecord();
    ValuesRecord loChuyenAmounts = new ValuesRecord();
    ValuesRecord loDauChuyenAmounts = new ValuesRecord();
    ValuesRecord xienChuyenAmounts = new ValuesRecord();
    ValuesRecord baCangChuyenAmounts = new ValuesRecord();
    ValuesRecord dauNhatChuyenAmounts = new ValuesRecord();
    ValuesRecord ditNhatChuyenAmounts = new ValuesRecord();
    /**
     * Used by mode 1 only. When true, the percentage applies to the total minus the already-passed
     * amount; when false, it applies to the full total and the already-passed amount is subtracted
     * afterwards. Set from the isTon intent extra.
     */
    boolean tonMode = false;
    /**
     * Output of buildMessages, passed as the data extra to SendSmsCanChuyenActivity; an empty list
     * switches the screen to noDataView.
     */
    ArrayList<String> selectedItems = new ArrayList<>();
    /**
     * Adds each source entry into target in place and returns the same target object. Keys found
     * only in target are left as they are, and a missing side reads as 0. Example: target
     * {"12":"20"} and source {"12":30,"45":10} give {"12":"50","45":"10"}.
     */
    private ValuesRecord mergeCounts(ValuesRecord target, ValuesRecord source) {

        ArrayList<String> keys = source.keys();

        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);

            int targetVal = target.getIntegerOrDefault(key, 0);
            int sourceVal = source.getIntegerOrDefault(key, 0);

            int sum = targetVal + sourceVal;

            target.putString(key, String.valueOf(sum));
        }

        return target;
    }

    /**
     * Inflates one row with five columns: position, number, total, transfer, kept amount and
     * already passed. The kept column is tong - (chuyen + daChuyen). Example: tong 150, chuyen 30,
     * daChuyen 20 shows a kept amount of 100. All values go through formatAmount.
     */
    public View createRowView(String so, double tong, double chuyen, double daChuyen,int index) {
        // A negative transfer is shown as 0, and the kept column is computed from that clamped
        // value.
        if (chuyen < 0) chuyen = 0;

        View view = LayoutInflater.from(this).inflate(R.layout.item_canchuyen, null, false);

        TextView tvSo = view.findViewById(R.id.tvSo);
        TextView tvTong = view.findViewById(R.id.tvTong);
        TextView tvChuyen = view.findViewById(R.id.tvChuyen);
        TextView tvGiu = view.findViewById(R.id.tvGiu);
        TextView tvDaChuyen = view.findViewById(R.id.tvDaChuyen);
        TextView tvStt=view.findViewById(R.id.tvStt);
        // index is the key's position in the full key list, so numbers skipped for a zero transfer
        // leave gaps in the numbering, such as 1, 3, 4.
        tvStt.setText((index+1)+"");
        tvSo.setText(so);
        tvTong.setText(SettingsUtils.formatAmount(tong));
        tvChuyen.setText(SettingsUtils.formatAmount(chuyen));
        tvGiu.setText(SettingsUtils.formatAmount(tong - (chuyen + daChuyen)));
        tvDaChuyen.setText(SettingsUtils.formatAmount(daChuyen));
        return view;
    }
    /**
     * Same layout and arithmetic as createRowView but formatted with formatPoint; only lo and lo
     * dau rows use it, matching their formatPoint totals.
     */
    public View createRowViewAlt(String so, double tong, double chuyen, double daChuyen,int index) {
        if (chuyen < 0) chuyen = 0;

        View view = LayoutInflater.from(this).inflate(R.layout.item_canchuyen, null, false);

        TextView tvSo = view.findViewById(R.id.tvSo);
        TextView tvTong = view.findViewById(R.id.tvTong);
        TextView tvChuyen = view.findViewById(R.id.tvChuyen);
        TextView tvGiu = view.findViewById(R.id.tvGiu);
        TextView tvDaChuyen = view.findViewById(R.id.tvDaChuyen);
        TextView tvStt=view.findViewById(R.id.tvStt);
        tvStt.setText((index+1)+"");

        tvSo.setText(so);
        tvTong.setText(SettingsUtils.formatPoint(tong));
        tvChuyen.setText(SettingsUtils.formatPoint(chuyen));
        tvGiu.setText(SettingsUtils.formatPoint(tong - (chuyen + daChuyen)));
        tvDaChuyen.setText(SettingsUtils.formatPoint(daChuyen));
        return view;
    }
    /**
     * The progress indicator is shown first, and the render runs 500 ms later on the main thread
     * through menuButton's queue. The indicator can therefore appear before the render occupies
     * the thread. The render itself posts hideProgress.
     */
    public void reloadData() {
        showProgress(this, "Đang cập nhật lại dữ liệu cân chuyển...");
        menuButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mode==0){
                    renderCurrentResults();
                }
                else if (mode==1){
                    renderGroupedResults();
                }
            }
        },500);
    }

    /**
     * Mode 0: each number's transfer is its total minus (cap + already passed), clamped at 0. A
     * number in the matching exception map uses the exception value in place of the cap. Settings
     * can switch off whole groups, which then produce no rows.
     */
    public void renderCurrentResults() {
        // clearState must come first: it replaces the count maps and reloads summaryList, which
        // loadAllocations then reads and fills. Calling them in the other order would throw away
        // the allocations.
        clearState();

        // Caps are shared between categories: dau db uses the de cap, lo dau uses the lo cap, dau
        // nhat and dit nhat use the giai nhat cap, and xien picks the 2, 3 or 4 cap by how many
        // numbers the key holds.
        int noMaxDe = LotteryUtils.getMaxDeValue(this);
        int noMaxLo = LotteryUtils.getMaxLoValue(this);
        int noMaxX2 = LotteryUtils.getMaxXien2Value(this);
        int noMaxX3 = LotteryUtils.getMaxXien3Value(this);
        int noMaxX4 = LotteryUtils.getMaxXien4Value(this);
        int noMaxBaCang = LotteryUtils.getMaxBaCangValue(this);
        int noMaxNhat = LotteryUtils.getMaxGiaiNhatValue(this);

        // Exception maps: per-number thresholds that replace the cap for any number present in
        // them.
        ValuesRecord ngoaiLeDe = new ValuesRecord();
        ValuesRecord ngoaiLeDauDb = new ValuesRecord();
        ValuesRecord ngoaiLeLo = new ValuesRecord();
        ValuesRecord ngoaiLeLoDau = new ValuesRecord();

        ValuesRecord ngoaiLeDitNhat = new ValuesRecord();

        ValuesRecord ngoaiLeNhat = new ValuesRecord();

        loadAllocations();

        try {
            // The exception text from getNgoaiLe is normalized, processed and summarized into
            // JSON, then parsed into items that carry a type and a ketQua list. Any failure here
            // is only logged, so rendering goes on with whatever exception maps were built so far,
            // possibly none.
            ArrayList<ValuesRecord> ngoaiLeItems = JsonListParser.parse(SmsFormatter.buildSummaryJson(SmsFormatter.processMessages(XuLyActivity.normalizeSms(LotteryUtils.getNgoaiLe(this)), null,this)));

            for (int i = 0; i < ngoaiLeItems.size(); i++) {
                ValuesRecord item = ngoaiLeItems.get(i);
                ArrayList<ValuesRecord> positions = new ArrayList<>();
                try {
                    // A ketQua that fails to parse leaves positions empty, so that item adds
                    // nothing and the loop continues.
                    positions = JsonListParser.parse(item.getStringOrDefault("ketQua", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A missing type reads as -1 and matches no case. Types 1 and 3 have no exception
                // map here either, so xien and ba cang rows always use their caps.
                int type = item.getIntegerOrDefault("type", -1);

                switch (type) {
                    case 2:
                        ngoaiLeDe = LotteryUtils.accumulateBets(positions, ngoaiLeDe);
                        break;

                    case 10:
                        ngoaiLeLoDau = LotteryUtils.accumulateBets(positions, ngoaiLeLoDau);
                        break;

                    case 0:
                    case 11:
                        ngoaiLeLo = LotteryUtils.accumulateBets(positions, ngoaiLeLo);
                        break;

                    case 9:
                        ngoaiLeDauDb = LotteryUtils.accumulateBets(positions, ngoaiLeDauDb);
                        break;

                    case 4:
                        ngoaiLeDitNhat = LotteryUtils.accumulateBets(positions, ngoaiLeDitNhat);
                        break;

                    case 8:
                        ngoaiLeNhat =LotteryUtils.accumulateBets(positions,ngoaiLeNhat);
                        break;

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Per-category totals per number, summed over every booking row.
        ValuesRecord beDe = new ValuesRecord();
        ValuesRecord beDauDb = new ValuesRecord();

        ValuesRecord beLo = new ValuesRecord();
        ValuesRecord beLoDau = new ValuesRecord();

        ValuesRecord beXien = new ValuesRecord();
        ValuesRecord beBaCang = new ValuesRecord();
        ValuesRecord beNhat = new ValuesRecord();
        ValuesRecord beDitNhat = new ValuesRecord();

        for (int i = 0; i < bookingList.size(); i++) {
            ValuesRecord item = bookingList.get(i);
            // The contact is looked up for every booking row, but only type 2 details use it,
            // through accumulateConvertedBets.
            ValuesRecord contact = DbSupport.getContactById(item.getString("uid"));
            try {
                // If data_processed fails to parse, the whole booking row is skipped; if a
                // detail's ketQua fails, only that detail is skipped.
                ArrayList<ValuesRecord> details = JsonListParser.parse(item.getStringOrDefault("data_processed", ""));
                for (int j = 0; j < details.size(); j++) {
                    ValuesRecord detail = details.get(j);
                    int type = detail.getIntegerOrDefault("type", -1);

                    try {
                        ArrayList<ValuesRecord> savedPositions = JsonListParser.parse(detail.getStringOrDefault("ketQua", ""));
                        // Arrow cases do not fall through. A disabled setting leaves its map
                        // empty, so that category gets no rows and is hidden below. Types not
                        // listed are ignored.
                        switch (type) {
                            case 0, 11 -> {
                                if (SettingsUtils.isLoEnabled(this)) {
                                    beLo = LotteryUtils.accumulateBets(savedPositions, beLo);
                                }
                            }
                            case 1 -> {
                                if (SettingsUtils.isCanChuyenXien(this)) {
                                    beXien = LotteryUtils.accumulateBets(savedPositions, beXien);
                                }
                            }
                            case 10 -> {
                                if (SettingsUtils.isLoEnabled(this)) {
                                    beLoDau = LotteryUtils.accumulateBets(savedPositions, beLoDau);
                                }
                            }
                            case 3 -> {
                                if (SettingsUtils.isCanChuyenBaCang(this)) {
                                    beBaCang = LotteryUtils.accumulateBets(savedPositions, beBaCang);
                                }
                            }
                            case 8 -> {
                                if (SettingsUtils.isDeEnabled(this)) {
                                    beNhat = LotteryUtils.accumulateBets(savedPositions, beNhat);
                                }
                            }
                            case 4 -> {
                                if (SettingsUtils.isDeEnabled(this)) {
                                    beDitNhat = LotteryUtils.accumulateBets(savedPositions, beDitNhat);
                                }
                            }
                            case 2 -> {
                                 if (SettingsUtils.isDeEnabled(this)) {
                                    beDe = LotteryUtils.accumulateConvertedBets(savedPositions, beDe,contact);
                                }
                            }
                            case 9 -> {
                                if (SettingsUtils.isDeEnabled(this)) {

                                    beDauDb = LotteryUtils.accumulateBets(savedPositions, beDauDb);
                                }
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

        ArrayList<String> loKeys = PercentHelper.getKeys(beLo);
        ArrayList<String> loDauKeys = PercentHelper.getKeys(beLoDau);
        ArrayList<String> deKeys = PercentHelper.getKeys(beDe);
        ArrayList<String> xienKeys = PercentHelper.getKeys(beXien);
        ArrayList<String> baCangKeys = PercentHelper.getKeys(beBaCang);
        ArrayList<String> daudbKeys = PercentHelper.getKeys(beDauDb);
        ArrayList<String> dauNhatKeys = PercentHelper.getKeys(beNhat);
        ArrayList<String> ditNhatKeys = PercentHelper.getKeys(beDitNhat);
        // These accumulators only collect rows with a non-zero transfer, so the totals describe
        // the shown rows, not every number in bookingList.
        double tongDe = 0, tongLo = 0, tongLoDau = 0, tongXien = 0, tongBaCang = 0, tongDauDb = 0, tongDauNhat = 0, tongDitNhat = 0;
        int dachuyenDe = 0, daChuyenLo = 0, daChuyenLoDau = 0, daChuyenXien = 0, daChuyenBaCang = 0, daChuyenDauDb = 0, daChuyenDauNhat = 0, daChuyenDitNhat = 0;

        int chuyenDe = 0, chuyenLo = 0, chuyenLoDau = 0, chuyenXien = 0, chuyenBaCang = 0, chuyenDauDb = 0, chuyenDauNhat = 0;
        int chuyenDitNhat = 0;



        // Example: tongSoTien 150, noMaxDe 100, daChuyen 20 gives chuyen 30. With an exception
        // value of 120 for that number, it gives 150 - 140 = 10 instead.
        for (int i = 0; i < deKeys.size(); i++) {
            String so = deKeys.get(i);
            int daChuyen = deCounts.getIntegerOrDefault(so, 0);
            // Negative already-passed amounts are treated as 0 so they can never raise the
            // transfer.
            if (daChuyen < 0) daChuyen = 0;

            // Totals are stored as decimal text ("150.0"), so they are read as double and the
            // subtraction below is done in floating point before the int cast.
            double tongSoTien = beDe.getDoubleOrDefault(so, 0);
            int chuyen = (int) (tongSoTien - (noMaxDe + daChuyen));

            // Nếu số này có trong ngoại lệ, xử lý riêng
            if (ngoaiLeDe.toJson().has(so)) {
                chuyen = (int) (tongSoTien - (ngoaiLeDe.getDoubleOrDefault(so, 0) + daChuyen));
            }

            // After clamping, a zero transfer means the number is neither shown nor counted in any
            // total.
            if (chuyen < 0) chuyen = 0;
            if (chuyen != 0) {
                deContainer.addView(createRowView(so, tongSoTien, chuyen, daChuyen,i));
                chuyenDe += chuyen;
                dachuyenDe+=daChuyen;
                // The number is recorded only when a row is shown, which keeps buildMessages in
                // step with the visible table.
                deChuyenAmounts.putInt(so,chuyen);
                tongDe += tongSoTien;
            }
        }
        // Same rule as de, using noMaxLo and ngoaiLeLo; rows go through createRowViewAlt so they
        // use point formatting.
        for (int i = 0; i < loKeys.size(); i++) {
            String so = loKeys.get(i);
            int daChuyen = loCounts.getIntegerOrDefault(so, 0);
            if (daChuyen < 0) daChuyen = 0;

            double tongSoTien = beLo.getDoubleOrDefault(so, 0);
            int chuyen = (int) (tongSoTien - (noMaxLo + daChuyen));

            // Nếu số này có trong ngoại lệ, xử lý riêng
            if (ngoaiLeLo.toJson().has(so)) {
                chuyen = (int) (tongSoTien - (ngoaiLeLo.getDoubleOrDefault(so, 0) + daChuyen));
            }

            if (chuyen < 0) chuyen = 0;
            if (chuyen != 0) {
                loContainer.addView(createRowViewAlt(so, tongSoTien, chuyen, daChuyen,i));
                chuyenLo += chuyen;
                daChuyenLo += daChuyen;
                loChuyenAmounts.putInt(so,chuyen);
                tongLo += tongSoTien;
            }
        }

        // Lo dau shares the lo cap but has its own exception map, filled from type 10 exception
        // items.
        for (int i = 0; i < loDauKeys.size(); i++) {
            String so = loDauKeys.get(i);
            int daChuyen = loDauCounts.getIntegerOrDefault(so, 0);
            if (daChuyen < 0) daChuyen = 0;

            double tongSoTien = beLoDau.getDoubleOrDefault(so, 0);
            int chuyen = (int) (tongSoTien - (noMaxLo + daChuyen));

            // Nếu số này có trong ngoại lệ, xử lý riêng
            if (ngoaiLeLoDau.toJson().has(so)) {
                chuyen = (int) (tongSoTien - (ngoaiLeLoDau.getDoubleOrDefault(so, 0) + daChuyen));
            }

            if (chuyen < 0) chuyen = 0;
            if (chuyen != 0) {
                loDauContainer.addView(createRowViewAlt(so, tongSoTien, chuyen, daChuyen,i));
                daChuyenLoDau += daChuyen;
                chuyenLoDau    += chuyen;
                loDauChuyenAmounts.putInt(so,chuyen);
                tongLoDau += tongSoTien;
            }
        }

        // The xien cap starts as noMaxX2. The key is parsed as a JSON array: size 3 switches to
        // noMaxX3 and size 4 to noMaxX4, while any other size keeps noMaxX2. Example: key of three
        // numbers, total 500, noMaxX3 300, already 0 gives a transfer of 200. There is no
        // exception override for xien.
        for (int i = 0; i < xienKeys.size(); i++) {
            String so = xienKeys.get(i);
            int daChuyen = xienCounts.getIntegerOrDefault(so, 0);
            if (daChuyen < 0) daChuyen = 0;

            double tongSoTien = beXien.getDoubleOrDefault(so, 0);
            int chuyen = (int) (tongSoTien - (noMaxX2 + daChuyen));

            if (chuyen < 0) chuyen = 0;

            // Xiên 3 và xiên 4 dùng mức riêng theo số lượng số
            try {
                // A key that is not a JSON array throws here; the exception is only logged, and
                // the transfer computed with noMaxX2 stands.
                int count = new JSONArray(so).length();
                switch (count) {
                    case 3 -> {
                        chuyen = (int) (tongSoTien - (noMaxX3 + daChuyen));
                        if (chuyen < 0) chuyen = 0;
                    }
                    case 4 -> {
                        chuyen = (int) (tongSoTien - (noMaxX4 + daChuyen));
                        if (chuyen < 0) chuyen = 0;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (chuyen != 0) {
                // Only the label is dash-joined; xienChuyenAmounts below keeps the raw key.
                xienContainer.addView(createRowView(SettingsUtils.joinJsonWithDash(so), tongSoTien, chuyen, daChuyen,i));
                daChuyenXien += daChuyen;
                chuyenXien += chuyen;
                xienChuyenAmounts.putInt(so,chuyen);
                tongXien += tongSoTien;
            }
        }
        // Dau db uses the de cap, noMaxDe, with its own exception map from type 9 items.
        for (int i = 0; i < daudbKeys.size(); i++) {
            String so = daudbKeys.get(i);
            int daChuyen = dauDbCounts.getIntegerOrDefault(so, 0);
            if (daChuyen < 0) daChuyen = 0;

            double tongSoTien = beDauDb.getDoubleOrDefault(so, 0);
            int chuyen = (int) (tongSoTien - (noMaxDe + daChuyen));


            // Nếu số này có trong ngoại lệ, xử lý riêng
            if (ngoaiLeDauDb.toJson().has(so)) {
                chuyen = (int) (tongSoTien - (ngoaiLeDauDb.getDoubleOrDefault(so, 0) + daChuyen));
            }

            if (chuyen < 0) chuyen = 0;
            if (chuyen != 0) {
                dauDbContainer.addView(createRowView(so, tongSoTien, chuyen, daChuyen,i));
                chuyenDauDb += chuyen;
                daChuyenDauDb += daChuyen;
                dauDbChuyenAmounts.putInt(so,chuyen);
                tongDauDb += tongSoTien;
            }
        }

        // Dau nhat uses noMaxNhat and the exception map filled from type 8 items.
        for (int i = 0; i < dauNhatKeys.size(); i++) {
            String so = dauNhatKeys.get(i);
            int daChuyen = dauNhatCounts.getIntegerOrDefault(so, 0);
            if (daChuyen < 0) daChuyen = 0;

            double tongSoTien = beNhat.getDoubleOrDefault(so, 0);
            int chuyen = (int) (tongSoTien - (noMaxNhat + daChuyen));

            // Nếu số này có trong ngoại lệ, xử lý riêng
            if (ngoaiLeNhat.toJson().has(so)) {
                chuyen = (int) (tongSoTien - (ngoaiLeNhat.getDoubleOrDefault(so, 0) + daChuyen));
            }

            if (chuyen < 0) chuyen = 0;
            if (chuyen != 0) {
                dauNhatContainer.addView(createRowView(so, tongSoTien, chuyen, daChuyen,i));
                chuyenDauNhat += chuyen;
                daChuyenDauNhat += daChuyen;
                dauNhatChuyenAmounts.putInt(so,chuyen);
                tongDauNhat += tongSoTien;
            }
        }
        // Dit nhat shares noMaxNhat with dau nhat but uses the exception map from type 4 items.
        for (int i = 0; i < ditNhatKeys.size(); i++) {
            String so = ditNhatKeys.get(i);
            int daChuyen = ditNhatCounts.getIntegerOrDefault(so, 0);
            if (daChuyen < 0) daChuyen = 0;

            double tongSoTien = beDitNhat.getDoubleOrDefault(so, 0);
            int chuyen = (int) (tongSoTien - (noMaxNhat + daChuyen));

            // Nếu số này có trong ngoại lệ, xử lý riêng
            if (ngoaiLeDitNhat.toJson().has(so)) {
                chuyen = (int) (tongSoTien - (ngoaiLeDitNhat.getDoubleOrDefault(so, 0) + daChuyen));
            }

            if (chuyen < 0) chuyen = 0;
            if (chuyen != 0) {
                ditNhatContainer.addView(createRowView(so, tongSoTien, chuyen, daChuyen,i));

                chuyenDitNhat += chuyen;
                daChuyenDitNhat += daChuyen;
                ditNhatChuyenAmounts.putInt(so,chuyen);
                tongDitNhat += tongSoTien;
            }
        }

        // Ba cang uses only its cap; no exception map exists for it.
        for (int i = 0; i < baCangKeys.size(); i++) {
            String so = baCangKeys.get(i);
            int daChuyen = baCangCounts.getIntegerOrDefault(so, 0);
            if (daChuyen < 0) daChuyen = 0;

            double tongSoTien = beBaCang.getDoubleOrDefault(so, 0);
            int chuyen = (int) (tongSoTien - (noMaxBaCang + daChuyen));

            if (chuyen < 0) chuyen = 0;

            if (chuyen != 0) {
                baCangContainer.addView(createRowView(so, tongSoTien, chuyen, daChuyen,i));
                daChuyenBaCang += daChuyen;
                chuyenBaCang += chuyen;
                baCangChuyenAmounts.putInt(so,chuyen);
                tongBaCang += tongSoTien;
            }
        }

        // Ẩn layout nếu chuyenX = 0
        if (chuyenDe == 0) {
            deContainer.setVisibility(View.GONE);
            tongDeLayout.setVisibility(View.GONE);
        }
        if (chuyenLo == 0) {
            loContainer.setVisibility(View.GONE);
            tongLoLayout.setVisibility(View.GONE);
        }
        if (chuyenLoDau == 0) {
            loDauContainer.setVisibility(View.GONE);
            tongLoDauLayout.setVisibility(View.GONE);
        }
        if (chuyenXien == 0) {
            xienContainer.setVisibility(View.GONE);
            tongXienLayout.setVisibility(View.GONE);
        }
        if (chuyenBaCang == 0) {
            baCangContainer.setVisibility(View.GONE);
            tongBaCangLayout.setVisibility(View.GONE);
        }
        if (chuyenDauDb == 0) {
            dauDbContainer.setVisibility(View.GONE);
            tongDauDbLayout.setVisibility(View.GONE);
        }
        if (chuyenDauNhat == 0) {
            dauNhatContainer.setVisibility(View.GONE);
            tongDauNhatLayout.setVisibility(View.GONE);
        }
        if (chuyenDitNhat == 0) {
            ditNhatContainer.setVisibility(View.GONE);
            tongDitNhatLayout.setVisibility(View.GONE);
        }

        // Lo and lo dau are formatted with formatPoint and every other category with formatAmount,
        // matching the row formatters.
        totalDe.setText(SettingsUtils.formatAmount(tongDe));
        totalLo.setText(SettingsUtils.formatPoint(tongLo));
        totalLoDau.setText(SettingsUtils.formatPoint(tongLoDau));
        totalXien.setText(SettingsUtils.formatAmount(tongXien));
        totalBaCang.setText(SettingsUtils.formatAmount(tongBaCang));
        totalDauDb.setText(SettingsUtils.formatAmount(tongDauDb));
        totalDauNhat.setText(SettingsUtils.formatAmount(tongDauNhat));
        totalDitNhat.setText(SettingsUtils.formatAmount(tongDitNhat));

        totalDeChuyen.setText(SettingsUtils.formatAmount(chuyenDe));
        totalLoChuyen.setText(SettingsUtils.formatPoint(chuyenLo));
        totalLoDauChuyen.setText(SettingsUtils.formatPoint(chuyenLoDau));
        totalXienChuyen.setText(SettingsUtils.formatAmount(chuyenXien));
        totalBaCangChuyen.setText(SettingsUtils.formatAmount(chuyenBaCang));
        totalDauDbChuyen.setText(SettingsUtils.formatAmount(chuyenDauDb));
        totalDauNhatChuyen.setText(SettingsUtils.formatAmount(chuyenDauNhat));
        totalDitNhatChuyen.setText(SettingsUtils.formatAmount(chuyenDitNhat));

        totalDeDaChuyen.setText(SettingsUtils.formatAmount(dachuyenDe));
        totalLoDaChuyen.setText(SettingsUtils.formatPoint(daChuyenLo));
        totalLoDauDaChuyen.setText(SettingsUtils.formatPoint(daChuyenLoDau));
        totalXienDaChuyen.setText(SettingsUtils.formatAmount(daChuyenXien));
        totalBaCangDaChuyen.setText(SettingsUtils.formatAmount(daChuyenBaCang));
        totalDauDbDaChuyen.setText(SettingsUtils.formatAmount(daChuyenDauDb));
        totalDauNhatDaChuyen.setText(SettingsUtils.formatAmount(daChuyenDauNhat));
        totalDitNhatDaChuyen.setText(SettingsUtils.formatAmount(daChuyenDitNhat));

        // Example: a shown row with total 150, transfer 30 and already 20 adds 150 - (30 + 20) =
        // 100 to the kept amount.
        resultDe.setText(SettingsUtils.formatAmount(tongDe - (chuyenDe + dachuyenDe)));
        resultLo.setText(SettingsUtils.formatPoint(tongLo - (chuyenLo + daChuyenLo)));
        resultLoDau.setText(SettingsUtils.formatPoint(tongLoDau - (chuyenLoDau + daChuyenLoDau)));
        resultXien.setText(SettingsUtils.formatAmount(tongXien - (chuyenXien + daChuyenXien)));
        resultBaCang.setText(SettingsUtils.formatAmount(tongBaCang - (chuyenBaCang + daChuyenBaCang)));
        resultDauDb.setText(SettingsUtils.formatAmount(tongDauDb - (chuyenDauDb + daChuyenDauDb)));
        resultDauNhat.setText(SettingsUtils.formatAmount(tongDauNhat - (chuyenDauNhat + daChuyenDauNhat)));
        resultDitNhat.setText(SettingsUtils.formatAmount(tongDitNhat - (chuyenDitNhat + daChuyenDitNhat)));

        // Records the caps this render used, together with today's date.
        summaryTotals.putInt(AppConstants.KEY_MAX_DE, noMaxDe);
        summaryTotals.putInt(AppConstants.KEY_MAX_LO, noMaxLo);
        summaryTotals.putInt(AppConstants.KEY_MAX_XIEN2, noMaxX2);
        summaryTotals.putInt(AppConstants.KEY_MAX_XIEN3, noMaxX3);

        summaryTotals.putInt(AppConstants.KEY_MAX_XIEN4, noMaxX4);
        summaryTotals.putInt(AppConstants.KEY_MAX_BACANG, noMaxBaCang);
        summaryTotals.putInt(AppConstants.KEY_MAX_GIAI_NHAT, noMaxNhat);
        summaryTotals.putString(AppConstants.KEY_DATE, SettingsUtils.getCurrentDate());
        // Queued to run 500 ms later, so it runs after the rest of this method has finished.
        menuButton.postDelayed(() -> hideProgress(), 500);
        // buildMessages reads all eight transfer maps, so they must be complete before this call.
        this.selectedItems = LotteryUtils.buildMessages(deChuyenAmounts, loChuyenAmounts, loDauChuyenAmounts, xienChuyenAmounts, baCangChuyenAmounts, dauDbChuyenAmounts, dauNhatChuyenAmounts, ditNhatChuyenAmounts, this);
        if (this.selectedItems.size() == 0) {
            rootLayout.setVisibility(View.GONE);
            menuButton.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mode 1: each transfer is a percentage of the number's total, adjusted for what was already
     * passed on according to tonMode. A number in an exception map instead uses total minus
     * (exception value + already passed). The count maps receive this render's transfers at the
     * end.
     */
    public void renderGroupedResults() {

        clearState();
        // Exception maps built by the same pipeline as mode 0, holding per-number thresholds that
        // override the percentage.
        ValuesRecord noCanChuyenDe = new ValuesRecord();
        ValuesRecord noCanChuyenLo = new ValuesRecord();
        ValuesRecord noCanChuyenLoDau = new ValuesRecord();
        ValuesRecord noCanChuyenDauDb = new ValuesRecord();
        ValuesRecord noCanChuyenNhat = new ValuesRecord();
        ValuesRecord noCanChuyenDitNhat = new ValuesRecord();

        loadAllocations();

        try {
            ArrayList<ValuesRecord> ngoaiLeItems = JsonListParser.parse(SmsFormatter.buildSummaryJson(SmsFormatter.processMessages(XuLyActivity.normalizeSms(LotteryUtils.getNgoaiLe(this)),null, this)));

            for (int i = 0; i < ngoaiLeItems.size(); i++) {
                ValuesRecord item = ngoaiLeItems.get(i);
                ArrayList<ValuesRecord> positions = new ArrayList<>();
                try {
                    positions = JsonListParser.parse(item.getStringOrDefault("ketQua", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                int type = item.getIntegerOrDefault("type", -1);

                switch (type) {
                    case 2:
                        noCanChuyenDe = LotteryUtils.accumulateBets(positions, noCanChuyenDe);
                        break;
                    case 0:
                    case 11:
                        noCanChuyenLo = LotteryUtils.accumulateBets(positions, noCanChuyenLo);
                        break;
                    case 10:
                        noCanChuyenLoDau = LotteryUtils.accumulateBets(positions, noCanChuyenLoDau);
                        break;
                    case 9:
                        noCanChuyenDauDb = LotteryUtils.accumulateBets(positions, noCanChuyenDauDb);
                        break;
                    case 4:
                        noCanChuyenDitNhat =LotteryUtils.accumulateBets(positions,noCanChuyenDitNhat);
                        break;
                    case 8:
                        noCanChuyenNhat =LotteryUtils.accumulateBets(positions,noCanChuyenNhat);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        ValuesRecord beDe = new ValuesRecord();
        ValuesRecord beDauDb = new ValuesRecord();
        ValuesRecord beLo = new ValuesRecord();
        ValuesRecord beLoDau = new ValuesRecord();
        ValuesRecord beXien = new ValuesRecord();
        ValuesRecord beBaCang = new ValuesRecord();

        ValuesRecord beNhat = new ValuesRecord();
        ValuesRecord beDitNhat = new ValuesRecord();

        // Unlike mode 0, no settings gate is checked here, so every listed type is summed.
        for (int i = 0; i < bookingList.size(); i++) {
            ValuesRecord item = bookingList.get(i);
            ValuesRecord contact = DbSupport.getContactById(item.getString("uid"));

            try {
                ArrayList<ValuesRecord> details = JsonListParser.parse(item.getStringOrDefault("data_processed", ""));

                for (int j = 0; j < details.size(); j++) {
                    ValuesRecord detail = details.get(j);
                    int type = detail.getIntegerOrDefault("type", -1);

                    try {
                        ArrayList<ValuesRecord> savedPositions = JsonListParser.parse(detail.getStringOrDefault("ketQua", ""));

                        switch (type) {

                            case 2:
                                beDe = LotteryUtils.accumulateConvertedBets(savedPositions, beDe,contact);
                                break;

                            case 9:
                                beDauDb = LotteryUtils.accumulateBets(savedPositions, beDauDb);
                                break;
                            case 10:
                                beLoDau = LotteryUtils.accumulateBets(savedPositions, beLoDau);
                                break;
                            case 3:
                                beBaCang = LotteryUtils.accumulateBets(savedPositions, beBaCang);
                                break;
                            case 8:
                                beNhat = LotteryUtils.accumulateBets(savedPositions, beNhat);
                                break;
                            case 4:
                                beDitNhat = LotteryUtils.accumulateBets(savedPositions, beDitNhat);
                                break;
                            case 1:
                                beXien = LotteryUtils.accumulateBets(savedPositions, beXien);
                                break;

                            case 0:
                            case 11:
                                beLo = LotteryUtils.accumulateBets(savedPositions, beLo);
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

        // One percentage per group: dau db shares the de percentage, lo dau the lo percentage, dau
        // nhat and dit nhat the giai nhat percentage, and every xien size uses noMaxX.
        int noMaxDe = LotteryUtils.getPercentDe(this);
        int noMaxLo = LotteryUtils.getPercentLo(this);
        int noMaxX = LotteryUtils.getPercentXien(this);
        int noMaxBaCang = LotteryUtils.getPercentBaCang(this);
        int noMaxNhat = LotteryUtils.getPercentGiaiNhat(this);

        ArrayList<String> loKeys = PercentHelper.getKeys(beLo);
        ArrayList<String> loDauKeys = PercentHelper.getKeys(beLoDau);
        ArrayList<String> deKeys = PercentHelper.getKeys(beDe);
        ArrayList<String> xienKeys = PercentHelper.getKeys(beXien);
        ArrayList<String> baCangKeys = PercentHelper.getKeys(beBaCang);
        ArrayList<String> daudbKeys = PercentHelper.getKeys(beDauDb);
        ArrayList<String> dauNhatKeys = PercentHelper.getKeys(beNhat);
        ArrayList<String> ditNhatKeys = PercentHelper.getKeys(beDitNhat);


        double tongDe = 0, tongLo = 0, tongLoDau = 0, tongXien = 0, tongBaCang = 0, tongDauDb = 0, tongDauNhat = 0, tongDitNhat = 0;
        int dachuyenDe = 0, daChuyenLo = 0, daChuyenLoDau = 0, daChuyenXien = 0, daChuyenBaCang = 0, daChuyenDauDb = 0, daChuyenDauNhat = 0, daChuyenDitNhat = 0;

        int chuyenDe = 0, chuyenLo = 0, chuyenLoDau = 0, chuyenXien = 0, chuyenBaCang = 0, chuyenDauDb = 0, chuyenDauNhat = 0;
        int chuyenDitNhat = 0;
        // Example: total 200, percent 30, already 20. With tonMode off, the transfer is 60 - 20 =
        // 40; with tonMode on, it is percentOf(180, 30) = 54. An exception value of 120 gives 200
        // - 140 = 60 in both cases.
        for (int i = 0; i < deKeys.size(); i++) {
            String so = deKeys.get(i);
            int currentDaChuyen = deCounts.getIntegerOrDefault(so, 0);
            if (currentDaChuyen < 0) currentDaChuyen = 0;
            int percent = noMaxDe;
            double tongSoTien = beDe.getDoubleOrDefault(so, 0);
            int chuyen = 0;
            // This tonMode result is overwritten on the next line when tonMode is false.
            chuyen = percentOf(tongSoTien - currentDaChuyen, percent);
            if (!tonMode){
                // This can go negative when the already-passed amount exceeds the share, for
                // example 60 - 80; the clamp below turns that into 0.
                chuyen = percentOf(tongSoTien, percent)-currentDaChuyen;

            }
                // The exception check comes after the percentage, so for numbers it covers it
                // replaces both tonMode variants.
                if (noCanChuyenDe.toJson().has(so)) {
                    chuyen = (int) (tongSoTien - (noCanChuyenDe.getDoubleOrDefault(so, 0) + currentDaChuyen));
                }

            if (chuyen < 0) {
                chuyen = 0;
            }
            if (chuyen != 0) {
                deContainer.addView(createRowView(so, tongSoTien, chuyen, currentDaChuyen,i));
                chuyenDe += chuyen;
                deChuyenAmounts.putInt(so,chuyen);
                tongDe += tongSoTien;
                dachuyenDe += currentDaChuyen;
            }

        }


        // Lo uses noMaxLo with the lo exception map and point formatting.
        for (int i = 0; i < loKeys.size(); i++) {
            String so = loKeys.get(i);
            int currentDaChuyen = loCounts.getIntegerOrDefault(so, 0);
            if (currentDaChuyen < 0) currentDaChuyen = 0;
            int percent = noMaxLo;
            double tongSoTien = beLo.getDoubleOrDefault(so, 0);
            int chuyen = 0;
            chuyen = percentOf(tongSoTien - currentDaChuyen, percent);
            if (!tonMode){
                chuyen = percentOf(tongSoTien, percent)-currentDaChuyen;

            }
            if (noCanChuyenLo.toJson().has(so)) {
                chuyen = (int) (tongSoTien - (noCanChuyenLo.getDoubleOrDefault(so, 0) + currentDaChuyen));
            }

            if (chuyen < 0) {
                chuyen = 0;
            }
            if (chuyen != 0) {
                loContainer.addView(createRowViewAlt(so, tongSoTien, chuyen, currentDaChuyen,i));
                chuyenLo += chuyen;
                daChuyenLo += currentDaChuyen;
                loChuyenAmounts.putInt(so,chuyen);
                tongLo += tongSoTien;
            }

        }
        // Dau db uses the de percentage, noMaxDe, with its own exception map.
        for (int i = 0; i < daudbKeys.size(); i++) {
            String so = daudbKeys.get(i);
            int currentDaChuyen = dauDbCounts.getIntegerOrDefault(so, 0);
            if (currentDaChuyen < 0) currentDaChuyen = 0;
            int percent = noMaxDe;
            double tongSoTien = beDauDb.getDoubleOrDefault(so, 0);
             int chuyen = 0;
            chuyen = percentOf(tongSoTien - currentDaChuyen, percent);
            if (!tonMode){
                chuyen = percentOf(tongSoTien, percent)-currentDaChuyen;
            }

            if (noCanChuyenDauDb.toJson().has(so)){
                chuyen = (int) (tongSoTien - (noCanChuyenDauDb.getDoubleOrDefault(so, 0) + currentDaChuyen));
            }

            if (chuyen < 0){
                chuyen = 0;
            }
            if (chuyen != 0){
                dauDbContainer.addView(createRowView(so, tongSoTien, chuyen, currentDaChuyen,i));
                chuyenDauDb += chuyen;
                daChuyenDauDb += currentDaChuyen;
                dauDbChuyenAmounts.putInt(so,chuyen);
                tongDauDb += tongSoTien;
            }

        }

        // Lo dau uses the lo percentage and its own exception map.
        for (int i = 0; i < loDauKeys.size(); i++) {
            String so = loDauKeys.get(i);
            int currentDaChuyen = loDauCounts.getIntegerOrDefault(so, 0);
            if (currentDaChuyen < 0) currentDaChuyen = 0;
            int percent = noMaxLo;
            double tongSoTien = beLoDau.getDoubleOrDefault(so, 0);
            int chuyen = 0;
            chuyen = percentOf(tongSoTien - currentDaChuyen, percent);
            if (!tonMode){
                chuyen = percentOf(tongSoTien, percent)-currentDaChuyen;
            }
            if (noCanChuyenLoDau.toJson().has(so)) {
                chuyen = (int) (tongSoTien - (noCanChuyenLoDau.getDoubleOrDefault(so, 0) + currentDaChuyen));
            }

            if (chuyen < 0) {
                chuyen = 0;
            }
            if (chuyen != 0) {
                loDauContainer.addView(createRowViewAlt(so, tongSoTien, chuyen, currentDaChuyen,i));
                daChuyenLoDau += currentDaChuyen;
                chuyenLoDau += chuyen;
                loDauChuyenAmounts.putInt(so,chuyen);
                tongLoDau += tongSoTien;
            }

        }

        // Xien uses one percentage for all sizes and has no exception override.
        for (int i = 0; i < xienKeys.size(); i++) {
            String so = xienKeys.get(i);
            int currentDaChuyen = xienCounts.getIntegerOrDefault(so, 0);
            if (currentDaChuyen < 0) currentDaChuyen = 0;
            int percent = noMaxX;
            double tongSoTien = beXien.getDoubleOrDefault(so, 0);
            int chuyen = 0;

            chuyen = percentOf(tongSoTien - currentDaChuyen, percent);
            if (!tonMode){
                chuyen = percentOf(tongSoTien,percent)-currentDaChuyen;
            }
            if (chuyen < 0) {
                chuyen = 0;
            }

            if (chuyen != 0) {
                xienContainer.addView(createRowView(SettingsUtils.joinJsonWithDash(so), tongSoTien, chuyen, currentDaChuyen,i));
                daChuyenXien += currentDaChuyen;
                chuyenXien += chuyen;
                xienChuyenAmounts.putInt(so,chuyen);
                tongXien += tongSoTien;
            }

        }

        // Ba cang has only the percentage; there is no exception map for it.
        for (int i = 0; i < baCangKeys.size(); i++) {
            String so = baCangKeys.get(i);
            int currentDaChuyen = baCangCounts.getIntegerOrDefault(so, 0);
            if (currentDaChuyen < 0) currentDaChuyen = 0;
            int percent = noMaxBaCang;
            double tongSoTien = beBaCang.getDoubleOrDefault(so, 0);
            int chuyen = 0;
            chuyen = percentOf(tongSoTien - currentDaChuyen, percent);
            if (!tonMode){
                chuyen = percentOf(tongSoTien,percent)-currentDaChuyen;
            }

            if (chuyen < 0) {
                chuyen = 0;
            }

            if (chuyen != 0) {
                baCangContainer.addView(createRowView(so, tongSoTien, chuyen, currentDaChuyen,i));

                chuyenBaCang += chuyen;
                daChuyenBaCang += currentDaChuyen;
                baCangChuyenAmounts.putInt(so,chuyen);
                tongBaCang += tongSoTien;
            }

        }

        // Dau nhat uses noMaxNhat and the exception map filled from type 8 items.
        for (int i = 0; i < dauNhatKeys.size(); i++) {
            String so = dauNhatKeys.get(i);
            int currentDaChuyen = dauNhatCounts.getIntegerOrDefault(so, 0);
            if (currentDaChuyen < 0) currentDaChuyen = 0;
            int percent = noMaxNhat;
            double tongSoTien = beNhat.getDoubleOrDefault(so, 0);
            int chuyen = 0;
            chuyen = percentOf(tongSoTien - currentDaChuyen, percent);
            if (!tonMode){
                chuyen = percentOf(tongSoTien,percent)-currentDaChuyen;
            }
            if (noCanChuyenNhat.toJson().has(so)) {
                chuyen = (int) (tongSoTien - (noCanChuyenNhat.getDoubleOrDefault(so, 0) + currentDaChuyen));
            }

            if (chuyen < 0) {
                chuyen = 0;
            }
            if (chuyen != 0) {
                dauNhatContainer.addView(createRowView(so, tongSoTien, chuyen, currentDaChuyen,i));
                chuyenDauNhat += chuyen;
                daChuyenDauNhat += currentDaChuyen;
                dauNhatChuyenAmounts.putInt(so,chuyen);
                tongDauNhat += tongSoTien;
            }

        }
        // Dit nhat shares noMaxNhat and uses the exception map filled from type 4 items.
        for (int i = 0; i < ditNhatKeys.size(); i++) {
            String so = ditNhatKeys.get(i);
            int currentDaChuyen = ditNhatCounts.getIntegerOrDefault(so, 0);
            if (currentDaChuyen < 0) currentDaChuyen = 0;
            int percent = noMaxNhat;
            double tongSoTien = beDitNhat.getDoubleOrDefault(so, 0);
            int chuyen = 0;
            chuyen = percentOf(tongSoTien - currentDaChuyen, percent);
            if (!tonMode){
                chuyen = percentOf(tongSoTien,percent)-currentDaChuyen;
            }
            if (noCanChuyenDitNhat.toJson().has(so)) {
                chuyen = (int) (tongSoTien - (noCanChuyenDitNhat.getDoubleOrDefault(so, 0) + currentDaChuyen));
            }

            if (chuyen < 0) {
                chuyen = 0;
            }
            if (chuyen != 0) {
                ditNhatContainer.addView(createRowView(so, tongSoTien, chuyen, currentDaChuyen,i));
                chuyenDitNhat += chuyen;
                daChuyenDitNhat += currentDaChuyen;
                ditNhatChuyenAmounts.putInt(so,chuyen);
                tongDitNhat += tongSoTien;
            }

        }
        // Hidden sections are made visible again only by the next clearState.
        if (chuyenDe == 0) {
            deContainer.setVisibility(View.GONE);
            tongDeLayout.setVisibility(View.GONE);
        }
        if (chuyenLo == 0) {
            loContainer.setVisibility(View.GONE);
            tongLoLayout.setVisibility(View.GONE);
        }
        if (chuyenLoDau == 0) {
            loDauContainer.setVisibility(View.GONE);
            tongLoDauLayout.setVisibility(View.GONE);
        }
        if (chuyenXien == 0) {
            xienContainer.setVisibility(View.GONE);
            tongXienLayout.setVisibility(View.GONE);
        }
        if (chuyenBaCang == 0) {
            baCangContainer.setVisibility(View.GONE);
            tongBaCangLayout.setVisibility(View.GONE);
        }
        if (chuyenDauDb == 0) {
            dauDbContainer.setVisibility(View.GONE);
            tongDauDbLayout.setVisibility(View.GONE);
        }
        if (chuyenDauNhat == 0) {
            dauNhatContainer.setVisibility(View.GONE);
            tongDauNhatLayout.setVisibility(View.GONE);
        }
        if (chuyenDitNhat == 0) {
            ditNhatContainer.setVisibility(View.GONE);
            tongDitNhatLayout.setVisibility(View.GONE);
        }

        totalDe.setText(SettingsUtils.formatAmount(tongDe));
        totalLo.setText(SettingsUtils.formatPoint(tongLo));
        totalLoDau.setText(SettingsUtils.formatPoint(tongLoDau));
        totalXien.setText(SettingsUtils.formatAmount(tongXien));
        totalBaCang.setText(SettingsUtils.formatAmount(tongBaCang));
        totalDauDb.setText(SettingsUtils.formatAmount(tongDauDb));
        totalDauNhat.setText(SettingsUtils.formatAmount(tongDauNhat));
        totalDitNhat.setText(SettingsUtils.formatAmount(tongDitNhat));

        totalDeChuyen.setText(SettingsUtils.formatAmount(chuyenDe));
        totalLoChuyen.setText(SettingsUtils.formatPoint(chuyenLo));
        totalLoDauChuyen.setText(SettingsUtils.formatPoint(chuyenLoDau));
        totalXienChuyen.setText(SettingsUtils.formatAmount(chuyenXien));
        totalBaCangChuyen.setText(SettingsUtils.formatAmount(chuyenBaCang));
        totalDauDbChuyen.setText(SettingsUtils.formatAmount(chuyenDauDb));
        totalDauNhatChuyen.setText(SettingsUtils.formatAmount(chuyenDauNhat));
        totalDitNhatChuyen.setText(SettingsUtils.formatAmount(chuyenDitNhat));

        totalDeDaChuyen.setText(SettingsUtils.formatAmount(dachuyenDe));
        totalLoDaChuyen.setText(SettingsUtils.formatPoint(daChuyenLo));
        totalLoDauDaChuyen.setText(SettingsUtils.formatPoint(daChuyenLoDau));
        totalXienDaChuyen.setText(SettingsUtils.formatAmount(daChuyenXien));
        totalBaCangDaChuyen.setText(SettingsUtils.formatAmount(daChuyenBaCang));
        totalDauDbDaChuyen.setText(SettingsUtils.formatAmount(daChuyenDauDb));
        totalDauNhatDaChuyen.setText(SettingsUtils.formatAmount(daChuyenDauNhat));
        totalDitNhatDaChuyen.setText(SettingsUtils.formatAmount(daChuyenDitNhat));

        resultDe.setText(SettingsUtils.formatAmount(tongDe - (chuyenDe + dachuyenDe)));
        resultLo.setText(SettingsUtils.formatPoint(tongLo - (chuyenLo + daChuyenLo)));
        resultLoDau.setText(SettingsUtils.formatPoint(tongLoDau - (chuyenLoDau + daChuyenLoDau)));
        resultXien.setText(SettingsUtils.formatAmount(tongXien - (chuyenXien + daChuyenXien)));
        resultBaCang.setText(SettingsUtils.formatAmount(tongBaCang - (chuyenBaCang + daChuyenBaCang)));
        resultDauDb.setText(SettingsUtils.formatAmount(tongDauDb - (chuyenDauDb + daChuyenDauDb)));
        resultDauNhat.setText(SettingsUtils.formatAmount(tongDauNhat - (chuyenDauNhat + daChuyenDauNhat)));
        resultDitNhat.setText(SettingsUtils.formatAmount(tongDitNhat - (chuyenDitNhat + daChuyenDitNhat)));
        // After this step each count map holds already passed plus this render's transfer.
        // Example: already 20 and transfer 40 give 60. The next render rebuilds these maps from
        // scratch through clearState and loadAllocations.
        this.deCounts = mergeCounts(this.deCounts, deChuyenAmounts);
        this.loCounts = mergeCounts(this.loCounts, loChuyenAmounts);
        this.loDauCounts = mergeCounts(this.loDauCounts, loDauChuyenAmounts);
        this.xienCounts = mergeCounts(this.xienCounts, xienChuyenAmounts);
        this.baCangCounts= mergeCounts(this.baCangCounts, baCangChuyenAmounts);
        this.dauDbCounts= mergeCounts(this.dauDbCounts, dauDbChuyenAmounts);
        this.dauNhatCounts= mergeCounts(this.dauNhatCounts, dauNhatChuyenAmounts);
        this.ditNhatCounts= mergeCounts(this.ditNhatCounts, ditNhatChuyenAmounts);
        // Only the date is recorded here; mode 1 stores no caps in summaryTotals.
        summaryTotals.putString(AppConstants.KEY_DATE, SettingsUtils.getCurrentDate());
        menuButton.postDelayed(() -> hideProgress(), 500);

        this.selectedItems = LotteryUtils.buildMessages(deChuyenAmounts, loChuyenAmounts, loDauChuyenAmounts, xienChuyenAmounts, baCangChuyenAmounts, dauDbChuyenAmounts, dauNhatChuyenAmounts, ditNhatChuyenAmounts, this);
        // Both branches set the three views, so a later reload that finds items shows the table
        // again.
        if (this.selectedItems.size() == 0) {
            rootLayout.setVisibility(View.GONE);
            menuButton.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
        else {
            rootLayout.setVisibility(View.VISIBLE);
            menuButton.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
    }


    /**
     * Clears the rows added to the containers, so a reload does not stack them. Every map is
     * replaced with a new object, not cleared. The two lists are reloaded for today's date with an
     * empty filter: bookingList with 1 and summaryList with 2. The sections a render hid are shown
     * again.
     */
    public void clearState() {
        deContainer.removeAllViews();
        loContainer.removeAllViews();
        loDauContainer.removeAllViews();
        xienContainer.removeAllViews();
        baCangContainer.removeAllViews();
        dauDbContainer.removeAllViews();
        dauNhatContainer.removeAllViews();
        ditNhatContainer.removeAllViews();
        // Renders only ever hide sections, so every container and totals layout is shown again
        // here before the next render decides.
        for (View section : new View[]{deContainer, loContainer, loDauContainer, xienContainer, baCangContainer, dauDbContainer, dauNhatContainer, ditNhatContainer,
                tongDeLayout, tongLoLayout, tongLoDauLayout, tongXienLayout, tongBaCangLayout, tongDauDbLayout, tongDauNhatLayout, tongDitNhatLayout}) {
            section.setVisibility(View.VISIBLE);
        }
        this.summaryTotals = new ValuesRecord();
        this.deCounts = new ValuesRecord();
        this.dauDbCounts = new ValuesRecord();
        this.loCounts = new ValuesRecord();
        this.loDauCounts = new ValuesRecord();

        this.xienCounts = new ValuesRecord();
        this.baCangCounts = new ValuesRecord();
        this.dauNhatCounts = new ValuesRecord();
        this.ditNhatCounts = new ValuesRecord();


        this.deChuyenAmounts = new ValuesRecord();
        this.dauDbChuyenAmounts = new ValuesRecord();
        this.loChuyenAmounts = new ValuesRecord();
        this.loDauChuyenAmounts = new ValuesRecord();
        this.xienChuyenAmounts = new ValuesRecord();
        this.baCangChuyenAmounts = new ValuesRecord();
        this.dauNhatChuyenAmounts = new ValuesRecord();
        this.ditNhatChuyenAmounts = new ValuesRecord();
        this.selectedItems = new ArrayList<>();
        this.bookingList = DbSupport.getMessagesByDate(SettingsUtils.getCurrentDate(),"",1);
        this.summaryList = DbSupport.getMessagesByDate(SettingsUtils.getCurrentDate(),"",2);
    }
    /**
     * Lists the contacts from getNonSmsContacts as radio options. Each choice arms the Send
     * button, which starts SendSmsCanChuyenActivity with selectedItems and either a phone number
     * or the whole contact record.
     */
    public void showRecipientDialog() {
        ArrayList<ValuesRecord> companyContactList = DbSupport.getNonSmsContacts();
        // With no contacts, only a toast is shown and no dialog is built.
        if (companyContactList.size() == 0) {
            showToast("Bạn Chưa tạo danh sách khách hàng CÔNG TY!");
            return;
        }
        final Dialog dialog = new Dialog(this);
        // It must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.radiobutton_dialog);
        final RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);
        TextView title = dialog.findViewById(R.id.title);
        final View btnSend = dialog.findViewById(R.id.btnSend);

        title.setText("Chọn người nhận");
        for (int index = 0; index < companyContactList.size(); ++index) {
            final ValuesRecord contact = companyContactList.get(index);
            try {
                // phone_number holds a JSON array of numbers; if it fails to parse, that contact
                // gets no radio buttons.
                JSONArray phoneArray = new JSONArray(contact.getStringOrDefault("phone_number", ""));

                // Contacts whose nguon is not NGUON_SMS get an extra empty entry. That entry
                // becomes a radio button without a number, and choosing it sends the contact
                // record instead of a phone.
                if (!contact.getStringOrDefault("nguon", "").equals("NGUON_SMS")) {
                    phoneArray.put("");
                }

                // Thêm radio cho từng số điện thoại (hoặc dòng trống)
                for (int i = 0; i < phoneArray.length(); i++) {
                    final String phone = phoneArray.getString(i);
                    final String dataString = contact.getStringOrDefault("name", "") +
                            (phone.isEmpty() ? "" : (": " + phone));
                    contact.getStringOrDefault("id", "");

                    RadioButton radioButton = RadioButtonFactory.create(this);
                    // The child count before adding serves as the id, so the ids run 0, 1, 2 and
                    // stay unique within the group.
                    radioButton.setId(radioGroup.getChildCount());
                    radioButton.setText(dataString);
                    radioGroup.addView(radioButton);
                    // This reset runs for every radio button added, so Send stays inactive and
                    // does nothing until a radio button is checked.
                    btnSend.setBackgroundResource(R.drawable.bg_button_vang_nhat);
                    btnSend.setOnClickListener(null);
                    radioButton.setOnCheckedChangeListener(
                            new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // Checking a radio button installs a listener bound to that
                                    // button's phone and contact; checking another replaces the
                                    // listener, so the latest choice is the one sent.
                                    if (isChecked) {
                                        btnSend.setBackgroundResource(R.drawable.bg_button_vang);
                                        btnSend.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(ChiTietCanChuyenActivity.this,
                                                        SendSmsCanChuyenActivity.class);
                                                intent.putExtra("data", selectedItems);
                                                // An empty phone means the entry added for
                                                // non-NGUON_SMS contacts, so the contact record is
                                                // passed instead.
                                                if (!phone.isEmpty()) {
                                                    intent.putExtra("phoneNumber", phone);
                                                } else {
                                                    intent.putExtra("contact", contact);
                                                }
                                                // onActivityResult checks only resultCode, so the
                                                // request code 1 does not affect whether a reload
                                                // happens.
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
     * Sums the already-passed amounts from summaryList into the eight count maps, using
     * accumulateIntegerBets rather than the accumulateBets used for totals. It expects clearState
     * to have run first; otherwise the amounts are added on top of the previous render's maps.
     * Parse failures are logged, and the failing row or detail is skipped.
     */
    public void loadAllocations() {
        for (int i = 0; i < this.summaryList.size(); i++) {
            ValuesRecord item = this.summaryList.get(i);
            try {
                ArrayList<ValuesRecord> details = JsonListParser.parse(item.getStringOrDefault("data_processed", ""));
                for (int j = 0; j < details.size(); j++) {
                    ValuesRecord detail = details.get(j);
                    int type = detail.getIntegerOrDefault("type", -1);
                    try {
                        ArrayList<ValuesRecord> savedPositions = JsonListParser.parse(detail.getStringOrDefault("ketQua", ""));

                        // This mapping covers all eight categories, including types 1 and 3, which
                        // the exception maps lack; any other type is ignored.
                        switch (type) {
                            case 0:
                            case 11:
                                this.loCounts = LotteryUtils.accumulateIntegerBets(savedPositions, this.loCounts);
                                break;
                            case 1:
                                this.xienCounts = LotteryUtils.accumulateIntegerBets(savedPositions, this.xienCounts);
                                break;
                            case 2:
                                this.deCounts = LotteryUtils.accumulateIntegerBets(savedPositions, this.deCounts);
                                break;
                            case 3:
                                this.baCangCounts = LotteryUtils.accumulateIntegerBets(savedPositions, this.baCangCounts);
                                break;
                            case 4:
                                this.ditNhatCounts = LotteryUtils.accumulateIntegerBets(savedPositions, this.ditNhatCounts);
                                break;
                            case 8:
                                this.dauNhatCounts = LotteryUtils.accumulateIntegerBets(savedPositions, dauNhatCounts);
                                break;
                            case 9:
                                this.dauDbCounts = LotteryUtils.accumulateIntegerBets(savedPositions, dauDbCounts);
                                break;
                            case 10:
                                this.loDauCounts = LotteryUtils.accumulateIntegerBets(savedPositions, loDauCounts);
                                break;
                            default:
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        // Only the de count map is written to the log.
        Log.d("CanChuyen", "objectDeDaChuyen: " + this.deCounts.toJson());
    }


    /**
     * Multiplies, divides by 100 and truncates toward zero. Example: 155 at 30 gives 46.5,
     * returned as 46; -10 at 30 gives -3, which callers clamp to 0.
     */
    public int percentOf(double total, int percentage) {
        return (int) (total * percentage / 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful send triggers a reload, which picks up the new transfers.
        if (resultCode == RESULT_OK) {
            reloadData();
        }
    }

    /**
     * Binds every view, reads the mode extras and starts the first render.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_chitiet_canchuyen);
        this.totalDe = (TextView) findViewById(R.id.tvTongDiemDe);
        this.totalLo = (TextView) findViewById(R.id.tvTongDiemLo);
        this.totalLoDau = (TextView) findViewById(R.id.tvTongDiemLoDau);
        this.totalXien = (TextView) findViewById(R.id.tvTongDiemXien);
        this.totalBaCang = (TextView) findViewById(R.id.tvTongDiemBaCang);
        this.totalDauDb = (TextView) findViewById(R.id.tvTongDiemDauDb);
        this.totalDauNhat = (TextView) findViewById(R.id.tvTongDiemDauNhat);
        this.totalDitNhat = (TextView) findViewById(R.id.tvTongDiemDitNhat);


        this.totalDeChuyen = (TextView) findViewById(R.id.tvTongDiemDeChuyen);
        this.totalLoChuyen = (TextView) findViewById(R.id.tvTongDiemLoChuyen);
        this.totalLoDauChuyen = (TextView) findViewById(R.id.tvTongDiemLoDauChuyen);
        this.totalXienChuyen = (TextView) findViewById(R.id.tvTongDiemXienChuyen);
        this.totalBaCangChuyen = (TextView) findViewById(R.id.tvTongDiemBaCangChuyen);
        this.totalDauDbChuyen = (TextView) findViewById(R.id.tvTongDiemDauDbChuyen);
        this.totalDauNhatChuyen = (TextView) findViewById(R.id.tvTongDiemDauNhatChuyen);
        this.totalDitNhatChuyen = (TextView) findViewById(R.id.tvTongDiemDitNhatChuyen);

        this.totalDeDaChuyen = (TextView) findViewById(R.id.tvTongDiemDeDaChuyen);
        this.totalLoDaChuyen = (TextView) findViewById(R.id.tvTongDiemLoDaChuyen);
        this.totalLoDauDaChuyen = (TextView) findViewById(R.id.tvTongDiemLoDauDaChuyen);
        this.totalXienDaChuyen = (TextView) findViewById(R.id.tvTongDiemXienDaChuyen);
        this.totalBaCangDaChuyen = (TextView) findViewById(R.id.tvTongDiemBaCangDaChuyen);
        this.totalDauDbDaChuyen = (TextView) findViewById(R.id.tvTongDiemDauDbDaChuyen);
        this.totalDauNhatDaChuyen = (TextView) findViewById(R.id.tvTongDiemDauNhatDaChuyen);
        this.totalDitNhatDaChuyen = (TextView) findViewById(R.id.tvTongDiemDitNhatDaChuyen);

        this.resultDe = (TextView) findViewById(R.id.tvKetQuaDe);
        this.resultLo = (TextView) findViewById(R.id.tvKetQuaLo);
        this.resultLoDau = (TextView) findViewById(R.id.tvKetQuaLoDau);
        this.resultXien = (TextView) findViewById(R.id.tvKetQuaXien);
        this.resultBaCang = (TextView) findViewById(R.id.tvKetQuaBaCang);
        this.resultDauDb = (TextView) findViewById(R.id.tvKetQuaDauDb);
        this.resultDauNhat = (TextView) findViewById(R.id.tvKetQuaDauNhat);
        this.resultDitNhat = (TextView) findViewById(R.id.tvKetQuaDitNhat);

        this.deContainer = (LinearLayout) findViewById(R.id.layoutDe);
        this.loContainer = (LinearLayout) findViewById(R.id.layoutLo);
        this.loDauContainer = (LinearLayout) findViewById(R.id.layoutLoDau);
        this.xienContainer = (LinearLayout) findViewById(R.id.layoutXien);
        this.baCangContainer = (LinearLayout) findViewById(R.id.layoutBaCang);
        this.dauDbContainer = (LinearLayout) findViewById(R.id.layoutDauDb);
        this.dauNhatContainer = (LinearLayout) findViewById(R.id.layoutDauNhat);
        this.ditNhatContainer = (LinearLayout) findViewById(R.id.layoutDitNhat);

        this.deHolder = (LinearLayout) findViewById(R.id.layoutDe1);
        this.loHolder = (LinearLayout) findViewById(R.id.layoutLo1);
        this.loDauHolder = (LinearLayout) findViewById(R.id.layoutLoDau1);
        this.xienHolder = (LinearLayout) findViewById(R.id.layoutXien1);
        this.baCangHolder = (LinearLayout) findViewById(R.id.layoutBaCang1);
        this.dauDbHolder = (LinearLayout) findViewById(R.id.layoutDauDb1);
        this.dauNhatHolder = (LinearLayout) findViewById(R.id.layoutDauNhat1);
        this.ditNhatHolder= (LinearLayout) findViewById(R.id.layoutDitNhat1);

        this.tongDeLayout = (LinearLayout) findViewById(R.id.layoutTongDe);
        this.tongLoLayout = (LinearLayout) findViewById(R.id.layoutTongLo);
        this.tongLoDauLayout = (LinearLayout) findViewById(R.id.layoutTongLoDau);
        this.tongXienLayout = (LinearLayout) findViewById(R.id.layoutTongXien);
        this.tongBaCangLayout = (LinearLayout) findViewById(R.id.layoutTongBaCang);
        this.tongDauDbLayout = (LinearLayout) findViewById(R.id.layoutTongDauDb);
        this.tongDauNhatLayout = (LinearLayout) findViewById(R.id.layoutTongDauNhat);
        this.tongDitNhatLayout = (LinearLayout) findViewById(R.id.layoutTongDitNhat);
        noDataView = findViewById(R.id.viewNodata);
        // The menu button opens the recipient dialog; the renders hide it when there is nothing to
        // send.
        rootLayout=findViewById(R.id.layoutRoot); this.menuButton = findViewById(R.id.btnMenuRight);
        this.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChiTietCanChuyenActivity.this.showRecipientDialog();
            }
        });
        setTitle("Chi tiết Cân Chuyển");
        // The type extra selects the render (default 0), and isTon sets tonMode (default false).
        this.mode = getIntent().getIntExtra("type", 0);
        this.tonMode = getIntent().getBooleanExtra("isTon", false);
        getIntent().getBooleanExtra("isChonCan", false);
        // The first render must come after every view is bound, since clearState and the renders
        // touch all containers and labels.
        reloadData();
    }

}
