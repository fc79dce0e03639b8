package app.lottery;

import android.util.Log;

import app.model.ValuesRecord;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * 彩票SMS格式化和验证工具类
 * 包含所有用于处理和格式化彩票SMS的静态工具方法
 */
public class SmsFormatter {

	/**
	 * This validates one bet entry and fills "data" with either the parsed pairs and amounts, or
	 * "is_error", "value_error" (marked text) and "error_sms". Every error path returns early.
	 */
	public static void processBetValue(ValuesRecord data, ValuesRecord sittingData) {
		String errorSms = "";
		Boolean borso = false;
		Boolean borsoChod = false;
		HashMap<String, Boolean> paris = new HashMap<>();
		ArrayList<String> items = new ArrayList<>();
		String value = data.getStringOrDefault("value", "");
		int type = data.getIntegerOrDefault("type", -1);
		value = joinBetTerms(value);
		boolean hasChuaCua = value.contains(" cua ");
		String word[] = value.split(" ");
		String kiemtraLoi = "";
		Log.d("processBoSoLoDe", "value: " + value);
		// This pass runs only when a group keyword is present. It normalises spacing and catches
		// misplaced numbers, then replaces "value" with the rewritten text.
		if (((value.contains("dau"))) && !value.contains("daunhat") && !value.contains("daudb") || (value.contains("dit") && !value.contains("ditnhat") || (value.contains("tong")) || (value.contains("boj")) || (value.contains("cham")) || (value.contains("dan")) || (value.contains("cua")))) {
			String valueFinal = "";
			int coLoi = 0;
			int itemBatdauBangBo = 0;
			int batdauBorso = 0;
			int caFragment = 0;
			for (int i = 0; i < word.length; i++) {
				String s = word[i];
				// This keeps only the digits, so "dau23" gives "23".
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
				// "hangdan" contains "dan" but must not switch to the dàn rule.
				if (s.contains("dan") && !s.contains("hangdan")) {
					kiemtraLoi = " dàn";
				}
				if (s.startsWith("borso")) {
					batdauBorso = 1;
				}
				if (s.startsWith("cua")) {
					caFragment = 1;
				}

				// From the first "x", "tc=" or "=" onward, every word is copied unchanged. The
				// amount part is never checked in this pass.
				if (!s.equals("x") && !s.equals("tc=") && !s.equals("=") && itemBatdauBangBo == 0) {
					if (!s.contains("boj") && !s.contains("bor") && !s.contains("dau") && !s.equals("daunhat") && !s.contains("dit") && !s.equals("ditnhat") && !s.contains("tong") && !s.contains("tu") && !s.contains("cua") && !s.equals("lo") && !s.equals("de") && !s.contains("cham")
							&& !s.contains("dan")) {
						if (kiemtraLoi.equals(" bộ") && batdauBorso == 0 && caFragment == 0) {//kiem tra bo
							Log.d("processBoSoLoDe", "bộ: " + s);
							// A two-digit number after "boj" is joined with a dot, so "boj 12"
							// becomes " boj.12".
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
							valueFinal += highlightRedPadded(s);

							String loi1 = "Không ra được số. VD: dan 28 78 x 10n thì có 2 cách hiểu\n- Dan 28, dan 78 x 10n\n- Dan 28 x 10n, de 78 x 10n.\n Bạn hiểu theo cách nào thì ghi rõ như vậy.";
							if (!errorSms.contains(loi1)) {
								errorSms += loi1;
							}
						} else {

							// Nếu đó là số lô độc lập (như 2, 3, 4...) và không phải là "cho3"
							if (s_noShape.length() == 1 && !s.contains("cho3")) {
								valueFinal += s;
								continue;
							} else if (s_noShape.length() > 1 && !kiemtraLoi.isEmpty() && batdauBorso == 0 && !s.contains("100so")) {
								//nếu sau những cái này là nhiều hơn 2 số
								valueFinal += highlightRedPadded(s);
								//Sau đầu, đuôi, đít, tổng, bộ, chạm, dàn không thể là lô nữa
								String loi2 = "Sau" + kiemtraLoi + " không thể là " + getTypeLabel(type) + " nữa\n";
								loi2 += " -" + kiemtraLoi + "1 2 3 hoặc" + kiemtraLoi + "1.2.3  hoặc " + kiemtraLoi + "123 được hiểu là " + kiemtraLoi + "1 " + kiemtraLoi + "2 " + kiemtraLoi + "3\n";
								if (!errorSms.contains(loi2)) {
									errorSms += loi2;
								}
							} else {
								valueFinal += " " + s;
								continue;
							}
						}

						// Only the error branches get here, because every accepted word ends with
						// continue.
						coLoi = 1;
					} else {
						// kiểm tra bộ
						if (s.contains("boj") && !s.equals("boj") && s_noShape.length() < 2) {
							valueFinal += highlightRedPadded(s);
							String loi1 = "Bộ phải là 2 số \n";
							if (!errorSms.contains(loi1)) {
								errorSms += loi1;
							}

							coLoi = 1;
						} else {
							if (s.contains("ghepdit") && !s.contains("dau")) {
								valueFinal += s;
							} else {
								valueFinal += " " + s;
							}
						}
					}
				} else {
					valueFinal += " " + s;
					itemBatdauBangBo = 1;
				}
			}

			if (coLoi == 1) {
				data.putBoolean("is_error", true);
				data.putString("value_error", valueFinal);
				data.putString("error_sms", errorSms);
				return;
			}

			data.putString("value", valueFinal);
			value = valueFinal;

		}
		Log.d("processBoSoLoDe", "values: " + value);
		String[] split_value = value.trim().split(" ");

		double tien = 0;
		String box = "";
		// borso is still false here, so both flags start false.
		borsoChod = borso;
		int batdauBangKcach = 0;
		int batdauCua = 0;
		boolean batdauBangKDonViTinhDe = false;
		int duplicate = 0;
		int batdauloLoaLoNghin = 0;
		boolean loi = false;
		int chapNhanDiem = 0;
		for (int i = 0; i < split_value.length; i++) {
			String s = split_value[i].trim();  // Loại bỏ khoảng trắng xung quanh s

			if (s.isEmpty()) continue;  // Kiểm tra nếu s rỗng thì bỏ qua

			// Xóa tất cả ký tự không phải là chữ số (0-9)
			String s_noShape = s.replaceAll("[\\D]", "").trim();

			if (s.equals("x")) {
				box += s + " ";
				// Every following word is then treated as an amount.
				batdauBangKcach = 1;
			} else if (s.equals("tc=")) {
				// "tc=" không dùng được với lô (type 0 hoặc 10)
				if (type == 0 || type == 10) {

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
			} else if (matchesInputBit(type, s)) {
				String loi2 = "Không đúng định dạng. Cần ghi rõ de(Đề), lo(Lô), xien(Xiên), bacang(Ba Càng)...\n";
				if (!errorSms.contains(loi2)) {
					errorSms += loi2;
				}

				box += highlightRedPadded(s);
				loi = true;
			} else if (batdauBangKcach == 1) {
				// sau "x" là giá trị tiền
				if (startsWithDigit(s) && !s_noShape.isEmpty() && isValidAmount(s)) {
					// Only the digits are parsed, and the unit suffix is applied below. Example:
					// "1,5tr" gives 15, then ×1000 = 15000, then ÷10 = 1500. "5trn" does not end
					// with "tr", so it gives 5 × 100 = 500.
					tien = Float.parseFloat(s_noShape);
					String loiTien = "";
					if (type == 2 && !s.endsWith("n") && !s.endsWith("tr") && !s.equals(s_noShape)) {
						if (sittingData != null && sittingData.getString("deDiem").equals("CHAPNHAN_DIEM")) {
							chapNhanDiem = 1;
						}
						// For type 2, a unit other than n or tr is accepted only when the setting
						// is CHAPNHAN_DIEM and the unit is "d".
						if (chapNhanDiem == 0 || !s.endsWith("d")) {
							loiTien = "Đặc biệt phải được kết thúc bằng n\nMuốn chấp nhận đề là điểm(d) vui lòng thiết lập lại đơn vị tính đề ở mục khách hàng.";
						}
					}
					if (loiTien.isEmpty()) {
						if (type == 9 && !s.endsWith("n") && !s.endsWith("tr") && !s.equals(s_noShape)) {
							loiTien = "Đặc biệt phải được kết thúc bằng nghìn(n)\n";
						} else if ((type == 8 || type == 4) && !s.endsWith("n") && !s.endsWith("tr") && !s.equals(s_noShape)) {
							loiTien = "Giải 1 phải được kết thúc bằng nghìn(n)\n";
						} else if (type == 10 && !s.endsWith("d") && !s.equals(s_noShape)) {
							loiTien = "Lô phải kết thúc bằng điểm(d).\n";
						} else {
							if (type == 0 && !s.endsWith("d") && !s.equals(s_noShape)) {
								if (sittingData != null && !sittingData.getString("loNghin").equals("KHONG_CHAPNHAN")) {
									batdauloLoaLoNghin = 1;
								}
								// This reads as "setting off, or suffix not n/tr". A lô amount in
								// n or tr passes only when the customer's loNghin is not
								// KHONG_CHAPNHAN.
								if (batdauloLoaLoNghin == 0 || !s.endsWith("n") && !s.endsWith("tr")) {
									loiTien = "Lô phải kết thúc bằng điểm(d).\nMuốn chấp nhận lô Nghìn(n) vui lòng thiết lập lại chấp nhận lô nghìn ở mục khách hàng.";
								}
							}
							if (loiTien.isEmpty()) {
								// A bare amount without a unit is refused above these limits: 5000
								// for type 2, and 1000 for lô (types 0 and 10).
								if (type == 2 && s.equals(s_noShape) && tien > 5000.0) {
									loiTien = "Yêu cầu có kết thúc bằng tiền (n) với những số đánh lớn\n";
								} else if ((type == 0 || type == 10) && s.equals(s_noShape) && tien > 1000.0) {
									loiTien = "Yêu cầu có kết thúc bằng tiền (d) với những số đánh lớn\n";
								}
							}
						}
					}
					if (loiTien.isEmpty()) {
						if (s.endsWith("tr")) {
							tien *= 1000.0;
						}
						if (s.endsWith("trn")) {
							tien *= 100.0;
						}
						if (s.contains(",")) {
							tien /= 10.0;
						}
						box += s + " ";
						Log.d("processBoSoLoDe", "tien: " + s);
						continue;
					}
					if (!errorSms.contains(loiTien)) {
						errorSms += loiTien;
					}
					box += highlightRedPadded(s);
				} else {
					String loi3 = "Không hiểu được giá trị tiền\n";
					if (!errorSms.contains(loi3)) {
						errorSms += loi3;
					}
					box += highlightRedPadded(s);
					tien = -1.0;
				}
				// This is reached only when the amount was rejected, because an accepted amount
				// ends with continue.
				loi = true;
			} else if (s.contains("tong") && s.contains("10") && !s.contains("tongtren10") && !s.contains("tongduoi10")) {
				box += highlightRedPadded(s);
				String loi16 = "Tong 10 gây ra hiểu nhầm tổng 10 và tổng1 + tổng0. Vui lòng sửa lại\n- Nếu là tổng 10 thì bạn chỉ ghi là tổng 0\n- Nếu là tổng1 + tổng0 thì ghi là tổng 0.1\n";
				if (!errorSms.contains(loi16)) {
					errorSms += loi16;
				}
				loi = true;
			} else if (s.equals("lo") || s.equals("loa") || s.equals("de") || s.equals("ditnhat") || s.equals("daunhat") || s.equals("daudb")) {
				box += s + " ";
			} else if (s.equals("bortrung")) {
				box += "bỏ trùng ";
				duplicate = 1;
			} else if (s.equals("borso")) {
				box += "bỏ số ";
				borso = true;
				batdauCua = 0;
				borsoChod = borso;
			} else if (s.equals("cua")) {
				box += "của ";
				borso = false;
				hasChuaCua = false;
				batdauCua = 1;
				borsoChod = borso;
			} else if (s.equals("bo") || (s.startsWith("bo") && !s.startsWith("boj") && !s.startsWith("bor"))) {
				String errorbo = "Không hiểu bo là gì.\n - Nếu là bộ(hệ) thì ghi là bộ hoặc boj\n - Nếu là bỏ thì ghi là bỏ hoặc bor\n";
				if (!errorSms.contains(errorbo)) {
					errorSms += errorbo;
				}
				box += highlightRedPadded(s);
				loi = true;
			} else if (s.equals("=")) {
				String mobo = "Nhập nhằng. Vui lòng chỉ rõ.\n - Nếu mỗi con(mỗi số) bằng thì ghi: \"ms=\" hoặc \"mc=\"\n - Nếu tất cả bằng thì ghi: \"tc=\" hoặc \"tat ca =\"\n";
				if (!errorSms.contains(mobo)) {
					errorSms += mobo;
				}
				box += highlightRedPadded(s);
				batdauBangKcach = 1;
				loi = true;
			} else {
				String Vebo = getAdjacencyHelp(s);
				if (!Vebo.isEmpty()) {
					if (!errorSms.contains(Vebo)) {
						errorSms += Vebo;
					}
					s = splitBetTerms(s);
					box += highlightRedPadded(s);
					loi = true;
					continue;
				}

				ArrayList<String> array_list = selectNamedPairs(s);
				if (array_list.size() > 0) {
					if (batdauCua == 1) {
						// giao
						retainCommon(items, array_list);
					}
					if (borso) {
						// xoa
						removeItems(items, array_list);
					}
					box += s + " ";
					continue;
				}

				if (s.startsWith("cham")) {
					char[] mang = s.replaceAll("[\\D]", "").trim().toCharArray();
					String temp = "";
					boolean kq = false;
					for (int j = 0; j < mang.length; j++) {
						char junk = mang[j];
						String currentChar = "" + junk;
						if (temp.contains(currentChar)) {
							kq = true;
						}
						temp += currentChar;
					}

					// At most seven distinct digits are allowed. "cham" with no digits passes this
					// check.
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

				if (s.startsWith("gheptrong")) {

					char[] mang = s.replaceAll("[\\D]", "").trim().toCharArray();
					String temp = "";
					boolean kq = false;
					for (int j = 0; j < mang.length; j++) {
						char junk = mang[j];
						String currentChar = "" + junk;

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
				if ((s.startsWith("dau") && !s.contains("ghepdit")) || s.startsWith("dit") || s.startsWith("tong")) {
					char[] mang = s.replaceAll("[\\D]", "").trim().toCharArray();
					String kileuDau = "";

					boolean kq = false;
					for (int j = 0; j < mang.length; j++) {
						char junk = mang[j];
						String currentChar = "" + junk;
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

					// Both ends must be two digits, with the start not greater than the end.
					// Example: "tu00den99" splits into "tu00" and "99".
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
						char junk = mang_dau[j];
						String currentChar = "" + junk;
						if (temp.contains(currentChar)) {
							kq = true;
							break;
						}
						temp += currentChar;
					}

					String temp_duoi = "";
					for (int j = 0; j < mang_duoi.length; j++) {
						char junk = mang_duoi[j];
						String currentChar = "" + junk;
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
				if (s.equals("bor")) {
					String loi6 = "Không đúng định dạng. Sau từ bỏ cần chỉ rõ số hay con (so 68 thay vì 68..)\n";
					if (!errorSms.contains(loi6)) {
						errorSms += loi6;
					}
					box += highlightRedPadded(s);
					loi = true;
					continue;
				}

				String chuyenBo = s;
				// "borXX" turns on removal mode and then parses XX as a pair group.
				if (s.startsWith("bor")) {
					borso = true;
					chuyenBo = s.replaceFirst("bor", "");
					batdauCua = 0;
				}

				ArrayList<String> array_list_bo = selectPairs(chuyenBo);
				if (array_list_bo.size() > 0) {
					box += s + " ";

					// A "cua" context takes precedence over "bor". Named pairs then intersect the
					// list instead of adding to it.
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

				String velodan2 = getInputHint(s);
				if (velodan2.isEmpty() == false) {
					if (!errorSms.contains(velodan2)) {
						errorSms += velodan2;
					}
					box += highlightRedPadded(s);
					loi = true;
				} else if (startsWithDigit(s)) {// CHI SU LY TRUONG HOP SAU NO LA SO
					// Only 2 to 4 digits are accepted. One digit, or five or more, is rejected.
					if (s_noShape.isEmpty() || s_noShape.length() == 1 || s_noShape.length() > 4) {
						Log.d("processBoSoLoDe", "loi: " + s);
						String loidau = getTypeLabel(type) + " phải là các cặp số: 01 02 03...232 sẽ hiểu là 23 và 32. 2345 sẽ hiểu là 23 và 45.\n";
						if (!errorSms.contains(loidau)) {
							errorSms += loidau;
						}
						box += highlightRedPadded(s);
						loi = true;
					} else {

						// hasChuaCua is true if " cua " appears anywhere and is cleared at the
						// "cua" token. A number before "cua" fails here, and one after it fails on
						// batdauCua.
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
							if (s_noShape.length() == 2) {
								if (borso) {
									removeItem(items, s_noShape);
								} else {
									items.add(s_noShape);
								}
							}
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
							// Four digits split into two pairs. Example: "2345" gives "23" and
							// "45".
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


		// A zero amount means no amount token was ever accepted. This check runs before the loi
		// check, so its short message replaces every collected errorSms entry. An unreadable
		// amount sets tien to -1 so that it reaches the loi branch instead.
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
		if (loi) {
			data.putBoolean("is_error", true);
			data.putString("value_process", value);
			data.putString("value_error", box);
			data.putString("error_sms", errorSms);
			return;
		}

		ArrayList<String> itemsResult = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			String item = items.get(i);
			// Duplicates are dropped only after "bortrung". The first occurrence and the list
			// order are kept.
			if (!(duplicate == 1 && paris.containsKey(item))) {
				itemsResult.add(item);
				paris.put(item, true);
			}
		}


		// Every accepted pair may have been removed or intersected away, which leaves no pairs.
		if (itemsResult.size() == 0) {
			data.putBoolean("is_error", true);
			data.putString("value_process", value);
			data.putString("value_error", highlightRedPadded(value));
			data.putString("error_sms", "Không đúng định dạng. Cần ghi rõ các cặp số");
			return;
		}
		JSONArray arrLo = toJsonArray(itemsResult);
		int cap = arrLo.length();

		// With "tc=" the amount is the total for all pairs. Example: 100 over 4 pairs gives 25
		// each.
		if (batdauBangKDonViTinhDe) {
			tien /= cap;
		}

		tien = applyDiscount(tien, sittingData, type);

		// sittingData is non-null here, because batdauloLoaLoNghin is set only after a null check.
		// Converted lô nghìn amounts are divided by 22.857 and stored as type 11.
		if (batdauloLoaLoNghin != 0 && sittingData.getString("loNghin").equals("CHAPNHAN")) {
			tien /= 22.857;
			data.putInt("type", 11);
		}
		// tt keeps the pre-rate total. The SMS text shows the rate-applied total, while total_tien
		// stores tt.
		double tongTien = cap * tien;

		double tt = tongTien;
		double ta = applyRateFactor(tien, sittingData, type);
		tongTien = cap * ta;

		String sms = " [" + getTypeLabel(type) + " " + cap + " cặp: " + SettingsUtils.formatNumberWithSuffix(tongTien, "") + " điểm]";
		tongTien = tt;
		data.putString("value_process", sms);
		data.putInt("total_cap", cap);
		data.putString("total_tien", String.valueOf(tongTien));
		data.putString("ketqua", arrLo.toString());
		data.putBoolean("is_error", loi);
		data.putString("value_error", box);
		data.putString("error_sms", errorSms);
		// new BigDecimal(double) keeps the exact binary value, so the stored string can carry many
		// decimal digits.
		BigDecimal bd = new BigDecimal(tien);
		data.putString("tien", bd.toString());
		Log.d("processBoSoLoDe", "object: " + data.toJson());
	}

}
