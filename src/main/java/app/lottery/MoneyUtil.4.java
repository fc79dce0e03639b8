package app.lottery;

import android.content.Context;
import android.util.Log;
import app.constants.RecordKeys;
import app.model.ValuesRecord;
import app.sms.DbSupport;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;

import org.json.JSONArray;

// Text helpers for lottery bet and money parsing: input hints, SMS normalising,
// highlighting, delimiter cleanup, digit-pair extraction and key building.
public class MoneyUtil {

    // Returns a hint for a bet keyword that was given without digits; empty if digits are present.
    public static String getInputHint(String bet) {
        String digitsOnly = bet.replaceAll("[\\D]", "").trim();
        if (!digitsOnly.isEmpty()) {
            return "";
        }
        if (bet.equals("tong")) {
            return "Tổng phải là số.\n";
        }
        if (bet.equals("dau")) {
            return "Đầu phải là số.\n";
        }
        if (bet.equals("dit")) {
            return "Đuôi phải là số.\n";
        }
        // Covers any "dau..." bet that also mentions "dit", in either order, since the exact
        // "dau"/"dit" cases already returned.
        if (bet.startsWith("dau") && bet.contains("dit")) {
            return "Đầu đuôi phải là số.\n";
        }
        if (bet.startsWith("dit") && bet.contains("dau")) {
            return "Đầu đuôi phải là số.\n";
        }
        if (bet.startsWith("kep")) {
            return "Cần ghi rõ kép bằng hay kép lệch:  \n  -Kép bằng: 00 11 22 33 44 55 66 77 88 99 \n  -Kép lệch: 05 50 16 61 27 72 38 83 49 94\n";
        }
        return "";
    }

    /**
     * Strips accents by NFD-decomposing and then deleting combining marks, so lowercasing and
     * matching below work on plain ASCII keywords.
     */
    public static String normalizeSms(Context context, String smsXaLi) {
        String xuliTin = Normalizer.normalize(smsXaLi, Normalizer.Form.NFD);
        String tinFinal = Pattern.compile("\\p{InCombiningDiacriticalMarks}+").matcher(xuliTin.trim().toLowerCase()).replaceAll("").replace("₫", "d").replace("×", "x");
        Log.d("replateSms", "sms: " + tinFinal);
        String giaTriTien = normalizeThousands(tinFinal);
        Log.d("replateSms", "replateGiaTriTien: " + giaTriTien);
        // Apply the stored symbol replacements, type 2 first, then 1, then 0.
        ArrayList<ValuesRecord> lstSym = DbSupport.getSymbolsByType(2);
        for (int k = 0; k < lstSym.size(); k++) {
            ValuesRecord sym = lstSym.get(k);
            giaTriTien = giaTriTien.replace(sym.getStringOrDefault(RecordKeys.SYMBOL, ""), sym.getStringOrDefault(RecordKeys.REPLACEMENT, ""));
        }
        ArrayList<ValuesRecord> lstSym1 = DbSupport.getSymbolsByType(1);
        for (int k = 0; k < lstSym1.size(); k++) {
            ValuesRecord sym = lstSym1.get(k);
            giaTriTien = giaTriTien.replace(sym.getStringOrDefault(RecordKeys.SYMBOL, ""), sym.getStringOrDefault(RecordKeys.REPLACEMENT, ""));
        }
        ArrayList<ValuesRecord> lstSym2 = DbSupport.getSymbolsByType(0);
        for (int k = 0; k < lstSym2.size(); k++) {
            ValuesRecord sym = lstSym2.get(k);
            giaTriTien = giaTriTien.replace(sym.getStringOrDefault(RecordKeys.SYMBOL, ""), sym.getStringOrDefault(RecordKeys.REPLACEMENT, ""));
        }
        // "dau de" is matched after the "de" padding, so "daude", which that padding turns into
        // "dau de ", still ends up as " daudb ".
        String ketQua = removeAtMarkers(giaTriTien.replaceAll("xoachuoi", "").replace("'", " ").replace("de", " de ").replace("lo", " lo ").replace("bacang", " bacang ").replace("canggiua", " canggiua ").replace("daunhat", " daunhat ").replace("ditnhat", " ditnhat ").replace("daudb", " daudb ").replace("dau de", " daudb "));
        String chuoiXuLi = normalizeXienText(ketQua);
        Log.d("replateSms", "formatGroup: " + chuoiXuLi);
        String chuoiXuLi2 = normalizeBetKeywords(context, chuoiXuLi);
        Log.d("replateSms", "formatKey: " + chuoiXuLi2);
        // Repeats the keyword padding on normalizeBetKeywords' output so these keywords stay
        // separate, space-bounded tokens.
        String chuoiFinal = chuoiXuLi2.replace("bacang", " bacang ").replace("canggiua", " canggiua ").replace("daunhat", " daunhat ").replace("ditnhat", " ditnhat ").replace("daudb", " daudb ").replace("dau de", " daudb ");
        Log.d("replateSms", "replateSms: " + chuoiFinal);
        return chuoiFinal;
    }

