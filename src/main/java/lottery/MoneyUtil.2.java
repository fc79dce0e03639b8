package lottery;

import android.content.Context;
import android.util.Log;
import java.util.ArrayList;
import java.util.HashMap;

import app.model.ValuesRecord;
import org.json.JSONArray;
import org.json.JSONObject;

public class MoneyUtil {

    // Parses a combined xien bet string (xienghep2/3/4 followed by number pairs and an amount),
    // validates it and writes the generated combinations, totals and error texts into record.
    public static void parseXienBet(ValuesRecord record, ValuesRecord awards, Context context) {
        String value = record.getStringOrDefault("value", "");

        ArrayList<String> listNumer = new ArrayList<>();
        HashMap<String, Boolean> hmlist = new HashMap<>();

        // This becomes 0 on the first bad token. The loop keeps going so that every error is
        // reported at once.
        int isOk = 1;
        String valueProcess = "";
        // This rebuilds the input token by token, with rejected tokens highlighted.
        String value_error = "";
        String messing_error = "";

        int divide_all = 0;
        String words;

        double value_tt = 0;
        double value_int = 0;

        String[] items = value.split(" ");
        boolean read_so = false;
        int tyGia = AppSettings.getTiGiaDiem(context);

        for (String item_org : items) {
            String item = item_org;
            // Only the digits of the token are kept, so "1,5n" becomes "15". The comma is handled
            // later by dividing by 10.
            String word = item.replaceAll("[\\D]", "").trim();

            // After "x", "tc=" or "=", every following token is read as an amount.
            if (item.equals("x")) {
                read_so = true;
                value_error = value_error + item + " ";
                continue;
            } else if (item.equals("tc=")) {
                read_so = true;
                // Marks the amount as a total for all combinations rather than a stake per
                // combination.
                divide_all = 1;
                value_error = value_error + item + " ";
                continue;
            } else if (item.equals("=")) {
                isOk = 0;
                String m = "Nhập nhằng. Vui lòng chỉ rõ.\n - Nếu mỗi con(mỗi số) bằng thì ghi: \"ms=\" hoặc \"mc=\"\n - Nếu tất cả bằng thì ghi: \"tc=\" hoặc \"tat ca =\"\n";
                // Each message is added only once, even if several tokens trigger it.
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

                words = item;
                Log.d("processBoSoXienQuay","item: "+item);
                // kiem tra tien
                if (!startsWithDigit(words) || word.isEmpty() || !isPlainAmount(words)) {
                    isOk = 0;
                    String m = "Không hiểu được giá trị tiền\n";
                    if (!messing_error.contains(m))
                        messing_error = messing_error + m;
                    value_error = value_error + highlightRedPadded(item);
                    // Setting -1 keeps the missing-amount branch after the loop from firing, so
                    // the error texts collected so far are kept.
                    value_tt = -1;
                    continue;
                }
                value_tt = Float.parseFloat(word);
                // For example, "2tr" gives 2000/tyGia, which becomes 2000 per combination after
                // the multiplication by tyGia below.
                if (item.endsWith("tr")) value_tt = value_tt * 1000 / tyGia;

                // "trn" does not end with "tr", so it skips the line above. It is multiplied by
                // 100 here and then divided by tyGia below because it ends with "n". For example,
                // "2trn" gives 200/tyGia.
                if (item.endsWith("trn")) value_tt = value_tt * 100;

                if (!item.endsWith("n") && !item.endsWith("tr") && !item.endsWith("d")) {
                    isOk = 0;
                    String m = "Xiên phải kết thúc bằng n hoặc d\n";
                    if (!messing_error.contains(m))
                        messing_error = messing_error + m;
                    value_error = value_error + highlightRedPadded(item);
                    continue;
                }

                // A "d" amount is never divided here, so it ends up multiplied by tyGia: "10d"
                // gives 10*tyGia per combination.
                if (item.endsWith("n")) value_tt = value_tt / tyGia;
                // A "tc=" total must be given as a money amount, not with "d".
                if (item.endsWith("d") && (divide_all == 1)) {
                    isOk = 0;
                    String m = "Tất cả bằng phải đi cùng giá trị tiền\n";
                    if (!messing_error.contains(m))
                        messing_error = messing_error + m;
                    value_error = value_error + highlightRedPadded(item);
                    continue;
                }
                // The comma is treated as one decimal place: "1,5n" gives 15, then 1.5.
                if (item.contains(","))// tiền lẻ
                    value_tt = value_tt / 10;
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
                    // A 3-digit token must have the form ABA with A different from B. For example,
                    // "121" is read as the overlapping pairs 12 and 21.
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
                    // A 4-digit token is split into two pairs: "2345" gives 23 and 45.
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

        // Zero means no amount token was read. This branch replaces all collected messages and
        // highlights the whole input.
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
        // The size limits apply only when no token error was found. They bound the generated list,
        // for example to C(20,2)=190 pairs or C(20,3)=1140 triples.
        if (value.startsWith("xienghep2") && ((kt < 3 || kt > 20) && isOk != 0)) {
            record.putBoolean("is_error", true);
            record.putString("value_process", value);
            record.putString("value_error", highlightRedPadded(value));
            record.putString("error_sms", "Không đưa ra được số cược xiên. Vì tránh trường hợp tràn bộ nhớ nên Xiên ghép 2 chỉ chấp nhận từ 03 đến 20 cặp số. Các cặp số đó không được giống nhau");
            return;
        }

        if (value.startsWith("xienghep3") && (kt < 3 || kt > 20) && isOk != 0) {
            record.putBoolean("is_error", true);
            record.putString("value_process", value);
            record.putString("value_error", highlightRedPadded(value));
            record.putString("error_sms", "Không đưa ra được số cược xiên. Vì tránh trường hợp tràn bộ nhớ nên Xiên ghép 3 chỉ chấp nhận từ 03 đến 20 cặp số. Các cặp số đó không được giống nhau");
            return;
        }

        // With 15 numbers the four nested loops run 15^4 = 50625 times and yield C(15,4)=1365
        // combinations.
        if (value.startsWith("xienghep4") && (kt < 4 || kt > 15) && isOk != 0) {
            record.putBoolean("is_error", true);
            record.putString("value_process", value);
            record.putString("value_error", highlightRedPadded(value));
            record.putString("error_sms", "Không đưa ra được số cược xiên. Vì tránh trường hợp tràn bộ nhớ nên Xiên ghép 4 chỉ chấp nhận từ 03 đến 15 cặp số. Các cặp số đó không được giống nhau");
            return;
        }

        //creat list
        HashMap<String, Boolean> hmretult = new HashMap<>();
        JSONArray result = new JSONArray();

        // The bet kind is taken from the start of the whole string, so the xienghep token must
        // come first.
        if (value.startsWith("xienghep2")) {
            // Starting j at i+1 visits each pair of positions once. The key map below also drops
            // pairs already emitted.
            for (int i = 0; i < kt; i++) {
                for (int j = i + 1; j < kt; j++) {
                    String hmkey = buildSortedKey(new int[]{Integer.valueOf(listNumer.get(i)), Integer.valueOf(listNumer.get(j))});
                    if (!hmretult.containsKey(hmkey)) {
                        hmretult.put(hmkey, true);
                        JSONArray data = new JSONArray().put(listNumer.get(i)).put(listNumer.get(j));
                        result.put(data);
                    }
                }
            }
        }

        if (value.startsWith("xienghep3")) {
            JSONObject jsonObject = null;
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
                            // The JSONObject keys collapse repeated numbers. A length below 3
                            // means the triple reuses a number, and it is skipped.
                            if (jsonObject.length() != 3) continue;
                        } catch (Exception e) {
                        }

                        // The loops visit every ordering of a triple. Only the first ordering that
                        // produces a given key is kept.
                        String hmkey = buildSortedKey(new int[]{Integer.valueOf(so1), Integer.valueOf(so2), Integer.valueOf(so3)});
                        if (!hmretult.containsKey(hmkey)) {
                            hmretult.put(hmkey, true);
                            JSONArray data = new JSONArray().put(so1).put(so2).put(so3);
                            result.put(data);
                        }
                    }
                }
            }
        }

        if (value.startsWith("xienghep4")) {
            JSONObject jsonObject = null;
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
                            if (!hmretult.containsKey(hmkey)) {
                                hmretult.put(hmkey, true);
                                JSONArray data = new JSONArray().put(so1).put(so2).put(so3).put(so4);
                                result.put(data);
                            }
                        }
                    }
                }
            }
        }

        int numbers = result.length();
        // Per-combination stake. With "tc=" the amount is the total for the whole bet, so it is
        // split over the combinations first. Amounts read with "n" or "tr" were divided by tyGia,
        // so multiplying by tyGia gives back the written number. For example, "tc= 100n" with 10
        // combinations gives 100/tyGia/10*tyGia = 10 before the discount.
        value_int = applyDiscount(tyGia * (divide_all != 0 ? value_tt / numbers : value_tt), awards, 1);
        double value_tt1 = numbers * value_int;
        String total_tien = String.valueOf(value_tt1);

        valueProcess = " [" + getTypeLabel(7) + " " + numbers + " cặp: "
                + AppSettings.formatNumberWithSuffix(value_tt1, "") + " điểm]";

        record.putString("value_process", valueProcess);
        record.putInt("total_cap", numbers);
        record.putString("total_tien", total_tien);
        record.putString("ketqua", result.toString());
        // Combinations and totals are written even when is_error is true.
        record.putBoolean("is_error", isOk == 0);
        record.putString("value_error", value_error);
        record.putString("error_sms", messing_error);
        record.putDouble("tien", value_int);
    }

}
