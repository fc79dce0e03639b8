/*
 * Turns free-form bet text messages into structured bet records, checks them, and summarizes or
 * displays the results. processMessages drives the flow. expandBetItems cleans the raw text, and
 * parseSmsItems runs the formatSms chain (normalizeBetText, normalizeSms with its stored symbol
 * replacements, normalizeXSeparators, normalizeTuDen) and cuts the text into typed chunks at bet
 * keywords. splitByBetType then breaks each chunk into segments that carry one amount each. Each
 * segment goes to the processor for its type, which reads the numbers before "x", "tc=" or "=" and
 * the amount after it, and writes the results into the same ValuesRecord under keys such as
 * value_process, value_error, error_sms, total_cap, total_tien, ketqua and tien. buildSummaryJson
 * later groups those records by type into one JSON summary, and addResultView renders one result
 * as list rows.
 */
package app.lottery;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.keys.RecordKeys;
import app.model.ValuesRecord;
import app.sms.DbSupport;
import app.text.TextConverter;
import com.startup.lotovip.R;

import java.math.BigDecimal;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, and every method is static. Data moves only through arguments, return values
 * and the keys read from and written to ValuesRecord objects, so each processor works on its own
 * record and the order of records does not matter.
 */
public class SmsFormatter {

    /**
     * Handles type 3 bets. Tokens before the first "x", "tc=" or "=" must be 3-digit numbers or
     * the keyword "bacang". Every token after that is read as an amount, and the last amount read
     * wins. Errors do not stop the scan: each bad token is wrapped in red in word_process and its
     * message is added once to error_sms, so one pass reports every problem. Reads the record's
     * value and writes value_process, value_error, error_sms, total_cap, total_tien, ketqua, tien
     * and is_error back into it.
     */
    public static void processBoSoBaCang(ValuesRecord agr, ValuesRecord settings){
        ArrayList<String> lsCangResult = new ArrayList<>();

        String value = agr.getStringOrDefault("value","");
        Log.d("processBoSoBaCang", "value: "+value);
        // Splitting on one space relies on the earlier normalization having collapsed whitespace.
        // An empty token would count as starting with a digit in startsWithDigit and then fail the
        // 3-digit test.
        String[] words = value.split(" ");
        String value_error = "";
        String error_sms = "";
        String word_process = "";
        // Once "x", "tc=" or "=" sets this flag, nothing clears it. Every later token, including a
        // stray number, is therefore taken as an amount and overwrites temp_tien.
        boolean is_last_word_have_amount = false;
        boolean is_make_tc = false;
        boolean is_error = false;
        // temp_tien doubles as a status. It stays 0 while no amount has been read and becomes -1
        // when an amount token cannot be parsed. Because -1 is nonzero, that case skips the
        // missing-amount exit below while is_error stays true.
        double temp_tien = 0.0f;
        for (int i = 0 ; i < words.length ; i++){
            String word = words[i];
            // Keeps digits only, so "123," gives "123" and "1,5tr" gives "15". The decimal comma
            // is put back later by dividing.
            String numbs = word.replaceAll("[^\\d]", "").trim();
            if (word.equals("x")){
                word_process+=word+" ";
                is_last_word_have_amount = true;
            }else if (word.equals("tc=")){
                word_process+=word+" ";
                is_last_word_have_amount = true;
                is_make_tc = true;
            }else if (word.equals("=")){
                // A message is added only if error_sms does not already contain it. Several bad
                // tokens of the same kind then produce one line of text, while each token is still
                // marked red on its own.
                if (!error_sms.contains("Nh\u1eadp nh\u1eb1ng. Vui l\u00f2ng ch\u1ec9 r\u00f5.\n - N\u1ebfu m\u1ed7i con(m\u1ed7i s\u1ed1) b\u1eb1ng th\u00ec ghi: \"ms=\" ho\u1eb7c \"mc=\"\n - N\u1ebfu t\u1ea5t c\u1ea3 b\u1eb1ng th\u00ec ghi: \"tc=\" ho\u1eb7c \"tat ca =\"\n")){
                    error_sms += "Nh\u1eadp nh\u1eb1ng. Vui l\u00f2ng ch\u1ec9 r\u00f5.\n - N\u1ebfu m\u1ed7i con(m\u1ed7i s\u1ed1) b\u1eb1ng th\u00ec ghi: \"ms=\" ho\u1eb7c \"mc=\"\n - N\u1ebfu t\u1ea5t c\u1ea3 b\u1eb1ng th\u00ec ghi: \"tc=\" ho\u1eb7c \"tat ca =\"\n";
                }
                is_last_word_have_amount = true;
                is_error = true;
                // highlightRedPadded already puts a space inside the tag on each side, so no
                // separator is appended after a marked token.
                word_process+=highlightRedPadded(word);
            }else if (matchesBetType(3,word)){
                if (!error_sms.contains("Kh\u00f4ng \u0111\u00fang \u0111\u1ecbnh d\u1ea1ng. C\u1ea7n ghi r\u00f5 de(\u0110\u1ec1), lo(L\u00f4), xien(Xi\u00ean), bacang(Ba C\u00e0ng)...\n")){
                    error_sms += "Kh\u00f4ng \u0111\u00fang \u0111\u1ecbnh d\u1ea1ng. C\u1ea7n ghi r\u00f5 de(\u0110\u1ec1), lo(L\u00f4), xien(Xi\u00ean), bacang(Ba C\u00e0ng)...\n";
                }
                word_process+=highlightRedPadded(word);
                is_error = true;
            }else if (is_last_word_have_amount){
                // An amount must start with a digit, contain digits and pass isPlainAmount: either
                // only digits, or digits with an optional comma ending in a digit followed by n,
                // trn, d or tr. "1.5n" fails because the dot splits the digits into two runs.
                if (startsWithDigit(word) && !numbs.isEmpty() && isPlainAmount(word)){
                    temp_tien = Float.parseFloat(numbs);
                    // Ba càng accepts n, tr and bare digits; "trn" passes because it ends in n. An
                    // amount ending in d goes to the error branch below.
                    if (word.endsWith("n") || word.endsWith("tr") || word.equals(numbs)){
                        // Scaling examples: "2tr" gives 2 × 1000 = 2000. "5trn" does not end with
                        // "tr", so only the factor 100 applies and it gives 500.
                        if (word.endsWith("tr")){
                            temp_tien = temp_tien * 1000;
                        }
                        if (word.endsWith("trn")){
                            temp_tien = temp_tien * 100;
                        }
                        // Puts back the decimal comma that the digit stripping removed. For
                        // example, "1,5tr" gives 15 x 1000 / 10 = 1500 and "1,25n" gives 125 / 100.
                        if (word.contains(",")){
                            temp_tien = temp_tien/Math.pow(10, word.substring(word.indexOf(",")).replaceAll("[^\\d]", "").length());
                        }
                        // Bare numbers are capped. "6000" is rejected while "6000n" passes, so a
                        // large amount needs an explicit unit.
                        if (word.equals(numbs) && temp_tien > 5000){
                            if (!error_sms.contains("Y\u00eau c\u1ea7u c\u00f3 k\u1ebft th\u00fac b\u1eb1ng ti\u1ec1n (n) v\u1edbi nh\u1eefng s\u1ed1 \u0111\u00e1nh l\u1edbn\n")){
                                error_sms += "Y\u00eau c\u1ea7u c\u00f3 k\u1ebft th\u00fac b\u1eb1ng ti\u1ec1n (n) v\u1edbi nh\u1eefng s\u1ed1 \u0111\u00e1nh l\u1edbn\n";
                            }
                            word_process+=highlightRedPadded(word);
                            is_error = true;
                        }else {
                            word_process+=word+" ";
                        }
                    }else {
                        // Reached for other units on a digit-started token, for example "10d".
                        if (!error_sms.contains("Ba c\u00e0ng ph\u1ea3i \u0111\u01b0\u1ee3c k\u1ebft th\u00fac b\u1eb1ng n\n")){
                            error_sms += "Ba c\u00e0ng ph\u1ea3i \u0111\u01b0\u1ee3c k\u1ebft th\u00fac b\u1eb1ng n\n";
                        }
                        word_process+=highlightRedPadded(word);
                        is_error = true;
                    }
                }else {
                    // -1 marks an unreadable amount. Being nonzero, it passes the missing-amount
                    // check at the end, so the error is reported through is_error and error_sms
                    // instead.
                    temp_tien = -1.0f;
                    if (!error_sms.contains("Kh\u00f4ng hi\u1ec3u \u0111\u01b0\u1ee3c gi\u00e1 tr\u1ecb ti\u1ec1n\n")){
                        error_sms += "Kh\u00f4ng hi\u1ec3u \u0111\u01b0\u1ee3c gi\u00e1 tr\u1ecb ti\u1ec1n\n";
                    }
                    word_process+=highlightRedPadded(word);
                    is_error = true;
                }
            }else {
                if (word.equals("bacang")){
                    word_process+=word+" ";
                }else if(!startsWithDigit(word)){
                    // Before the amount, any word that does not start with a digit and is not the
                    // type keyword gets its own message quoting the word.
                    String threeWordMustBeNumber = "Kh\u00f4ng hi\u1ec3u \""+word+"\"\n";
                    if (!error_sms.contains(threeWordMustBeNumber)) {
                        error_sms += threeWordMustBeNumber;
                    }
                    word_process+=highlightRedPadded(word);
                    is_error = true;
                }else {
                    // A number is kept only when it has exactly three digits after stripping, e.g.
                    // "123" or "045". Tokens such as "12" or "1234" are marked red and not added.
                    if (numbs.length() == 3) {
                        if (numbs.length() == 3) {
                            lsCangResult.add(numbs);
                        }
                        word_process+=word+" ";
                    }else {
                        if (!error_sms.contains("Ba c\u00e0ng ph\u1ea3i l\u00e0 c\u00e1c c\u1eb7p s\u1ed1 c\u00f3 3 ch\u1eef s\u1ed1: 001, 012, 013...\n")) {
                            error_sms += "Ba c\u00e0ng ph\u1ea3i l\u00e0 c\u00e1c c\u1eb7p s\u1ed1 c\u00f3 3 ch\u1eef s\u1ed1: 001, 012, 013...\n";
                        }
                        word_process+=highlightRedPadded(word);
                        is_error = true;
                    }
                }
            }
        }
        // Zero means no amount token was read, or the amount parsed to 0, such as "0n". The
        // message is then replaced rather than appended, so earlier token messages are dropped and
        // the whole value is shown in red.
        if (temp_tien == 0){
            if (is_last_word_have_amount){
                error_sms = "Kh\u00f4ng \u0111\u00fang \u0111\u1ecbnh d\u1ea1ng. Thi\u1ebfu gi\u00e1 tr\u1ecb ti\u1ec1n. \n";
            }else {
                error_sms = "Kh\u00f4ng \u0111\u00fang \u0111\u1ecbnh d\u1ea1ng. \n";
            }
            agr.putBoolean("is_error",true);
            agr.putString("value_process", value);
            value_error = highlightRedPadded(value);
            agr.putString("value_error", value_error);
            agr.putString("error_sms", error_sms);
            return;
        }
        // There is an amount but no valid number, so the bet has nothing to price and is marked as
        // an error.
        if (lsCangResult.size() ==0){
            agr.putBoolean("is_error",true);
            agr.putString("value_process", value);
            value_error = highlightRedPadded(value);
            agr.putString("value_error", value_error);
            error_sms = "Kh\u00f4ng \u0111\u00fang \u0111\u1ecbnh d\u1ea1ng. C\u1ea7n ghi r\u00f5 c\u00e1c c\u1eb7p s\u1ed1";
            agr.putString("error_sms", error_sms);
            return;
        }
        JSONArray lo_arr = toJsonArray(lsCangResult);
        int total_cap = lo_arr.length();
        // With "tc=" the amount is a total spread over the numbers, so it is divided before the
        // discount: "tc= 30n" with 3 numbers gives 10 each. applyDiscount with type 3 then applies
        // the coPhanBaCang percentage when that setting is on.
        temp_tien = applyDiscount(is_make_tc? temp_tien/total_cap : temp_tien,settings,3);
        // Count × per-number amount. With "tc=" and no discount this gives back the written total,
        // e.g. 3 × 10 = 30.
        double total = total_cap * temp_tien;
        String total_sai_diem = String.valueOf(total);

        String sb = " [" +
                getTypeLabel(3) + " " + total_cap
                + " c\u1eb7p: " +
                SettingsUtils.formatNumberWithSuffix(total, "") +
                " \u0111i\u1ec3m]";

        // These keys are written even when is_error is true. value_error then holds the echoed
        // tokens with the bad ones in red, and tien is the per-number amount after any division
        // and discount.
        agr.putString("value_process", sb);
        agr.putInt("total_cap", total_cap);
        agr.putString("total_tien", total_sai_diem);
        agr.putString("ketqua", lo_arr.toString());
        agr.putBoolean("is_error",is_error);
        agr.putString("value_error", word_process);
        agr.putString("error_sms", error_sms);
        agr.putDouble("tien",temp_tien);
    }