    /**
     * Only these exact combined forms match, and all of them return the same help text. Anything
     * else returns empty.
     */
    public static String getAdjacencyHelp(String bet) {
        if (bet.equals("daulonditbe")) {
            return "Nhập nhằng nghĩa khi đứng cạnh nhau: Cần ghi rõ là \"VÀ\" hay \"CỦA\" hay \"GHÉP\" hay \"BỎ\".\n - dauchan cua ditle\n - dauchan va ditle\n - dauchan ghep ditle\n - dauchan bỏ(bor) ditle\n";
        }
        if (bet.equals("daubeditlon")) {
            return "Nhập nhằng nghĩa khi đứng cạnh nhau: Cần ghi rõ là \"VÀ\" hay \"CỦA\" hay \"GHÉP\" hay \"BỎ\".\n - dauchan cua ditle\n - dauchan va ditle\n - dauchan ghep ditle\n - dauchan bỏ(bor) ditle\n";
        }
        if (bet.equals("daulonditlon")) {
            return "Nhập nhằng nghĩa khi đứng cạnh nhau: Cần ghi rõ là \"VÀ\" hay \"CỦA\" hay \"GHÉP\" hay \"BỎ\".\n - dauchan cua ditle\n - dauchan va ditle\n - dauchan ghep ditle\n - dauchan bỏ(bor) ditle\n";
        }
        if (bet.equals("daubeditbe")) {
            return "Nhập nhằng nghĩa khi đứng cạnh nhau: Cần ghi rõ là \"VÀ\" hay \"CỦA\" hay \"GHÉP\" hay \"BỎ\".\n - dauchan cua ditle\n - dauchan va ditle\n - dauchan ghep ditle\n - dauchan bỏ(bor) ditle\n";
        }
        if (bet.equals("dauchanditle")) {
            return "Nhập nhằng nghĩa khi đứng cạnh nhau: Cần ghi rõ là \"VÀ\" hay \"CỦA\" hay \"GHÉP\" hay \"BỎ\".\n - dauchan cua ditle\n - dauchan va ditle\n - dauchan ghep ditle\n - dauchan bỏ(bor) ditle\n";
        }
        if (bet.equals("dauchanditchan")) {
            return "Nhập nhằng nghĩa khi đứng cạnh nhau: Cần ghi rõ là \"VÀ\" hay \"CỦA\" hay \"GHÉP\" hay \"BỎ\".\n - dauchan cua ditle\n - dauchan va ditle\n - dauchan ghep ditle\n - dauchan bỏ(bor) ditle\n";
        }
        if (bet.equals("dauleditle")) {
            return "Nhập nhằng nghĩa khi đứng cạnh nhau: Cần ghi rõ là \"VÀ\" hay \"CỦA\" hay \"GHÉP\" hay \"BỎ\".\n - dauchan cua ditle\n - dauchan va ditle\n - dauchan ghep ditle\n - dauchan bỏ(bor) ditle\n";
        }
        if (bet.equals("dauleditchan")) {
            return "Nhập nhằng nghĩa khi đứng cạnh nhau: Cần ghi rõ là \"VÀ\" hay \"CỦA\" hay \"GHÉP\" hay \"BỎ\".\n - dauchan cua ditle\n - dauchan va ditle\n - dauchan ghep ditle\n - dauchan bỏ(bor) ditle\n";
        }
        return "";
    }

