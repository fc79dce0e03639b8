package app.lottery;

import android.content.Context;
import android.util.Log;
import app.model.ValuesRecord;
import app.text.TextConverter;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class MoneyUtil {
    /**
     * Normalises a free-text bet message into lowercase ASCII-like text for the parser. The order
     * of the steps matters, because later replacements depend on spellings produced by earlier
     * ones. Null gives an empty string.
     */
    public static String xienCoBoSoSau(String input) {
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
        // These are plain substring replacements, not whole-word ones, so they also fire inside
        // longer tokens. Chain order matters: "tog" is handled before "tg".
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

        // The patterns starting with a space consume that space, so the phrase joins onto the
        // preceding token.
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

        // The removals and joins above can leave runs of spaces. processXienBet splits on a single
        // space, so they are collapsed again here.
        input = input.replaceAll("\\s+", " ");

        String converted = TextConverter.convert(input);

        // Bỏ các dấu tổ hợp còn lại sau khi tách dạng NFD
        try {
            // NFD splits accented letters into base plus marks, e.g. "ệ" becomes "e" plus two
            // marks, and the marks are then dropped. "đ" has no decomposition and stays as it is.
            String normalized = Normalizer.normalize(converted, Normalizer.Form.NFD);
            return Pattern.compile("\\p{InCombiningDiacriticalMarks}+").matcher(normalized).replaceAll("");
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the converted text is returned with its accents still in place.
            return converted;
        }
    }


    /**
     * Parses a xien bet from the "value" field and writes the result fields back into the same
     * record. Tokens before the first "x", "tc=" or "=" are numbers; every token after it is read
     * as an amount.
     */
    public static void processXienBet(ValuesRecord record, ValuesRecord valueCurr, Context context)  {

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

        int tigia = AppSettings.getTiGiaDiem(context);

        // check định dạng xiên
        if(input.startsWith("xien2")) {
            xien = 2;
        } else     if(input.startsWith("xien3")) {
            xien = 3;
        } else     if(input.startsWith("xien4")) {
            xien = 4;
        } else {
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


        boolean isHasDayCap = false;
        String newInput = "";
        String[] parts = input.split(" ");
        for (int idx = 0; idx < parts.length; idx++) {
            item = parts[idx];

            // Keeps digits only, e.g. "12,5n" becomes "125".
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

            if(!isHasDayCap) {
                if(item.equals("xien2") || item.equals("xien3") || item.equals("xien4")) {
                    newInput += item + " ";
                    continue;
                }

                // && binds tighter than ||. Any token starting with "bo" is rejected unless it
                // starts with "boj" or "bor".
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
                    // Valid number tokens have 2, 3 or 4 digits.
                    if(numOnly.length() ==1 || numOnly.length() > 4 ) {
                        isCheckBoFail = true;
                        if(!strError.contains("Xiên phải là các cặp số: 01 02 03...232 sẽ hiểu là 23 và 32. 2345 sẽ hiểu là 23 và 45.\n")) {
                            strError += "Xiên phải là các cặp số: 01 02 03...232 sẽ hiểu là 23 và 32. 2345 sẽ hiểu là 23 và 45.\n";
                        }

                        newInput += highlightRedPadded(item);

                        continue;
                    }

                    if(numOnly.length() ==  2) {
                        // The pair is added before the duplicate check, so a rejected duplicate
                        // still counts toward the group size.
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

                        // Duplicates are checked only within the current group of `xien` pairs.
                        // With xien 2, "12 34 12 56" passes. The reset happens only in this
                        // branch.
                        if (numList.size() % xien ==0) {
                            map = new HashMap<>(); // Reset map
                        }
                    }


                    // A 3-digit token must have the form ABA and yields two pairs, e.g. 121 gives
                    // 12 and 21. 111 and 123 are rejected.
                    if(numOnly.length() ==  3) {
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

                    // A 4-digit token splits into two pairs, e.g. 2345 gives 23 and 45. 2323 is
                    // rejected as a duplicate.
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
                if(startsWithDigit(item) &&  !numOnly.isEmpty() && MoneyUtil.isPlainAmount(item)) {
                    // Each amount token overwrites tien, so only the last one counts.
                    tien =  Float.parseFloat(numOnly);
                    if(item.endsWith("tr")) {
                        tien = tien * 1000.0 / tigia;
                    }

                    if(item.endsWith("trn")) {
                        tien = tien *100;
                    }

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
                        // Assumes one digit after the comma: "12,5n" becomes 125/10 = 12.5.
                        tien = tien / 10.0;
                    }

                    newInput = newInput + item + " ";
                    continue;
                } else {
                    if(!strError.contains("Không hiểu được giá trị tiền\n")) {
                        strError += "Không hiểu được giá trị tiền\n";
                    }

                    newInput = newInput + highlightRedPadded(item);
                    // Set to -1 so that the missing-amount check below does not replace the more
                    // specific error.
                    tien  = -1;
                }

                // Reached only for an unreadable amount, because the valid branch ends with
                // continue.
                isCheckBoFail = true;
            }
        }

        // Also triggers when the amount parses to zero, e.g. "0n".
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

        if(numList.size() ==0) {

            record.putBoolean("is_error", true);
            record.putString("value_process", input);
            record.putString("value_error", highlightRedPadded(input ));

            record.putString("error_sms", "Không đúng định dạng. Cần ghi rõ các cặp số");

            return;
        }


        // Sử dụng phương thức toJsonArray
        JSONArray jsonArray = toJsonArray(numList);



        // Integer division. When the pair count is not a multiple of xien, an error is flagged,
        // but the totals are still computed from the rounded-down count.
        total_cap = jsonArray.length() / xien;
        if(total_cap * xien != jsonArray.length()) {
            isCheckBoFail = true;

            String alert = "Xiên " + xien + " không đúng sô cặp. \n";

            if(!strError.contains(alert)) {
                strError += alert;
            }

            // On a count mismatch, the whole input is highlighted and the per-token highlighting
            // is discarded.
            newInput = highlightRedPadded(input);
        }

        if(isTatCa) { // tien = tong, chia cho số cặp
            // With "tc=" the amount is the total for all groups. Dividing it first means total_cap
            // × tien restores the total, e.g. 300n over 3 groups gives 100 per group.
            tien  = tien / total_cap; // phải  chia trước nhân sau
        }

        tien = tien * tigia;

        tien = applyDiscount(tien, valueCurr, 1);

        // Total points = number of groups × discounted amount per group.
        totalMoney = total_cap * tien;
        String suffix = "";
        String strTien = AppSettings.formatNumberWithSuffix(totalMoney, suffix);
        strTien = " [" + getTypeLabel(1) + " " + total_cap + " cặp: " + strTien + " điểm]";

        record.putString("value_process", strTien);
        record.putInt("total_cap",  total_cap);
        record.putString("total_tien", String.valueOf(totalMoney));
        record.putString("ketqua", jsonArray.toString());

        record.putBoolean("is_error",    isCheckBoFail);
        record.putString("value_error",     newInput);
        record.putString("error_sms",      strError);
        record.putDouble("tien",      tien);
        record.putInt("xien",      xien);


        Log.d("processBoSoXien", "value: " + record.toJson());
    }

    /**
     * Copies the list in order. Duplicates are kept.
     */
    public static JSONArray toJsonArray(ArrayList<String> list) {
        // Tạo mảng JSONArray
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            jsonArray.put(list.get(i));
        }

        return jsonArray;
    }


}
