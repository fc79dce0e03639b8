package lottery;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.ValuesRecord;
import com.startup.lotovip.R;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class MoneyUtil {

    /**
     * Items with type -1 pass through as built, keeping their error fields. Every other item is
     * rebuilt with only "type" and "value", one per string from splitByBetType, so any other keys
     * are dropped.
     */
    public static ArrayList<ValuesRecord> expandBetItems(Context context, String str, ValuesRecord mBetRules) {
        ArrayList<ValuesRecord> parseSmsItems = parseSmsItems(context, cleanMessage(str), mBetRules);
        ArrayList<ValuesRecord> splitItems = new ArrayList();
        for (int i = 0; i < parseSmsItems.size(); i++) {
            ValuesRecord item = parseSmsItems.get(i);
            String mValue = item.getStringOrDefault("value", "");
            int type = item.getIntegerOrDefault("type", -1);
            if (type == -1) { //lỗi
                splitItems.add(item);
            } else {
                ArrayList<String> splitStrings = splitByBetType(mValue);
                for (int j = 0; j < splitStrings.size(); j++) {
                    ValuesRecord itemTemp = new ValuesRecord();
                    itemTemp.putInt("type", type);
                    itemTemp.putString("value", splitStrings.get(j));
                    splitItems.add(itemTemp);
                }
            }
        }
        return splitItems;
    }

    public static String extractAmountToken(String sms) {
        sms = stripPunctuation(sms);
        String delimiter = "";
        // Later checks override earlier ones: "tc=" beats "=", and "=" beats "x ". For "de 12 x
        // 10n" the result is "x 10n". The "tc=" delimiter carries its own trailing space.
        if (sms.contains("x ")) {
            delimiter = "x ";
        }
        if (sms.contains("tc=")) {
            delimiter = "tc= ";
        } else if (sms.contains("=") && !sms.contains("tc=")) {
            delimiter = "= ";
        }
        String[] items = sms.split(" ");
        // split drops trailing empty strings, so trailing spaces still leave the last real token
        // here. If that token is not an amount, the result is "" whatever delimiter was found.
        String lastItem = items[items.length - 1];
        if (isAmountToken(lastItem.trim())) {
            return delimiter + lastItem;
        }
        return "";
    }

    public static double applyRateFactor(double money, ValuesRecord mBetRules, int type) {
        // Truncation happens before scaling and the product is not rounded again. For example,
        // 10.0 under HESO80 gives about 11.43.
        money = MoneyRounding.truncateToOneDecimal(money);
        // Only type 2 is scaled. A missing key falls back to HESO70, and HESO70 or any
        // unrecognised value leaves the amount unchanged.
        if (type != 2 || mBetRules == null) {
            return money;
        }
        String chuyenDe78 = mBetRules.getStringOrDefault("chuyenDe78", "HESO70");
        if (chuyenDe78.equals("HESO70")) {
            return money;
        }
        if (chuyenDe78.equals("HESO77")) {
            money *= 1.1;
        } else if (chuyenDe78.equals("HESO80")) {
            money *= 1.143;
        } else if (chuyenDe78.equals("HESO84")) {
            money *= 1.2;
        }
        return money;
    }

    public static int getLoAn(ValuesRecord mBetRules) {
        // mBetRules must not be null here.
        return mBetRules.getInteger("loAn");
    }

    /**
     * The argument is ignored and the result is always this constant.
     */
    public static int getConstantCode(ValuesRecord mBetRules) {
        return 22857;
    }

    /**
     * Order matters. "loa" must be tested before "lo ", and "xienquay" and "xienghep" before
     * "xien". "lo " needs the trailing space, so a bare "lo" or "lon" gives -1. Any text starting
     * with "de" is type 2.
     */
    public static int getBetType(String str) { // 0 la lo, 1 la loxien, 2 la de, 3 la ba cang, 4 la dit nhat, 5 la cang giua, 6 la xien quay, 7 la xien ghep, 8 la dau nhat, 9 la dau db, 10 la lo dau
        if (str.startsWith("de")) {
            return 2;
        } else if (str.startsWith("loa")) {
            return 10;
        } else if (str.startsWith("lo ")) {
            return 0;
        } else if (str.startsWith("xienquay")) {
            return 6;
        } else if (str.startsWith("xienghep")) {
            return 7;
        } else if (str.startsWith("xien")) {
            return 1;
        } else if (str.startsWith("bacang")) {
            return 3;
        } else if (str.startsWith("ditnhat")) {
            return 4;
        } else if (str.startsWith("daunhat")) {
            return 8;
        }  else if (str.startsWith("daudb")) {
            return 9;
        } else if (str.startsWith("canggiua")) {
            return 5;
        } else {
            Log.d("getType", "value: " + str);
            return -1;
        }
    }

    private static String getTypeLabel(int type) {
        switch (type) {
            case 0: return "Lô";
            case 1: return "Lô xiên";
            case 2: return "Đề";
            case 3: return "Ba càng";
            case 4: return "Đuôi G1";
            case 5: return "Càng giữa";
            case 6: return "Xiên quay";
            case 7: return "Xiên ghép";
            case 8: return "Đầu G1";
            case 9: return "Đầu ĐB";
            case 10: return "Lô đầu";
            // Type 11 shares the label of type 0, but getBetType never returns 11.
            case 11: return "Lô";
            default: return "";
        }
    }

    /**
     * Each token is reduced to its digits. Two digits count 1, three or four count 2, and anything
     * else counts 0. This includes amount tokens. For "xien 12 345 10n" the count is 0+1+2+1 = 4.
     */
    public static int countXienPairs(String sms) {
        sms = stripPunctuation(sms);
        Log.d("getXien", "sms: " + sms);
        int xienCount = 0;
        String[] items = sms.split(" ");
        for (int i = 0; i < items.length; i++) {
            String item = items[i].replaceAll("[\\D]", "");
            if (item.length() == 2) {
                xienCount += 1;
            }
            if (item.length() == 3 || item.length() == 4) {
                xienCount += 2;
            }
        }
        Log.d("getXien", "xien: " + xienCount);
        return xienCount;
    }

    public static void addResultView(String ketQuaList, double money, int type, int countXien, LinearLayout llResult, LayoutInflater inflater, Context context) {
        View itemResultView = inflater.inflate(R.layout.item_sms_xuly_con, null, false);
        String tvKetQuaText;
        String strTitle;
        switch (type) {
            // Types 0, 10 and 11 use the " d " unit and all others " n ".
            case 0: strTitle = "Lô"; tvKetQuaText = " d "; break;
            case 11: strTitle = "Lô"; tvKetQuaText = " d "; break;
            case 1: strTitle = "Xiên " + countXien; tvKetQuaText = " n "; break;
            // This title differs from the getTypeLabel text for type 2.
            case 2: strTitle = "Đuôi ĐB"; tvKetQuaText = " n "; break;
            case 3: strTitle = "Ba càng"; tvKetQuaText = " n "; break;
            case 4: strTitle = "Đuôi G1"; tvKetQuaText = " n "; break;
            case 5: strTitle = "Càng giữa"; tvKetQuaText = " n "; break;
            case 6: strTitle = "Xiên quay"; tvKetQuaText = " n "; break;
            case 7: strTitle = "Xiên ghép"; tvKetQuaText = " n "; break;
            case 8: strTitle = "Đầu G1"; tvKetQuaText = " n "; break;
            case 9: strTitle = "Đầu ĐB"; tvKetQuaText = " n "; break;
            case 10: strTitle = "Lô đầu"; tvKetQuaText = " d "; break;
            default: strTitle = ""; tvKetQuaText = ""; break;
        }
        // ketQuaList is a JSON array of arrays here. If parsing fails, rows already added stay in
        // llResult.
        if (type == 6 || type == 7) {
            // Each nested array is one combination and gets its own row
            try {
                JSONArray jsonArray = new JSONArray(ketQuaList);
                for (int i2 = 0; i2 < jsonArray.length(); i2++) {
                    JSONArray jsonArray1 = jsonArray.getJSONArray(i2);
                    String dauSo = "";
                    for (int i3 = 0; i3 < jsonArray1.length(); i3++) {
                        if (i3 == 0) {
                            dauSo = dauSo + jsonArray1.getString(i3);
                        } else {
                            dauSo = dauSo + "," + jsonArray1.getString(i3);
                        }
                    }
                    View itemResultView1 = inflater.inflate(R.layout.item_sms_xuly_con, null, false);
                    final TextView tvKetQua1 = itemResultView1.findViewById(R.id.tvKetQua);
                    tvKetQua1.setText(strTitle + ": " + dauSo + " x " + MoneyFormat.formatNumberWithSuffix(money, "") + tvKetQuaText);
                    llResult.addView(itemResultView1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        // If parsing fails, the numbers joined so far are still shown.
        String dauSo = "";
        try {
            JSONArray jsonArray = new JSONArray(ketQuaList);
            for (int i2 = 0; i2 < jsonArray.length(); i2++) {
                if (i2 == 0) {
                    dauSo = dauSo + jsonArray.getString(i2);
                } else {
                    dauSo = dauSo + "," + jsonArray.getString(i2);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        View btnCopy = itemResultView.findViewById(R.id.btnCoppy);
        final TextView tvKetQua = itemResultView.findViewById(R.id.tvKetQua);
        tvKetQua.setText(strTitle + ": " + dauSo + " x " + MoneyFormat.formatNumberWithSuffix(money, "") + tvKetQuaText);
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Coppy sms", tvKetQua.getText().toString());
                clipboard.setPrimaryClip(clip);
            }
        });
        llResult.addView(itemResultView);
    }

    public static ArrayList<ValuesRecord> createBetItems(String str, int phanTu, ValuesRecord mBetRules) {
        Log.d("initItem", "value: " + str);
        str = str.trim();
        ArrayList<ValuesRecord> itemGiaTris = new ArrayList();
        if (str.isEmpty()) {
            return itemGiaTris;
        }
        // The prefix test uses the stripped string, but the replacements below work on the
        // original str and replace every occurrence.
        String lowerStr = stripPunctuation(str);
        if (lowerStr.startsWith("haicua")) {
            ValuesRecord itemDit = new ValuesRecord();
            itemDit.putInt("type", 4);
            itemDit.putString("value", str.replace("haicua", "ditnhat"));
            ValuesRecord itemDe = new ValuesRecord();
            itemDe.putInt("type", 2);
            itemDe.putString("value", str.replace("haicua", "de"));
            // The de item (type 2) is always added before the ditnhat item (type 4).
            itemGiaTris.add(itemDe);
            itemGiaTris.add(itemDit);
            return itemGiaTris;
        } else if (str.contains("phay")) {
            // This collects every two-digit number written as ",12phay" or ", 12phay" and every
            // three-digit number written before "phay". The list skips duplicates. The two-digit
            // test repeats for each k without effect.
            ArrayList<String> losTemps = new ArrayList();
            for (int i = 0; i < 10; i++) {
                for (int j = 0; j < 10; j++) {
                    for (int k = 0; k < 10; k++) {
                        if ((str.contains("," + i + j + "phay") || str.contains(", " + i + j + "phay")) && !losTemps.contains("" + i + j)) {
                            losTemps.add("" + i + j);
                        }
                        if (str.contains(("" + i + j + k) + "phay") && !losTemps.contains("" + i + j + k)) {
                            losTemps.add("" + i + j + k);
                        }
                    }
                }
            }
            // If nothing matched, control falls through to normal parsing.
            if (losTemps.size() > 0) {
                for (int i = 0; i < losTemps.size(); i++) {
                    String lo = losTemps.get(i);
                    // Entries are replaced in the order they were found, so a two-digit entry is
                    // replaced before a three-digit one sharing its prefix.
                    str = str.replace(lo + "phay", highlightRed(lo) + ",");
                    Log.d("initItem", "item: " + lo);
                }
                Log.d("initItem", "value1: " + str);
                ValuesRecord betItemNew = new ValuesRecord();
                betItemNew.putInt("type", -1);
                betItemNew.putString("value", str);
                betItemNew.putString("value_process", str);
                betItemNew.putString("value_error", str);
                betItemNew.putString("error_sms", "Nhập nhằng số tiền cược với số cược. Số tiền cược và số cược cần cách nhau bằng dấu x. Ví dụ: de 12,13,14 x 10,5n");
                itemGiaTris.add(betItemNew);
                return itemGiaTris;
            }
        }
        int type = getBetType(stripPunctuation(str));
        Log.d("initItem", phanTu + ": " + str);
        // Only the first item of a message may omit its bet type. A trailing "n" means type 2
        // unless loNghin is CHAPNHAN_NGHIN, and a trailing "d" means type 0 unless deDiem is
        // CHAPNHAN_DIEM. With null rules the default type is used.
        if (type == -1 && phanTu == 0) {
            if (stripPunctuation(str).endsWith("n")) {
                if (mBetRules != null && mBetRules.getStringOrDefault("loNghin", "").equals("CHAPNHAN_NGHIN")) {
                    String content = str;
                    ValuesRecord betItemNew = new ValuesRecord();
                    betItemNew.putInt("type", -1);
                    betItemNew.putString("value", content);
                    betItemNew.putString("value_process", str);
                    betItemNew.putBoolean("is_error", true);
                    betItemNew.putString("value_error", highlightRedPadded(content));
                    betItemNew.putString("error_sms", "Khi chọn 1 nghìn(1d) = 1 điểm(1n). Cần ghi rõ loại hình đánh ở đầu là ĐỀ hay LÔ\n VD: de 09 90 x 10d, Lo 00 11 x 50n");
                    itemGiaTris.add(betItemNew);
                    return itemGiaTris;
                } else {
                    type = 2;
                }
            }
            if (stripPunctuation(str).endsWith("d")) {
                if (mBetRules != null && mBetRules.getStringOrDefault("deDiem", "").equals("CHAPNHAN_DIEM")) {
                    String value_error = str;
                    ValuesRecord betItemNew = new ValuesRecord();
                    betItemNew.putInt("type", -1);
                    betItemNew.putString("value", value_error);
                    betItemNew.putString("value_process", str);
                    betItemNew.putBoolean("is_error", true);
                    betItemNew.putString("value_error", highlightRedPadded(value_error));
                    betItemNew.putString("error_sms", "Khi chọn 1 điểm(1d) = 1 nghìn(1n). Cần ghi rõ loại hình đánh ở đầu là ĐỀ hay LÔ\n VD: de 09 90 x 10d, Lo 00 11 x 50n");
                    itemGiaTris.add(betItemNew);
                    return itemGiaTris;
                } else {
                    type = 0;
                }
            }
        }
        String value_error = markAmountWords(str);
        // This ambiguity error is raised only for type 3.
        if (!value_error.isEmpty() && type == 3) {
            ValuesRecord itemTemp = new ValuesRecord();
            itemTemp.putInt("type", -1);
            itemTemp.putString("value", str);
            itemTemp.putString("value_process", str);
            itemTemp.putBoolean("is_error", true);
            itemTemp.putString("value_error", value_error);
            itemTemp.putString("error_sms", "Nhập nhằng giữa các cặp số và giá trị tiền. Cần ghi rõ giá trị tiền là n hoặc d.");
            itemGiaTris.add(itemTemp);
            return itemGiaTris;
        }
        ValuesRecord itemTemp = new ValuesRecord();
        itemTemp.putInt("type", type);
        itemTemp.putString("value", str);
        itemGiaTris.add(itemTemp);
        return itemGiaTris;
    }

    public static ArrayList<ValuesRecord> parseSmsItems(Context context, String sms, ValuesRecord mBetRules) {
        Log.d("catChuoiL1", "sms: " + sms);
        ArrayList<ValuesRecord> itemGiaTris = new ArrayList();
        sms = formatSms(context, sms);
        Log.d("catChuoiL1", "formatSms: " + sms);
        // Tokens are grouped into chunks that each start at a bet prefix. Tokens before the first
        // prefix form their own chunk.
        String[] items = sms.split(" ");
        String item2 = "";
        for (int i = 0; i < items.length; i++) {
            String item1 = items[i];
            if (isBetPrefix(item1) && !stripPunctuation(item2).isEmpty()) {
                // The item count is passed as phanTu, so only a chunk processed while the list is
                // still empty gets 0. A haicua chunk adds two items.
                itemGiaTris.addAll(createBetItems(item2, itemGiaTris.size(), mBetRules));
                item2 = "";
            }
            item2 = item2 + item1 + " ";
        }
        if (!stripPunctuation(item2).isEmpty()) {
            itemGiaTris.addAll(createBetItems(item2, itemGiaTris.size(), mBetRules));
        }
        return itemGiaTris;
    }

    public static boolean isBetPrefix(String item1) {
        // "lo" counts as a prefix unless it starts "lon". "xien" also covers xienquay and
        // xienghep.
        return item1.startsWith("de") || (item1.startsWith("lo") && !item1.startsWith("lon")) || item1.startsWith("xien") || item1.startsWith("bacang") || item1.startsWith("canggiua") || item1.startsWith("ditnhat") || item1.startsWith("haicua") || item1.startsWith("daunhat") || item1.startsWith("daudb");
    }

    public static ArrayList<String> splitBySegments(String sms) {
        Log.d("valueNew", "catChuoiL2: " + sms);
        // Padding "." with spaces makes it a separate token.
        sms = sms.replace(".", " . ").replaceAll("\\s+", " ");
        ArrayList<String> segments = new ArrayList();
        String segment = "";
        boolean hasXText = false; //đã có x trong dãy số không
        String[] items = sms.split(" ");
        for (int i2 = 0; i2 < items.length; i2++) {
            String item = items[i2];
            segment = segment + item + " ";
            // A segment closes on an amount token, or on the token right after "x", "tc=" or "=".
            // The flag is set after this check, so it affects the next token. For example, "12 34
            // x 10n 56 5d" gives "12 34 x 10n " and then "56 x 5d".
            if (hasXText || isAmountToken(item.trim())) {
                //là item 1n hoặc 1d
                segments.addAll(splitSegment(segment));
                segment = "";
                hasXText = false;
            }
            if (item.equals("x") || item.equals("tc=") || item.equals("=")) {
                hasXText = true;
            }
        }
        if (!stripPunctuation(segment).isEmpty()) {
            segments.addAll(splitSegment(segment));
        }
        return segments;
    }

    public static boolean hasAmountSuffix(String item) {
        item = item.trim();
        // Unlike isAmountToken, this does not require a leading digit. "trn" is matched by the "n"
        // test.
        if ((item.endsWith("n") || item.endsWith("d") || item.endsWith("tr")) && !item.replaceAll("[\\D]", "").trim().isEmpty()) {
            return true;
        }
        return false;
    }

    public static ArrayList<String> splitSegment(String sms) {
        sms = sms.replaceAll("\\s+", " ");
        Log.d("catChuoiL3", "sms: " + sms);
        ArrayList<String> smsTemps = new ArrayList();
        // A segment that already has a delimiter, or has a single token, is kept whole.
        if (sms.contains("x ") || sms.contains("= ")) {
            smsTemps.add(sms);
        } else {
            String item2 = "";
            String[] items = sms.split(" ");
            if (items.length == 1) {
                smsTemps.add(sms);
                return smsTemps;
            }
            for (int i2 = 0; i2 < items.length; i2++) {
                String item1 = items[i2];
                if (isAmountToken(item1.trim())) {
                    Log.d("catChuoiL3", "item: " + item1);
                    // An "x " is inserted before each amount so every group gets an explicit
                    // delimiter. For example, "56 5d" becomes "56 x 5d".
                    item2 = item2 + "x ";
                    item2 = item2 + item1;
                    smsTemps.add(item2.trim());
                    item2 = "";
                } else {
                    item2 = item2 + item1 + " ";
                }
            }
            if (!stripPunctuation(item2).isEmpty()) {
                smsTemps.add(item2.trim());
            }
        }
        return smsTemps;
    }

    public static boolean isAmountToken(String item) {
        if ((item.endsWith("n") || item.endsWith("d") || item.endsWith("tr")) && startsWithDigit(item) && !item.replaceAll("[\\D]", "").trim().isEmpty()) {
            return true;
        }
        return false;
    }

    public static ArrayList<String> splitByBetType(String value) {
        Log.d("catChuoiLoDe", "sms: " + value);
        if (value.startsWith("xienquay")) {
            return expandXienQuay(value);
        }
        if (value.startsWith("xienghep")) {
            return expandXienGhep(value);
        }
        if (value.startsWith("xien")) {
            return expandXien(value);
        }
        return splitBySegments(stripPunctuation(value));
    }

    public static boolean isPlainAmount(String amount) {
        // Digits-only input returns true, including "".
        if (amount.trim().equals(amount.replaceAll("[\\D]", "").trim())) {
            return true;
        }
        // Commas are ignored. A non-digit between digit runs rejects the amount, so "10n5" is
        // false while "1,5n" is checked as "15n".
        if (amount.replace(",", "").replaceAll("[\\D]", " ").trim().contains(" ")) {
            return false;
        }
        // The amount must end in a digit followed by n, trn, d or tr.
        for (int i = 0; i < 10; i++) {
            if (amount.endsWith(i + "n") || amount.endsWith(i + "trn") || amount.endsWith(i + "d") || amount.endsWith(i + "tr")) {
                return true;
            }
        }
        return false;
    }

    public static ArrayList<String> expandXien(String sms) {
        Log.d("catChuoiXien", "sms: " + sms);
        // Only a string starting with "xien " plus a space goes through normalizeDelimiters.
        if (!sms.startsWith("xien ")) {
            sms = stripPunctuation(sms);
        } else {
            sms = normalizeDelimiters(sms);
        }
        Log.d("catChuoiXien", "sms1: " + sms);
        String soXiensTempStr = "";
        if (sms.startsWith("xien2")) {
            soXiensTempStr = "xien2 ";
        }
        if (sms.startsWith("xien3")) {
            soXiensTempStr = "xien3 ";
        }
        if (sms.startsWith("xien4")) {
            soXiensTempStr = "xien4 ";
        }
        ArrayList<String> items = splitBySegments(sms);
        ArrayList<String> result = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            String item = items.get(i);
            // Segments after the first lose their prefix. The xien2, xien3 or xien4 size is
            // re-added so each keeps its size.
            if (!(soXiensTempStr.isEmpty() || item.startsWith("xien"))) {
                item = soXiensTempStr + item;
            }
            result.addAll(formatXien(item));
        }
        return result;
    }

    /**
     * Every element equal to value is removed, in place, and the order of the rest is kept.
     */
    public static void removeValue(ArrayList<String> soXiensTemps, String value) {
        ArrayList<String> temps = new ArrayList();
        for (int i4 = 0; i4 < soXiensTemps.size(); i4++) {
            String value1 = soXiensTemps.get(i4);
            if (!value1.equals(value)) {
                temps.add(value1);
            }
        }
        soXiensTemps.clear();
        soXiensTemps.addAll(temps);
    }

    public static ArrayList<String> expandXienGhep(String sms) {
        Log.d("catChuoiXienGhep", "sms: " + sms);
        sms = normalizeDelimiters(sms);
        ArrayList<String> items = splitBySegments(sms);
        ArrayList<String> result = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            result.addAll(formatXienGhep(items.get(i)));
        }
        return result;
    }

    /**
     * Every element found in bos is removed, in place, and the order is kept. Duplicates in bos
     * have no extra effect.
     */
    public static void removeItems(ArrayList<String> soXiensTemps, ArrayList<String> bos) {
        HashMap<String, Boolean> saps = new HashMap();
        ArrayList<String> temps = new ArrayList();
        for (int i2 = 0; i2 < bos.size(); i2++) {
            saps.put(bos.get(i2), true);
            Log.d("processBo", "Bỏ: " + bos.get(i2));
        }
        for (int i1 = 0; i1 < soXiensTemps.size(); i1++) {
            String value = soXiensTemps.get(i1);
            if (!saps.containsKey(value)) {
                Log.d("processBo", "value: " + value);
                temps.add(value);
            }
        }
        soXiensTemps.clear();
        soXiensTemps.addAll(temps);
    }

    public static ArrayList<String> expandXienQuay(String sms) {
        Log.d("catChuoiXienQuay", "sms: " + sms);
        sms = normalizeDelimiters(sms);
        ArrayList<String> items = splitBySegments(sms);
        ArrayList<String> result = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            result.addAll(formatXienQuay(items.get(i)));
        }
        return result;
    }
}