    /**
     * Returns the text with suspect amounts marked in red, or an empty string when none is found.
     * A token counts only if it directly follows "x" or "=", lacks an n, d or tr suffix with
     * digits, and contains a dot followed by a digit. So "x 1.5" marks "1.5" but "x 1.5n" does
     * not. createBetItems uses this to reject ambiguous ba càng amounts.
     */
    public static String markAmountWords(String input) {
        String[] words = input.split(" ");
        boolean foundStartWithN = false;
        StringBuilder result = new StringBuilder();
        boolean is_last_word_have_amount = false;
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            // isStartWithN holds whether the word contains a dot directly followed by a digit.
            boolean isStartWithN = containsDecimalDigit(word);
            if (is_last_word_have_amount && !hasAmountSuffix(word) && isStartWithN) {
                result.append(highlightRedPadded(word)).append(" ");
                foundStartWithN = true;
            } else {
                result.append(word).append(" ");
            }
            // The flag covers only the single token after "x" or "=": it is cleared before the
            // marker test below can set it again. In "x 1.5 2.5" only "1.5" is checked.
            if (is_last_word_have_amount){
                is_last_word_have_amount = false;
            }
            if (word.equals("x") || word.equals("=")){
                is_last_word_have_amount = true;
            }
        }
        // An empty result tells the caller nothing was marked. A non-empty result carries every
        // token, marked or not.
        return foundStartWithN ? result.toString() : "";
    }

    /**
     * Handles type 5 bets with the same scan as processBoSoBaCang, with three differences. The
     * keyword is "canggiua", tokens containing "ien" are rejected, and each number token of one or
     * two digits adds every digit as its own single-digit entry. A token with more digits is still
     * added whole, but it is marked red and is_error is set.
     */
    public static void processBoSoCangGiua(ValuesRecord agr, ValuesRecord settings){
        ArrayList<String> lsCangResult = new ArrayList<>();

        String value = agr.getStringOrDefault("value","");
        Log.d("processBoSoCangGiua", "value: "+value);
        String[] words = value.split(" ");
        String value_error = "";
        String error_sms = "";
        String word_process = "";
        boolean is_last_word_have_amount = false;
        boolean is_make_tc = false;
        boolean is_error = false;
        double temp_tien = 0.0f;
        for (int i = 0 ; i < words.length ; i++){
            String word = words[i];
            String numbs = word.replaceAll("[^\\d]", "").trim();
            if (word.equals("x")){
                word_process+=word+" ";
                is_last_word_have_amount = true;
            }else if (word.equals("tc=")){
                word_process+=word+" ";
                is_last_word_have_amount = true;
                is_make_tc = true;
            }else if (word.equals("=")){
                if (!error_sms.contains("Nh\u1eadp nh\u1eb1ng. Vui l\u00f2ng ch\u1ec9 r\u00f5.\n - N\u1ebfu m\u1ed7i con(m\u1ed7i s\u1ed1) b\u1eb1ng th\u00ec ghi: \"ms=\" ho\u1eb7c \"mc=\"\n - N\u1ebfu t\u1ea5t c\u1ea3 b\u1eb1ng th\u00ec ghi: \"tc=\" ho\u1eb7c \"tat ca =\"\n")){
                    error_sms += "Nh\u1eadp nh\u1eb1ng. Vui l\u00f2ng ch\u1ec9 r\u00f5.\n - N\u1ebfu m\u1ed7i con(m\u1ed7i s\u1ed1) b\u1eb1ng th\u00ec ghi: \"ms=\" ho\u1eb7c \"mc=\"\n - N\u1ebfu t\u1ea5t c\u1ea3 b\u1eb1ng th\u00ec ghi: \"tc=\" ho\u1eb7c \"tat ca =\"\n";
                }
                is_last_word_have_amount = true;
                is_error = true;
                word_process+=highlightRedPadded(word);
            }else if (matchesBetType(5,word)){
                if (!error_sms.contains("Kh\u00f4ng \u0111\u00fang \u0111\u1ecbnh d\u1ea1ng. C\u1ea7n ghi r\u00f5 de(\u0110\u1ec1), lo(L\u00f4), xien(Xi\u00ean), bacang(Ba C\u00e0ng)...\n")){
                    error_sms += "Kh\u00f4ng \u0111\u00fang \u0111\u1ecbnh d\u1ea1ng. C\u1ea7n ghi r\u00f5 de(\u0110\u1ec1), lo(L\u00f4), xien(Xi\u00ean), bacang(Ba C\u00e0ng)...\n";
                }
                word_process+=highlightRedPadded(word);
                is_error = true;
            }else if (is_last_word_have_amount){
                if (startsWithDigit(word) && !numbs.isEmpty() && isPlainAmount(word)){
                    temp_tien = Float.parseFloat(numbs);
                    if (word.endsWith("n") || word.endsWith("tr") || word.equals(numbs)){
                        if (word.endsWith("tr")){
                            temp_tien = temp_tien * 1000;
                        }
                        if (word.endsWith("trn")){
                            temp_tien = temp_tien * 100;
                        }
                        if (word.contains(",")){
                            temp_tien = temp_tien/Math.pow(10, word.substring(word.indexOf(",")).replaceAll("[^\\d]", "").length());
                        }
                        if (word.equals(numbs) && temp_tien > 5000){
                            if (!error_sms.contains("Y\u00eau c\u1ea7u c\u00f3 k\u1ebft th\u00fac b\u1eb1ng ti\u1ec1n (n) v\u1edbi nh\u1eefng s\u1ed1 \u0111\u00e1nh l\u1edbn\n")){
                                error_sms +=  "Y\u00eau c\u1ea7u c\u00f3 k\u1ebft th\u00fac b\u1eb1ng ti\u1ec1n (n) v\u1edbi nh\u1eefng s\u1ed1 \u0111\u00e1nh l\u1edbn\n";
                            }
                            word_process+=highlightRedPadded(word);
                            is_error = true;
                        }else {
                            word_process+=word+" ";
                        }
                    }else {
                        if (!error_sms.contains("Ba c\u00e0ng ph\u1ea3i \u0111\u01b0\u1ee3c k\u1ebft th\u00fac b\u1eb1ng n\n")){
                            error_sms += "Ba c\u00e0ng ph\u1ea3i \u0111\u01b0\u1ee3c k\u1ebft th\u00fac b\u1eb1ng n\n";
                        }
                        word_process+=highlightRedPadded(word);
                        is_error = true;
                    }
                }else {
                    temp_tien = -1.0f;
                    if (!error_sms.contains("Kh\u00f4ng hi\u1ec3u \u0111\u01b0\u1ee3c gi\u00e1 tr\u1ecb ti\u1ec1n\n")){
                        error_sms += "Kh\u00f4ng hi\u1ec3u \u0111\u01b0\u1ee3c gi\u00e1 tr\u1ecb ti\u1ec1n\n";
                    }
                    word_process+=highlightRedPadded(word);
                    is_error = true;
                }
            }else {
                // The type keyword is echoed unchanged. Any other word that does not start with a
                // digit gets a message quoting it.
                if (word.equals("canggiua")){
                    word_process+=word+" ";
                }else if (!startsWithDigit(word)){
                    String threeWordMustBeNumber = "Kh\u00f4ng hi\u1ec3u \"" + word + "\"\n";
                    if (!error_sms.contains(threeWordMustBeNumber)) {
                        error_sms += threeWordMustBeNumber;
                    }
                    word_process+=highlightRedPadded(word);
                    is_error = true;
                }else {
                    // Each digit becomes one entry, so "34" adds "3" and "4" and total_cap counts
                    // digits, not tokens. A repeated digit, as in "33", adds "3" twice.
                    if (numbs.length() <= 2) {
                        char[] digits = numbs.toCharArray();
                        for (int i2 = 0; i2 < digits.length; i2++) {
                            lsCangResult.add(String.valueOf(digits[i2]));
                        }
                        word_process+=word+" ";
                    }else {
                        if (!error_sms.contains("Nh\u1eadp nh\u1eb1ng 3 c\u00e0ng v\u00e0 c\u00e0ng n\u00ean sau c\u00e0ng ch\u1ec9 ch\u1ea5p nh\u1eadn 2 \u0111\u01a1n v\u1ecb, thay v\u00ec c\u00e0ng 345 x 50n th\u00ec ph\u1ea3i s\u1eeda l\u1ea1i th\u00e0nh cang 34 x 50n cang 5 x 50n...\n")) {
                            error_sms += "Nh\u1eadp nh\u1eb1ng 3 c\u00e0ng v\u00e0 c\u00e0ng n\u00ean sau c\u00e0ng ch\u1ec9 ch\u1ea5p nh\u1eadn 2 \u0111\u01a1n v\u1ecb, thay v\u00ec c\u00e0ng 345 x 50n th\u00ec ph\u1ea3i s\u1eeda l\u1ea1i th\u00e0nh cang 34 x 50n cang 5 x 50n...\n";
                        }
                        word_process+=highlightRedPadded(word);
                        // The oversized token is still added and counted in total_cap, but
                        // is_error marks the record as an error.
                        lsCangResult.add(numbs);
                        is_error = true;
                    }
                }
            }
        }
        // Uses the same exits as processBoSoBaCang: a missing amount replaces the message list,
        // and having no numbers gives the pair error.
        if (temp_tien == 0){
            if (is_last_word_have_amount){
                error_sms = "Kh\u00f4ng \u0111\u00fang \u0111\u1ecbnh d\u1ea1ng. Thi\u1ebfu gi\u00e1 tr\u1ecb ti\u1ec1n. \n";
            }else {
                error_sms = "Kh\u00f4ng \u0111\u00fang \u0111\u1ecbnh d\u1ea1ng. \n";
            }
            agr.putBoolean("is_error",true);
            agr.putString("value_process", value);
            value_error = highlightRedPadded(value);
            agr.putString("value_error", value_error);
            agr.putString("error_sms", error_sms);
            return;
        }
        if (lsCangResult.size() ==0){
            agr.putBoolean("is_error",true);
            agr.putString("value_process", value);
            value_error = highlightRedPadded(value);
            agr.putString("value_error", value_error);
            error_sms = "Kh\u00f4ng \u0111\u00fang \u0111\u1ecbnh d\u1ea1ng. C\u1ea7n ghi r\u00f5 c\u00e1c c\u1eb7p s\u1ed1";
            agr.putString("error_sms", error_sms);
            return;
        }
        JSONArray lo_arr = toJsonArray(lsCangResult);
        int total_cap = lo_arr.length();
        // The discount is taken with type 3, so càng giữa bets use the coPhanBaCang percentage.
        temp_tien = applyDiscount(is_make_tc? temp_tien/total_cap : temp_tien,settings,3);
        double total = total_cap * temp_tien;
        String total_sai_diem = String.valueOf(total);

        String sb = " [" +
                getTypeLabel(5) + " " + total_cap
                + " c\u1eb7p: " +
                SettingsUtils.formatNumberWithSuffix(total, "") +
                " \u0111i\u1ec3m]";

        agr.putString("value_process", sb);
        agr.putInt("total_cap", total_cap);
        agr.putString("total_tien", total_sai_diem);
        agr.putString("ketqua", lo_arr.toString());
        agr.putBoolean("is_error",is_error);
        agr.putString("value_error", word_process);
        agr.putString("error_sms", error_sms);
        agr.putDouble("tien",temp_tien);
    }

    // Checks whether a word names a bet type that does not belong to the given type.
    public static boolean matchesBetType(int betType, String word) {
        // Each case group lists which foreign keywords a bet type rejects. Lô and đề types (0, 2,
        // 4, 8 to 11) reject ba càng words, found by "ang", and xien words, found by "ien". Xien
        // types 1, 6 and 7 reject only "ang"; types 3 and 5 reject only "ien". Any other type,
        // such as -1, matches nothing. Example: matchesBetType(2, "bacang") is true and
        // matchesBetType(3, "bacang") is false.
        switch (betType) {
            case 0:
            case 2:
            case 4:
            case 8:
            case 9:
            case 10:
            case 11:
                // "kepbang", any word with "hang" (such as "hangchuot") and "changhep" contain
                // "ang" but are selection names, not càng keywords, so they are let through.
                if (word.contains("ang") && !word.contains("kepbang") && !word.contains("hang") && !word.contains("changhep")) {
                    return true;
                }
                if (word.contains("ien")) {
                    return true;
                }
                break;
            case 1:
            case 6:
            case 7:
                if (word.contains("ang") && !word.contains("kepbang") && !word.contains("hang") && !word.contains("changhep")) {
                    return true;
                }
                break;
            case 3:
            case 5:
                if (word.contains("ien")) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

	/**
	 * Handles lô and đề style bets (types 0, 2, 4, 8, 9, 10 and 11). An optional first pass
	 * rewrites the value when it holds selection keywords. The main pass then builds the items
	 * list: a selection is added, removed after a "bor" keyword, or intersected after "cua". The
	 * same pass reads the amount after "x", "tc=" or "=". Results go into data as in the other
	 * processors, but tien is stored as a decimal string.
	 */
	public static void processBetValue(ValuesRecord data, ValuesRecord settings) {
		String errorSms = "";
		// borso switches the main pass to removal mode. borsoChod records whether removal was
		// started by the standalone "borso" token. Plain numbers are accepted during removal only
		// in that case, not after a prefixed word such as "bortong5".
		Boolean borso = false;
		Boolean borsoChod = false;
		// seen is filled for every item but consulted only when "bortrung" has turned on duplicate
		// removal.
		HashMap<String, Boolean> seen = new HashMap<>();
		ArrayList<String> items = new ArrayList<>();
		String value = data.getStringOrDefault("value", "");
		int type = data.getIntegerOrDefault("type", -1);
		// joinBetTerms glues two-word names such as "dauchan va ditle" into one token, so
		// selectNamedPairs and getAdjacencyHelp can recognise them.
		value = joinBetTerms(value);
		// True when " cua " appears anywhere. Plain numbers are rejected until the "cua" token
		// itself is reached, which clears the flag.
		boolean hasChuaCua = value.contains(" cua ");
		String word[] = value.split(" ");
		String kiemtraLoi = "";
		Log.d("processBoSoLoDe", "value: " + value);
		// By operator precedence, the first pass runs in any of these cases: the value has "dau"
		// but neither "daunhat" nor "daudb"; it has "dit" without "ditnhat"; or it has any of
		// "tong", "boj", "cham", "dan" or "cua".
		if (((value.contains("dau"))) && !value.contains("daunhat") && !value.contains("daudb") || (value.contains("dit") && !value.contains("ditnhat") || (value.contains("tong")) || (value.contains("boj")) || (value.contains("cham")) || (value.contains("dan")) || (value.contains("cua")))) {
			String valueFinal = "";
			int coLoi = 0;
			int itemBatdauBangBo = 0;
			int batdauBorso = 0;
			int caFragment = 0;
			// kiemtraLoi keeps the label of the last selection keyword seen and stays set for all
			// later tokens. A number several tokens after "dau" is therefore still checked against
			// it.
			for (int i = 0; i < word.length; i++) {
				String s = word[i];
				String s_noShape = s.replaceAll("[\\D]", "").trim();
				if (s.contains("dau")) {
					kiemtraLoi = " đầu";
				}
				if (s.contains("dit")) {
					kiemtraLoi = " đít";
				}
				if (s.contains("tong")) {
					kiemtraLoi = " tổng";
				}
				if (s.contains("boj")) {
					kiemtraLoi = " bộ";
				}
				if (s.contains("cham")) {
					kiemtraLoi = " chạm";
				}
				if (s.contains("dan") && !s.contains("hangdan")) {
					kiemtraLoi = " dàn";
				}
				// batdauBorso and caFragment are never reset. After a token starting with "borso"
				// or "cua", the bộ, dàn and bare-number checks no longer apply.
				if (s.startsWith("borso")) {
					batdauBorso = 1;
				}
				if (s.startsWith("cua")) {
					caFragment = 1;
				}

				// itemBatdauBangBo is set at the first "x", "tc=" or "=". From then on every
				// token, the amount included, is copied with a leading space and not checked here.
				if (!s.equals("x") && !s.equals("tc=") && !s.equals("=") && itemBatdauBangBo == 0) {
					// This branch handles tokens that contain no selection keyword, which are
					// mostly the numbers that follow a keyword.
					if (!s.contains("boj") && !s.contains("bor") && !s.contains("dau") && !s.equals("daunhat") && !s.contains("dit") && !s.equals("ditnhat") && !s.contains("tong") && !s.contains("tu") && !s.contains("cua") && !s.equals("lo") && !s.equals("de") && !s.contains("cham")
							&& !s.contains("dan")) {
						// After "boj", each 2-digit number is joined with a dot and no space. "boj
						// 12 34" becomes " boj.12.34", which expandNumberGroups later splits on
						// the dots.
						if (kiemtraLoi.equals(" bộ") && batdauBorso == 0 && caFragment == 0) {//kiem tra bo
							Log.d("processBoSoLoDe", "bộ: " + s);
							if (s_noShape.length() == 2) {//chon bo dung se hien dau cham
								valueFinal += "." + s;
								continue;
							} else {
								valueFinal += highlightRedPadded(s);

								String loi1 = "Bộ phải là 2 số  \n";
								if (!errorSms.contains("Bộ phải là 2 số  \n")) {
									errorSms += loi1;
								}
							}
						} else if (kiemtraLoi.equals(" dàn") && batdauBorso == 0 && caFragment == 0) {//kiểm tra dàn
							// In this branch every token after "dan" is rejected, because a
							// separate number there can be read in two ways.
							valueFinal += highlightRedPadded(s);

							String loi1 = "Không ra được số. VD: dan 28 78 x 10n thì có 2 cách hiểu\n- Dan 28, dan 78 x 10n\n- Dan 28 x 10n, de 78 x 10n.\n Bạn hiểu theo cách nào thì ghi rõ như vậy.";
							if (!errorSms.contains(loi1)) {
								errorSms += loi1;
							}
						} else {

							// Nếu đó là số lô độc lập (như 2, 3, 4...) và không phải là "cho3"
							if (s_noShape.length() == 1 && !s.contains("cho3")) {
								// A single digit is glued to the preceding text with no space, so
								// "dau 1 2" becomes " dau12" and selectPairs expands each digit. A
								// token containing "cho3" goes to the branches below instead.
								valueFinal += s;
								continue;
							} else if (s_noShape.length() > 1 && !kiemtraLoi.isEmpty() && batdauBorso == 0 && !s.contains("100so")) {
								//nếu sau những cái này là nhiều hơn 2 số
								valueFinal += highlightRedPadded(s);
								//Sau đầu, đuôi, đít, tổng, bộ, chạm, dàn không thể là lô nữa
								String loi2 = "Sau" + kiemtraLoi + " không thể là " + getTypeLabel(type) + " nữa\n";
								// The message shows the keyword written three ways, so the user
								// can see that a multi-digit number after it is not read as a
								// pair.
								loi2 += " -" + kiemtraLoi + "1 2 3 hoặc" + kiemtraLoi + "1.2.3  hoặc " + kiemtraLoi + "123 được hiểu là " + kiemtraLoi + "1 " + kiemtraLoi + "2 " + kiemtraLoi + "3\n";
								if (!errorSms.contains(loi2)) {
									errorSms += loi2;
								}
							} else {
								// Reached for tokens with no digits, for multi-digit tokens when
								// no keyword has been seen, and in removal mode or for "100so".
								// These tokens are copied with a space.
								valueFinal += " " + s;
								continue;
							}
						}

						// Only error paths reach here, because every accepted token ends with
						// continue above.
						coLoi = 1;
					} else {
						// kiểm tra bộ
						if (s.contains("boj") && !s.equals("boj") && s_noShape.length() < 2) {
							// A token like "boj5" has fewer than 2 digits and cannot name a bộ
							// group.
							valueFinal += highlightRedPadded(s);
							String loi1 = "Bộ phải là 2 số \n";
							if (!errorSms.contains(loi1)) {
								errorSms += loi1;
							}

							coLoi = 1;
						} else {
							// A "ghepdit" part is glued to the head part before it, so " dau12"
							// and "ghepdit34" become " dau12ghepdit34" for crossPairs.
							if (s.contains("ghepdit") && !s.contains("dau")) {
								valueFinal += s;
							} else {
								valueFinal += " " + s;
							}
						}
					}
				} else {
					// Checking stops from the first amount marker onward; later tokens are only
					// copied.
					valueFinal += " " + s;
					itemBatdauBangBo = 1;
				}
			}

			// A first-pass error returns at once with the marked text as value_error.
			// value_process is not set on this path.
			if (coLoi == 1) {
				data.putBoolean("is_error", true);
				data.putString("value_error", valueFinal);
				data.putString("error_sms", errorSms);
				return;
			}

			// The rewritten text replaces the record's value and feeds the main pass.
			data.putString("value", valueFinal);
			value = valueFinal;

		}
		Log.d("processBoSoLoDe", "values: " + value);
		// Trimming first avoids an empty leading token from the space the first pass puts before
		// each keyword.
		String[] split_value = value.trim().split(" ");

		// tien is 0 until an amount is read and -1 after an unreadable one, as in the other
		// processors.
		double tien = 0;
		String box = "";
		borsoChod = borso;
		int batdauBangKcach = 0;
		int batdauCua = 0;
		// Set by "tc=": the amount is a total and is divided by the pair count at the end.
		boolean batdauBangKDonViTinhDe = false;
		int duplicate = 0;
		// Set when a lô amount uses n or tr and the loNghin setting allows it. The amount is then
		// converted and the record is retyped to 11 further down.
		int batdauloLoaLoNghin = 0;
		boolean loi = false;
		int chapNhanDiem = 0;
		for (int i = 0; i < split_value.length; i++) {
			String s = split_value[i].trim();  // Loại bỏ khoảng trắng xung quanh s

			if (s.isEmpty()) continue;  // Kiểm tra nếu s rỗng thì bỏ qua

			// Xóa tất cả ký tự không phải là chữ số (0-9)
			String s_noShape = s.replaceAll("[\\D]", "").trim();

			// "x" switches to amount mode for the rest of the text.
			if (s.equals("x")) {
				box += s + " ";
				batdauBangKcach = 1;
			} else if (s.equals("tc=")) {
				// "tc=" không dùng được với lô (type 0 hoặc 10)
				if (type == 0 || type == 10) {

					// Lô types 0 and 10 reject "tc=". The flags are still set, so the next token
					// is read as an amount and checked too.
					String loi1 = "Lô không dùng được tất cả bằng\n";
					if (!errorSms.contains(loi1)) {
						errorSms += loi1;
					}
					box += highlightRedPadded(s);
					batdauBangKcach = 1;
					batdauBangKDonViTinhDe = true;
					loi = true;
				} else {
					box += s + " ";
					batdauBangKcach = 1;
					batdauBangKDonViTinhDe = true;
				}
			} else if (matchesBetType(type, s)) {
				// A keyword from another bet type, for example "bacang" in a đề bet, makes the
				// token ambiguous.
				String loi2 = "Không đúng định dạng. Cần ghi rõ de(Đề), lo(Lô), xien(Xiên), bacang(Ba Càng)...\n";
				if (!errorSms.contains(loi2)) {
					errorSms += loi2;
				}

				box += highlightRedPadded(s);
				loi = true;
			} else if (batdauBangKcach == 1) {
				// sau "x" là giá trị tiền
				if (startsWithDigit(s) && !s_noShape.isEmpty() && isPlainAmount(s)) {
					// Only the digits are parsed here. Units and the decimal comma are applied
					// once validation at the end of this branch passes.
					tien = Float.parseFloat(s_noShape);
					String loiTien = "";
					// Type 2 needs n, tr or bare digits. An amount ending in d is allowed only
					// when the deDiem setting is CHAPNHAN_DIEM; with that setting "10d" passes
					// while "10k" still fails.
					if (type == 2 && !s.endsWith("n") && !s.endsWith("tr") && !s.equals(s_noShape)) {
						if (settings != null && settings.getString("deDiem").equals("CHAPNHAN_DIEM")) {
							chapNhanDiem = 1;
						}
						if (chapNhanDiem == 0 || !s.endsWith("d")) {
							loiTien = "Đặc biệt phải được kết thúc bằng n\nMuốn chấp nhận đề là điểm(d) vui lòng thiết lập lại đơn vị tính đề ở mục khách hàng.";
						}
					}
					if (loiTien.isEmpty()) {
						// The remaining unit rules run only if the type 2 rule found nothing.
						// Types 9, 8 and 4 need n, tr or bare digits. Type 10 needs d or bare
						// digits. Type 0 needs d or bare digits unless lô nghìn is enabled.
						if (type == 9 && !s.endsWith("n") && !s.endsWith("tr") && !s.equals(s_noShape)) {
							loiTien = "Đặc biệt phải được kết thúc bằng nghìn(n)\n";
						} else if ((type == 8 || type == 4) && !s.endsWith("n") && !s.endsWith("tr") && !s.equals(s_noShape)) {
							loiTien = "Giải 1 phải được kết thúc bằng nghìn(n)\n";
						} else if (type == 10 && !s.endsWith("d") && !s.equals(s_noShape)) {
							loiTien = "Lô phải kết thúc bằng điểm(d).\n";
						} else {
							if (type == 0 && !s.endsWith("d") && !s.equals(s_noShape)) {
								if (settings != null && !settings.getString("loNghin").equals("KHONG_CHAPNHAN")) {
									batdauloLoaLoNghin = 1;
								}
								// With lô nghìn enabled, "10n" and "2tr" pass. Anything else that
								// is neither d nor bare digits still fails, such as "10k".
								if (batdauloLoaLoNghin == 0 || !s.endsWith("n") && !s.endsWith("tr")) {
									loiTien = "Lô phải kết thúc bằng điểm(d).\nMuốn chấp nhận lô Nghìn(n) vui lòng thiết lập lại chấp nhận lô nghìn ở mục khách hàng.";
								}
							}
							if (loiTien.isEmpty()) {
								// Caps on bare numbers: đề above 5000 and lô above 1000 need a
								// unit. For lô, "2000" is rejected but "2000d" passes.
								if (type == 2 && s.equals(s_noShape) && tien > 5000.0) {
									loiTien = "Yêu cầu có kết thúc bằng tiền (n) với những số đánh lớn\n";
								} else if ((type == 0 || type == 10) && s.equals(s_noShape) && tien > 1000.0) {
									loiTien = "Yêu cầu có kết thúc bằng tiền (d) với những số đánh lớn\n";
								}
							}
						}
					}
					// Scaling applies only to valid amounts: "1,5tr" gives 15 × 1000 / 10 = 1500
					// and "5trn" gives 500. The n and d units add no factor here, so the amount
					// stays in the unit written.
					if (loiTien.isEmpty()) {
						if (s.endsWith("tr")) {
							tien *= 1000.0;
						}
						if (s.endsWith("trn")) {
							tien *= 100.0;
						}
						if (s.contains(",")) {
							tien /= Math.pow(10, s.substring(s.indexOf(",")).replaceAll("[\\D]", "").length());
						}
						box += s + " ";
						Log.d("processBoSoLoDe", "tien: " + s);
						continue;
					}
					// A failed unit rule keeps only its first message per kind, and the token is
					// echoed in red.
					if (!errorSms.contains(loiTien)) {
						errorSms += loiTien;
					}
					box += highlightRedPadded(s);
				} else {
					// Tokens that fail isPlainAmount, such as "1.5n" or "abc", end here with tien
					// set to -1.
					String loi3 = "Không hiểu được giá trị tiền\n";
					if (!errorSms.contains(loi3)) {
						errorSms += loi3;
					}
					box += highlightRedPadded(s);
					tien = -1.0;
				}
				// Reached only by failed amounts, because a valid amount continues the loop above.
				loi = true;
			} else if (s.contains("tong") && s.contains("10") && !s.contains("tongtren10") && !s.contains("tongduoi10")) {
				// "tong10" is rejected because it could mean sum 10 or sums 1 and 0. "tongtren10"
				// and "tongduoi10" are named sets and pass.
				box += highlightRedPadded(s);
				String loi16 = "Tong 10 gây ra hiểu nhầm tổng 10 và tổng1 + tổng0. Vui lòng sửa lại\n- Nếu là tổng 10 thì bạn chỉ ghi là tổng 0\n- Nếu là tổng1 + tổng0 thì ghi là tổng 0.1\n";
				if (!errorSms.contains(loi16)) {
					errorSms += loi16;
				}
				loi = true;
			} else if (s.equals("lo") || s.equals("loa") || s.equals("de") || s.equals("ditnhat") || s.equals("daunhat") || s.equals("daudb")) {
				// Bet type keywords are echoed and do not change the items list.
				box += s + " ";
			} else if (s.equals("bortrung")) {
				// "bortrung" only turns on duplicate removal at the end; it selects nothing.
				box += "bỏ trùng ";
				duplicate = 1;
			} else if (s.equals("borso")) {
				// From here on, selections and plain numbers remove items instead of adding them,
				// and intersection mode ends.
				box += "bỏ số ";
				borso = true;
				batdauCua = 0;
				borsoChod = borso;
			} else if (s.equals("cua")) {
				// From here on, each selection is intersected with the items so far. Plain numbers
				// are rejected, and removal mode ends.
				box += "của ";
				borso = false;
				hasChuaCua = false;
				batdauCua = 1;
				borsoChod = borso;
			} else if (s.equals("bo") || (s.startsWith("bo") && !s.startsWith("boj") && !s.startsWith("bor"))) {
				// A word starting with "bo" but not "boj" or "bor" is neither bộ nor bỏ after
				// normalization, so it is rejected.
				String errorbo = "Không hiểu bo là gì.\n - Nếu là bộ(hệ) thì ghi là bộ hoặc boj\n - Nếu là bỏ thì ghi là bỏ hoặc bor\n";
				if (!errorSms.contains(errorbo)) {
					errorSms += errorbo;
				}
				box += highlightRedPadded(s);
				loi = true;
			} else if (s.equals("=")) {
				// A bare "=" is ambiguous between a per-number amount and a total. It still starts
				// amount mode, so the next token is checked.
				String mobo = "Nhập nhằng. Vui lòng chỉ rõ.\n - Nếu mỗi con(mỗi số) bằng thì ghi: \"ms=\" hoặc \"mc=\"\n - Nếu tất cả bằng thì ghi: \"tc=\" hoặc \"tat ca =\"\n";
				if (!errorSms.contains(mobo)) {
					errorSms += mobo;
				}
				box += highlightRedPadded(s);
				batdauBangKcach = 1;
				loi = true;
			} else {
				// Eight joined forms such as "dauchanditle" are rejected because the relation
				// between the two halves is not stated. splitBetTerms puts the space back for
				// display.
				String adjacencyHelp = getAdjacencyHelp(s);
				if (!adjacencyHelp.isEmpty()) {
					if (!errorSms.contains(adjacencyHelp)) {
						errorSms += adjacencyHelp;
					}
					s = splitBetTerms(s);
					box += highlightRedPadded(s);
					loi = true;
					continue;
				}

				// Compound names with "va", "cua", "ghep" or "bor" give fixed lists. Here
				// intersection runs first in "cua" mode, then removal if borso is on. Items are
				// added only when neither mode is on.
				ArrayList<String> array_list = selectNamedPairs(s);
				if (array_list.size() > 0) {
					if (batdauCua == 1) {
						// giao
						retainCommon(items, array_list);
					}
					if (borso) {
						// xoa
						removeItems(items, array_list);
					} else if (batdauCua == 0) {
						items.addAll(array_list);
					}
					box += s + " ";
					continue;
				}

				// chạm allows 1 to 7 distinct digits. "cham1233" fails because 3 repeats, and 8 or
				// more digits fail.
				if (s.startsWith("cham")) {
					char[] mang = s.replaceAll("[\\D]", "").trim().toCharArray();
					String temp = "";
					boolean kq = false;
					for (int j = 0; j < mang.length; j++) {
						char digit = mang[j];
						String currentChar = "" + digit;
						if (temp.contains(currentChar)) {
							kq = true;
						}
						temp += currentChar;
					}

					if (mang.length > 7 || kq) {
						String loi4 = "Không đúng định dạng. Sau chạm chỉ chấp nhận từ 1 đến 7 số liền nhau và khác nhau. Ví dụ: De cham1234567 x 10n\n";
						if (!errorSms.contains(loi4)) {
							errorSms += loi4;
						}
						box += highlightRedPadded(s);
						loi = true;
						continue;
					}
				}

				// dàn must have exactly two digits, the first not larger than the second, e.g.
				// "dan28". Integer.valueOf on a char boxes its character code ('2' is 50, '8' is
				// 56). The codes keep digit order, so the comparison still holds.
				if (s.startsWith("dan")) {
					char[] dan = s.replaceAll("[\\D]", "").trim().toCharArray();
					Boolean sai = false;
					if (dan.length != 2) {
						sai = true;
					} else if (Integer.valueOf(dan[0]) > Integer.valueOf(dan[1])) {
						sai = true;
					}

					if (sai) {
						String loi4 = "Dàn phải có định dạng: danAB với điều kiện A phải nhỏ hơn B. Ví dụ: Dan28\n";
						if (!errorSms.contains(loi4)) {
							errorSms += loi4;
						}
						box += highlightRedPadded(s);
						loi = true;
						continue;
					}

				}

				// The digits of "gheptrong" must be distinct: "gheptrong2345" passes and
				// "gheptrong2235" fails.
				if (s.startsWith("gheptrong")) {

					char[] mang = s.replaceAll("[\\D]", "").trim().toCharArray();
					String temp = "";
					boolean kq = false;
					for (int j = 0; j < mang.length; j++) {
						char digit = mang[j];
						String currentChar = "" + digit;

						if (temp.contains(currentChar)) {
							kq = true;
							break;
						}
						temp += currentChar;
					}
					if (kq) {
						String velodan = "Các số không được trùng nhau. Ví dụ: Đề ghép trong 2345 x 10n\n";
						if (!errorSms.contains(velodan)) {
							errorSms += velodan;
						}
						box += highlightRedPadded(s);
						loi = true;
						continue;
					}

				}
				// Digits after đầu, đít or tổng must be distinct. A name without digits, such as
				// "dauchan", passes this loop unchanged.
				if ((s.startsWith("dau") && !s.contains("ghepdit")) || s.startsWith("dit") || s.startsWith("tong")) {
					char[] mang = s.replaceAll("[\\D]", "").trim().toCharArray();
					String kileuDau = "";

					boolean kq = false;
					for (int j = 0; j < mang.length; j++) {
						char digit = mang[j];
						String currentChar = "" + digit;
						if (kileuDau.contains(currentChar)) {
							kq = true;
							break;
						}
						kileuDau += currentChar;
					}
					if (kq) {
						String loidau = "Các số trong Đầu,Đuôi,Tổng không được trùng nhau. Ví dụ: Đề đầu2345 x 10n\n";
						if (!errorSms.contains(loidau)) {
							errorSms += loidau;
						}
						box += highlightRedPadded(s);
						loi = true;
						continue;
					}
				}
				// Range form "tuABdenCD": both sides need exactly 2 digits, and the start may not
				// exceed the end, e.g. "tu00den99". This check runs before selectPairs, so
				// expandRange never parses an empty side.
				if (s.startsWith("tu") && s.contains("den")) {
					String[] split_tong = s.split("den");
					if (split_tong.length < 2) {
						String loidau = "Sai định dạng tuABdenCD ví dụ: tu 00 den 99\n";
						if (!errorSms.contains(loidau)) {
							errorSms += loidau;
						}

						box += highlightRedPadded(s);
						loi = true;
						continue;
					}

					String start = split_tong[0].replaceAll("[\\D]", "").trim();
					String end = split_tong[1].replaceAll("[\\D]", "").trim();

					if (start.length() != 2 || end.length() != 2 || Integer.valueOf(start) > Integer.valueOf(end)) {
						String loidau = "Sai định dạng: tuABdenCD với điều kiện AB phải nhỏ hơn CD. Ví dụ: tu 00 den 99\n";
						if (!errorSms.contains(loidau)) {
							errorSms += loidau;
						}
						box += highlightRedPadded(s);
						loi = true;
						continue;
					}
				}
				// Head digits and tail digits are checked for repeats separately, so
				// "dau22ghepdit34" fails on the head side.
				if (s.startsWith("dau") && s.contains("ghepdit")) {
					String[] split_tong = s.split("ghepdit");
					if (split_tong.length < 2) {
						String loidau = "Sai định dạng.Ví dụ: Đề đầu2345 ghép đuôi 6789 x 10n\n";
						if (!errorSms.contains(loidau)) {
							errorSms += loidau;
						}

						box += highlightRedPadded(s);
						loi = true;
						continue;
					}
					String dau = split_tong[0];
					String duoi = split_tong[1];
					dau = dau.replaceAll("[\\D]", "").trim();
					duoi = duoi.replaceAll("[\\D]", "").trim();
					char[] mang_dau = dau.toCharArray();
					char[] mang_duoi = duoi.toCharArray();
					String temp = "";
					boolean kq = false;
					for (int j = 0; j < mang_dau.length; j++) {
						char digit = mang_dau[j];
						String currentChar = "" + digit;
						if (temp.contains(currentChar)) {
							kq = true;
							break;
						}
						temp += currentChar;
					}

					String temp_duoi = "";
					for (int j = 0; j < mang_duoi.length; j++) {
						char digit = mang_duoi[j];
						String currentChar = "" + digit;
						if (temp_duoi.contains(currentChar)) {
							kq = true;
							break;
						}
						temp_duoi += currentChar;
					}

					if (kq) {
						String loi5 = "Sai định dạng: Đầu ghép đuôi thì các số đầu không được giống nhau và các số đuôi không được giống nhau\n";
						if (!errorSms.contains(loi5)) {
							errorSms += loi5;
						}

						box += highlightRedPadded(s);
						loi = true;
						continue;
					}
				}
				// A bare "bor" does not say what to remove.
				if (s.equals("bor")) {
					String loi6 = "Không đúng định dạng. Sau từ bỏ cần chỉ rõ số hay con (so 68 thay vì 68..)\n";
					if (!errorSms.contains(loi6)) {
						errorSms += loi6;
					}
					box += highlightRedPadded(s);
					loi = true;
					continue;
				}

				// A "bor" prefix turns on removal and is stripped, so "bortong5" selects the tổng
				// 5 set and removes it from the items. borsoChod is left as it was.
				String chuyenBo = s;
				if (s.startsWith("bor")) {
					borso = true;
					chuyenBo = s.replaceFirst("bor", "");
					batdauCua = 0;
				}

				// The mode order here differs from the named-pairs branch: intersection, else
				// removal, else addition, so exactly one applies.
				ArrayList<String> array_list_bo = selectPairs(chuyenBo);
				if (array_list_bo.size() > 0) {
					box += s + " ";

					if (batdauCua == 1) {
						// giao
						retainCommon(items, array_list_bo);
					} else if (borso) {
						// xoa
						removeItems(items, array_list_bo);
					} else {
						items.addAll(array_list_bo);
					}
					continue;
				}

				// Keywords that need digits but have none, such as "tong" or any word starting
				// with "kep", get a specific hint instead of the generic message.
				String velodan2 = getInputHint(s);
				if (velodan2.isEmpty() == false) {
					if (!errorSms.contains(velodan2)) {
						errorSms += velodan2;
					}
					box += highlightRedPadded(s);
					loi = true;
				} else if (startsWithDigit(s)) {// CHI SU LY TRUONG HOP SAU NO LA SO
					// A plain number must give 2 to 4 digits; "5" and "12345" are rejected.
					if (s_noShape.isEmpty() || s_noShape.length() == 1 || s_noShape.length() > 4) {
						Log.d("processBoSoLoDe", "loi: " + s);
						String loidau = getTypeLabel(type) + " phải là các cặp số: 01 02 03...232 sẽ hiểu là 23 và 32. 2345 sẽ hiểu là 23 và 45.\n";
						if (!errorSms.contains(loidau)) {
							errorSms += loidau;
						}
						box += highlightRedPadded(s);
						loi = true;
					} else {

						// With " cua " in the text, numbers before it are rejected, because cua
						// intersects selections, not numbers.
						if (hasChuaCua) {//nếu chứa của
							String loicua = "Không đúng định dạng. Trước của không được là số nữa. \nVí dụ: đề đầu2 của tổng 5 (tức đề con nào đầu 2 và có tổng là 5 thì mới tính!)\n";
							if (!errorSms.contains(loicua)) {
								errorSms += loicua;
							}
							box += highlightRedPadded(s);
							loi = true;
						} else if (batdauCua == 1) {
							String loicua = "Không đúng định dạng. Sau của không được là số nữa. \nVí dụ: đề đầu2 của tổng 5 (tức đề con nào đầu 2 và có tổng là 5 thì mới tính!)\n";
							if (!errorSms.contains(loicua)) {
								errorSms += loicua;
							}
							box += highlightRedPadded(s);
							loi = true;
						} else if (!borso || borsoChod) {
							// Pairs from plain numbers: 2 digits make one pair, "121" (form ABA)
							// gives "12" and "21", and "2345" gives "23" and "45". In removal mode
							// these pairs are removed instead of added.
							if (s_noShape.length() == 2) {
								if (borso) {
									removeItem(items, s_noShape);
								} else {
									items.add(s_noShape);
								}
							}
							// A 3-digit number needs equal first and last digits and a different
							// middle digit, so "111" and "123" are rejected.
							if (s_noShape.length() == 3) {
								//chan 121 232 787  lẻ 343 566 565
								if (s_noShape.substring(0, 1).equals(s_noShape.substring(2, 3)) && !s_noShape.substring(0, 1).equals(s_noShape.substring(1, 2))) {
									if (borso) {
										ArrayList<String> xoas = new ArrayList<>();
										xoas.add(s_noShape.substring(0, 2));
										xoas.add(s_noShape.substring(1, 3));
										// xoa
										removeItems(items, xoas);
									} else {
										items.add(s_noShape.substring(0, 2));
										items.add(s_noShape.substring(1, 3));
									}
								} else {
									String loi8 = "Không xác định được các cặp liền nhau.\n - Các cặp 3 số liền nhau phải có định dạng ABA vd 121 232 787\n";
									if (!errorSms.contains(loi8)) {
										errorSms += loi8;
									}
									box += highlightRedPadded(s);
									loi = true;
									continue;
								}

							}
							if (s_noShape.length() == 4) {
								if (borso) {
									ArrayList<String> xoas = new ArrayList<>();
									xoas.add(s_noShape.substring(0, 2));
									xoas.add(s_noShape.substring(2, 4));

									// xoa
									removeItems(items, xoas);
								} else {
									items.add(s_noShape.substring(0, 2));
									items.add(s_noShape.substring(2, 4));
								}
							}
							box += s + " ";
						} else {//sau bỏ là không thể là số nữa
							String loicua = "Không đúng định dạng. Sau bỏ không được là số nữa. \nVí dụ: đề đầu2 bỏ tổng 5 (tức đề con nào đầu 2 và có tổng khác 5 thì mới tính!)\n";
							if (!errorSms.contains(loicua)) {
								errorSms += loicua;
							}
							box += highlightRedPadded(s);
							loi = true;
						}
					}
				} else {
					// Vì s không bắt đầu bằng số
					String loisausaicu = "Không hiểu \"" + s + "\"\n";
					if (!errorSms.contains(loisausaicu)) {
						errorSms += loisausaicu;
					}
					box += highlightRedPadded(s);
					loi = true;
				}
			}

		}//end for


		// A missing amount takes priority over token errors and replaces their messages with a
		// single missing-amount or format message.
		if (tien == 0) {
			String loiTien;
			if (batdauBangKcach == 1) {
				loiTien = "Không đúng định dạng. Thiếu giá trị tiền. \n";
			} else {
				loiTien = "Không đúng định dạng. \n";
			}
			data.putBoolean("is_error", true);
			data.putString("value_process", value);
			data.putString("value_error", highlightRedPadded(value));
			data.putString("error_sms", loiTien);
			return;
		}
		// Token errors stop here, before any pair is counted or priced.
		if (loi) {
			data.putBoolean("is_error", true);
			data.putString("value_process", value);
			data.putString("value_error", box);
			data.putString("error_sms", errorSms);
			return;
		}

		// Repeats are dropped, keeping the first, only when "bortrung" was given. Otherwise every
		// repeat counts, so "12 12 x 1n" gives 2 pairs.
		ArrayList<String> itemsResult = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			String item = items.get(i);
			if (!(duplicate == 1 && seen.containsKey(item))) {
				itemsResult.add(item);
				seen.put(item, true);
			}
		}


		// Removal or intersection can leave nothing, which is reported as missing pairs.
		if (itemsResult.size() == 0) {
			data.putBoolean("is_error", true);
			data.putString("value_process", value);
			data.putString("value_error", highlightRedPadded(value));
			data.putString("error_sms", "Không đúng định dạng. Cần ghi rõ các cặp số");
			return;
		}
		JSONArray arrLo = toJsonArray(itemsResult);
		int cap = arrLo.length();

		// With "tc=", "tc= 50n" over 5 pairs gives 10 per pair before the discount.
		if (batdauBangKDonViTinhDe) {
			tien /= cap;
		}

		tien = applyDiscount(tien, settings, type);

		// settings is non-null here, because batdauloLoaLoNghin is set only after a null check.
		// Converted lô nghìn amounts are divided by 22.857 and stored as type 11.
		if (batdauloLoaLoNghin != 0 && settings.getString("loNghin").equals("CHAPNHAN")) {
			tien /= 22.857;
			data.putInt("type", 11);
		}
		// The stored total uses the discounted per-pair amount, before the rate factor.
		double tongTien = cap * tien;

		double tt = tongTien;
		// applyRateFactor is used only for the displayed total. With HESO80, for example, 10 per
		// pair becomes 11.43, so 5 pairs show 57.15 while total_tien keeps 5 × 10 = 50.
		double ta = applyRateFactor(tien, settings, type);
		tongTien = cap * ta;

		String sms = " [" + getTypeLabel(type) + " " + cap + " cặp: " + SettingsUtils.formatNumberWithSuffix(tongTien, "") + " điểm]";
		// Restores the unadjusted total, so total_tien and the displayed figure can differ for đề.
		tongTien = tt;
		data.putString("value_process", sms);
		data.putInt("total_cap", cap);
		data.putString("total_tien", String.valueOf(tongTien));
		data.putString("ketqua", arrLo.toString());
		data.putBoolean("is_error", loi);
		data.putString("value_error", box);
		data.putString("error_sms", errorSms);
		// new BigDecimal(double) keeps the exact binary value, so tien may become a long decimal
		// string. The other processors use putDouble instead.
		BigDecimal bd = new BigDecimal(tien);
		data.putString("tien", bd.toString());
		Log.d("processBoSoLoDe", "object: " + data.toJson());
	}

    /**
     * Maps one selection token to its 2-digit numbers. Returns an empty list when the token is not
     * a selection or fails the format check. Fixed names return literal lists through
     * splitNumbers, and digit-carrying names are expanded by helper methods. The order of the
     * tests matters because several names share prefixes.
     */
    public static ArrayList<String> selectPairs(String type) {
        // A code that carries its own numbers must hold nothing but those digits once the prefix is removed
        if ((type.startsWith("dau") && !type.contains("ghepdit")
                && !type.equals("daulon")
                && !type.equals("daubehondit")
                && !type.equals("daulonhondit")
                && !type.equals("daube")
                && !type.equals("dauchan")
                && !type.equals("daule"))
                || (type.startsWith("dit") && !type.equals("ditlon")
                && !type.equals("ditbe")
                && !type.equals("ditchan")
                && !type.equals("ditle"))
                || (type.startsWith("tong") && !type.equals("tonglon")
                && !type.equals("tongbe")
                && !type.equals("tongchan")
                && !type.equals("tongle") && !type.equals("tongduoi10")
                && !type.equals("tongtren10"))
                || type.startsWith("boj")
                || type.startsWith("dan")
                || type.startsWith("cham")) {
            // Removes the keyword parts and compares what is left with the token's digits. "dau12"
            // leaves "12" and passes; "dau1x2" leaves "1x2" and returns empty. For "boj" the dots
            // added by processBetValue are removed too. "chamlt" is removed before "cham", so no
            // "lt" is left over.
            String smsTextFormat = type.replace("dau", "")
                    .replace("dit", "")
                    .replace("tong", "")
                    .replace("chamlt", "")
                    .replace("cham", "")
                    .replace("dan", "")
                    .replace("boj", "")
                    .trim();
            if (type.startsWith("boj")) {
                smsTextFormat = smsTextFormat.replace(".", "");
            }
            if (!type.replaceAll("[\\D]", "").trim().equals(smsTextFormat)) {
                return new ArrayList<>();
            }
        }

        Log.d("createBoSo", "value: " + type);
        // The combined "dau...ghepdit" form is tested before "daudit" and before the plain "dau"
        // prefix. Fixed names such as "dauchan" come before the generic "dau" branch, so each name
        // reaches its own expansion.
        if (type.contains("dau") && type.contains("ghepdit")) {
            return crossPairs(type);
        } else if (type.contains("daudit") || type.contains("ditdau")) {//cap dit va dau / ghep dit
            // "daudit" and "ditdau" give, for each digit, its 10 head pairs followed by its 10
            // tail pairs.
            return digitPairsBothOrders(type);
        } else if (type.equals("daulonhondit")) {
            return splitNumbers("10 20 21 30 31 32 40 41 42 43 50 51 52 53 54 60 61 62 63 64 65 70 71 72 73 74 75 76 80 81 82 83 84 85 86 87 90 91 92 93 94 95 96 97 98");
        } else if (type.equals("daubehondit")) { //nho hon dit
            return splitNumbers("01 02 03 04 05 06 07 08 09 12 13 14 15 16 17 18 19 23 24 25 26 27 28 29 34 35 36 37 38 39 45 46 47 48 49 56 57 58 59 67 68 69 78 79 89");
        } else if (type.equals("dauchan")) {
            return splitNumbers("00 01 02 03 04 05 06 07 08 09 20 21 22 23 24 25 26 27 28 29 40 41 42 43 44 45 46 47 48 49 60 61 62 63 64 65 66 67 68 69 80 81 82 83 84 85 86 87 88 89");
        } else if (type.equals("daule")) {
            return splitNumbers("10 11 12 13 14 15 16 17 18 19 30 31 32 33 34 35 36 37 38 39 50 51 52 53 54 55 56 57 58 59 70 71 72 73 74 75 76 77 78 79 90 91 92 93 94 95 96 97 98 99");
        } else if (type.equals("daube")) {
            return splitNumbers("00 01 02 03 04 05 06 07 08 09 10 11 12 13 14 15 16 17 18 19 20 21 22 23 24 25 26 27 28 29 30 31 32 33 34 35 36 37 38 39 40 41 42 43 44 45 46 47 48 49");
        } else if (type.equals("daulon")) {
            return splitNumbers("50 51 52 53 54 55 56 57 58 59 60 61 62 63 64 65 66 67 68 69 70 71 72 73 74 75 76 77 78 79 80 81 82 83 84 85 86 87 88 89 90 91 92 93 94 95 96 97 98 99");
        } else if (type.startsWith("dau")) {
            // Any other "dau" token gives 10 pairs starting with each of its digits.
            return headPairs(type);
        } else if (type.startsWith("dan")) {
            // dàn gives every pair whose two digits both lie in the range.
            return rangePairs(type);
        } else if (type.startsWith("cham")) {
            // chạm gives every pair containing one of the digits; see expandDigitPairs2.
            return expandDigitPairs2(type);
        } else if (type.startsWith("gheptrong")) {
            return getDigitPairs(type);
        } else if (type.startsWith("tu") && type.contains("den")) {
            // Inclusive range of 2-digit numbers, already checked in processBetValue.
            return expandRange(type);
        } else if (type.equals("ditchan")) {
            return splitNumbers("00 02 04 06 08 10 12 14 16 18 20 22 24 26 28 30 32 34 36 38 40 42 44 46 48 50 52 54 56 58 60 62 64 66 68 70 72 74 76 78 80 82 84 86 88 90 92 94 96 98");
        } else if (type.equals("ditle")) {
            return splitNumbers("01 03 05 07 09 11 13 15 17 19 21 23 25 27 29 31 33 35 37 39 41 43 45 47 49 51 53 55 57 59 61 63 65 67 69 71 73 75 77 79 81 83 85 87 89 91 93 95 97 99");
        } else if (type.equals("ditlon")) {
            return splitNumbers("05 06 07 08 09 15 16 17 18 19 25 26 27 28 29 35 36 37 38 39 45 46 47 48 49 55 56 57 58 59 65 66 67 68 69 75 76 77 78 79 85 86 87 88 89 95 96 97 98 99");
        } else if (type.equals("ditbe")) {
            return splitNumbers("00 01 02 03 04 10 11 12 13 14 20 21 22 23 24 30 31 32 33 34 40 41 42 43 44 50 51 52 53 54 60 61 62 63 64 70 71 72 73 74 80 81 82 83 84 90 91 92 93 94");
        } else if (type.startsWith("dit")) {
            // Any other "dit" token gives 10 pairs ending in each of its digits.
            return tailPairs(type);
        } else if (type.equals("tongtren10")) {
            return splitNumbers("29 38 39 47 48 49 56 57 58 59 65 66 67 68 69 74 75 76 77 78 79 83 84 85 86 87 88 89 92 93 94 95 96 97 98 99");
        } else if (type.equals("tongduoi10")) {
            return splitNumbers("01 02 03 04 05 06 07 08 09 10 11 12 13 14 15 16 17 18 20 21 22 23 24 25 26 27 30 31 32 33 34 35 36 40 41 42 43 44 45 50 51 52 53 54 60 61 62 63 70 71 72 80 81 90");
        } else if (type.equals("tongchan")) {
            return splitNumbers("00 02 04 06 08 11 13 15 17 19 20 22 24 26 28 31 33 35 37 39 40 42 44 46 48 51 53 55 57 59 60 62 64 66 68 71 73 75 77 79 80 82 84 86 88 91 93 95 97 99");
        } else if (type.equals("tongle")) {
            return splitNumbers("01 03 05 07 09 10 12 14 16 18 21 23 25 27 29 30 32 34 36 38 41 43 45 47 49 50 52 54 56 58 61 63 65 67 69 70 72 74 76 78 81 83 85 87 89 90 92 94 96 98");
        } else if (type.equals("tonglon")) {
            return splitNumbers("05 06 07 08 09 14 15 16 17 18 23 24 25 26 27 32 33 34 35 36 41 42 43 44 45 50 51 52 53 54 60 61 62 63 69 70 71 72 78 79 80 81 87 88 89 90 96 97 98 99");
        } else if (type.equals("tongbe")) {
            return splitNumbers("00 01 02 03 04 10 11 12 13 19 20 21 22 28 29 30 31 37 38 39 40 46 47 48 49 55 56 57 58 59 64 65 66 67 68 73 74 75 76 77 82 83 84 85 86 91 92 93 94 95");
        } else if (type.startsWith("tong")) {
            // Any other "tong" token gives the pairs whose digit sum ends with each digit given.
            return expandDigitPairs(type);
        } else if (type.equals("chanchan")) {
            return splitNumbers("00 02 04 06 08 20 22 24 26 28 40 42 44 46 48 60 62 64 66 68 80 82 84 86 88");
        } else if (type.equals("chanle")) {
            return splitNumbers("01 03 05 07 09 21 23 25 27 29 41 43 45 47 49 61 63 65 67 69 81 83 85 87 89");
        } else if (type.equals("lele")) {
            return splitNumbers("11 13 15 17 19 31 33 35 37 39 51 53 55 57 59 71 73 75 77 79 91 93 95 97 99");
        } else if (type.equals("lechan")) {
            return splitNumbers("10 12 14 16 18 30 32 34 36 38 50 52 54 56 58 70 72 74 76 78 90 92 94 96 98");
        } else if (type.equals("bebe")) {
            return splitNumbers("00 01 02 03 04 10 11 12 13 14 20 21 22 23 24 30 31 32 33 34 40 41 42 43 44");
        } else if (type.equals("belon")) {
            return splitNumbers("05 06 07 08 09 15 16 17 18 19 25 26 27 28 29 35 36 37 38 39 45 46 47 48 49");
        } else if (type.equals("lonlon")) {
            return splitNumbers("55 56 57 58 59 65 66 67 68 69 75 76 77 78 79 85 86 87 88 89 95 96 97 98 99");
        } else if (type.equals("lonbe")) {
            return splitNumbers("50 51 52 53 54 60 61 62 63 64 70 71 72 73 74 80 81 82 83 84 90 91 92 93 94");
        } else if (type.equals("kepbang")) {
            // Fixed sets: each name returns its literal list in the order written.
            return splitNumbers("00 11 22 33 44 55 66 77 88 99");
        } else if (type.equals("keplech")) {
            return splitNumbers("05 50 16 61 27 72 38 83 49 94");
        } else if (type.equals("kepam")) {
            return splitNumbers("07 70 14 41 29 92 36 63 58 85");
        } else if (type.equals("satkep")) {
            return splitNumbers("01 10 12 21 23 32 34 43 45 54 56 65 67 76 78 87 89 98");
        } else if (type.equals("satkeplech")) {
            return splitNumbers("48 84 26 62 15 51 37 73 28 82 06 60 39 93 17 71 04 95");
        } else if (type.equals("vuongvuong")) {
            return splitNumbers("12 21 14 41 15 51 17 71 24 42 25 52 27 72 45 54 47 74 57 75 11 22 44 55 77");
        } else if (type.equals("vuongtron")) {
            return splitNumbers("10 13 16 18 19 20 23 26 28 29 40 43 46 48 49 50 53 56 58 59 70 73 76 78 79");
        } else if (type.equals("trontron")) {
            return splitNumbers("03 30 06 60 08 80 09 90 36 63 38 83 39 93 68 86 69 96 89 98 00 33 66 88 99");
        } else if (type.equals("tronvuong")) {
            return splitNumbers("01 02 04 05 07 31 32 34 35 37 61 62 64 65 67 81 82 84 85 87 91 92 94 95 97");
        } else if (type.startsWith("boj")) {
            // bộ groups come from expandNumberGroups, keyed by the dotted numbers.
            return expandNumberGroups(type);
        } else if (type.equals("100so")) {
            // All 100 numbers from 00 to 99.
            return allTwoDigitNumbers();
        } else if (type.equals("khongchiahetcho3")) {
            return splitNumbers("02 05 08 11 14 17 20 23 26 29 32 35 38 41 44 47 50 53 56 59 62 65 68 71 74 77 80 83 86 89 92 95 98 01 04 07 10 13 16 19 22 25 28 31 34 37 40 43 46 49 52 55 58 61 64 67 70 73 76 79 82 85 88 91 94 97 00");
        } else if (type.equals("chiahetcho3")) {
            return splitNumbers("03 06 09 12 15 18 21 24 27 30 33 36 39 42 45 48 51 54 57 60 63 66 69 72 75 78 81 84 87 90 93 96 99");
        } else if (type.equals("chia3du1")) {
            return splitNumbers("01 04 07 10 13 16 19 22 25 28 31 34 37 40 43 46 49 52 55 58 61 64 67 70 73 76 79 82 85 88 91 94 97");
        } else if (type.equals("chia3du2")) {
            return splitNumbers("02 05 08 11 14 17 20 23 26 29 32 35 38 41 44 47 50 53 56 59 62 65 68 71 74 77 80 83 86 89 92 95 98");
        } else if (type.equals("hieu0")) {
            // hieuK and hieu(10−K) share one list: pairs whose digits differ by K in either
            // direction modulo 10. For example, "09" is in the hieu1 list.
            return splitNumbers("00 11 22 33 44 55 66 77 88 99");
        } else if (type.equals("hieu1") || type.equals("hieu9")) {
            return splitNumbers("01 10 12 21 23 32 34 43 45 54 56 65 67 76 78 87 89 98 90 09");
        } else if (type.equals("hieu2") || type.equals("hieu8")) {
            return splitNumbers("13 31 24 42 35 53 46 64 57 75 68 86 79 97 80 08 02 20 19 91");
        } else if (type.equals("hieu3") || type.equals("hieu7")) {
            return splitNumbers("14 41 25 52 36 63 47 74 58 85 69 96 70 07 81 18 92 29 03 30");
        } else if (type.equals("hieu4") || type.equals("hieu6")) {
            return splitNumbers("15 51 26 62 37 73 48 84 59 95 60 06 71 17 82 28 93 39 04 40");
        } else if (type.equals("hieu5")) {
            return splitNumbers("16 61 27 72 38 83 49 94 05 50");
        } else if (type.equals("hangchuot")) {
            // Each hang list steps by 12 from its own start, e.g. 00, 12, 24 up to 96. Lists
            // starting above 03 have 8 entries instead of 9.
            return splitNumbers("00 12 24 36 48 60 72 84 96");
        } else if (type.equals("hangtrau")) {
            return splitNumbers("01 13 25 37 49 61 73 85 97");
        } else if (type.equals("hangdan")) {
            return splitNumbers("02 14 26 38 50 62 74 86 98");
        } else if (type.equals("hangmeo")) {
            return splitNumbers("03 15 27 39 51 63 75 87 99");
        } else if (type.equals("hangrong")) {
            return splitNumbers("04 16 28 40 52 64 76 88");
        } else if (type.equals("hangran")) {
            return splitNumbers("05 17 29 41 53 65 77 89");
        } else if (type.equals("hangngua")) {
            return splitNumbers("06 18 30 42 54 66 78 90");
        } else if (type.equals("hangmui")) {
            return splitNumbers("07 19 31 43 55 67 79 91");
        } else if (type.equals("hangcho")) {
            return splitNumbers("10 22 34 46 58 70 82 94");
        } else if (type.equals("hangkhi")) {
            return splitNumbers("08 20 32 44 56 68 80 92");
        } else if (type.equals("hangga")) {
            return splitNumbers("09 21 33 45 57 69 81 93");
        } else if (type.equals("hanglon")) {
            return splitNumbers("11 23 35 47 59 71 83 95");
        }
        // An empty list tells the caller that the token is not a selection, so processBetValue
        // moves on to its other checks.
        return new ArrayList<>();
    }

    /**
     * Parses a rotating xien (xien quay) bet from the record's "value" text and stores the
     * number pairs, all their combinations, the amount per combination and any errors in the record.
     */
    public static void processBoSoXienQuay(ValuesRecord record, ValuesRecord recordConfig, Context context) {
        String str_error = "";
        String str_process = "";
        boolean is_error = false;
        String str_sms = record.getStringOrDefault("value", "");
        ArrayList<String> listcap = new ArrayList<>();
        HashMap<String, Boolean> map = new HashMap<>();

        // TYGIADIEM converts units. n amounts are divided by it here and multiplied back at the
        // end, so "10n" ends as 10. d amounts are only multiplied, so "10d" ends as 10 ×
        // TYGIADIEM.
        int TYGIADIEM = SettingsUtils.getTiGiaDiem(context);
        // tienvemin is 0 until an amount is read and -1 after an unreadable one.
        double tienvemin = 0;
        // sms_event records that an amount marker was seen. From then on, every token that is
        // neither a marker nor a foreign keyword is read as an amount.
        boolean sms_event = false;
        boolean is_all = false;

        String arrStrs[] = str_sms.split(" ");
        for (String value : arrStrs) {

            // Digits of the token only, used for both pair parsing and amount parsing.
            String value_check = value.replaceAll("[\\D]", "").trim();

            if (value.equals("x")) {
                str_process = str_process + value + " ";
                sms_event = true;
                continue;
            }

            if (value.equals("tc=")) {
                str_process = str_process + value + " ";
                is_all = true;
                sms_event = true;
                continue;
            }

            // As in the other processors, a bare "=" is reported but still starts amount mode.
            if (value.equals("=")) {
                if (!str_error.contains("Nh\u1eadp nh\u1eb1ng. Vui l\u00f2ng ch\u1ec9 r\u00f5.\n - N\u1ebfu m\u1ed7i con(m\u1ed7i s\u1ed1) b\u1eb1ng th\u00ec ghi: \"ms=\" ho\u1eb7c \"mc=\"\n - N\u1ebfu t\u1ea5t c\u1ea3 b\u1eb1ng th\u00ec ghi: \"tc=\" ho\u1eb7c \"tat ca =\"\n")) {
                    str_error = str_error + "Nh\u1eadp nh\u1eb1ng. Vui l\u00f2ng ch\u1ec9 r\u00f5.\n - N\u1ebfu m\u1ed7i con(m\u1ed7i s\u1ed1) b\u1eb1ng th\u00ec ghi: \"ms=\" ho\u1eb7c \"mc=\"\n - N\u1ebfu t\u1ea5t c\u1ea3 b\u1eb1ng th\u00ec ghi: \"tc=\" ho\u1eb7c \"tat ca =\"\n";
                }
                str_process = str_process + highlightRedPadded(value);
                sms_event = true;
                is_error = true;
                continue;
            }

            if (matchesBetType(6, value)) {
                // a lo/de/xien/bacang keyword inside a xien quay bet is ambiguous
                if (!str_error.contains("Kh\u00f4ng \u0111\u00fang \u0111\u1ecbnh d\u1ea1ng. C\u1ea7n ghi r\u00f5 de(\u0110\u1ec1), lo(L\u00f4), xien(Xi\u00ean), bacang(Ba C\u00e0ng)...\n")) {
                    str_error = str_error + "Kh\u00f4ng \u0111\u00fang \u0111\u1ecbnh d\u1ea1ng. C\u1ea7n ghi r\u00f5 de(\u0110\u1ec1), lo(L\u00f4), xien(Xi\u00ean), bacang(Ba C\u00e0ng)...\n";
                }
                str_process = str_process + highlightRedPadded(value);
                is_error = true;
                continue;
            }


            if (sms_event) {
                Log.d("processBoSoXienQuay", "item: " + value);

                // On this path, after the unit error, and after the non-digit word further down,
                // the loop does not continue. It falls through to the is_error = true at the end
                // of the loop body.
                if (!startsWithDigit(value) || value_check.isEmpty() || !isPlainAmount(value)) {
                    if (!str_error.contains("Kh\u00f4ng hi\u1ec3u \u0111\u01b0\u1ee3c gi\u00e1 tr\u1ecb ti\u1ec1n\n")) {
                        str_error = str_error + "Kh\u00f4ng hi\u1ec3u \u0111\u01b0\u1ee3c gi\u00e1 tr\u1ecb ti\u1ec1n\n";
                    }
                    str_process = str_process + highlightRedPadded(value);
                    tienvemin = -1;
                } else {
                    // Unit handling: "2tr" gives 2 × 1000 / TYGIADIEM. "5trn" gives 5 × 100 and,
                    // since it ends in n, is then divided by TYGIADIEM. "10d" stays 10.
                    tienvemin = Float.parseFloat(value_check);

                    if (value.endsWith("tr")) {
                        tienvemin = tienvemin * 1000 / TYGIADIEM;
                    }

                    if (value.endsWith("trn")) {
                        tienvemin = tienvemin * 100;
                    }


                    if (value.endsWith("n") || value.endsWith("tr")
                        || value.endsWith("d")) {
                        if (value.endsWith("n")) {
                            tienvemin = tienvemin / TYGIADIEM;
                        }

                        // A d amount is rejected after "tc=", because the total must be given in n
                        // or tr.
                        if (value.endsWith("d") && is_all) {
                            if (!str_error.contains("T\u1ea5t c\u1ea3 b\u1eb1ng ph\u1ea3i \u0111i c\u00f9ng gi\u00e1 tr\u1ecb ti\u1ec1n\n")) {
                                str_error = str_error + "T\u1ea5t c\u1ea3 b\u1eb1ng ph\u1ea3i \u0111i c\u00f9ng gi\u00e1 tr\u1ecb ti\u1ec1n\n";
                            }

                            str_process = str_process + highlightRedPadded(value);
                            is_error = true;
                            continue;
                        }

                        // The comma is stripped from value_check, so the decimal digits are restored
                        // by dividing by 10 for each: "2,5n" becomes 25 / 10 = 2.5 before any unit
                        // conversion.
                        if (value.contains(",")) {
                            tienvemin = tienvemin / Math.pow(10, value.substring(value.indexOf(",")).replaceAll("[\\D]", "").length());
                        }
                        str_process = str_process + value + " ";
                        continue;
                    } else {
                        if (!str_error.contains("Xi\u00ean ph\u1ea3i k\u1ebft th\u00fac b\u1eb1ng n ho\u1eb7c d\n")) {
                            str_error = str_error + "Xi\u00ean ph\u1ea3i k\u1ebft th\u00fac b\u1eb1ng n ho\u1eb7c d\n";
                        }

                        str_process = str_process + highlightRedPadded(value);

                    }

                }
            } else if (value.equals("xienquay")) {
                // The type keyword is echoed with no further effect.
                str_process = str_process + value + " ";
                continue;

            } else
            if (!startsWithDigit(value)) {
                // A word that starts with a letter is quoted in its own message and then falls
                // through to is_error.
                str_process = str_process + highlightRedPadded(value);

                String notUnderstood = "Kh\u00f4ng hi\u1ec3u \"" + value + "\"\n";
                if (!str_error.contains(notUnderstood)) {
                    str_error = str_error + notUnderstood;
                }
            } else { // value starts with a digit: a pair, 3 digits like 121 or 4 digits like 2345

                // A token gives 1 or 2 pairs; a single digit or more than 4 digits is not a pair.
                if (value_check.length() == 1 || value_check.length() > 4) {
                    if (!str_error.contains("Xi\u00ean ph\u1ea3i l\u00e0 c\u00e1c c\u1eb7p s\u1ed1: 01 02 03...232 s\u1ebd hi\u1ec3u l\u00e0 23 v\u00e0 32. 2345 s\u1ebd hi\u1ec3u l\u00e0 23 v\u00e0 45.\n")) {
                        str_error = str_error + "Xi\u00ean ph\u1ea3i l\u00e0 c\u00e1c c\u1eb7p s\u1ed1: 01 02 03...232 s\u1ebd hi\u1ec3u l\u00e0 23 v\u00e0 32. 2345 s\u1ebd hi\u1ec3u l\u00e0 23 v\u00e0 45.\n";
                    }

                    str_process = str_process + highlightRedPadded(value);
                    is_error = true;
                    continue;

                } else if (value_check.length() == 2) {
                    // The map is never cleared here, so each pair may appear only once in the
                    // whole xien quay bet.
                    if (map.containsKey(value_check)) {
                        if (!str_error.contains("C\u00e1c c\u1eb7p s\u1ed1 c\u1ee7a xi\u00ean kh\u00f4ng \u0111\u01b0\u1ee3c tr\u00f9ng nhau.\n")) {
                            str_error = str_error + "C\u00e1c c\u1eb7p s\u1ed1 c\u1ee7a xi\u00ean kh\u00f4ng \u0111\u01b0\u1ee3c tr\u00f9ng nhau.\n";
                        }

                        str_process = str_process + highlightRedPadded(value);
                        is_error = true;
                        continue;
                    }

                    map.put(value_check, true);
                    listcap.add(value_check);
                }

                // 3 digits must have the form ABA: "121" gives pairs "12" and "21", while "111"
                // and "123" are rejected.
                if (value_check.length() == 3) {
                    if (!(value_check.substring(0, 1)).equals(value_check.substring(2, 3))
                            || (value_check.substring(0, 1)).equals(value_check.substring(1, 2))) {
                        if (!str_error.contains("Kh\u00f4ng x\u00e1c \u0111\u1ecbnh \u0111\u01b0\u1ee3c c\u00e1c c\u1eb7p li\u1ec1n nhau.\n - C\u00e1c c\u1eb7p 3 s\u1ed1 li\u1ec1n nhau ph\u1ea3i c\u00f3 \u0111\u1ecbnh d\u1ea1ng 121 343\n")) {
                            str_error = str_error + "Kh\u00f4ng x\u00e1c \u0111\u1ecbnh \u0111\u01b0\u1ee3c c\u00e1c c\u1eb7p li\u1ec1n nhau.\n - C\u00e1c c\u1eb7p 3 s\u1ed1 li\u1ec1n nhau ph\u1ea3i c\u00f3 \u0111\u1ecbnh d\u1ea1ng 121 343\n";
                        }
                        str_process = str_process + highlightRedPadded(value);
                        is_error = true;
                        continue;

                    } else {
                        String cap_so_1 = value_check.substring(0, 2);
                        String cap_so_2 = value_check.substring(1, 3);

                        if (map.containsKey(cap_so_1) || map.containsKey(cap_so_2)
                                || cap_so_1.equals(cap_so_2)) {
                            if (!str_error.contains("C\u00e1c c\u1eb7p s\u1ed1 c\u1ee7a xi\u00ean kh\u00f4ng \u0111\u01b0\u1ee3c tr\u00f9ng nhau.\n")) {
                                str_error = str_error + "C\u00e1c c\u1eb7p s\u1ed1 c\u1ee7a xi\u00ean kh\u00f4ng \u0111\u01b0\u1ee3c tr\u00f9ng nhau.\n";
                            }

                            str_process = str_process + highlightRedPadded(value);
                            is_error = true;
                            continue;
                        }

                        map.put(cap_so_1, true);
                        map.put(cap_so_2, true);
                        listcap.add(cap_so_1);
                        listcap.add(cap_so_2);
                    }
                }

                // 4 digits give two pairs: "2345" gives "23" and "45". "2323" is rejected because
                // both halves are equal.
                if (value_check.length() == 4) {
                    String cap_so_1 = value_check.substring(0, 2);
                    String cap_so_2 = value_check.substring(2, 4);

                    if (map.containsKey(cap_so_1) || map.containsKey(cap_so_2)
                    || cap_so_1.equals(cap_so_2)) {
                        if (!str_error.contains("C\u00e1c c\u1eb7p s\u1ed1 c\u1ee7a xi\u00ean kh\u00f4ng \u0111\u01b0\u1ee3c tr\u00f9ng nhau.\n")) {
                            str_error = str_error + "C\u00e1c c\u1eb7p s\u1ed1 c\u1ee7a xi\u00ean kh\u00f4ng \u0111\u01b0\u1ee3c tr\u00f9ng nhau.\n";
                        }
                        str_process = str_process + highlightRedPadded(value);
                        is_error = true;
                        continue;
                    }

                    map.put(cap_so_1, true);
                    map.put(cap_so_2, true);
                    listcap.add(cap_so_1);
                    listcap.add(cap_so_2);
                }

                str_process = str_process + value + " ";
                continue;

            }

            // Only error branches reach here, since accepted tokens end with continue.
            is_error = true;
        }


        // A missing amount replaces all token messages, as in the other processors.
        if (tienvemin == 0) {
            if (sms_event) {
                str_error = "Kh\u00f4ng \u0111\u00fang \u0111\u1ecbnh d\u1ea1ng. Thi\u1ebfu gi\u00e1 tr\u1ecb ti\u1ec1n. \n";
            } else {
                str_error = "Kh\u00f4ng \u0111\u00fang \u0111\u1ecbnh d\u1ea1ng. \n";
            }

            record.putBoolean("is_error", true);
            record.putString("value_process", str_sms);

            record.putString("value_error", highlightRedPadded(str_sms));
            record.putString("error_sms", str_error);
            return;
        }


        // Counts only accepted pairs; a rejected repeat was never added to listcap.
        int npairs = listcap.size();
        // The 3 to 8 pair limit is enforced also when an earlier token error was found.
        if (npairs < 3 || npairs > 8) {

            record.putBoolean("is_error", true);

            str_error = "M\u1ed7i b\u1ed9 xi\u00ean quay ch\u1ec9 h\u1ee3p l\u1ec7 v\u1edbi 3, 4, 5, 6, 7 ho\u1eb7c 8 c\u1eb7p s\u1ed1 kh\u00e1c nhau. s\u1eed d\u1ee5ng d\u1ea5u ngo\u1eb7c ho\u1eb7c d\u1ea5u . \u0111\u1ec3 ph\u00e2n bi\u1ec7t c\u00e1c b\u1ed9 xi\u00ean quay kh\u00e1c nhau";

            record.putString("value_process", str_sms);

            record.putString("value_error", highlightRedPadded(str_sms));
            record.putString("error_sms", str_error);
            return;

        }


        // every combination of 2, 3 and 4 pairs
        JSONArray ketquas = new JSONArray();

        // Builds every combination of 2, 3 and 4 pairs in list order. n pairs give C(n,2) + C(n,3)
        // + C(n,4) combinations: 4 pairs give 6 + 4 + 1 = 11, and 8 pairs give 28 + 56 + 70 = 154.
        for (int i = 0; i < listcap.size(); i++) {
            for (int j = i + 1; j < listcap.size(); j++) {
                Log.d("XienPairs", listcap.get(i) + "-" + listcap.get(j));
                JSONArray caps = new JSONArray();
                caps.put(listcap.get(i));
                caps.put(listcap.get(j));
                ketquas.put(caps);

                for (int z = j + 1; z < listcap.size(); z++) {
                    JSONArray capss = new JSONArray();
                    capss.put(listcap.get(i));
                    capss.put(listcap.get(j));
                    capss.put(listcap.get(z));
                    ketquas.put(capss);

                    for (int y = z + 1; y < listcap.size(); y++) {
                        JSONArray capsss = new JSONArray();
                        capsss.put(listcap.get(i));
                        capsss.put(listcap.get(j));
                        capsss.put(listcap.get(z));
                        capsss.put(listcap.get(y));
                        ketquas.put(capsss);
                    }

                }

            }
        }

        Log.d("processBoSoXienQuay", "ketquas: " + ketquas.toString());


        int total_cap = ketquas.length();
        // With "tc=" the total is divided by the number of combinations before being converted
        // back with TYGIADIEM. The discount uses type 1, the xien percentage.
        double value_x = applyDiscount((is_all ? tienvemin / total_cap : tienvemin) * TYGIADIEM, recordConfig, 1);


        // total_cap counts combinations, so the total is combinations × amount per combination.
        double total_tien = value_x * total_cap;

        String total_tien_sms = String.valueOf(total_tien);

        String str_value = " [" + getTypeLabel(6) + " " + total_cap + " c\u1eb7p: " + SettingsUtils.formatNumberWithSuffix(total_tien, "") + " \u0111i\u1ec3m]";

        record.putString("value_process", str_value);
        record.putInt("total_cap", total_cap);
        record.putString("total_tien", total_tien_sms);
        record.putString("ketqua", ketquas.toString());

        record.putBoolean("is_error", is_error);
        record.putString("value_error", str_process);
        record.putString("error_sms", str_error);
        record.putDouble("tien", value_x);
    }

    /**
     * Used for "tong" tokens. For each digit d it adds every pair i k whose sum ends with d; there
     * is exactly one such k for each i, so each digit gives 10 pairs. "tong5" gives 05, 14, 23,
     * 32, 41, 50, 69, 78, 87, 96. A repeated digit repeats its pairs.
     */
    public static ArrayList<String> expandDigitPairs(String str) {
        ArrayList<String> list = new ArrayList<>();
        String lon = str.replaceAll("[\\D]", "").trim();
        char[] _lon = lon.toCharArray();
        for (int j = 0; j < _lon.length; j++) {

            for (int i = 0; i < 10; i++) {

                for (int k = 0; k < 10; k++) {
                    if (("" + (i + k)).endsWith(String.valueOf(_lon[j]))) {
                        list.add(i + "" + k);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns true for an empty string, and for null, because charAt throws and the catch returns
     * true.
     */
    public static boolean startsWithDigit(String text) {
        try {
            return Character.isDigit(text.charAt(0));
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Gives the inclusive range from the digits before "den" to the digits after it; "tu05den08"
     * gives 05, 06, 07, 08, each passed through SettingsUtils.padTwoDigits. Fewer than two parts
     * gives an empty list. An empty digit part makes Integer.valueOf throw.
     */
    public static ArrayList<String> expandRange(String str) {
        ArrayList<String> list = new ArrayList<>();
        String[] sls = str.split("den");
        if (sls.length < 2) {
            return list;
        }
        String start = sls[0].replaceAll("[\\D]", "").trim();
        String end = sls[1].replaceAll("[\\D]", "").trim();
        int s = Integer.valueOf(start),
                e = Integer.valueOf(end);
        for (int i = s; i <= e; i++) {
            list.add("" + SettingsUtils.padTwoDigits(i));
        }
        return list;
    }

    /**
     * Entry point for one message. It expands the message into typed items and runs the processor
     * for each item's type on that item in place. sms is the customer's rule record, passed on as
     * each processor's settings. An exception from a processor marks only that item as an error
     * and is reported to AnalyticsTracker; the remaining items are still processed.
     */
    public static ArrayList<ValuesRecord> processMessages(String smsRaw, ValuesRecord sms, Context context) {
        ArrayList<ValuesRecord> values = expandBetItems(context, smsRaw, sms);
        for (int i = 0; i < values.size(); i++) {
            ValuesRecord record = values.get(i);
            String process = record.getStringOrDefault("value", "");
            Log.d("xuLyTinNhan", "value: " + process);
            try {
                // A type missing from this switch leaves the record as expandBetItems built it.
                switch (record.getIntegerOrDefault("type", -1)) {
                    // Items that createBetItems could not type keep any error texts already set;
                    // the defaults fill only the empty ones.
                    case -1:
                        record.putBoolean("is_error", true);
                        if (record.getStringOrDefault("value_process", "").isEmpty())
                            record.putString("value_process", process);
                        if (record.getStringOrDefault("value_error", "").isEmpty())
                            record.putString("value_error", highlightRedPadded(process));
                        if (record.getStringOrDefault("error_sms", "").isEmpty())
                            record.putString("error_sms", "Không đúng định dạng. Cần ghi rõ là Đề(de), Lô(lo), Xiên(xien) hay là Ba càng(ba cang, bacang, 3c) \n");
                        // Here total_tien is stored as an int, while the processors store it as a
                        // string.
                        record.putInt("total_tien", 0);
                        record.putInt("total_cap", 0);
                        break;


                    case 1:
                        processXienBet(record, sms, context);
                        break;
                    case 3:
                        processBoSoBaCang(record, sms);
                        break;
                    case 5:
                        processBoSoCangGiua(record, sms);
                        break;

                    case 6:
                        processBoSoXienQuay(record, sms, context);
                        break;
                    case 7:
                        parseXienBet(record, sms, context);
                        break;
                    case 0:
                    case 2:
                    case 4:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        processBetValue(record, sms);
                        break;
                }
            } catch (Exception e) {
                record.putBoolean("is_error", true);
                record.putString("value_process", process);
                record.putString("value_error", highlightRedPadded(process));
                record.putString("error_sms", "Có lỗi khi xử lý. Không đúng định dạng");
                // The report carries the raw message and the exception text, so the failing input
                // can be traced.
                AnalyticsTracker.getInstance(context).trackCrash("XulySms-XuLyTinNhan", smsRaw + " -> " + e.getMessage());
            }
        }
        return values;
    }

    /**
     * Inverse of the first eight replacements in joinBetTerms. It shows a rejected joined token
     * with its space back, e.g. "dauchanditle" becomes "dauchan ditle".
     */
    public static String splitBetTerms(String text) {
        return text.replace("daulonditbe", "daulon ditbe")
                .replace("daubeditlon", "daube ditlon")
                .replace("daulonditlon", "daulon ditlon")
                .replace("daubeditbe", "daube ditbe")
                .replace("dauchanditle", "dauchan ditle")
                .replace("dauchanditchan", "dauchan ditchan")
                .replace("dauleditle", "daule ditle")
                .replace("dauleditchan", "daule ditchan");
    }

    /**
     * The replacements run in order. After whitespace is collapsed, "dauchan va ditle" becomes
     * "dauchanva ditle" through "chan va", then "dauchanvaditle" through "va dit", which is the
     * exact name selectNamedPairs looks for. Likewise "dau12 ghep dit34" ends as "dau12
     * ghepdit34".
     */
    public static String joinBetTerms(String text) {
        return text.replace("daulon ditbe", "daulonditbe")
                .replace("daube ditlon", "daubeditlon")
                .replace("daulon ditlon", "daulonditlon")
                .replace("daube ditbe", "daubeditbe")
                .replace("dauchan ditle", "dauchanditle")
                .replace("dauchan ditchan", "dauchanditchan")
                .replace("daule ditle", "dauleditle")
                .replace("daule ditchan", "dauleditchan")
                .replaceAll("\\s+", " ")
                .replace("lon va", "lonva")

                .replace("be va", "beva")

                .replace("chan va", "chanva")

                .replace("le va", "leva")

                .replace("va dit", "vadit")

                .replace("va dau", "vadau")

                .replace("lon ghep", "longhep")

                .replace("be ghep", "beghep")

                .replace("chan ghep", "changhep")

                .replace("le ghep", "leghep")

                .replace("ghep dit", "ghepdit")

                .replace("ghep dau", "ghepdau");
    }

    /**
     * Normalizes how xien bets are written: "xj" becomes "xi", and punctuation after "xien" or
     * "xienquay" becomes a space. The per-digit loop below separates amounts from the words that
     * follow and attaches the xien count to its keyword.
     */
    public static String normalizeXienText(String smsRaw) {
        smsRaw = smsRaw.replaceAll("\\s+", " ").replace("xj", "xi")

                .replace("xien.", "xien ")

                .replace("xien:", "xien ")

                .replace("xien;", "xien ")

                .replace("xien,", "xien ")

                .replace("xien-", "xien ")

                .replace("xien_", "xien ")

                .replace("xien :", "xien ")

                .replace("xien .", "xien ").replace("xien ;", "xien ")

                .replace("xien ,", "xien ").replace("xien -", "xien ").replace("xien _", "xien ").replace("xien(", "xien (")
                .replace("xi(", "xien (")
                .replace("xi (", "xien (")
                .replace("xienquay.", "xienquay ")
                .replace("xienquay:", "xienquay ")

                .replace("xienquay;", "xienquay ")

                .replace("xienquay,", "xienquay ")

                .replace("xienquay-", "xienquay ")

                .replace("xienquay_", "xienquay ")

                .replace("xienquay :", "xienquay ")

                .replace("xienquay .", "xienquay ")

                .replace("xienquay ;", "xienquay ")

                .replace("xienquay ,", "xienquay ")

                .replace("xienquay -", "xienquay ")

                .replace("xienquay _", "xienquay ")

                .replace("xien(", "xien (")

                ;
        // For each digit i, a unit right after a digit gets a space, so "10n" becomes "10n ",
        // while n directly followed by g is joined back. A digit followed by "de" is split so "de"
        // reads as a keyword: "10de" becomes "10 de". Short forms such as "xi 2" become "xien 2".
        for (int i = 0; i < 10; i++) {
            smsRaw = smsRaw.replace(i + "n", i + "n ").replace(i + "n g", i + "ng").replace(i + "d", i + "d ")
                    .replace(i + "tr", i + "tr ").replace(i + "trn", i + "trn ").replaceAll("\\s+", " ")
                    .replace(i + " n", i + "n ").replace(i + " d", i + "d ").replace(i + "d e", i + "de").replace(i + "de", i + " de")
                    .replace(i + "d i", i + "di").replace(i + "d a", i + "da").replace(i + " de a cang", i + "d. bacang")
                    .replace("xi" + i + " ", "xien" + i + " ").replace("xi " + i + " ", "xien" + i + " ")
                    .replace("xi" + i + ".", "xien" + i + " ")
                    .replace("xi" + i + ",", "xien" + i + " ")
                    .replace("xi" + i + ";", "xien" + i + " ")
                    .replace("xi" + i + ":", "xien" + i + " ")
                    .replace("xi " + i + ".", "xien" + i + " ")
                    .replace("xi " + i + ",", "xien" + i + " ")
                    .replace("xi " + i + ";", "xien" + i + " ")
                    .replace("xi " + i + ":", "xien" + i + " ")
                    .replace("xi." + i, "xien" + i)
                    .replace("xi," + i, "xien" + i)
                    .replace("xi;" + i, "xien" + i)
                    .replace("xi:" + i, "xien" + i)
                    .replace("xi. " + i, "xien " + i)
                    .replace("xi, " + i, "xien " + i)
                    .replace("xi; " + i, "xien " + i)
                    .replace("xi: " + i, "xien " + i)
                    .replace("xi " + i, "xien " + i)
                    .replace("xien" + i + ".", "xien" + i + " ")
                    .replace("xien" + i + ",", "xien" + i + " ")
                    .replace("xien" + i + ";", "xien" + i + " ")
                    .replace("xien" + i + ":", "xien" + i + " ")
                    .replace("xien " + i + ".", "xien" + i + " ")
                    .replace("xien " + i + ",", "xien" + i + " ")
                    .replace("xien " + i + ";", "xien" + i + " ")
                    .replace("xien " + i + ":", "xien" + i + " ")
                    .replaceAll("\\s+", " ");


            // For counts 2 to 4, "xien 3" and "xien3" followed by a space end as "xien3 ".
            // Punctuation right after the count is split off, so "xien3(" becomes "xien3 (".
            if (i == 2 || i == 3 || i == 4) {

                smsRaw = smsRaw
                        .replace("xi " + i, "xien " + i)

                        .replace("xien" + i, "xien " + i)

                        .replace("xien " + i + "(", "xien" + i + " (")
                        .replace("xien " + i + ".", "xien" + i + " .")
                        .replace("xien " + i + ":", "xien" + i + " :")
                        .replace("xien " + i + "-", "xien" + i + " -")
                        .replace("xien " + i + "_", "xien" + i + " _")
                        .replace("xien " + i + " ", "xien" + i + " ")
                ;
            }

            // A selection keyword followed by a space and a digit is glued to the digit with a
            // space before it: "tong 5" becomes " tong5" and "he 5" becomes " boj5". "ng" after a
            // digit becomes "n", and separators between a digit and n are dropped, so "5.n"
            // becomes "5n".
            smsRaw = smsRaw.replace(("tong " + i), (" tong" + i))
                    .replace(("dau " + i), (" dau" + i))
                    .replace(("dit " + i), (" dit" + i))

                    .replace(("cham " + i), (" cham" + i))

                    .replace(("boj " + i), (" boj" + i))
                    .replace(("he " + i), (" boj" + i))
                    .replace(i + "tr", i + "tr ")
                    .replace(i + " tr", i + "tr ").replace(i + " ndiem", i + "ndiem ").replace(i + " tramdiem", i + "tramdiem ").replace(i + " tramn", i + "tramn ").replace((i + "ng"), (i + "n"))
                    .replace((i + " ng"), (i + "n")).replace("ton" + i, "tong" + i).replace("ton " + i, "tong" + i)
                    .replace(i + ".n", i + "n").replace(i + ",n", i + "n").replace(i + ";n", i + "n").replace(i + "_n", i + "n");
        }
        return smsRaw;
    }

    /**
     * Pads stored symbols with spaces so each becomes its own token. It then rejoins words that
     * the padding and earlier steps split, joins multi-word selection names into single tokens,
     * and glues selection keywords to their digits. The order of the groups matters, because later
     * replacements rely on names formed by earlier ones.
     */
    public static String normalizeBetKeywords(Context context, String smsRaw) {
        Log.d("formatKey", "truoc: " + smsRaw);
        ArrayList<ValuesRecord> keys = DbSupport.getSymbolsGrouped();
        for (int i = 0; i < keys.size(); i++) {
            ValuesRecord rc = keys.get(i);
            String ky = rc.getString(RecordKeys.keySymbol).trim();
            // These core symbols are skipped because padding them would split tokens such as
            // "10n", "2tr" or "dau5" that later steps read as one.
            if (ky.equals("xien")
                    || ky.equals("n")
                    || ky.equals("d")
                    || ky.equals("tr")
                    || ky.equals("boj")
                    || ky.equals("dau")
                    || ky.equals("dit")
                    || ky.equals("tong")
                    || ky.equals("cham")
                    || ky.equals("chamlt")
                    || ky.equals("hieu")
            ) {

            } else {
                smsRaw = smsRaw.replaceAll("\\s+", " ")
                        .replace(" /", "/")
                        .replace("/ ", "/")
                        .replace(ky, " " + ky + " ");
            }
        }
        // The padding of "de" and "lo" in normalizeSms splits words such as "den" into " de n" and
        // "lon" into " lo n". Rules such as "e n" to "en" and "o n" to "on" join them again.
        // Multi-word names such as "dau be" then become "daube", so selectPairs sees one token.
        smsRaw = smsRaw.replaceAll("\\s+", " ")
                .replace("d e", "de")
                .replace("d a", "da")
                .replace("d i", "di")
                .replace("d u", "du")
                .replace(" n g", "ng")
                .replace(" n e", "ne")
                .replace(" n h", "nh")
                .replace("o n", "on")
                .replace("a n", "an")
                .replace("e n", "en")
                .replace("i n", "in")
                .replace("tr en", "tren")
                .replace("tr n", "trn")
                .replace("nde", "n de")
                .replace("nda", "n da")
                .replace("ndi", "n di")

                .replace("x i", "xi")
                .replace("x j", "xj")
                .replace("xien quay", "xienquay")
                .replace("xien ghep", "xienghep")
                .replace("dau be", "daube")
                .replace("dau lon", "daulon")
                .replace("dau chan", "dauchan")
                .replace("dau le", "daule")
                .replace("dit nhat", "ditnhat")
                .replace("dit be", "ditbe")
                .replace("dit lon", "ditlon")
                .replace("dit chan", "ditchan")
                .replace("dit le", "ditle")
                .replace("tong be", "tongbe")
                .replace("tong lon", "tonglon")
                .replace("tong chan", "tongchan")
                .replace("tong le", "tongle")
                .replace("chan chan", "chanchan")
                .replace("chan le", "chanle")
                .replace("le le", "lele")
                .replace("le ch", "lech")
                .replace("le chan", "lechan")
                .replace("kep bang", "kepbang")
                .replace("kep lech", "keplech")
                .replace("kep am", "kepam")
                .replace("sat kep", "satkep")
                .replace("ba cang", "bacang")
                .replace("dau ditnhat", "daunhat")
                .replace("dit ditnhat", "ditnhat")
                .replace("ditnhat a", "daunhat")
                .replace("ba bacang", "bacang")
                .replace("bacang giua", "canggiua")
                .replace("lon lon", "lonlon")
                .replace("be lon", "belon")
                .replace("lon be", "lonbe")
                .replace("be be", "bebe")
                .replace("lon hon", "lonhon")
                .replace("be hon", "behon")
                .replace("hon dit", "hondit")
                .replace("hon dau", "hondau")
                .replace("vuong vuong", "vuongvuong")
                .replace("vuong tron", "vuongtron")
                .replace("tron vuong", "tronvuong")
                .replace("tron tron", "trontron")
                .replace("khong chia", "khongchia")
                .replace("cho3", "cho3 ")
                .replace("cho 3", "cho3 ")
                .replace("het3", "het3 ")

                .replace("het 3", "het3 ")
                .replace("du1", "du1 ")
                .replace("du 1", "du1 ")
                .replace("du2", "du2 ")
                .replace("du 2", "du2 ")
                .replace("duoi10", "duoi10 ")
                .replace("duoi 10", "duoi10 ")
                .replace("tren10", "tren10 ")
                .replace("tren 10", "tren10 ")
                .replace("cua", " cua ")
                .replace("hai cua", "haicua")
                .replace("hai  cua", "haicua")
                .replace("lo a", "loa ").replace("borchan", "bor chan").replace("borle", "bor le").replace("borlon", "bor lon")
                .replace("borlon", "bor lon")
                .replace("borbe", "bor be").replace("borvuong", "bor vuong").replace("bortron", "bor tron");
        // Compound selection names get a space after them so a following digit does not stay
        // attached. These replacements do not use i and repeat on each pass; the extra spaces they
        // leave are removed by the collapse further down.
        for (int i = 0; i < 10; i++) {
            smsRaw = smsRaw.replace(" chanchan", " chanchan ")
                    .replace(" chanle", " chanle ")
                    .replace(" lele", " lele ")
                    .replace(" lechan", " lechan ")
                    .replace(" lonlon", " lonlon ")
                    .replace(" lonbe", " lonbe ")
                    .replace(" bebe", " bebe ")
                    .replace(" belon", " belon ")
                    .replace(" vuongvuong", " vuongvuong ")
                    .replace(" vuongtron", " vuongtron ")
                    .replace(" trontron", " trontron ")
                    .replace(" tronvuong", " tronvuong ");
        }
        // A selection keyword followed by a space, ".", "_", "," or ":" and a digit is glued to
        // the digit: "dau_5" becomes " dau5" and "he.3" becomes " boj3". "tu" and "den" lose
        // separators on both sides, so "tu.00" becomes " tu00" and "00-den" becomes "00den".
        for (int i = 0; i < 10; i++) {


            smsRaw = smsRaw.replace("xien " + i + " ", " xien" + i + " ")
                    .replace(("tong " + i), (" tong" + i))
                    .replace(("gheptrong " + i), (" gheptrong" + i))
                    .replace(("dan " + i), (" dan" + i))
                    .replace(("cham " + i), (" cham" + i))
                    .replace(("chamlt " + i), (" chamlt" + i))
                    .replace(("dau " + i), (" dau" + i))
                    .replace(("dit " + i), (" dit" + i))
                    .replace(("boj " + i), (" boj" + i))
                    .replace(("he" + i), (" boj" + i))
                    .replace(("he " + i), (" boj" + i))
                    .replace(("hieu " + i + " "), (" hieu" + i + " "))
                    .replace((("tong." + i)), (" tong" + i))
                    .replace((("gheptrong." + i)), (" gheptrong" + i))
                    .replace((("dan." + i)), (" dan" + i))
                    .replace((("dau." + i)), (" dau" + i))
                    .replace((("dit." + i)), (" dit" + i))
                    .replace((("boj." + i)), (" boj" + i))
                    .replace((("he." + i)), (" boj" + i))
                    .replace((("hieu." + i + " ")), (" hieu" + i + " "))
                    .replace((("tong_" + i)), (" tong" + i))
                    .replace((("gheptrong_" + i)), (" gheptrong" + i))
                    .replace((("dan_" + i)), (" dan" + i))
                    .replace((("dau_" + i)), (" dau" + i))
                    .replace((("dit_" + i)), (" dit" + i))
                    .replace((("he_" + i)), (" boj" + i))
                    .replace((("hieu_" + i + " ")), (" hieu" + i + " "))
                    .replace((("gheptrong," + i)), (" gheptrong" + i))
                    .replace((("tong," + i)), (" tong" + i))
                    .replace((("dan," + i)), (" dan" + i))
                    .replace((("dau," + i)), (" dau" + i))
                    .replace((("dit," + i)), (" dit" + i))
                    .replace((("he," + i)), (" boj" + i))
                    .replace((("hieu," + i + " ")), (" hieu" + i + " "))
                    .replace((("tong:" + i)), (" tong" + i))
                    .replace((("gheptrong:" + i)), (" gheptrong" + i))
                    .replace((("dan:" + i)), (" dan" + i))
                    .replace((("dau:" + i)), (" dau" + i))
                    .replace((("dit:" + i)), (" dit" + i))
                    .replace((("he:" + i)), (" boj" + i))
                    .replace((("hieu:" + i + " ")), (" hieu" + i + " "))
                    .replace(i + "dau", i + " dau")
                    .replace(i + "dit", i + " dit")
                    .replace((i + " ghep"), (i + "ghep"))
                    .replace((i + "gheptrong"), (i + " gheptrong"))
                    .replace("tu." + i, " tu" + i)
                    .replace("tu_" + i, " tu" + i)
                    .replace("tu-" + i, " tu" + i)
                    .replace("tu," + i, " tu" + i)
                    .replace("tu;" + i, " tu" + i)
                    .replace("tu:" + i, " tu" + i)
                    .replace("den." + i, " den" + i)
                    .replace("den_" + i, " den" + i)
                    .replace("den-" + i, " den" + i)
                    .replace("den," + i, " den" + i)
                    .replace("den;" + i, " den" + i)
                    .replace("den:" + i, " den" + i)
                    .replace(i + ".den", i + "den")
                    .replace(i + "_den", i + "den")
                    .replace(i + "-den", i + "den")
                    .replace(i + ",den", i + "den")
                    .replace(i + ";den", i + "den")
                    .replace(i + ":den", i + "den")
            ;
        }
        // Final pass. "dau dit" becomes "daudit", and "bor" followed by a selection word is
        // joined, so "bor dau" becomes " bordau" and processBetValue sees each removal target as
        // one token. "bor so" and "bor trung" become the standalone tokens "borso" and "bortrung".
        smsRaw = smsRaw.replaceAll("\\s+", " ")
                .replace("dau dit", "daudit")
                .replace("dit dau", "ditdau")
                .replace(" le le ", " lele ")
                .replace(" chan chan ", " chanchan ")
                .replace(" lon lon ", " lonlon ")
                .replace(" be be ", " bebe ")

                .replace(" hang lon", " hanglon ")

                .replace(" hangnhi", " hangkhi ")

                .replace("bor dit", " bordit")
                .replace("bor dau", " bordau")
                .replace("bor so", " borso ")
                .replace("bor le", " borle")
                .replace("bor chan", " borchan")
                .replace("bor vuong", " borvuong")
                .replace("bor tron", " bortron")
                .replace("bor lon", " borlon")
                .replace("bor be", " borbe").replace("bor trung", " bortrung ").replace("bor kep", " borkep").replace("bor sat", " borsat").replace("bor tong", " bortong").replace("bor tu", " bortu").replace("bor khongchia", " borkhongchia").replace("bor chia", " borchia").replace("bor cham", " borcham").replace("bor dan", " bordan").replace("bor hang", " borhang").replace("bor boj", " borboj");
        Log.d("formatKey", "sau: " + smsRaw);
        return smsRaw;
    }

    /**
     * Removes punctuation on either side of "x" and then puts one space between "x" or "=" and the
     * digits on either side. "12,x.10n" becomes "12 x 10n". replaceAll takes regexes, which is why
     * "." is escaped.
     */
    public static String normalizeXSeparators(String smsRaw) {
        smsRaw = smsRaw.replaceAll("\\s+", " ").replace("x .", "x")

                .replace("x :", "x")

                .replace("x ;", "x")

                .replace("x ,", "x")

                .replace("x -", "x")

                .replace("x \'", "x")

                .replace("x \"", "x")

                .replace("x \u0300", "x")

                .replace("x.", "x").replace("x:", "x").replace("x;", "x").replace("x,", "x").replace("x-", "x").replace("x'", "x").replace("x\"", "x").replace("x\u0300", "x").replaceAll("\\.x", "x").replaceAll(":x", "x").replaceAll(",x", "x").replaceAll(";x", "x").replaceAll("-x", "x");
        // A digit next to "x" or "=" is separated from it: "12x10n" becomes "12 x 10n" and "tc=5n"
        // becomes "tc= 5n". These are the tokens the processors compare against.
        for (int i = 0; i < 10; i++) {
            smsRaw = smsRaw.replaceAll("x" + i, "x " + i).replaceAll(i + "x", i + " x");
            smsRaw = smsRaw.replaceAll("=" + i, "= " + i).replaceAll(i + "=", i + " =");
        }
        smsRaw = smsRaw.replaceAll("\\s+", " ");
        return smsRaw;
    }


    /**
     * Runs the normalization in order: normalizeBetText for spelling, normalizeSms for diacritics,
     * money forms and stored symbols, then normalizeXSeparators and normalizeTuDen. parseSmsItems
     * splits the result on spaces.
     */
    public static String formatSms(Context context, String smsRaw) {
        Log.d("formatSms", "sms: " + smsRaw);
        String result = normalizeSms(context, normalizeBetText(smsRaw));
        Log.d("formatSms", "replateSms: " + result);
        result = normalizeTuDen(normalizeXSeparators(result));
        Log.d("formatSms", "result: " + result);
        return result;
    }

    /**
     * Builds display text. Abbreviations become readable words, "x" and "tc=" are padded, and the
     * word after each "x" or "tc=" is wrapped in bold black font followed by ". ", unless it lies
     * inside an existing font tag. The final replacements remove the empty wrapper and the doubled
     * dots this produces.
     */
    public static String highlightKeywords(String text) {
        text = expandAbbreviations(text);
        text = text.replace("x", " x ").replace("x i", "xi")
                .replace("tc=", " tc= ");
        text = text.replaceAll("\\s+", " ");
        String[] words = text.split(" ");
        Boolean isRed = false;
        text = "";
        Boolean inFont = false;
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            // inFont is set by any word containing "font" and cleared by one containing "/font",
            // so words inside a red marker are never wrapped again.
            if (word.contains("font"))
                inFont = true;
            if (word.contains("/font"))
                inFont = false;
            if (isRed && !inFont) {
                text += "<b><font color='#000000'>" + word + "</font></b>. ";
                isRed = false;
            } else {
                if (word.equals("x") || word.equals("tc=")) {
                    isRed = true;
                }
                text += word + " ";
            }
        }
        text = text.replaceAll(" \\. <b><font color='#000000'></font>", " ");
        text = text.replaceAll("\\.</font></b>.", "</font></b>.");
        text = text.replaceAll("\\. \\.", ".");
        text = text.replaceAll("\\.\\.", ".");
        return text;
    }

    /**
     * Glues "tu" and "den" to a following 2-digit number: "tu 00" becomes " tu00" and "den 99"
     * becomes "den99". The loops run only when both words are present.
     */
    public static String normalizeTuDen(String text) {
        if(text.contains("tu") && text.contains("den")) {
            for(int i = 0; i < 10; i++) {
                for(int j = 0; j < 10; j++) {
                    text = text.replace("tu "+i+j, " tu"+i+j);
                    text = text.replace("den "+i+j, "den"+i+j);
                    text = text.replace((i+j)+" den", (i + j) + "den");
                }
            }
        }
        return text;
    }

    /**
     * Splits a xien text into one or more "xienN numbers amount" strings. Text already starting
     * with xien2, xien3, xien4 or xienquay only loses its punctuation. Otherwise the keyword is
     * removed and the pair count decides: 2 or 3 pairs give one bet, and other counts are grouped
     * at parentheses or standalone dots. A group that does not count 2 to 4 pairs, or a missing
     * amount, returns the input text unchanged so processXienBet reports it.
     */
    public static ArrayList<String> formatXien(String sms) {
        Log.d("formatXien", "sms: " + sms);

        sms = normalizeThousands(sms);
        Log.d("formatXien", "replateGiaTriTien: " + sms);

        ArrayList<String> list = new ArrayList<>();

        if (!sms.startsWith("xien2") &&
                !sms.startsWith("xien3") &&
                !sms.startsWith("xien4") &&
                !sms.startsWith("xienquay")) {
            String xienText = removeXienKeywords(sms);

            Log.d("formatXien", "replateXien: " + xienText);
            final String originalSms = normalizeDecimalCommas(xienText);
            Log.d("formatXien", "replateGiaTriTienXien: " + originalSms);

            // The amount comes back with its marker, e.g. "x 10n", so removing it from the text
            // leaves only the numbers.
            String tien = extractAmountToken(originalSms);
            Log.d("formatXien", "tien: " + tien);
            if (tien.isEmpty()) {
                list.add(sms);
                return list;
            }

            String numbers = originalSms.replace(tien, "");
            // countXienPairs counts 1 for each 2-digit token and 2 for each 3- or 4-digit token.
            int xien = countXienPairs(numbers);
            Log.d("formatXien", "xien: " + xien);

            if (xien == 2 || xien == 3) {
                // The whole text forms one bet: "12 34 56 x 10n" gives "xien3 12 34 56 x 10n".
                list.add("xien" + xien + " " + stripPunctuation(numbers) + " " + tien);
                return list;
            }

            // Try to find xien format if missing
            if (startsWithDigit(originalSms.trim()) || originalSms.trim().startsWith("(") || originalSms.trim().startsWith(".")) {

                numbers = originalSms
                        .replace("phay", ",")
                        .replace(tien, "")
                        .replace(" . ", ".")
                ;

                xien = countXienPairs(numbers);
                if (xien == 2 || xien == 3 || (numbers.split(" ").length == 1 && xien == 4 )) {
                    Log.d("formatXien", "checkXien: " + xien);
                    list.add("xien" + xien + " " + stripPunctuation(numbers) + " " + tien);
                    return list;
                }

                Log.d("formatXien", "sms: " + originalSms);

                String[] chars = originalSms.trim().split(" ");
                Boolean collectXien = false;
                Boolean forceCreateXien = false;

                Log.d("formatXien", "chars: " + chars.length);

                String xienStr = "";
                for (int i = 0; i < chars.length; i++) {
                    String item = chars[i];
                    if(
                            item.equals("tc=") ||
                                    item.equals("x") ||
                                    item.equals("=")
                    ) {
                        break;
                    }

                    // Grouping rules: a token starting with "(" opens a group, or closes the
                    // current one if a group is already open. A token ending with ")" closes an
                    // open group, and a standalone "." closes when no group is open. "(12 34) (56
                    // 78 90) x 5n" gives "xien2 12 34 x 5n" and "xien3 56 78 90 x 5n", with the
                    // same amount.
                    if (item.startsWith("(")) {
                        if(!collectXien) {
                            collectXien = true;
                            forceCreateXien = false;
                        } else {
                            collectXien = false;
                            forceCreateXien = true;
                        }
                    }

                    if((collectXien && item.endsWith(")")) || (!collectXien && item.equals("."))) {
                        forceCreateXien = true;
                        collectXien = false;
                        Log.d("getXien", "value: " + xienStr);
                    }
                    Log.d("formatXien", "item: " + item + " " + forceCreateXien);
                    xienStr += item + " ";
                    // Each closed group is emitted with the shared amount; its pair count must be
                    // 2 to 4.
                    if(forceCreateXien && !stripPunctuation(xienStr).isEmpty()) {
                        int x = countXienPairs(xienStr);
                        Log.d("formatXien", "xien: " + x);
                        if(x == 2 || x == 3 || x == 4) {
                            list.add("xien" + x + " " + stripPunctuation(xienStr) + " " + tien);
                            xienStr = "";
                            collectXien = false;
                            forceCreateXien = false;
                        } else {
                            // An invalid group discards every group found so far
                            ArrayList<String> fallback = new ArrayList<>();
                            fallback.add(sms);
                            return fallback;
                        }
                    }
                }
                // Numbers after the last delimiter form a final group under the same rule.
                if(!stripPunctuation(xienStr).isEmpty()) {
                    int x = countXienPairs(xienStr);
                    if(x == 2 || x == 3 || x == 4) {
                        list.add("xien" + x + " " + stripPunctuation(xienStr) + " " + tien);
                    } else {
                        ArrayList<String> fallback = new ArrayList<>();
                        fallback.add(sms);
                        return fallback;
                    }
                }
                return list;
            }
            else {
                Log.d("formatXien", "startWitchIsNumber");
            }
        }
        else {
            sms = stripPunctuation(sms);
        }
        list.add(sms);
        return list;
    }

    /**
     * Works like formatXien for xien ghép, without a pair-count check on each group.
     * removeXienGhepKeywords turns every "." into a space, so only parentheses split groups here.
     * The xienghepN prefix is copied from the input to each group, or left empty when the input
     * lacks it.
     */
    public static ArrayList<String> formatXienGhep(String sms) {
        Log.d("formatXienGhep", "sms: " + sms);

        sms = normalizeThousands(sms);

        String prefix = "";

        if (sms.startsWith("xienghep2")) {
            prefix = "xienghep2 ";
        }

        if (sms.startsWith("xienghep3")) {
            prefix = "xienghep3 ";
        }

        if (sms.startsWith("xienghep4")) {
            prefix = "xienghep4 ";
        }

        Log.d("formatXienGhep", "replateGiaTriTien: " + sms);

        ArrayList<String> list = new ArrayList<>();
        String xienText = removeXienGhepKeywords(sms);

        Log.d("formatXienGhep", "replateXien: " + xienText);
        xienText = normalizeDecimalCommas(xienText);
        Log.d("formatXienGhep", "replateGiaTriTienXien: " + xienText);

        String tien = extractAmountToken(xienText);
        Log.d("formatXienGhep", "tien: " + tien);
        if (tien.isEmpty()) {
            list.add(sms);
            return list;
        }

        // Text that does not start with a number, "(" or "." is returned whole.
        if (startsWithDigit(xienText.trim()) || xienText.trim().startsWith("(") || xienText.trim().startsWith(".")) {
            Log.d("formatXienGhep", "sms: " + xienText);

            String[] chars = xienText.trim().split(" ");
            Boolean collectXien = false;
            Boolean forceCreateXien = false;

            Log.d("formatXienGhep", "chars: " + chars.length);

            String xienStr = "";
            for (int i = 0; i < chars.length; i++) {
                String item = chars[i];
                if(
                        item.equals("tc=") ||
                        item.equals("x") ||
                        item.equals("=")
                ) {
                    break;
                }

                if (item.startsWith("(")) {
                    if(!collectXien) {
                        collectXien = true;
                        forceCreateXien = false;
                    } else {
                        collectXien = false;
                        forceCreateXien = true;
                    }
                }

                if((collectXien && item.endsWith(")")) || (!collectXien && item.equals("."))) {
                    forceCreateXien = true;
                    collectXien = false;
                    Log.d("formatXienGhep", "value: " + xienStr);
                }
                Log.d("formatXienGhep", "item: " + item + " " + forceCreateXien);
                xienStr += item + " ";
                if(forceCreateXien && !stripPunctuation(xienStr).isEmpty()) {
                    list.add(prefix + stripPunctuation(xienStr) + " " + tien);
                    xienStr = "";
                    collectXien = false;
                    forceCreateXien = false;
                }
            }
            if(!stripPunctuation(xienStr).isEmpty()) {
                list.add(prefix + stripPunctuation(xienStr) + " " + tien);
            }
        }
        else {
            Log.d("formatXienGhep", "startWitchIsNumber");
            list.add(sms);
            return list;
        }
        return list;
    }

    /**
     * Works like formatXien for xien quay. 3 or 4 pairs in all form one set at once. Otherwise
     * groups cut at parentheses or standalone dots each become a "xienquay" bet whatever their
     * size, and processBoSoXienQuay later checks the 3 to 8 pair limit.
     */
    public static ArrayList<String> formatXienQuay(String sms) {
        Log.d("formatXienQuay", "sms: " + sms);

        sms = normalizeThousands(sms);

        String prefix = "xienquay";

        String xienText = removeXienKeywords(sms);
        Log.d("formatXienQuay", "replateGiaTriTien: " + xienText);

        ArrayList<String> list = new ArrayList<>();
        xienText = normalizeDecimalCommas(xienText);
        Log.d("formatXienQuay", "replateGiaTriTienXien: " + xienText);

        String tien = extractAmountToken(xienText);
        Log.d("formatXienQuay", "tien: " + tien);
        if (tien.isEmpty()) {
            list.add(sms);
            return list;
        }

        String numbers = xienText.replace(tien, "");
        int xien = countXienPairs(numbers);
        Log.d("formatXienQuay", "xien: " + xien);

        if (xien == 3 || xien == 4) {
            list.add("xienquay " + stripPunctuation(numbers) + " " + tien);
            return list;
        }

        if (startsWithDigit(xienText.trim()) || xienText.trim().startsWith("(") || xienText.trim().startsWith(".")) {

            Log.d("formatXienQuay", "sms: " + xienText);

            String[] chars = xienText.trim().split(" ");
            Boolean collectXien = false;
            Boolean forceCreateXien = false;

            Log.d("formatXienQuay", "chars: " + chars.length);

            String xienStr = "";
            for (int i = 0; i < chars.length; i++) {
                String item = chars[i];
                if(
                        item.equals("tc=") ||
                                item.equals("x") ||
                                item.equals("=")
                ) {
                    break;
                }

                if (item.startsWith("(")) {
                    if(!collectXien) {
                        collectXien = true;
                        forceCreateXien = false;
                    } else {
                        collectXien = false;
                        forceCreateXien = true;
                    }
                }

                if((collectXien && item.endsWith(")")) || (!collectXien && item.equals("."))) {
                    forceCreateXien = true;
                    collectXien = false;
                    Log.d("formatXienQuay", "value: " + xienStr);
                }
                Log.d("formatXienQuay", "item: " + item + " " + forceCreateXien);
                xienStr += item + " ";
                if(forceCreateXien && !stripPunctuation(xienStr).isEmpty()) {
                    Log.d("formatXienQuay", "xien: " + countXienPairs(xienStr));
                    list.add(prefix + " " + stripPunctuation(xienStr) + " " + tien);
                    xienStr = "";
                    collectXien = false;
                    forceCreateXien = false;
                }
            }
            if(!stripPunctuation(xienStr).isEmpty()) {
                list.add(prefix + " " + stripPunctuation(xienStr) + " " + tien);
            }
        }
        else {
            Log.d("formatXienQuay", "startWitchIsNumber");
            list.add(sms);
            return list;
        }
        return list;
    }

    /**
     * All 100 numbers from 00 to 99, in order.
     */
    public static ArrayList<String> allTwoDigitNumbers() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < 10; i++){
            for(int j = 0; j < 10; j++){
                list.add("" + i + j);
            }
        }
        return list;
    }

    /**
     * Splits on single spaces; callers pass literal lists with exactly one space between numbers.
     */
    public static ArrayList<String> splitNumbers(String boso) {
        Log.d("genBoSo", "boso: " + boso);
        ArrayList<String> list = new ArrayList<>();
        String[] elements = boso.split(" ");
        for (int i = 0; i < elements.length; i++){
            list.add(elements[i]);
        }
        Log.d("genBoSo", "size: " + list.size());
        return list;
    }

    /**
     * For each dotted piece of a "boj" token, picks the first group containing the piece's digits
     * as a substring and adds that whole group. "boj.12.34" adds "12 21 17 71 62 26 67 76" and "34
     * 43 39 93 84 48 89 98". Pieces without digits, such as "boj", add nothing.
     */
    public static ArrayList<String> expandNumberGroups(String boso) {
        Log.d("genBoSo", "boso: " + boso);
        String[] listBoLo = {
                "01 10 06 60 51 15 56 65",
                "02 20 07 70 52 25 57 75",
                "03 30 08 80 53 35 58 85",
                "04 40 09 90 54 45 59 95",
                "12 21 17 71 62 26 67 76",
                "13 31 18 81 63 36 68 86",
                "14 41 19 91 64 46 69 96",
                "23 32 28 82 73 37 78 87",
                "24 42 29 92 74 47 79 97",
                "34 43 39 93 84 48 89 98",
                "00 55 05 50",
                "11 66 16 61",
                "22 77 27 72",
                "33 88 38 83",
                "44 99 49 94"
        };
        ArrayList<String> list = new ArrayList<>();
        String[] boSoArr = boso.split("\\.");
        // split returns an empty array only when the text consists of dots alone; the whole text
        // is then used.
        if(boSoArr.length == 0) {
            boSoArr = new String[] {boso};
        }
        for (int i = 0; i < boSoArr.length; i++) {
            String so = boSoArr[i].replaceAll("[\\D]", "").trim();
            for (int j = 0; j < listBoLo.length; j++) {
                String boLo = listBoLo[j];
                if(boLo.contains(so) && !so.isEmpty()) {
                    Log.d("genBoSo", "so: " + so);
                    list.addAll(splitNumbers(boLo));
                    break;
                }
            }
        }
        Log.d("genBoSo", "size: " + list.size());
        return list;
    }

    /**
     * Reduces the amount by the customer's percentage for the bet family: coPhanDe for types 2 and
     * 9, coPhanLo for 0, 4, 8, 10 and 11, coPhanXien for 1 and coPhanBaCang for 3. The amount
     * comes back unchanged for null settings, for coPhanStatus "KHONG" (also the default), for any
     * other type and for a zero rate. Example: 20 percent on 100 gives 100 × 80 / 100 = 80.
     */
    public static double applyDiscount(double tien, ValuesRecord config, int type) {
        if (config == null) {
            return tien;
        }
        if (config.getStringOrDefault("coPhanStatus", "KHONG").equals("KHONG")) {
            return tien;
        }

        int coPhan = 0;
        if (type == 2 || type == 9) {
            coPhan = config.getIntegerOrDefault("coPhanDe", 0);
        }
        if (type == 0 || type == 10 || type == 11 || type == 8 || type == 4) {
            coPhan = config.getIntegerOrDefault("coPhanLo", 0);
        }
        if (type == 1) {
            coPhan = config.getIntegerOrDefault("coPhanXien", 0);
        }
        if (type == 3) {
            coPhan = config.getIntegerOrDefault("coPhanBaCang", 0);
        }

        if (coPhan != 0 && tien != 0) {
            return tien * (100 - coPhan) / 100.0;
        }
        return tien;
    }

    /**
     * Groups processed records by type into one JSON array string. Any record with is_error makes
     * it return "[]" at once. Each group object has type, tongCap, tongTien and ketQua with
     * entries from its records; xien types 1, 6 and 7 share one group, with their combinations
     * broken out. Groups with no pairs are left out, and a JSONException also yields an empty
     * array.
     */
    public static String buildSummaryJson(ArrayList<ValuesRecord> data) {
        JSONArray deArray = new JSONArray();
        JSONArray loArray = new JSONArray();
        JSONArray loVariantArray = new JSONArray();
        JSONArray duoiArray = new JSONArray();
        JSONArray xiArray = new JSONArray();
        JSONArray baCangArray = new JSONArray();
        JSONArray bonCangArray = new JSONArray();
        JSONArray dauArray = new JSONArray();
        JSONArray daoArray = new JSONArray();
        JSONArray bdArray = new JSONArray();
        JSONArray dataProcessed = new JSONArray();

        int totalDeCap = 0;
        int totalLoCap = 0;
        int totalXiCap = 0;
        int totalLoVariantCap = 0;
        int totalBaCangCap = 0;
        int totalBonCangCap = 0;
        int totalDauCap = 0;
        int totalDuoiCap = 0;
        int totalDaoCap = 0;
        int totalBdCap = 0;

        double totalDeTien = 0;
        double totalLoTien = 0;
        double totalXiTien = 0;
        double totalLoVariantTien = 0;
        double totalBaCangTien = 0;
        double totalBonCangTien = 0;
        double totalDauTien = 0;
        double totalDuoiTien = 0;
        double totalDaoTien = 0;
        double totalBdTien = 0;

        try {
            for (int i = 0; i < data.size(); i++) {
                ValuesRecord item = data.get(i);
                Log.d("dataProcessed", "item: " + item.toJson());

                // One error anywhere voids the whole summary instead of skipping that record.
                if (item.getBooleanOrDefault("is_error", false) == true) {
                    return new JSONArray().toString();
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("tien", item.getDoubleOrDefault("tien", 0L));
                jsonObject.put("ketqua", item.getStringOrDefault("ketqua", new JSONArray().toString()));

                int type = item.getIntegerOrDefault("type", -1);
                // Kiểm tra loại đặt và thêm vào JSONArray tương ứng
                switch (type) {
                    case 0: // lô
                        totalLoCap+=item.getIntegerOrDefault("total_cap", 0);
                        totalLoTien+=item.getDoubleOrDefault("total_tien", 0L);
                        loArray.put(jsonObject);
                        break;
                    case 1: // xi
                        totalXiCap+=item.getIntegerOrDefault("total_cap", 0);
                        totalXiTien+=item.getDoubleOrDefault("total_tien", 0L);

                        // xiCount is the xien size stored by processXienBet, and ketqua is a flat
                        // list that is regrouped below.
                        int xiCount = item.getIntegerOrDefault("xien", 0);

                        String result1 = item.getStringOrDefault("ketqua", "");
                        JSONArray xienArr = new JSONArray(result1);
                        JSONArray chonXienArr = new JSONArray();
                        JSONArray chonXienArrTmp = new JSONArray();
                        int count = 0;
                        // Group the flat result list into combinations of xiCount numbers
                        for (int x = 0; x < xienArr.length(); x++) {
                            chonXienArr.put(xienArr.get(x));
                            count++;
                            // Elements are cut into runs of xiCount and each run is sorted. With
                            // xien 2, "12", "34", "56", "78" give [12, 34] and [56, 78]. A
                            // trailing run shorter than xiCount is dropped.
                            if(count == xiCount) {
                                chonXienArrTmp.put(sortNumericArray(chonXienArr));
                                chonXienArr = new JSONArray();
                                count = 0;
                            }
                        }

                        jsonObject.put("ketqua", chonXienArrTmp);
                        jsonObject.put("xien", xiCount);

                        xiArray.put(jsonObject);
                        break;
                    case 2: // đề
                        totalDeCap+=item.getIntegerOrDefault("total_cap", 0);
                        totalDeTien+=item.getDoubleOrDefault("total_tien", 0L);
                        deArray.put(jsonObject);
                        break;
                    case 3: // 3 càng
                        totalBaCangCap+=item.getIntegerOrDefault("total_cap", 0);
                        totalBaCangTien+=item.getDoubleOrDefault("total_tien", 0L);
                        baCangArray.put(jsonObject);
                        break;
                    case 4:
                        totalBonCangCap+=item.getIntegerOrDefault("total_cap", 0);
                        totalBonCangTien+=item.getDoubleOrDefault("total_tien", 0L);
                        bonCangArray.put(jsonObject);
                        break;
                    case 5:
                        totalDauCap+=item.getIntegerOrDefault("total_cap", 0);
                        totalDauTien+=item.getDoubleOrDefault("total_tien", 0L);
                        dauArray.put(jsonObject);
                        break;
                    case 6:
                    case 7:
                        // Types 6 and 7 store one combination per ketqua element. Each becomes its
                        // own xien entry, with its size as "xien" and the record's per-combination
                        // amount.
                        totalXiCap += item.getIntegerOrDefault("total_cap", 0);
                        totalXiTien+=item.getDoubleOrDefault("total_tien", 0L);

                        String strConfigXGXQ = item.getStringOrDefault("ketqua", "");
                        JSONArray arrayXGXQ = new JSONArray(strConfigXGXQ);

                         for(int j = 0; j < arrayXGXQ.length(); j++) {
                             JSONObject entry = new JSONObject();
                             JSONArray tempXGXQArr = sortNumericArray(arrayXGXQ.getJSONArray(j));
                             JSONArray temp = new JSONArray();
                             temp.put(tempXGXQArr);
                             entry.put("ketqua", temp);
                             entry.put("xien", tempXGXQArr.length());
                             entry.put("tien", item.getDoubleOrDefault("tien", 0L));
                             xiArray.put(entry);
                         }
                        break;
                    case 8:
                        totalDaoCap+=item.getIntegerOrDefault("total_cap", 0);
                        totalDaoTien+=item.getDoubleOrDefault("total_tien", 0L);
                        daoArray.put(jsonObject);
                        break;
                    case 9:
                        totalBdCap+=item.getIntegerOrDefault("total_cap", 0);
                        totalBdTien+=item.getDoubleOrDefault("total_tien", 0L);
                        bdArray.put(jsonObject);
                        break;
                    case 10:
                        totalDuoiCap+=item.getIntegerOrDefault("total_cap", 0);
                        totalDuoiTien+=item.getDoubleOrDefault("total_tien", 0L);
                        duoiArray.put(jsonObject);
                        break;
                    case 11:
                        totalLoVariantCap+=item.getIntegerOrDefault("total_cap", 0);
                        totalLoVariantTien+=item.getDoubleOrDefault("total_tien", 0L);
                        loVariantArray.put(jsonObject);
                        break;
                }
            }

            JSONObject deObject = new JSONObject();
            JSONObject loObject = new JSONObject();
            JSONObject loVariantObject = new JSONObject();
            JSONObject duoiObject = new JSONObject();
            JSONObject xienObject = new JSONObject();
            JSONObject baCangObject = new JSONObject();
            JSONObject bonCangObject = new JSONObject();
            JSONObject dauObject = new JSONObject();
            JSONObject bdObject = new JSONObject();
            JSONObject daoObject = new JSONObject();

            deObject.put("type", 2);
            deObject.put("tongCap", totalDeCap);
            deObject.put("tongTien", totalDeTien);
            deObject.put("ketQua", deArray);

            loObject.put("type", 0);
            loObject.put("tongCap", totalLoCap);
            loObject.put("tongTien", totalLoTien);
            loObject.put("ketQua", loArray);

            loVariantObject.put("type", 11);
            loVariantObject.put("tongCap", totalLoVariantCap);
            loVariantObject.put("tongTien", totalLoVariantTien);
            loVariantObject.put("ketQua", loVariantArray);

            duoiObject.put("type", 10);
            duoiObject.put("tongCap", totalDuoiCap);
            duoiObject.put("tongTien", totalDuoiTien);
            duoiObject.put("ketQua", duoiArray);

            xienObject.put("type", 1);
            xienObject.put("tongCap", totalXiCap);
            xienObject.put("tongTien", totalXiTien);
            xienObject.put("ketQua", xiArray);

            baCangObject.put("type", 3);
            baCangObject.put("tongCap", totalBaCangCap);
            baCangObject.put("tongTien", totalBaCangTien);
            baCangObject.put("ketQua", baCangArray);

            bonCangObject.put("type", 4);
            bonCangObject.put("tongCap", totalBonCangCap);
            bonCangObject.put("tongTien", totalBonCangTien);
            bonCangObject.put("ketQua", bonCangArray);

            dauObject.put("type", 5);
            dauObject.put("tongCap", totalDauCap);
            dauObject.put("tongTien", totalDauTien);
            dauObject.put("ketQua", dauArray);

            bdObject.put("type", 9);
            bdObject.put("tongCap", totalBdCap);
            bdObject.put("tongTien", totalBdTien);
            bdObject.put("ketQua", bdArray);

            daoObject.put("type", 8);
            daoObject.put("tongCap", totalDaoCap);
            daoObject.put("tongTien", totalDaoTien);
            daoObject.put("ketQua", daoArray);

            // Kiểm tra và thêm jsonObject vào dataProcessed nếu cần
            if (totalDeCap > 0) dataProcessed.put(deObject);
            if (totalLoCap > 0) dataProcessed.put(loObject);
            if (totalLoVariantCap > 0) dataProcessed.put(loVariantObject);
            if (totalDuoiCap > 0) dataProcessed.put(duoiObject);
            if (totalXiCap > 0) dataProcessed.put(xienObject);
            if (totalBaCangCap > 0) dataProcessed.put(baCangObject);
            if (totalBonCangCap > 0) dataProcessed.put(bonCangObject);
            if (totalDauCap > 0) dataProcessed.put(dauObject);
            if (totalBdCap > 0) dataProcessed.put(bdObject);
            if (totalDaoCap > 0) dataProcessed.put(daoObject);

            Log.d("dataProcessed", "dataProcessed: " + dataProcessed.toString());
        } catch (JSONException e) {
            Log.d("dataProcessed", "JSONException: " + e.getMessage());
            dataProcessed = new JSONArray();
        }

        return dataProcessed.toString();
    }

    /**
     * Makes raw text comparable. It collapses spaces, drops two reply prefixes and reason texts,
     * removes combining acute and grave marks, turns slashes into spaces and lowercases. Fixed
     * misspellings are then corrected and "1 con" style phrases joined, before
     * TextConverter.convert and a final removal of combining marks.
     */
    public static String normalizeBetText(String input) {
        if (input == null) return "";

        // Gộp các khoảng trắng liên tiếp
        input = input.replaceAll("\\s+", " ");

        // Loại bỏ tiền tố "tra lai:"
        input = input.replace("tra lai:", "");

        // Loại bỏ ly do
        input = input.replace("ly do: vuot quy dinh nhan / motcon", "");
        input = input.replace("ly do: vuot quy dinh nhan / 1con", "");

        // Bỏ dấu sắc (U+0301) và dấu huyền (U+0300) dạng tổ hợp
        input = input.replace("\u0301", "").replace("\u0300", "");

        // thay dấu gạch chéo ngược và gạch chéo bằng khoảng trắng
        input = input.replace("\\", " ");
        input = input.replace("/", " ");

        input = input.toLowerCase();

        // thay bo thanh bor để xử lý cho trường hợp bỏ
        input = input.replace("b\u1ecf", "bor");
        input = input.replace("b\u1ed9", "boj");

        // Thay thuat ngu
        input = input.replace("chja", "chia");
        input = input.replace("muoj", "muoi");
        input = input.replace("ko", "khong")
        .replace("tog", "tong")
        .replace("tg", "tong")
        .replace("djem", "diem")
        .replace("nghjn", "nghin")
        .replace("ngjn", "nghin")
        .replace("moj", "moi")
        .replace("bjet", "biet")
        .replace("gjua", "giua")
        .replace("xjen", "xien")
        .replace("xuyen", "xien")
        .replace("duoj", "dit")
        .replace("djt", "dit")
        .replace("gjai", "giai").replace("gjaj", "giai").replace("giaj", "giai");

        // The digit forms require a leading space, so "21 con" is not turned into "2motcon".
        input = input.replace(" 1con", "motcon")
                .replace(" 1.con", "motcon")
                .replace(" 1 con", "motcon")
                .replace("mot con", "motcon")
                .replace("mot.con", "motcon")
                .replace(" 1so", "motso")
                .replace(" 1.so", "motso")
                .replace(" 1 so", "motso")
                .replace("mot so", "motso")
                .replace("mot.so", "motso")
                .replace(" 1cap", "motcap")
                .replace(" 1.cap", "motcap")
                .replace(" 1 cap", "motcap")
                .replace("mot cap", "motcap")
                .replace("mot.cap", "motcap")

                .replace(" 1cap", "motcap")
                .replace(" 1.cap", "motcap")
                .replace(" 1 cap", "motcap")
                .replace("mot cap", "motcap")
                .replace("mot.cap", "motcap")
                .replace("moi xien", "moixien")
                .replace("moi.xien", "moixien")
                .replace("moi cap", "moicap")
                .replace("moi.cap", "moicap")
                .replace("d ba", "d. ba");

        input = input.replaceAll("\\s+", " ");

        String converted = TextConverter.convert(input);

        // Bỏ các dấu tổ hợp còn lại sau khi tách dạng NFD
        try {
            // NFD separates letters from their marks so the pattern can drop the marks. If
            // normalization throws, the converted text is returned as it is.
            String normalized = Normalizer.normalize(converted, Normalizer.Form.NFD);
            return Pattern.compile("\\p{InCombiningDiacriticalMarks}+").matcher(normalized).replaceAll("");
        } catch (Exception e) {
            e.printStackTrace();
            return converted;
        }
    }


    /**
     * Handles xien 2, 3 and 4 bets. The count comes from the prefix. Numbers before the amount
     * marker are split into pairs and appended to numList, and every run of xien consecutive pairs
     * forms one combination. The amount is converted with the rate, so n amounts return to their
     * written value and d amounts are scaled, as in processBoSoXienQuay.
     */
    public static void processXienBet(ValuesRecord record, ValuesRecord settings, Context context)  {

        String item;
        double tien = 0;
        int total_cap = 0;
        double totalMoney = 0;
        boolean isCheckBoFail = false;
        boolean isTatCa = false;
        String input = record.getStringOrDefault("value", "");


        String strError = "";
        int xien = 0;

        HashMap<String, Boolean> map = new HashMap<>();

        // Danh sách các chuỗi (numList)
        ArrayList<String> numList = new ArrayList<>();

        // tigia divides n and tr amounts while reading, and every amount is multiplied back by it
        // before the discount.
        int tigia = SettingsUtils.getTiGiaDiem(context);

        // check định dạng xiên
        if(input.startsWith("xien2")) {
            xien = 2;
        } else     if(input.startsWith("xien3")) {
            xien = 3;
        } else     if(input.startsWith("xien4")) {
            xien = 4;
        } else {
            // Text without a count keyword is rejected with guidance on how to write the groups.
            record.putBoolean("is_error", true);
            record.putString("value_process", input);
            record.putString("value_error", highlightRedPadded(input ));
            record.putString("error_sms", "Xiên không đúng định dạng. Cần ghi rõ là Xien2, Xien3, Xien4. \n" +
                    "-Hoặc các cặp số cách nhau bằng dấu \".\" VD: Xien 12 34 . 45 67 . 34 78 76 sẽ hiểu là 2 cặp xiên 2 và 1 cặp xiên 3\n" +
                    "-Hoặc các cặp xiên phải nằm trong \"()\" VD: Xien (23 45 67), (34,68) sẽ hiểu là 1 cặp xiên 3 và 1 cặp xiên 2\n" );
            record.putInt("total_tien", 0);
            record.putInt("total_cap", 0);

            return;
        }

        Log.d("hashMap", "xien: " + xien);


        // isHasDayCap records the amount marker; tokens after it are amounts.
        boolean isHasDayCap = false;
        String newInput = "";
        String[] parts = input.split(" ");
        for (int idx = 0; idx < parts.length; idx++) {
            item = parts[idx];

            String numOnly = item.replaceAll("[\\D]", "").trim();

            if(item.equals("x")){
                newInput += item + " ";
                isHasDayCap = true;
                continue;
            }

            if(item.equals("tc=")) {
                newInput += item + " ";
                isHasDayCap = true;
                isTatCa = true;
                continue;
            }

            if(item.equals("=")) {
                newInput += highlightRedPadded(item);
                isCheckBoFail = true;
                isHasDayCap = true;

                if(!strError.contains("Nhập nhằng. Vui lòng chỉ rõ.\n" +
                        " - Nếu mỗi con(mỗi số) bằng thì ghi: \"ms=\" hoặc \"mc=\"\n" +
                        " - Nếu tất cả bằng thì ghi: \"tc=\" hoặc \"tat ca =\"\n")) {
                    strError += "Nhập nhằng. Vui lòng chỉ rõ.\n" +
                            " - Nếu mỗi con(mỗi số) bằng thì ghi: \"ms=\" hoặc \"mc=\"\n" +
                            " - Nếu tất cả bằng thì ghi: \"tc=\" hoặc \"tat ca =\"\n";
                }

                continue;
            }

            if(matchesBetType(1, item)) {
                newInput += highlightRedPadded(item);
                isCheckBoFail = true;

                if(!strError.contains("Không đúng định dạng. Cần ghi rõ de(Đề), lo(Lô), xien(Xiên), bacang(Ba Càng)...\n")) {
                    strError += "Không đúng định dạng. Cần ghi rõ de(Đề), lo(Lô), xien(Xiên), bacang(Ba Càng)...\n";
                }

                continue;
            }

            // Before the marker, each token is a count keyword, a number or an error.
            if(!isHasDayCap) {
                if(item.equals("xien2") || item.equals("xien3") || item.equals("xien4")) {
                    newInput += item + " ";
                    continue;
                }

                if(item.equals("bo") || item.startsWith("bo") && !item.startsWith("boj") && !item.startsWith("bor")) {
                    isCheckBoFail = true;
                    newInput += highlightRedPadded(item);

                    if(!strError.contains("Không hiểu bo là gì.\n" +
                            " - Nếu là bộ(hệ) thì ghi là bộ hoặc boj\n" +
                            " - Nếu là bỏ thì ghi là bỏ hoặc bor\n")) {
                        strError += "Không hiểu bo là gì.\n" +
                                " - Nếu là bộ(hệ) thì ghi là bộ hoặc boj\n" +
                                " - Nếu là bỏ thì ghi là bỏ hoặc bor\n";
                    }

                    continue;
                }

                if(startsWithDigit(item)) {
                    if(numOnly.length() ==1 || numOnly.length() > 4 ) {
                        isCheckBoFail = true;
                        if(!strError.contains("Xiên phải là các cặp số: 01 02 03...232 sẽ hiểu là 23 và 32. 2345 sẽ hiểu là 23 và 45.\n")) {
                            strError += "Xiên phải là các cặp số: 01 02 03...232 sẽ hiểu là 23 và 32. 2345 sẽ hiểu là 23 và 45.\n";
                        }

                        newInput += highlightRedPadded(item);

                        continue;
                    }

                    if(numOnly.length() ==  2) {
                        // The pair is added before the duplicate check, so a rejected repeat still
                        // takes a slot in the group count below.
                        numList.add(numOnly);
                        if (map.containsKey(numOnly)) {
                            isCheckBoFail = true;
                            if(!strError.contains("Các cặp số của xiên không được trùng nhau.\n")) {
                                strError += "Các cặp số của xiên không được trùng nhau.\n";
                            }
                            newInput += highlightRedPadded(item);
                            continue;
                        } else {
                            map.put(numOnly, true);
                        }
                    }


                    if(numOnly.length() ==  3) {
                        // ABA check: "121" gives "12" and "21". "123" fails because its first and
                        // last digits differ, and "111" fails because the middle equals them.
                        String numA = numOnly.substring(0,1);
                        String numB = numOnly.substring(2,3);
                        String numC = numOnly.substring(1,2);

                        if(!numA.equals(numB) || numA.equals(numC)) {

                            isCheckBoFail = true;
                            if(!strError.contains("Không xác định được các cặp liền nhau.\n" +
                                    " - Các cặp 3 số liền nhau phải có định dạng ABA vd 121 232 787\n")) {
                                strError += "Không xác định được các cặp liền nhau.\n" +
                                        " - Các cặp 3 số liền nhau phải có định dạng ABA vd 121 232 787\n";
                            }

                            newInput += highlightRedPadded(item);
                            continue;
                        }

                        String numD = numOnly.substring(0,2);
                        String numE = numOnly.substring(1,3);
                        numList.add(numD);
                        numList.add(numE);
                        if (map.containsKey(numD) || map.containsKey(numE) || numD.equals(numE)) {
                            isCheckBoFail = true;
                            if(!strError.contains("Các cặp số của xiên không được trùng nhau.\n")) {
                                strError += "Các cặp số của xiên không được trùng nhau.\n";
                            }
                            newInput += highlightRedPadded(item);
                            continue;
                        } else {
                            map.put(numD, true);
                            map.put(numE, true);
                        }
                    }

                    if(numOnly.length() ==  4) {
                        String numA = numOnly.substring(0,2);
                        String numB = numOnly.substring(2,4);

                        numList.add(numA);
                        numList.add(numB);
                        if (map.containsKey(numA) || map.containsKey(numB) || numA.equals(numB)) {
                            isCheckBoFail = true;
                            if(!strError.contains("Các cặp số của xiên không được trùng nhau.\n")) {
                                strError += "Các cặp số của xiên không được trùng nhau.\n";
                            }
                            newInput += highlightRedPadded(item);
                            continue;
                        } else {
                            map.put(numA, true);
                            map.put(numB, true);
                        }
                    }

                    // Duplicates are checked only within the current group of `xien` pairs.
                    // With xien 2, "12 34 12 56" and "1234 1256" pass.
                    if (numList.size() % xien ==0) {
                        map = new HashMap<>(); // Reset map
                    }

                    newInput += item + " ";
                } else { // không bắt đầu bằng số
                    isCheckBoFail = true;
                    if(!strError.contains("Không hiểu \"" + item + "\"\n")) {
                        strError += "Không hiểu \"" + item + "\"\n";
                    }
                    newInput += highlightRedPadded(item);
                }
            } else { // sau x, tc= hoặc = là giá trị tiền
                Log.d("processBoSoXien", "item: " + item);
                // An amount must pass isPlainAmount, and its unit decides the conversion: "2tr"
                // gives 2 × 1000 / tigia, n divides by tigia, and d is kept.
                if(startsWithDigit(item) &&  !numOnly.isEmpty() && isPlainAmount(item)) {
                    tien =  Float.parseFloat(numOnly);
                    if(item.endsWith("tr")) {
                        tien = tien * 1000.0 / tigia;
                    }

                    if(item.endsWith("trn")) {
                        tien = tien *100;
                    }

                    // Bare digits are rejected: a xien amount needs a unit.
                    if(!(item.endsWith("n") || item.endsWith("tr") || item.endsWith("d"))) {
                        if(!strError.contains("Xiên phải kết thúc bằng n hoặc d\n")) {
                            strError += "Xiên phải kết thúc bằng n hoặc d\n";
                        }

                        newInput += highlightRedPadded(item);
                        isCheckBoFail = true;
                        continue;
                    }

                    if(item.endsWith("n")) {
                        tien  = tien / tigia;
                    }

                    // A d amount after "tc=" is rejected.
                    if(item.endsWith("d")) {
                        if(isTatCa){
                            if(!strError.contains("Tất cả bằng phải đi cùng giá trị tiền\n")) {
                                strError += "Tất cả bằng phải đi cùng giá trị tiền\n";
                            }
                            newInput += highlightRedPadded(item);
                            isCheckBoFail = true;

                            continue;
                        }
                    }
                    if(item.contains(",")){
                        // One division by 10 per digit after the comma: "12,5n" becomes 125/10 = 12.5.
                        tien = tien / Math.pow(10, item.substring(item.indexOf(",")).replaceAll("[\\D]", "").length());
                    }

                    newInput = newInput + item + " ";
                    continue;
                } else {
                    if(!strError.contains("Không hiểu được giá trị tiền\n")) {
                        strError += "Không hiểu được giá trị tiền\n";
                    }

                    newInput = newInput + highlightRedPadded(item);
                    tien  = -1;
                }

                isCheckBoFail = true;
            }
        }

        // An unreadable amount leaves tien at -1, so only a missing or zero amount exits here.
        if(tien == 0) {
            String alert = "Không đúng định dạng. Thiếu giá trị tiền. \n";

            if(!isHasDayCap) {
                alert =  "Không đúng định dạng. \n";
            }

            record.putBoolean("is_error", true);
            record.putString("value_process", input);
            record.putString("value_error", highlightRedPadded(input ));

            record.putString("error_sms", alert);

            return;
        }

        // No pair was read at all.
        if(numList.size() ==0) {

            record.putBoolean("is_error", true);
            record.putString("value_process", input);
            record.putString("value_error", highlightRedPadded(input ));

            record.putString("error_sms", "Không đúng định dạng. Cần ghi rõ các cặp số");

            return;
        }


        // Sử dụng phương thức toJsonArray
        JSONArray jsonArray = toJsonArray(numList);



        // Integer division: 5 pairs in xien 2 give 2 combinations. The leftover pair makes the
        // whole input red with a count message.
        total_cap = jsonArray.length() / xien;
        if(total_cap * xien != jsonArray.length()) {
            isCheckBoFail = true;

            String alert = "Xiên " + xien + " không đúng sô cặp. \n";

            if(!strError.contains(alert)) {
                strError += alert;
            }

            newInput = highlightRedPadded(input);
        }

        if(isTatCa && total_cap != 0) { // tien = tong, chia cho số cặp
            // With "tc=" the amount is the total for all groups. Dividing it first means total_cap
            // × tien restores the total, e.g. 300n over 3 groups gives 100 per group. With no
            // whole group the total stays 0.
            tien  = tien / total_cap; // phải  chia trước nhân sau
        }

        // Converts back: "10n" becomes 10 / tigia × tigia = 10, while "10d" becomes 10 × tigia.
        tien = tien * tigia;

        tien = applyDiscount(tien, settings, 1);

        // totalMoney is combinations × amount per combination after the discount.
        totalMoney = total_cap * tien;
        String strTien = SettingsUtils.formatNumberWithSuffix(totalMoney, "");
        strTien = " [" + getTypeLabel(1) + " " + total_cap + " cặp: " + strTien + " điểm]";

        record.putString("value_process", strTien);
        record.putInt("total_cap",  total_cap);
        record.putString("total_tien", String.valueOf(totalMoney));
        record.putString("ketqua", jsonArray.toString());

        record.putBoolean("is_error",    isCheckBoFail);
        record.putString("value_error",     newInput);
        record.putString("error_sms",      strError);
        record.putDouble("tien",      tien);
        // xien is stored so buildSummaryJson can regroup ketqua into combinations.
        record.putInt("xien",      xien);


        Log.d("processBoSoXien", "value: " + record.toJson());
    }

    /**
     * Copies the list into a new JSONArray in order; an empty list gives an empty array.
     */
    public static JSONArray toJsonArray(ArrayList<String> list) {
        // Tạo mảng JSONArray
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            jsonArray.put(list.get(i));
        }

        return jsonArray;
    }

    // Returns a hint for a bet keyword that was given without digits; empty if digits are present.
    public static String getInputHint(String bet) {
        // Returns at once when the token has any digit, so only keywords without digits get a
        // hint.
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
        // Joined head and tail keywords without digits, such as "daudit", need digits too.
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
     * Second normalization stage. It removes diacritics, lowercases, maps the currency sign to "d"
     * and the multiplication sign to "x", and rewrites decimal commas with normalizeThousands.
     * Stored symbol replacements follow. Bet keywords are then padded with spaces, "@" markers are
     * removed, and normalizeXienText and normalizeBetKeywords run.
     */
    public static String normalizeSms(Context context, String smsXaLi) {
        String xuliTin = Normalizer.normalize(smsXaLi, Normalizer.Form.NFD);
        String tinFinal = Pattern.compile("\\p{InCombiningDiacriticalMarks}+").matcher(xuliTin.trim().toLowerCase()).replaceAll("").replace("₫", "d").replace("×", "x");
        Log.d("replateSms", "sms: " + tinFinal);
        String giaTriTien = normalizeThousands(tinFinal);
        Log.d("replateSms", "replateGiaTriTien: " + giaTriTien);
        // Apply the stored symbol replacements, type 2 first, then 1, then 0.
        ArrayList<ValuesRecord> lstSym = DbSupport.getSymbolsByType(2);
        // Each stored record replaces its keyValue text with its keySymbol. Because the
        // replacements chain, an earlier one can create text that a later one matches.
        for (int k = 0; k < lstSym.size(); k++) {
            ValuesRecord sym = lstSym.get(k);
            giaTriTien = giaTriTien.replace(sym.getStringOrDefault(RecordKeys.keyValue, ""), sym.getStringOrDefault(RecordKeys.keySymbol, ""));
        }
        ArrayList<ValuesRecord> lstSym1 = DbSupport.getSymbolsByType(1);
        for (int k = 0; k < lstSym1.size(); k++) {
            ValuesRecord sym = lstSym1.get(k);
            giaTriTien = giaTriTien.replace(sym.getStringOrDefault(RecordKeys.keyValue, ""), sym.getStringOrDefault(RecordKeys.keySymbol, ""));
        }
        ArrayList<ValuesRecord> lstSym2 = DbSupport.getSymbolsByType(0);
        for (int k = 0; k < lstSym2.size(); k++) {
            ValuesRecord sym = lstSym2.get(k);
            giaTriTien = giaTriTien.replace(sym.getStringOrDefault(RecordKeys.keyValue, ""), sym.getStringOrDefault(RecordKeys.keySymbol, ""));
        }
        // Any "xoachuoi" produced by the replacements is deleted and apostrophes become spaces.
        // Bet keywords are padded so they become tokens; this also splits words such as "den",
        // which normalizeBetKeywords repairs.
        String ketQua = removeAtMarkers(giaTriTien.replaceAll("xoachuoi", "").replace("'", " ").replace("de", " de ").replace("lo", " lo ").replace("bacang", " bacang ").replace("canggiua", " canggiua ").replace("daunhat", " daunhat ").replace("ditnhat", " ditnhat ").replace("daudb", " daudb ").replace("dau de", " daudb "));
        String chuoiXuLi = normalizeXienText(ketQua);
        Log.d("replateSms", "formatGroup: " + chuoiXuLi);
        String chuoiXuLi2 = normalizeBetKeywords(context, chuoiXuLi);
        Log.d("replateSms", "formatKey: " + chuoiXuLi2);
        // Keywords are padded again because normalizeBetKeywords may have joined them to their
        // neighbours.
        String chuoiFinal = chuoiXuLi2.replace("bacang", " bacang ").replace("canggiua", " canggiua ").replace("daunhat", " daunhat ").replace("ditnhat", " ditnhat ").replace("daudb", " daudb ").replace("dau de", " daudb ");
        Log.d("replateSms", "replateSms: " + chuoiFinal);
        return chuoiFinal;
    }

    /**
     * Returns the same message for each of the eight joined forms that joinBetTerms produces, and
     * an empty string for anything else.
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

    public static String removeXienKeywords(String tin) {
        // "xienquay" is removed first, so the later removal of "xien" does not leave "quay"
        // behind.
        String tin2 = tin.replace("xienquay", "");
        // Separators become " . " tokens and parentheses get a space outside, so "(12,34)" becomes
        // " (12 . 34) ".
        return tin2.replace("xien", "").replace("-", ".").replace("_", ".").replace(":", ".").replace(",", ".").replace(";", ".").replace(".", " . ").replace("(", " (").replace(")", ") ").replaceAll("\\s+", " ");
    }

    /**
     * Wraps text in a red font tag with a space inside on each side, so marked tokens need no
     * extra separator.
     */
    public static String highlightRedPadded(String content) {
        return "<font color='#FF0000'> " + content + " </font>";
    }

    /**
     * Same as removeXienKeywords without removing the keywords, so "xien" stays in the text.
     */
    public static String normalizeDelimiters(String formatGroup) {
        return formatGroup.replace("-", ".").replace("_", ".").replace(":", ".").replace(",", ".").replace(";", ".").replace(".", " . ").replace("(", " (").replace(")", ") ").replaceAll("\\s+", " ");
    }

    /**
     * Same red tag without padding, used where the marked number is followed directly by a comma.
     */
    public static String highlightRed(String content) {
        return "<font color='#FF0000'>" + content + "</font>";
    }

    /**
     * Unlike removeXienKeywords, separators become spaces here, so dots cannot split groups later.
     */
    public static String removeXienGhepKeywords(String formatGroup) {
        return formatGroup.replace("xienghep2", "").replace("xienghep3", "").replace("xienghep4", "").replace("-", " ").replace("_", " ").replace(":", " ").replace(",", " ").replace(";", " ").replace(".", " ").replace("(", " (").replace(")", ") ").replaceAll("\\s+", " ");
    }

    // Builds every two-digit pair whose digits both occur in the bet.
    public static ArrayList<String> getDigitPairs(String bet) {
        ArrayList<String> lst = new ArrayList<>();
        String digits = bet.replaceAll("[\\D]", "").trim();
        char[] cBet = digits.toCharArray();
        // Gives every pair of two digits from the token, doubles included: "gheptrong234" gives
        // 22, 23, 24, 32, 33, 34, 42, 43, 44. A repeated digit would repeat its row;
        // processBetValue rejects repeated digits beforehand.
        for (int k = 0; k < cBet.length; k++) {
            String dau = "" + cBet[k];
            for (int kd = 0; kd < 10; kd++) {
                if (digits.contains("" + kd)) {
                    String cap = dau + kd;
                    lst.add(cap);
                }
            }
        }
        return lst;
    }

    public static boolean containsDecimalDigit(String text) {
        // Returns true when the text contains a dot directly followed by any digit. "1.5" gives
        // true; "1,5" and "15." give false.
        boolean found = false;
        for (int digit = 0; digit < 10; digit++) {
            for (int kFirstDigit = 0; kFirstDigit < 10; kFirstDigit++) {
                String dotDigit = "." + digit;
                if (text.contains(dotDigit) && text.contains("." + digit)) {
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * Sorts the caller's array in place, ascending, then concatenates each value through
     * SettingsUtils.padTwoDigits. An empty array throws on iNums[0].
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
            kQ = kQ + SettingsUtils.padTwoDigits(iNums[i2]);
        }
        Log.d("createKey", "key: " + kQ);
        return kQ;
    }

    /**
     * Returns a new array sorted by numeric value. Entries that are not integers are skipped after
     * printing the exception, and each value goes through SettingsUtils.padTwoDigits.
     */
    public static JSONArray sortNumericArray(JSONArray array) {
        ArrayList<Integer> listNums = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                listNums.add(Integer.valueOf(array.getString(i)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Collections.sort(listNums, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return a.intValue() - b.intValue();
            }
        });
        JSONArray newJson = new JSONArray();
        for (int i2 = 0; i2 < listNums.size(); i2++) {
            newJson.put(SettingsUtils.padTwoDigits(listNums.get(i2).intValue()));
        }
        return newJson;
    }

    /**
     * Runs cleanMessage and parseSmsItems, then splits each typed item with splitByBetType into
     * segments that each carry one amount. Each segment gets a fresh record with the same type.
     * Untyped items pass through unchanged with the error texts already set.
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
        // The last token must be an amount. The marker is "tc=" when present, else "=" if any,
        // else "x" when "x " occurs. "12 34 x 10n" gives "x 10n". Text without a marker gives just
        // the amount, and a last token that is not an amount gives an empty string.
        sms = stripPunctuation(sms);
        String delimiter = "";
        if (sms.contains("x ")) {
            delimiter = "x ";
        }
        if (sms.contains("tc=")) {
            delimiter = "tc= ";
        } else if (sms.contains("=") && !sms.contains("tc=")) {
            delimiter = "= ";
        }
        String[] items = sms.split(" ");
        String lastItem = items[items.length - 1];
        if (isAmountToken(lastItem.trim())) {
            return delimiter + lastItem;
        }
        return "";
    }

    public static double applyRateFactor(double money, ValuesRecord mBetRules, int type) {
        // The amount first passes through MoneyRounding.truncateToOneDecimal. Only type 2 with
        // rules is scaled, by the coefficient named in chuyenDe78: HESO77 gives × 1.1, HESO80 ×
        // 1.143 and HESO84 × 1.2, each the named number over 70. HESO70, the default, and any
        // other value leave it unchanged.
        money = MoneyRounding.truncateToOneDecimal(money);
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
        return mBetRules.getInteger("loAn");
    }

    public static int getConstantCode(ValuesRecord mBetRules) {
        // Ignores its argument and returns a fixed value.
        return 22857;
    }

    public static int getBetType(String str) { // 0 la lo, 1 la loxien, 2 la de, 3 la ba cang, 4 la dit nhat, 5 la cang giua, 6 la xien quay, 7 la xien ghep, 8 la dau nhat, 9 la dau db, 10 la lo dau
        // The tests run in order on the start of the chunk: "loa" before "lo ", and "xienquay" and
        // "xienghep" before "xien". "lo" needs a following space, so "lon" is not taken as lô.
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

    static String getTypeLabel(int type) {
        // Display names for the type codes. 11 shows as lô, like 0, and an unknown type gives an
        // empty string.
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
            case 11: return "Lô";
            default: return "";
        }
    }

    /**
     * Counts pairs after removing punctuation: each 2-digit token counts 1 and each 3- or 4-digit
     * token counts 2, so "12 343 5678" gives 1 + 2 + 2 = 5. Other lengths count 0.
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

    /**
     * Inflates result rows into llResult. Types 6 and 7 hold a list of combinations and get one
     * row per combination, with no copy action. Other types get one row listing all numbers, plus
     * a copy button that puts the row text on the clipboard. The unit suffix is d for lô types 0,
     * 10 and 11 and n for the rest.
     */
    public static void addResultView(String ketQuaList, double money, int type, int countXien, LinearLayout llResult, LayoutInflater inflater, Context context) {
        View itemResultView = inflater.inflate(R.layout.item_sms_xuly_con, null, false);
        String tvKetQuaText;
        String strTitle;
        switch (type) {
            case 0: strTitle = "Lô"; tvKetQuaText = " d "; break;
            case 11: strTitle = "Lô"; tvKetQuaText = " d "; break;
            case 1: strTitle = "Xiên " + countXien; tvKetQuaText = " n "; break;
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
                    tvKetQua1.setText(strTitle + ": " + dauSo + " x " + SettingsUtils.formatNumberWithSuffix(money, "") + tvKetQuaText);
                    llResult.addView(itemResultView1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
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
        // The copy button puts the row's displayed text on the clipboard through the system
        // ClipboardManager.
        View btnCopy = itemResultView.findViewById(R.id.btnCoppy);
        final TextView tvKetQua = itemResultView.findViewById(R.id.tvKetQua);
        tvKetQua.setText(strTitle + ": " + dauSo + " x " + SettingsUtils.formatNumberWithSuffix(money, "") + tvKetQuaText);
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

    /**
     * Turns one chunk into records. "haicua" yields a đề record and a đít nhất record with the
     * same text. Text with "phay" after a comma-led 2-digit number, or after 3 digits, is an
     * error, because a decimal comma cannot be told from a list comma: "de 12,13,14,5n" arrives as
     * "14phay5n" after ",". Otherwise getBetType gives the type, and a first chunk without a
     * keyword is typed from its unit and the rules.
     */
    public static ArrayList<ValuesRecord> createBetItems(String str, int phanTu, ValuesRecord mBetRules) {
        Log.d("initItem", "value: " + str);
        str = str.trim();
        ArrayList<ValuesRecord> itemGiaTris = new ArrayList();
        if (str.isEmpty()) {
            return itemGiaTris;
        }
        String lowerStr = stripPunctuation(str);
        if (lowerStr.startsWith("haicua")) {
            ValuesRecord itemDit = new ValuesRecord();
            itemDit.putInt("type", 4);
            itemDit.putString("value", str.replace("haicua", "ditnhat"));
            ValuesRecord itemDe = new ValuesRecord();
            itemDe.putInt("type", 2);
            itemDe.putString("value", str.replace("haicua", "de"));
            itemGiaTris.add(itemDe);
            itemGiaTris.add(itemDit);
            return itemGiaTris;
        } else if (str.contains("phay")) {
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
            if (losTemps.size() > 0) {
                for (int i = 0; i < losTemps.size(); i++) {
                    String lo = losTemps.get(i);
                    // Each ambiguous number is shown in red with its comma restored.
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
        // Only the first chunk (phanTu 0) may omit the keyword. An amount ending in n makes it đề,
        // unless loNghin is CHAPNHAN_NGHIN, in which case n is ambiguous. An amount ending in d
        // makes it lô, unless deDiem is CHAPNHAN_DIEM.
        if (type == -1 && phanTu == 0) {
            if (stripPunctuation(str).endsWith("n")) {
                if (mBetRules != null && mBetRules.getStringOrDefault("loNghin", "").equals("CHAPNHAN_NGHIN")) {
                    ValuesRecord betItemNew = new ValuesRecord();
                    betItemNew.putInt("type", -1);
                    betItemNew.putString("value", str);
                    betItemNew.putString("value_process", str);
                    betItemNew.putBoolean("is_error", true);
                    betItemNew.putString("value_error", highlightRedPadded(str));
                    betItemNew.putString("error_sms", "Khi chọn 1 nghìn(1d) = 1 điểm(1n). Cần ghi rõ loại hình đánh ở đầu là ĐỀ hay LÔ\n VD: de 09 90 x 10d, Lo 00 11 x 50n");
                    itemGiaTris.add(betItemNew);
                    return itemGiaTris;
                } else {
                    type = 2;
                }
            }
            if (stripPunctuation(str).endsWith("d")) {
                if (mBetRules != null && mBetRules.getStringOrDefault("deDiem", "").equals("CHAPNHAN_DIEM")) {
                    ValuesRecord betItemNew = new ValuesRecord();
                    betItemNew.putInt("type", -1);
                    betItemNew.putString("value", str);
                    betItemNew.putString("value_process", str);
                    betItemNew.putBoolean("is_error", true);
                    betItemNew.putString("value_error", highlightRedPadded(str));
                    betItemNew.putString("error_sms", "Khi chọn 1 điểm(1d) = 1 nghìn(1n). Cần ghi rõ loại hình đánh ở đầu là ĐỀ hay LÔ\n VD: de 09 90 x 10d, Lo 00 11 x 50n");
                    itemGiaTris.add(betItemNew);
                    return itemGiaTris;
                } else {
                    type = 0;
                }
            }
        }
        // For ba càng only, an amount after "x" that has no unit but a dot followed by a digit,
        // such as "1.5", makes the item an error.
        String value_error = markAmountWords(str);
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

    /**
     * Formats the message, then starts a new chunk at every token accepted by isBetPrefix, as long
     * as the current chunk has content. createBetItems receives the number of items made so far,
     * so only the first chunk may lack a type keyword.
     */
    public static ArrayList<ValuesRecord> parseSmsItems(Context context, String sms, ValuesRecord mBetRules) {
        Log.d("catChuoiL1", "sms: " + sms);
        ArrayList<ValuesRecord> itemGiaTris = new ArrayList();
        sms = formatSms(context, sms);
        Log.d("catChuoiL1", "formatSms: " + sms);
        String[] items = sms.split(" ");
        String chunk = "";
        for (int i = 0; i < items.length; i++) {
            String token = items[i];
            if (isBetPrefix(token) && !stripPunctuation(chunk).isEmpty()) {
                itemGiaTris.addAll(createBetItems(chunk, itemGiaTris.size(), mBetRules));
                chunk = "";
            }
            chunk = chunk + token + " ";
        }
        if (!stripPunctuation(chunk).isEmpty()) {
            itemGiaTris.addAll(createBetItems(chunk, itemGiaTris.size(), mBetRules));
        }
        return itemGiaTris;
    }

    public static boolean isBetPrefix(String token) {
        // A token counts as the start of a bet by its prefix alone. "lon" is excluded from "lo"
        // while "loa" counts, and "de" matches any token starting with those two letters.
        return token.startsWith("de") || (token.startsWith("lo") && !token.startsWith("lon")) || token.startsWith("xien") || token.startsWith("bacang") || token.startsWith("canggiua") || token.startsWith("ditnhat") || token.startsWith("haicua") || token.startsWith("daunhat") || token.startsWith("daudb");
    }

    /**
     * Cuts text into segments that each end with an amount: a segment closes at an amount token or
     * at the token right after "x", "tc=" or "=". "12 34 x 10n 56 5n" gives "12 34 x 10n" and "56
     * 5n", and splitSegment turns the second into "56 x 5n".
     */
    public static ArrayList<String> splitBySegments(String sms) {
        Log.d("valueNew", "catChuoiL2: " + sms);
        sms = sms.replace(".", " . ").replaceAll("\\s+", " ");
        ArrayList<String> segments = new ArrayList();
        String segment = "";
        boolean hasXText = false; //đã có x trong dãy số không
        String[] items = sms.split(" ");
        for (int i2 = 0; i2 < items.length; i2++) {
            String item = items[i2];
            segment = segment + item + " ";
            // This check runs before the marker test below, so the token right after a marker
            // closes the segment, whatever it is.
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

    /**
     * True when the item ends with n, d or tr and has at least one digit anywhere. Unlike
     * isAmountToken, it does not need a leading digit.
     */
    public static boolean hasAmountSuffix(String item) {
        item = item.trim();
        if ((item.endsWith("n") || item.endsWith("d") || item.endsWith("tr")) && !item.replaceAll("[\\D]", "").trim().isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Segments with an explicit "x " or "= " are kept whole. Otherwise "x" is inserted before each
     * amount token, so "12 34 10n" becomes "12 34 x 10n". A single-token segment is returned
     * unchanged.
     */
    public static ArrayList<String> splitSegment(String sms) {
        sms = sms.replaceAll("\\s+", " ");
        Log.d("catChuoiL3", "sms: " + sms);
        ArrayList<String> smsTemps = new ArrayList();
        if (sms.contains("x ") || sms.contains("= ")) {
            smsTemps.add(sms);
        } else {
            String chunk = "";
            String[] items = sms.split(" ");
            if (items.length == 1) {
                smsTemps.add(sms);
                return smsTemps;
            }
            for (int i = 0; i < items.length; i++) {
                String token = items[i];
                if (isAmountToken(token.trim())) {
                    Log.d("catChuoiL3", "item: " + token);
                    chunk = chunk + "x ";
                    chunk = chunk + token;
                    smsTemps.add(chunk.trim());
                    chunk = "";
                } else {
                    chunk = chunk + token + " ";
                }
            }
            if (!stripPunctuation(chunk).isEmpty()) {
                smsTemps.add(chunk.trim());
            }
        }
        return smsTemps;
    }

    public static boolean isAmountToken(String item) {
        // An amount token starts with a digit and ends with n, d or tr, e.g. "10n", "2tr" or
        // "1,5d"; "dau5n" does not start with a digit and fails.
        if ((item.endsWith("n") || item.endsWith("d") || item.endsWith("tr")) && startsWithDigit(item) && !item.replaceAll("[\\D]", "").trim().isEmpty()) {
            return true;
        }
        return false;
    }

    public static ArrayList<String> splitByBetType(String value) {
        // Xien kinds get their own grouping. Everything else loses its punctuation and is cut into
        // one segment per amount.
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
        // True for digits only. False when characters other than a comma separate digit runs.
        // Otherwise true only if the text ends with a digit followed by n, trn, d or tr. "1,5n"
        // passes, "1.5n" fails on the dot, and "10k" fails on the suffix.
        if (amount.trim().equals(amount.replaceAll("[\\D]", "").trim())) {
            return true;
        }
        if (amount.replace(",", "").replaceAll("[\\D]", " ").trim().contains(" ")) {
            return false;
        }
        for (int i = 0; i < 10; i++) {
            if (amount.endsWith(i + "n") || amount.endsWith(i + "trn") || amount.endsWith(i + "d") || amount.endsWith(i + "tr")) {
                return true;
            }
        }
        return false;
    }

    public static ArrayList<String> expandXien(String sms) {
        Log.d("catChuoiXien", "sms: " + sms);
        // With "xien " and no count, the dots are kept as separate tokens so formatXien can group
        // on them. With a count in the keyword, punctuation is stripped instead.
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
            // A segment split off from a counted bet gets the count keyword back, so "xien2 12 34
            // x 1n 56 78 x 2n" gives two xien2 items.
            if (!(soXiensTempStr.isEmpty() || item.startsWith("xien"))) {
                item = soXiensTempStr + item;
            }
            result.addAll(formatXien(item));
        }
        return result;
    }

    public static void removeItem(ArrayList<String> items, String value) {
        // Removes every copy of value and keeps the order of the rest, rebuilding the caller's
        // list in place.
        ArrayList<String> temps = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            String item = items.get(i);
            if (!item.equals(value)) {
                temps.add(item);
            }
        }
        items.clear();
        items.addAll(temps);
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

    public static void removeItems(ArrayList<String> items, ArrayList<String> bos) {
        // Removes every item that appears in bos, keeping the order and duplicates of the rest,
        // and rebuilds items in place.
        HashMap<String, Boolean> removed = new HashMap();
        ArrayList<String> temps = new ArrayList();
        for (int i = 0; i < bos.size(); i++) {
            removed.put(bos.get(i), true);
            Log.d("processBo", "Bỏ: " + bos.get(i));
        }
        for (int i = 0; i < items.size(); i++) {
            String value = items.get(i);
            if (!removed.containsKey(value)) {
                Log.d("processBo", "value: " + value);
                temps.add(value);
            }
        }
        items.clear();
        items.addAll(temps);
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

    // Parses a combined xien bet string (xienghep2/3/4 followed by number pairs and an amount),
    // validates it and writes the generated combinations, totals and error texts into record.
    public static void parseXienBet(ValuesRecord record, ValuesRecord settings, Context context) {
        // Reads "xienghepN" followed by numbers and an amount. All pairs are collected first;
        // after the count limits are checked, every unordered combination of N distinct pairs is
        // generated and written into the record.
        String value = record.getStringOrDefault("value", "");

        ArrayList<String> listNumer = new ArrayList<>();
        HashMap<String, Boolean> hmlist = new HashMap<>();

        int isOk = 1;
        String valueProcess = "";
        String value_error = "";
        String messing_error = "";

        int divide_all = 0;

        double value_tt = 0;
        double value_each = 0;

        String[] items = value.split(" ");
        boolean read_so = false;
        // tyGia converts units as in processXienBet: n and tr amounts are divided by it, and the
        // final amount is multiplied back.
        int tyGia = SettingsUtils.getTiGiaDiem(context);

        for (String item_org : items) {
            String item = item_org;
            // Only the digits of the token are kept, so "1,5n" becomes "15". The comma is handled
            // later by dividing by 10 per digit after it.
            String word = item.replaceAll("[\\D]", "").trim();

            if (item.equals("x")) {
                read_so = true;
                value_error = value_error + item + " ";
                continue;
            } else if (item.equals("tc=")) {
                read_so = true;
                divide_all = 1;
                value_error = value_error + item + " ";
                continue;
            } else if (item.equals("=")) {
                isOk = 0;
                String m = "Nhập nhằng. Vui lòng chỉ rõ.\n - Nếu mỗi con(mỗi số) bằng thì ghi: \"ms=\" hoặc \"mc=\"\n - Nếu tất cả bằng thì ghi: \"tc=\" hoặc \"tat ca =\"\n";
                if (!messing_error.contains(m))
                    messing_error = messing_error + m;
                value_error = value_error + highlightRedPadded(item);
                read_so = true;
                continue;
            } else if (matchesBetType(7, item)) {
                isOk = 0;
                String m = "Không đúng định dạng. Cần ghi rõ de(Đề), lo(Lô), xien(Xiên), bacang(Ba Càng)...\n";
                if (!messing_error.contains(m))
                    messing_error = messing_error + m;
                value_error = value_error + highlightRedPadded(item);
                continue;
            }
            if (read_so) {

                Log.d("processBoSoXienQuay","item: "+item);
                // kiem tra tien
                if (!startsWithDigit(item) || word.isEmpty() || !isPlainAmount(item)) {
                    isOk = 0;
                    String m = "Không hiểu được giá trị tiền\n";
                    if (!messing_error.contains(m))
                        messing_error = messing_error + m;
                    value_error = value_error + highlightRedPadded(item);
                    value_tt = -1;
                    continue;
                }
                value_tt = Float.parseFloat(word);
                if (item.endsWith("tr")) value_tt = value_tt * 1000 / tyGia;

                if (item.endsWith("trn")) value_tt = value_tt * 100;

                // Bare digits are rejected: a unit is required.
                if (!item.endsWith("n") && !item.endsWith("tr") && !item.endsWith("d")) {
                    isOk = 0;
                    String m = "Xiên phải kết thúc bằng n hoặc d\n";
                    if (!messing_error.contains(m))
                        messing_error = messing_error + m;
                    value_error = value_error + highlightRedPadded(item);
                    continue;
                }

                if (item.endsWith("n")) value_tt = value_tt / tyGia;
                if (item.endsWith("d") && (divide_all == 1)) {
                    isOk = 0;
                    String m = "Tất cả bằng phải đi cùng giá trị tiền\n";
                    if (!messing_error.contains(m))
                        messing_error = messing_error + m;
                    value_error = value_error + highlightRedPadded(item);
                    continue;
                }
                // Each digit after the comma is one decimal place: "1,5n" gives 15, then 1.5.
                if (item.contains(","))// tiền lẻ
                    value_tt = value_tt / Math.pow(10, item.substring(item.indexOf(",")).replaceAll("[\\D]", "").length());
                value_error = value_error + item + " ";
            } else {
                String m;
                if (item.equals("xienghep2") || item.equals("xienghep3") || item.equals("xienghep4")) {
                    value_error = value_error + item + " ";
                    continue;
                }
                if (!startsWithDigit(item)) {
                    isOk = 0;
                    m = "Không hiểu \"" + item + "\"\n";
                    if (!messing_error.contains(m))
                        messing_error = messing_error + m;
                    value_error = value_error + highlightRedPadded(item);
                    continue;
                }

                if (word.length() == 1 || word.length() > 4) {
                    isOk = 0;
                    m = "Xiên phải là các cặp số: 01 02 03...232 sẽ hiểu là 23 và 32. 2345 sẽ hiểu là 23 và 45.\n";
                    if (!messing_error.contains(m))
                        messing_error = messing_error + m;
                    value_error = value_error + highlightRedPadded(item);
                    continue;
                }

                String n1, n2;
                if (word.length() == 2) {
                    // The pair is added to listNumer before the duplicate test, and hmlist is
                    // never cleared. A repeat anywhere in the bet is rejected, but it still counts
                    // toward kt.
                    listNumer.add(word);
                    if (hmlist.containsKey(word)) {
                        if (!messing_error.contains("Các cặp số của xiên không được trùng nhau.\n")) {
                            messing_error = messing_error + "Các cặp số của xiên không được trùng nhau.\n";
                        }
                        isOk = 0;
                        value_error = value_error + highlightRedPadded(item);
                        continue;
                    }
                    hmlist.put(word, true);
                }

                if (word.length() == 3) {
                    if (!word.substring(0, 1).equals(word.substring(2, 3)) || word.substring(0, 1).equals(word.substring(1, 2))) {
                        m = "Không xác định được các cặp liền nhau.\n - Các cặp 3 số liền nhau phải có định dạng 121 343\n";
                        if (!messing_error.contains(m))
                            messing_error = messing_error + m;
                        isOk = 0;
                        value_error = value_error + highlightRedPadded(item);
                        continue;
                    }

                    n1 = word.substring(0, 2);
                    n2 = word.substring(1, 3);
                    listNumer.add(n1);
                    listNumer.add(n2);

                    if (hmlist.containsKey(n1) || hmlist.containsKey(n2) || n1.equals(n2)) {
                        if (!messing_error.contains("Các cặp số của xiên không được trùng nhau.\n")) {
                            messing_error = messing_error + "Các cặp số của xiên không được trùng nhau.\n";
                        }
                        isOk = 0;
                        value_error = value_error + highlightRedPadded(item);
                        continue;
                    }

                    hmlist.put(n1, true);
                    hmlist.put(n2, true);
                }

                if (word.length() == 4) {
                    n1 = word.substring(0, 2);
                    n2 = word.substring(2, 4);
                    listNumer.add(n1);
                    listNumer.add(n2);

                    if (hmlist.containsKey(n1) || hmlist.containsKey(n2) || n1.equals(n2)) {
                        if (!messing_error.contains("Các cặp số của xiên không được trùng nhau.\n")) {
                            messing_error = messing_error + "Các cặp số của xiên không được trùng nhau.\n";
                        }
                        isOk = 0;
                        value_error = value_error + highlightRedPadded(item);
                        continue;
                    }

                    hmlist.put(n1, true);
                    hmlist.put(n2, true);
                }
                value_error = value_error + item + " ";
            }
        }

        if (value_tt == 0) {
            if (read_so)
                messing_error = "Không đúng định dạng. Thiếu giá trị tiền. \n";
            else
                messing_error = "Không đúng định dạng. \n";
            record.putBoolean("is_error", true);
            record.putString("value_process", value);
            record.putString("value_error", highlightRedPadded(value));
            record.putString("error_sms", messing_error);
            return;
        }
        // processing so

        int kt = listNumer.size();
        // The size limits apply also when a token error was found. They bound the generated list,
        // for example to C(20,2)=190 pairs or C(20,3)=1140 triples.
        if (value.startsWith("xienghep2") && (kt < 3 || kt > 20)) {
            record.putBoolean("is_error", true);
            record.putString("value_process", value);
            record.putString("value_error", highlightRedPadded(value));
            record.putString("error_sms", "Không đưa ra được số cược xiên. Vì tránh trường hợp tràn bộ nhớ nên Xiên ghép 2 chỉ chấp nhận từ 03 đến 20 cặp số. Các cặp số đó không được giống nhau");
            return;
        }

        if (value.startsWith("xienghep3") && (kt < 3 || kt > 20)) {
            record.putBoolean("is_error", true);
            record.putString("value_process", value);
            record.putString("value_error", highlightRedPadded(value));
            record.putString("error_sms", "Không đưa ra được số cược xiên. Vì tránh trường hợp tràn bộ nhớ nên Xiên ghép 3 chỉ chấp nhận từ 03 đến 20 cặp số. Các cặp số đó không được giống nhau");
            return;
        }

        if (value.startsWith("xienghep4") && (kt < 4 || kt > 15)) {
            record.putBoolean("is_error", true);
            record.putString("value_process", value);
            record.putString("value_error", highlightRedPadded(value));
            record.putString("error_sms", "Không đưa ra được số cược xiên. Vì tránh trường hợp tràn bộ nhớ nên Xiên ghép 4 chỉ chấp nhận từ 03 đến 15 cặp số. Các cặp số đó không được giống nhau");
            return;
        }

        //creat list
        HashMap<String, Boolean> seenKeys = new HashMap<>();
        // seenKeys holds the sorted key of each combination already emitted, so permutations of
        // the same pairs are emitted once.
        JSONArray result = new JSONArray();

        if (value.startsWith("xienghep2")) {
            for (int i = 0; i < kt; i++) {
                for (int j = i + 1; j < kt; j++) {
                    // buildSortedKey gets a fresh array, so its in-place sort does not change
                    // listNumer.
                    String hmkey = buildSortedKey(new int[]{Integer.valueOf(listNumer.get(i)), Integer.valueOf(listNumer.get(j))});
                    if (!seenKeys.containsKey(hmkey)) {
                        seenKeys.put(hmkey, true);
                        JSONArray data = new JSONArray().put(listNumer.get(i)).put(listNumer.get(j));
                        result.put(data);
                    }
                }
            }
        }

        if (value.startsWith("xienghep3")) {
            JSONObject jsonObject = null;
            // All kt³ ordered triples are visited. The JSONObject keeps one key per distinct
            // value, so a triple with a repeat has fewer than 3 keys and is skipped. With 20 pairs
            // that is 8000 iterations for C(20,3) = 1140 triples.
            for (int i = 0; i < kt; i++) {
                for (int j = 0; j < kt; j++) {
                    for (int l = 0; l < kt; l++) {
                        String so1 = listNumer.get(i);
                        String so2 = listNumer.get(j);
                        String so3 = listNumer.get(l);

                        // skip combinations that repeat a number
                        try {
                            jsonObject = new JSONObject();
                            jsonObject.put(so1, so1);
                            jsonObject.put(so2, so2);
                            jsonObject.put(so3, so3);
                            if (jsonObject.length() != 3) continue;
                        } catch (Exception e) {
                        }

                        String hmkey = buildSortedKey(new int[]{Integer.valueOf(so1), Integer.valueOf(so2), Integer.valueOf(so3)});
                        if (!seenKeys.containsKey(hmkey)) {
                            seenKeys.put(hmkey, true);
                            JSONArray data = new JSONArray().put(so1).put(so2).put(so3);
                            result.put(data);
                        }
                    }
                }
            }
        }

        if (value.startsWith("xienghep4")) {
            JSONObject jsonObject = null;
            // Same scheme with kt⁴ ordered choices: 15 pairs give 50625 iterations and C(15,4) =
            // 1365 combinations.
            for (int i = 0; i < kt; i++) {
                for (int j = 0; j < kt; j++) {
                    for (int l = 0; l < kt; l++) {
                        for (int m = 0; m < kt; m++) {
                            String so1 = listNumer.get(i);
                            String so2 = listNumer.get(j);
                            String so3 = listNumer.get(l);
                            String so4 = listNumer.get(m);

                            // skip combinations that repeat a number
                            try {
                                jsonObject = new JSONObject();
                                jsonObject.put(so1, so1);
                                jsonObject.put(so2, so2);
                                jsonObject.put(so3, so3);
                                jsonObject.put(so4, so4);
                                if (jsonObject.length() != 4) continue;
                            } catch (Exception e) {
                            }

                            String hmkey = buildSortedKey(new int[]{Integer.valueOf(so1), Integer.valueOf(so2), Integer.valueOf(so3), Integer.valueOf(so4)});
                            if (!seenKeys.containsKey(hmkey)) {
                                seenKeys.put(hmkey, true);
                                JSONArray data = new JSONArray().put(so1).put(so2).put(so3).put(so4);
                                result.put(data);
                            }
                        }
                    }
                }
            }
        }

        // total_cap counts the generated combinations.
        int total_cap = result.length();
        // With "tc=" the amount is divided by the combination count before converting with tyGia
        // and applying the xien discount.
        value_each = applyDiscount(tyGia * (divide_all != 0 ? value_tt / total_cap : value_tt), settings, 1);
        double value_tt1 = total_cap * value_each;
        String total_tien = String.valueOf(value_tt1);

        valueProcess = " [" + getTypeLabel(7) + " " + total_cap + " cặp: "
                + SettingsUtils.formatNumberWithSuffix(value_tt1, "") + " điểm]";

        record.putString("value_process", valueProcess);
        record.putInt("total_cap", total_cap);
        record.putString("total_tien", total_tien);
        record.putString("ketqua", result.toString());
        // As in the other processors, the record carries results even when is_error is true.
        record.putBoolean("is_error", isOk == 0);
        record.putString("value_error", value_error);
        record.putString("error_sms", messing_error);
        record.putDouble("tien", value_each);
    }

    /**
     * Mỗi cụm từ khoá có thể sinh ra một tập số riêng.
     * Hàm trả về danh sách con số (2 ký tự) thay cho việc giữ nguyên cụm chữ.
     *
     * @return danh sách đã mở rộng hoặc rỗng nếu không phải từ khoá đặc biệt.
     */
    public static ArrayList<String> selectNamedPairs(String s) {
        // Quick exit: a name without "va", "cua", "ghep" or "bor" cannot be compound.
        if (!s.contains("va") && !s.contains("cua") && !s.contains("ghep") && !s.contains("bor")) {
            return new ArrayList<>();
        }

        // Each relation means the same for all head and tail sets. "va" concatenates both sets, so
        // numbers in both appear twice. "cua" and "ghep" give the numbers in both. "bor" gives the
        // head set minus the tail set. Example: "daubecuaditbe" gives the 25 numbers whose digits
        // are both 0 to 4.
        if (s.equals("daubevaditbe")) {
            ArrayList<String> nums = splitNumbers("00 01 02 03 04 05 06 07 08 09 10 11 12 13 14 15 16 17 18 19 20 21 22 23 24 25 26 27 28 29 30 31 32 33 34 35 36 37 38 39 40 41 42 43 44 45 46 47 48 49");
            nums.addAll(splitNumbers("00 01 02 03 04 10 11 12 13 14 20 21 22 23 24 30 31 32 33 34 40 41 42 43 44 50 51 52 53 54 60 61 62 63 64 70 71 72 73 74 80 81 82 83 84 90 91 92 93 94"));
            return nums;
        } else if (s.equals("daubecuaditbe")) {
            return splitNumbers("00 01 02 03 04 10 11 12 13 14 20 21 22 23 24 30 31 32 33 34 40 41 42 43 44");
        } else if (s.equals("daubeghepditbe")) {
            return splitNumbers("00 01 02 03 04 10 11 12 13 14 20 21 22 23 24 30 31 32 33 34 40 41 42 43 44");
        } else if (s.equals("daubeborditbe")) {
            return splitNumbers("05 06 07 08 09 15 16 17 18 19 25 26 27 28 29 35 36 37 38 39 45 46 47 48 49");
        } else if (s.equals("daulonvaditbe")) {
            ArrayList<String> nums = splitNumbers("50 51 52 53 54 55 56 57 58 59 60 61 62 63 64 65 66 67 68 69 70 71 72 73 74 75 76 77 78 79 80 81 82 83 84 85 86 87 88 89 90 91 92 93 94 95 96 97 98 99");
            nums.addAll(splitNumbers("00 01 02 03 04 10 11 12 13 14 20 21 22 23 24 30 31 32 33 34 40 41 42 43 44 50 51 52 53 54 60 61 62 63 64 70 71 72 73 74 80 81 82 83 84 90 91 92 93 94"));
            return nums;
        } else if (s.equals("dauloncuaditbe")) {
            return splitNumbers("50 51 52 53 54 60 61 62 63 64 70 71 72 73 74 80 81 82 83 84 90 91 92 93 94");
        } else if (s.equals("daulonghepditbe")) {
            return splitNumbers("50 51 52 53 54 60 61 62 63 64 70 71 72 73 74 80 81 82 83 84 90 91 92 93 94");
        } else if (s.equals("daulonborditbe")) {
            return splitNumbers("55 56 57 58 59 65 66 67 68 69 75 76 77 78 79 85 86 87 88 89 95 96 97 98 99");
        } else if (s.equals("daulonvaditlon")) {
            ArrayList<String> nums = splitNumbers("50 51 52 53 54 55 56 57 58 59 60 61 62 63 64 65 66 67 68 69 70 71 72 73 74 75 76 77 78 79 80 81 82 83 84 85 86 87 88 89 90 91 92 93 94 95 96 97 98 99");
            nums.addAll(splitNumbers("05 06 07 08 09 15 16 17 18 19 25 26 27 28 29 35 36 37 38 39 45 46 47 48 49 55 56 57 58 59 65 66 67 68 69 75 76 77 78 79 85 86 87 88 89 95 96 97 98 99"));
            return nums;
        } else if (s.equals("dauloncuaditlon")) {
            return splitNumbers("55 56 57 58 59 65 66 67 68 69 75 76 77 78 79 85 86 87 88 89 95 96 97 98 99");
        } else if (s.equals("daulonghepditlon")) {
            return splitNumbers("55 56 57 58 59 65 66 67 68 69 75 76 77 78 79 85 86 87 88 89 95 96 97 98 99");
        } else if (s.equals("daulonborditlon")) {
            return splitNumbers("50 51 52 53 54 60 61 62 63 64 70 71 72 73 74 80 81 82 83 84 90 91 92 93 94");
        } else if (s.equals("daubevaditlon")) {
            ArrayList<String> nums = splitNumbers("00 01 02 03 04 05 06 07 08 09 10 11 12 13 14 15 16 17 18 19 20 21 22 23 24 25 26 27 28 29 30 31 32 33 34 35 36 37 38 39 40 41 42 43 44 45 46 47 48 49");
            nums.addAll(splitNumbers("05 06 07 08 09 15 16 17 18 19 25 26 27 28 29 35 36 37 38 39 45 46 47 48 49 55 56 57 58 59 65 66 67 68 69 75 76 77 78 79 85 86 87 88 89 95 96 97 98 99"));
            return nums;
        } else if (s.equals("daubecuaditlon")) {
            return splitNumbers("05 06 07 08 09 15 16 17 18 19 25 26 27 28 29 35 36 37 38 39 45 46 47 48 49");
        } else if (s.equals("daubeghepditlon")) {
            return splitNumbers("05 06 07 08 09 15 16 17 18 19 25 26 27 28 29 35 36 37 38 39 45 46 47 48 49");
        } else if (s.equals("daubeborditlon")) {
            return splitNumbers("00 01 02 03 04 10 11 12 13 14 20 21 22 23 24 30 31 32 33 34 40 41 42 43 44");
        } else if (s.equals("daulevaditle")) {
            ArrayList<String> nums = splitNumbers("10 11 12 13 14 15 16 17 18 19 30 31 32 33 34 35 36 37 38 39 50 51 52 53 54 55 56 57 58 59 70 71 72 73 74 75 76 77 78 79 90 91 92 93 94 95 96 97 98 99");
            nums.addAll(splitNumbers("01 03 05 07 09 11 13 15 17 19 21 23 25 27 29 31 33 35 37 39 41 43 45 47 49 51 53 55 57 59 61 63 65 67 69 71 73 75 77 79 81 83 85 87 89 91 93 95 97 99"));
            return nums;
        } else if (s.equals("daulecuaditle")) {
            return splitNumbers("11 13 15 17 19 31 33 35 37 39 51 53 55 57 59 71 73 75 77 79 91 93 95 97 99");
        } else if (s.equals("dauleghepditle")) {
            return splitNumbers("11 13 15 17 19 31 33 35 37 39 51 53 55 57 59 71 73 75 77 79 91 93 95 97 99");
        } else if (s.equals("dauleborditle")) {
            return splitNumbers("10 12 14 16 18 30 32 34 36 38 50 52 54 56 58 70 72 74 76 78 90 92 94 96 98");
        } else if (s.equals("dauchanvaditle")) {
            ArrayList<String> nums = splitNumbers("00 01 02 03 04 05 06 07 08 09 20 21 22 23 24 25 26 27 28 29 40 41 42 43 44 45 46 47 48 49 60 61 62 63 64 65 66 67 68 69 80 81 82 83 84 85 86 87 88 89");
            nums.addAll(splitNumbers("01 03 05 07 09 11 13 15 17 19 21 23 25 27 29 31 33 35 37 39 41 43 45 47 49 51 53 55 57 59 61 63 65 67 69 71 73 75 77 79 81 83 85 87 89 91 93 95 97 99"));
            return nums;
        } else if (s.equals("dauchancuaditle")) {
            return splitNumbers("01 03 05 07 09 21 23 25 27 29 41 43 45 47 49 61 63 65 67 69 81 83 85 87 89");
        } else if (s.equals("dauchanghepditle")) {
            return splitNumbers("01 03 05 07 09 21 23 25 27 29 41 43 45 47 49 61 63 65 67 69 81 83 85 87 89");
        } else if (s.equals("dauchanborditle")) {
            return splitNumbers("00 02 04 06 08 20 22 24 26 28 40 42 44 46 48 60 62 64 66 68 80 82 84 86 88");
        } else if (s.equals("dauchanvaditchan")) {
            ArrayList<String> nums = splitNumbers("00 01 02 03 04 05 06 07 08 09 20 21 22 23 24 25 26 27 28 29 40 41 42 43 44 45 46 47 48 49 60 61 62 63 64 65 66 67 68 69 80 81 82 83 84 85 86 87 88 89");
            nums.addAll(splitNumbers("00 02 04 06 08 10 12 14 16 18 20 22 24 26 28 30 32 34 36 38 40 42 44 46 48 50 52 54 56 58 60 62 64 66 68 70 72 74 76 78 80 82 84 86 88 90 92 94 96 98"));
            return nums;
        } else if (s.equals("dauchancuaditchan")) {
            return splitNumbers("00 02 04 06 08 20 22 24 26 28 40 42 44 46 48 60 62 64 66 68 80 82 84 86 88");
        } else if (s.equals("dauchanghepditchan")) {
            return splitNumbers("00 02 04 06 08 20 22 24 26 28 40 42 44 46 48 60 62 64 66 68 80 82 84 86 88");
        } else if (s.equals("dauchanborditchan")) {
            return splitNumbers("01 03 05 07 09 21 23 25 27 29 41 43 45 47 49 61 63 65 67 69 81 83 85 87 89");
        } else if (s.equals("daulevaditchan")) {
            ArrayList<String> nums = splitNumbers("10 11 12 13 14 15 16 17 18 19 30 31 32 33 34 35 36 37 38 39 50 51 52 53 54 55 56 57 58 59 70 71 72 73 74 75 76 77 78 79 90 91 92 93 94 95 96 97 98 99");
            nums.addAll(splitNumbers("00 02 04 06 08 10 12 14 16 18 20 22 24 26 28 30 32 34 36 38 40 42 44 46 48 50 52 54 56 58 60 62 64 66 68 70 72 74 76 78 80 82 84 86 88 90 92 94 96 98"));
            return nums;
        } else if (s.equals("daulecuaditchan")) {
            return splitNumbers("10 12 14 16 18 30 32 34 36 38 50 52 54 56 58 70 72 74 76 78 90 92 94 96 98");
        } else if (s.equals("dauleghepditchan")) {
            return splitNumbers("10 12 14 16 18 30 32 34 36 38 50 52 54 56 58 70 72 74 76 78 90 92 94 96 98");
        } else if (s.equals("dauleborditchan")) {
            return splitNumbers("11 13 15 17 19 31 33 35 37 39 51 53 55 57 59 71 73 75 77 79 91 93 95 97 99");
        }
        return new ArrayList<>();
    }

    /**
     * Giữ lại các số của {@code source} có trong {@code whiteList}. Sau đó xoá sạch kết quả cũ, chèn kết quả mới.
     */
    public static void retainCommon(ArrayList<String> source, ArrayList<String> whiteList) {
        // Keeps the order and duplicates of source. The list is rebuilt in place, so callers
        // holding it see the result.
        HashMap<String, Boolean> lookup = new HashMap<>();
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < whiteList.size(); i++) {
            lookup.put(whiteList.get(i), true);
        }

        for (int i = 0; i < source.size(); i++) {
            String s = source.get(i);
            if (lookup.containsKey(s)) {
                list.add(s);
            }
        }
        source.clear();
        source.addAll(list);
    }

    /**
     * Với mỗi chữ số trong chuỗi, lặp từ 0-9 để sinh các số 2 chữ số bắt đầu hoặc kết thúc
     * bằng chữ số đó. Với tiền tố {@code chamlt}, số kép chỉ được thêm một lần, các số còn lại
     * được thêm không kiểm tra trùng.
     */
    public static ArrayList<String> expandDigitPairs2(String bet) {
        boolean isLOTruot = bet.startsWith("chamlt");
        ArrayList<String> out = new ArrayList<>();
        char[] chars = bet.replaceAll("[\\D]", "").trim().toCharArray();

        // Example: "cham12" gives 36 distinct pairs, 19 per digit less the shared 12 and 21. With
        // "chamlt12" only doubles are checked, so 12 and 21 appear twice, once from each digit,
        // giving 19 entries per digit.
        for (int i = 0; i < chars.length; i++) {
            for (int n = 0; n < 10; n++) {
                String one = String.valueOf(chars[i]);
                String tailPair = n + one;
                String headPair = one + n;
                if (isLOTruot) {
                    if ((n + "").equals(one)) {
                        if (!out.contains(tailPair)) {
                            out.add(tailPair);
                        }
                        continue;
                    }
                    out.add(tailPair);
                    out.add(headPair);
                } else {
                    if (!out.contains(tailPair)) {
                        out.add(tailPair);
                    }
                    if (!out.contains(headPair)) {
                        out.add(headPair);
                    }
                }
            }
        }
        return out;
    }

    public static String cleanMessage(String sms) {
        Log.d("removeString", "sms: " + sms);
        // The spaces added around the text let labels at its very start or end match patterns that
        // need a space on both sides.
        String result = " " + sms.replace("ghi em con", "").replace("them", "") + " ";

        result = result.replace(".t", ". t")
                .replace("..", ".")
                .replace("skl", "satkeplech");
        // Separates numbers from 1 to 200 that are glued to bet keywords, and deletes
        // message-number labels such as "t5", "t.5" or "tin 12" in those forms.
        for (int i = 200; i > 0; i--) {
            result = result.replace(i + "de", i + " de");
            result = result.replace(i + "lo", i + " lo");
            result = result.replace(i + "xien", i + " xien");
            result = result.replace(i + "bacang", i + " bacang");
            result = result.replace(i + "datnhat", i + " datnhat");
            result = result.replace(i + "ditnhat", i + " ditnhat");
            result = result.replace(i + "daudb", i + " daudb");
            result = result.replace(i + "canggiua", i + " canggiua");

            result = result.replace(" t" + i + " ", " ");
            result = result.replace(" t." + i + " ", " ");
            result = result.replace(" t " + i + " ", " ");
            result = result.replace(" t-" + i + " ", " ");
            result = result.replace(" t" + i + " ", " ");
            result = result.replace(" t," + i + " ", " ");
            result = result.replace(" t;" + i + " ", " ");
            result = result.replace(" t:" + i + " ", " ");
            result = result.replace(" t(" + i + ")", " ");
            result = result.replace(" tin" + i + " ", " ");
            result = result.replace(" tin." + i + " ", " ");
            result = result.replace(" tin " + i + " ", " ");
            result = result.replace(" tin-" + i + " ", " ");
            result = result.replace(" tin_" + i + " ", " ");
            result = result.replace(" tin," + i + " ", " ");
            result = result.replace(" tin;" + i + " ", " ");
            result = result.replace(" tin:" + i + " ", " ");
            result = result.replace(" tin(" + i + ")", " ");
            result = result.replace(" t" + i + ":", " ");
            result = result.replace(" t " + i + ":", " ");
            result = result.replace(" t" + i + ".", " ");
            result = result.replace(" t " + i + ".", " ");
            result = result.replace(" tin" + i + ":", " ");
            result = result.replace(" tin " + i + ":", " ");
            result = result.replace(" tin" + i + ".", " ");
            result = result.replace(" tin " + i + ".", " ");
        }
        result = result.trim();
        Log.d("removeString", "trim: " + result);

        // One trailing separator is dropped after trimming.
        if (result.endsWith(".") || result.endsWith(",") || result.endsWith(";")) {
            result = result.substring(0, result.length() - 1);
        }
        Log.d("removeString", "substring: " + result);
        // Padding uses plain substrings, so "de" inside "den" is padded too; later normalization
        // rejoins such splits.
        return result.replace("de", " de ")
                .replace("lo", " lo ")
                .replace("bacang", " bacang ")
                .replace("canggiua", " canggiua ")
                .replace("daunhat", " daunhat ")
                .replace("ditnhat", " ditnhat ")
                .replace("daudb", " daudb ")
                .replace("dau de", " daudb ")
                .replace("&#8204;", " ")
                .replaceAll("\\s+", " ");
    }

    /**
     * Chuỗi phải chứa đúng hai chữ số a, b. Trả về tất cả các số 2 chữ số có cả hai chữ số
     * nằm trong khoảng [a..b]; rỗng nếu không đúng hai chữ số.
     */
    public static ArrayList<String> rangePairs(String s) {
        // Example: "dan28" gives every pair whose digits both lie between 2 and 8, 7 × 7 = 49
        // pairs. "dan82" gives none because the loops do not run.
        ArrayList<String> out = new ArrayList<>();

        char[] ds = s.replaceAll("[\\D]", "").trim().toCharArray();
        if (ds.length != 2) {
            return out;
        }
        int start = Integer.valueOf(String.valueOf(ds[0]));
        int end = Integer.valueOf(String.valueOf(ds[1]));
        for (int i = start; i <= end; i++) {
            for (int j = start; j <= end; j++) {
                out.add(i + "" + j);
            }
        }
        return out;
    }

    /**
     * Tách ký tự {@code @} khỏi chữ, gắn lại vào chữ số liền kề, rồi bỏ các từ vừa bắt đầu
     * vừa kết thúc bằng {@code @}.
     */
    public static String removeAtMarkers(String s) {
        // Example: "abc@12@" becomes "abc @12@ " after the loop, and the word "@12@" is dropped,
        // leaving "abc".
        String result = s.replaceAll("@", " @ ");
        Log.d("replateACong", result);
        for (int i = 0; i < 10; i++) {
            result = result.replaceAll("@ " + i, " @" + i).replaceAll("\\s+", " ").replaceAll(i + " @", i + "@ ");
        }
        Log.d("replateACong", result);
        String[] words = result.replaceAll("\\s+", " ").trim().split(" ");
        String out = "";
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            if (!word.startsWith("@") || !word.endsWith("@")) {
                out = out + word + " ";
            }
        }
        return out.trim();
    }

    /**
     * Với mỗi chữ số trong chuỗi, trả về 10 số 2 chữ số bắt đầu bằng chữ số đó.
     */
    public static ArrayList<String> headPairs(String s) {
        // "dau12" gives 10 to 19 and then 20 to 29; a repeated digit repeats its ten pairs.
        ArrayList<String> out = new ArrayList<>();
        char[] ds = s.replaceAll("[\\D]", "").trim().toCharArray();
        for (int i = 0; i < ds.length; i++) {
            for (int n = 0; n < 10; n++) {
                out.add("" + ds[i] + n);
            }
        }
        return out;
    }

    /**
     * Đổi các từ khoá không dấu sang chữ tiếng Việt có dấu để hiển thị.
     */
    public static String expandAbbreviations(String s) {
        // Uses plain substring replacement, so "cua", "boj" and "bor" are expanded inside longer
        // words too.
        return s.replace("hangchuot", "d\u00e2y chu\u1ed9t").replace("hangtrau", "d\u00e2y tr\u00e2u")
                .replace("hangdan", "d\u00e2y h\u1ed5").replace("hangmeo", "d\u00e2y m\u00e8o")
                .replace("hangrong", "d\u00e2y r\u1ed3ng").replace("hangran", "d\u00e2y r\u1eafn")
                .replace("hangngua", "d\u00e2y ng\u1ef1a").replace("hangmui", "d\u00e2y m\u00f9i")
                .replace("hangkhi", "d\u00e2y kh\u1ec9").replace("hangga", "d\u00e2y g\u00e0")
                .replace("hanglon", "d\u00e2y l\u1ee3n").replace("cua", "c\u1ee7a ").replace("boj", "b\u1ed9 ")
                .replace("bor", "b\u1ecf ");
    }

    /**
     * Với mỗi chữ số trong chuỗi, trả về các số bắt đầu rồi các số kết thúc bằng chữ số đó.
     */
    public static ArrayList<String> digitPairsBothOrders(String s) {
        // For each digit, its 10 head pairs then its 10 tail pairs, so the double appears twice:
        // "daudit1" gives 20 entries with 11 twice.
        ArrayList<String> out = new ArrayList<>();
        char[] ds = s.replaceAll("[\\D]", "").trim().toCharArray();
        for (int i = 0; i < ds.length; i++) {
            out.addAll(headPairs(String.valueOf(ds[i])));
            out.addAll(tailPairs(String.valueOf(ds[i])));
        }
        return out;
    }

    /**
     * Đổi dấu phẩy thập phân trước đơn vị tiền thành {@code phay}, đổi {@code a/b} thành {@code a b}
     * và gộp các cách viết "triệu nghìn" về {@code trieu}.
     */
    public static String normalizeThousands(String s) {
        // Only one digit after the comma is recognised. "1,5n" and "1,5 n" become "1phay5n", which
        // stripPunctuation later turns back into "1,5n" after other commas have become spaces.
        // "3/4" becomes "3 4".
        for (int i = 0; i < 10; i++) {
            for (int n = 0; n < 10; n++) {
                s = s.replace(i + "," + n + "d", i + "phay" + n + "d")
                        .replace(i + "," + n + "n", i + "phay" + n + "n")
                        .replace(i + "," + n + "tr", i + "phay" + n + "tr")
                        .replace(i + "," + n + " d", i + "phay" + n + "d")
                        .replace(i + "," + n + " n", i + "phay" + n + "n")
                        .replace(i + "," + n + " tr", i + "phay" + n + "tr").replace(i + "/" + n, i + " " + n);
            }
        }
        // Spelling variants of "trieu nghin", with j or other forms of the second word, collapse
        // to "trieu".
        return s.replace("trieunghin", "trieu").replace("trjeunghin", "trieu").replace("trieu nghin", "trieu")
                .replace("trjeu nghin", "trieu").replace("trieungjn", "trieu").replace("trjeungjn", "trieu")
                .replace("trieu ngjn", "trieu").replace("trjeu ngjn", "trieu").replace("trieungin", "trieu")
                .replace("trjeungin", "trieu").replace("trieu ngin", "trieu").replace("trjeu ngin", "trieu")
                .replace("trieungan", "trieu").replace("trjeungan", "trieu").replace("trieu ngan", "trieu")
                .replace("trjeu ngan", "trieu").replace("trieun", "trieu").replace("trjeun", "trieu")
                .replace("trieu n", "trieu").replace("trjeu n", "trieu").replaceAll("\\s+", " ");
    }

    /**
     * Dạng {@code <chữ số> ghep <chữ số>}: ghép mỗi chữ số bên trái với mỗi chữ số bên phải.
     */
    public static ArrayList<String> crossPairs(String s) {
        // Splits on "ghep" and pairs every head digit with every tail digit in numeric order:
        // "dau12ghepdit34" gives 13, 14, 23, 24. A digit given twice contributes once.
        ArrayList<String> out = new ArrayList<>();
        String[] parts = s.split("ghep");
        if (parts.length < 2) {
            return out;
        }
        String left = parts[0].replaceAll("[\\D]", "").trim();
        String right = parts[1].replaceAll("[\\D]", "").trim();
        for (int i = 0; i < 10; i++) {
            String head = "" + i;
            for (int n = 0; n < 10; n++) {
                String tail = "" + n;
                if (left.contains(head) && right.contains(tail)) {
                    out.add(head + tail);
                }
            }
        }
        return out;
    }

    /**
     * Đổi dấu chấm thập phân có khoảng trắng ({@code a . b}) trước đơn vị tiền thành {@code phay}.
     */
    public static String normalizeDecimalCommas(String s) {
        // normalizeDelimiters turns "1.5n" into "1 . 5n"; this joins it into "1phay5n" so it is
        // not read as two numbers. Only one digit after the dot is handled.
        for (int i = 0; i < 10; i++) {
            for (int n = 0; n < 10; n++) {
                s = s.replace(i + " . " + n + "d", i + "phay" + n + "d")
                        .replace(i + " . " + n + "n", i + "phay" + n + "n");
            }
        }
        return s.replaceAll("\\s+", " ");
    }

    /**
     * Với mỗi chữ số trong chuỗi, trả về 10 số 2 chữ số kết thúc bằng chữ số đó.
     */
    public static ArrayList<String> tailPairs(String s) {
        // "dit3" gives 03, 13 and so on up to 93.
        ArrayList<String> out = new ArrayList<>();
        char[] ds = s.replaceAll("[\\D]", "").trim().toCharArray();
        for (int i = 0; i < ds.length; i++) {
            for (int n = 0; n < 10; n++) {
                out.add("" + n + ds[i]);
            }
        }
        return out;
    }

    /**
     * Thay dấu câu bằng khoảng trắng, rồi đổi {@code phay} lại thành dấu phẩy.
     */
    public static String stripPunctuation(String s) {
        // Commas become spaces first and "phay" becomes a comma last, so every comma in the result
        // comes from a "phay", such as the ones made by normalizeThousands or normalizeDecimalCommas.
        return s.replace(":", " ").replace(";", " ").replace(",", " ").replace("-", " ").replace("'", " ")
                .replace("\"", " ").replace("\"", " ").replace(".", " ").replace("(", " ").replace(")", " ")
                .replace("_", " ").replace("phay", ",").replaceAll("\\s+", " ").trim();
    }
}