    public static String removeXienMarkers(String tin) {
        // "xienquay" must go before "xien", otherwise removing "xien" would leave a stray "quay".
        String tin2 = tin.replace("xienquay", "");
        // Every - _ : , ; becomes ".", and each "." is then padded to " . ". For example, "12,34"
        // gives "12 . 34". Whitespace runs are collapsed but not trimmed.
        return tin2.replace("xien", "").replace("-", ".").replace("_", ".").replace(":", ".").replace(",", ".").replace(";", ".").replace(".", " . ").replace("(", " (").replace(")", ") ").replaceAll("\\s+", " ");
    }

    /**
     * Same as highlightRed, but with a space on each side inside the tag.
     */
    public static String highlightRedPadded(String content) {
        return "<font color='#FF0000'> " + content + " </font>";
    }

    public static String normalizeDelimiters(String formatGroup) {
        return formatGroup.replace("-", ".").replace("_", ".").replace(":", ".").replace(",", ".").replace(";", ".").replace(".", " . ").replace("(", " (").replace(")", ") ").replaceAll("\\s+", " ");
    }

    public static String highlightRed(String content) {
        return "<font color='#FF0000'>" + content + "</font>";
    }

    public static String removeXienghepMarkers(String formatGroup) {
        // Unlike normalizeDelimiters, delimiters become spaces here, not dots. Only the xienghep2,
        // 3 and 4 markers are removed.
        return formatGroup.replace("xienghep2", "").replace("xienghep3", "").replace("xienghep4", "").replace("-", " ").replace("_", " ").replace(":", " ").replace(",", " ").replace(";", " ").replace(".", " ").replace("(", " (").replace(")", ") ").replaceAll("\\s+", " ");
    }

    // Builds every two-digit pair whose digits both occur in the bet.
    public static ArrayList<String> getDigitPairs(String bet) {
        ArrayList<String> lst = new ArrayList<>();
        String bet2 = bet.replaceAll("[\\D]", "").trim();
        char[] cBet = bet2.toCharArray();
        for (int k = 0; k < cBet.length; k++) {
            String dau = "" + cBet[k];
            for (int kd = 0; kd < 10; kd++) {
                if (bet2.contains("" + kd)) {
                    String cap = dau + kd;
                    lst.add(cap);
                }
            }
        }
        return lst;
    }

    /**
     * True when the text contains "." directly followed by any digit 0-9.
     */
    public static boolean containsDecimalDigit(String phanNguyen) {
        boolean bachNho = false;
        for (int kHundredBase = 0; kHundredBase < 10; kHundredBase++) {
            for (int kFirstDigit = 0; kFirstDigit < 10; kFirstDigit++) {
                String teSo = "." + kHundredBase;
                if (phanNguyen.contains(teSo) && phanNguyen.contains("." + kHundredBase)) {
                    bachNho = true;
                }
            }
        }
        return bachNho;
    }

    /**
     * Sorts the caller's array in place, ascending, then concatenates each value through
     * AppSettings.padTwoDigits. An empty array throws on iNums[0].
     */
    public static String buildSortedKey(int[] iNums) {
        int n = iNums[0];
        for (int i = 0; i < iNums.length - 1; i++) {
            for (int j = i + 1; j < iNums.length; j++) {
                if (iNums[i] > iNums[j]) {
                    int ni = iNums[j];
                    iNums[j] = iNums[i];
                    iNums[i] = ni;
                }
            }
        }
        String kQ = "";
        for (int i2 = 0; i2 < iNums.length; i2++) {
            kQ = kQ + AppSettings.padTwoDigits(iNums[i2]);
        }
        Log.d("createKey", "key: " + kQ);
        return kQ;
    }

    /**
     * Entries that Integer.valueOf cannot parse are logged and dropped. The rest come back sorted
     * ascending as padTwoDigits strings.
     */
    public static JSONArray sortNumericArray(JSONArray jSon) {
        ArrayList<Integer> listNums = new ArrayList<>();
        for (int i = 0; i < jSon.length(); i++) {
            try {
                listNums.add(Integer.valueOf(jSon.getString(i)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Collections.sort(listNums, new Comparator<Integer>() {
            @Override
            public int compare(Integer integer, Integer t1) {
                return integer.intValue() - t1.intValue();
            }
        });
        JSONArray newJson = new JSONArray();
        for (int i2 = 0; i2 < listNums.size(); i2++) {
            newJson.put(AppSettings.padTwoDigits(listNums.get(i2).intValue()));
        }
        return newJson;
    }
}
