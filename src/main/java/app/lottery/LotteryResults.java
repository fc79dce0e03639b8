/*
 * Builds a per-contact text summary of today's bet amounts that go beyond the contact's limits.
 * sendResults loads the contact and two groups of today's messages (third argument 1 and 2). It
 * parses each message's data_processed JSON into items and sorts each item's ketQua results by
 * type into five categories. It then subtracts the second group's totals plus the limit from the
 * first group's totals. buildSummary turns the remainders into labelled lines through
 * collectPending and formatXien, which also fill the shared list with one keyId record per number
 * written, and the callback gets the text and that list only when the text is non-empty.
 */
package app.lottery;

import android.content.Context;

import listener.MaxCallback;
import app.keys.DataKeys;
import app.json.JsonListParser;
import app.model.ValuesRecord;
import app.sms.DbSupport;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class LotteryResults {

	/**
	 * Sections are written in a fixed order (De, Lo, Loa, Xien2, Xien3, Xien4, Ba Cang), each on
	 * its own line, and a category with nothing to report is left out, so all-empty input returns
	 * an empty string.
	 */
	public static String buildSummary(ValuesRecord de, ValuesRecord lo, ValuesRecord loa, ValuesRecord xien, ValuesRecord baCang, Context context, String contactId, ArrayList<ValuesRecord> list) {
		String resultString = "";
		// Each record goes through SmsHelper.mergeCounts first, and the collectors read the merged
		// record's keys and space-separated values, so they depend on the form that call returns.
		de = SmsHelper.mergeCounts(de);
		lo = SmsHelper.mergeCounts(lo);
		loa = SmsHelper.mergeCounts(loa);
		xien = SmsHelper.mergeCounts(xien);
		baCang = SmsHelper.mergeCounts(baCang);

		// De and Ba Cang numbers are tagged "n" and Lo and Loa "d"; the tag becomes part of each
		// number's key and of the printed suffix, and list grows in the same order as the sections
		// below.
		String deFull = collectPending(context, de, "n", contactId, list);
		String loFull = collectPending(context, lo, "d", contactId, list);
		String loaFull = collectPending(context, loa, "d", contactId, list);
		// The same xien record is read three times, and each pass keeps only the combinations of
		// 2, 3 or 4 numbers.
		String xien2Full = formatXien(xien, 2, context, contactId, list);
		String xien3Full = formatXien(xien, 3, context, contactId, list);
		String xien4Full = formatXien(xien, 4, context, contactId, list);
		String baCangFull = collectPending(context, baCang, "n", contactId, list);

		if (!deFull.isEmpty()) {
			resultString += "De " + deFull + "\n";
		}

		if (!loFull.isEmpty()) {
			resultString += "Lo " + loFull + "\n";
		}
		if (!loaFull.isEmpty()) {
			resultString += "Loa " + loaFull + "\n";
		}
		if (!xien2Full.isEmpty()) {
			resultString += "Xien2 " + xien2Full + "\n";
		}
		if (!xien3Full.isEmpty()) {
			resultString += "Xien3 " + xien3Full + "\n";
		}

		if (!xien4Full.isEmpty()) {
			resultString += "Xien4 " + xien4Full + "\n";
		}
		if (!baCangFull.isEmpty()) {
			resultString += "Ba Cang " + baCangFull + "\n";
		}

		return resultString;
	}
	
	/**
	 * For each key, the numbers in its space-separated value are checked one by one. A number
	 * whose value_loai_contactId key DbSupport.hasVuotMax reports is dropped; every other number
	 * is printed and recorded in list under DataKeys.keyId. Example: key "5" holding "12 34" with
	 * loai "n" and neither number flagged gives "12 34 x 5n. " and two list entries.
	 */
	private static String collectPending(Context context, ValuesRecord counts, String loai, String contactId, ArrayList<ValuesRecord> list) {
		String str = "";
		ArrayList<String> listKey = counts.keys();
		for (int i = 0; i < listKey.size(); i++) {
			String key = listKey.get(i);
			String tempStr = "";
			String[] array = counts.getString(key).trim().split(" ");
			for (int j = 0; j < array.length; j++) {
				String value = array[j];
				String vKey = value + "_" + loai + "_" + contactId;
				if (!DbSupport.hasVuotMax(context, vKey)) {
					tempStr += value + " "; 
					ValuesRecord temp = new ValuesRecord();
					temp.putString(DataKeys.keyId, vKey);
					list.add(temp);
				}
			}
			// A key whose numbers were all dropped writes nothing, not even its amount.
			if (!tempStr.isEmpty()) {
				str += tempStr + "x " + key + loai + ". ";	
			}
		}
		return str;
	}
	
	public static void sendResults(final Context context, final String contactId, final MaxCallback callback) {
		final ArrayList<ValuesRecord> list = new ArrayList<>();
		// Without a stored contact nothing is computed and the callback is never called.
		ValuesRecord contactData = DbSupport.getContactById(contactId);
		if (contactData == null) {
			return;
		}
		
		// Both queries use today's date; messages from argument 1 give the totals being reduced,
		// and those from argument 2 give the amounts taken off them.
		ArrayList<ValuesRecord> listDataSent = DbSupport.getMessagesByDate(SettingsUtils.getTodayDateDash(), contactId, 1);
		ArrayList<ValuesRecord> listDataRamainToSend = DbSupport.getMessagesByDate(SettingsUtils.getTodayDateDash(), contactId, 2);
                      
		ValuesRecord deRead = new ValuesRecord();
		ValuesRecord loRead = new ValuesRecord();
		ValuesRecord loaRead = new ValuesRecord();
		ValuesRecord xienRead = new ValuesRecord();
		ValuesRecord baCangRead = new ValuesRecord();

		ValuesRecord result_de = new ValuesRecord();
		ValuesRecord result_lo = new ValuesRecord();
		ValuesRecord result_loa = new ValuesRecord();
		ValuesRecord result_xien = new ValuesRecord();
		ValuesRecord result_baCang = new ValuesRecord();
		
		// A missing limit reads as 0, and a limit of 0 turns its category off: every item of that
		// type is skipped in both loops below, so nothing of it is reported. Lo and Loa share
		// maxLo.
		int maxDe = contactData.getIntegerOrDefault("maxDe", 0);
		int maxLo = contactData.getIntegerOrDefault("maxLo", 0);
		int maxXien = contactData.getIntegerOrDefault("maxXien", 0);
		int maxBaCang = contactData.getIntegerOrDefault("maxBacang", 0);

		// Items of the second group are summed with accumulateIntegerBets; types map as 1 xien, 2
		// de, 3 ba cang, 0 or 11 lo, 10 loa, and any other type is ignored.
		for (int i = 0; i < listDataRamainToSend.size(); i++) {
			ValuesRecord fData = listDataRamainToSend.get(i);
			try {
				ArrayList<ValuesRecord> items = JsonListParser.parse(fData.getStringOrDefault("data_processed", ""));
				for (int j = 0; j < items.size(); j++) {
					ValuesRecord data = items.get(j);
					int type = data.getIntegerOrDefault("type", -1);
					// Bad ketQua JSON skips only this item, while bad data_processed skips the
					// whole message; each continue moves on to the next item of the same message.
					try {
	                    ArrayList<ValuesRecord> results = JsonListParser.parse(data.getStringOrDefault("ketQua", ""));
						if (type == 1) {
							if (maxXien == 0) {
								continue;
							}
							xienRead = LotteryUtils.accumulateIntegerBets(results, xienRead);
						} else if (type == 2) {
							if (maxDe == 0) {
								continue;
							}
							deRead = LotteryUtils.accumulateIntegerBets(results, deRead);
						} else if (type == 3) {
							if (maxBaCang == 0) {
								continue;
							}
							baCangRead = LotteryUtils.accumulateIntegerBets(results, baCangRead);
						} else if (type == 0 || type == 11) {
							if (maxLo == 0) {
								continue;
							}
							loRead = LotteryUtils.accumulateIntegerBets(results, loRead);
						} else if (type == 10) {
							if (maxLo == 0) {
								continue;
							}
							loaRead = LotteryUtils.accumulateIntegerBets(results, loaRead);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		ValuesRecord de = new ValuesRecord();
		ValuesRecord lo = new ValuesRecord();
		ValuesRecord loa = new ValuesRecord();
		ValuesRecord xien = new ValuesRecord();
		ValuesRecord baCang = new ValuesRecord();
		
		// The first group is summed the same way but with accumulateBets, and its values are read
		// back as doubles below.
		for (int i = 0; i < listDataSent.size(); i++) {
			ValuesRecord data = listDataSent.get(i);
			try {
				ArrayList<ValuesRecord> items = JsonListParser.parse(data.getStringOrDefault("data_processed", ""));
				for (int j = 0; j < items.size(); j++) {
					ValuesRecord messageData = items.get(j);
					int type = messageData.getIntegerOrDefault("type", -1);
					try {
						ArrayList<ValuesRecord> results = JsonListParser.parse(messageData.getStringOrDefault("ketQua", ""));
						if (type == 1) {
							if (maxXien == 0) {
								continue;
							}
							xien = LotteryUtils.accumulateBets(results, xien);
							
						} else if (type == 2) {
							if (maxDe == 0) {
								continue;
							}
							de = LotteryUtils.accumulateBets(results, de);
						} else if (type == 3) {
							if (maxBaCang == 0) {
								continue;
							}
							baCang = LotteryUtils.accumulateBets(results, baCang);
						} else if (type == 0 || type == 11) {
							if (maxLo == 0) {
								continue;
							}
							lo = LotteryUtils.accumulateBets(results, lo);
						} else if (type == 10) {
							if (maxLo == 0) {
								continue;
							}
							loa = LotteryUtils.accumulateBets(results, loa);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Each result keeps what is left after the counted amount and the contact's limit, never below zero
		for (int i = 0; i < 10; i++) {
			// Two-digit keys 00 to 99 are tried for de, lo and loa, so keys of any other form
			// never reach the results. A key found in either record gets an entry even if it ends
			// at 0. Example: de 120, deRead 30 and maxDe 50 give 120 - (30 + 50) = 40; a negative
			// deRead counts as 0.
			for (int j = 0; j < 10; j++) {
				String key = i + "" + j;
				if (de.toJson().has(key) || deRead.toJson().has(key)) {
					int t =  deRead.getIntegerOrDefault(key, 0);
					t = (t < 0) ? 0 : t;
					
					// The difference is taken in double and cast, so any fraction is cut toward
					// zero before the floor at 0 is applied.
					int reducedValue = (int) (de.getDoubleOrDefault(key, 0L) - (t + maxDe));
					reducedValue = (reducedValue < 0) ? 0 : reducedValue;
					result_de.putInt(key, reducedValue);
				}
				if (lo.toJson().has(key) || loRead.toJson().has(key)) {
					int t =  loRead.getIntegerOrDefault(key, 0);
					t = (t < 0) ? 0 : t;
					int reducedValue = (int) (lo.getDoubleOrDefault(key, 0L) - (t + maxLo));
					reducedValue = (reducedValue < 0) ? 0 : reducedValue;
					result_lo.putInt(key, reducedValue);
				}
				if (loa.toJson().has(key) || loaRead.toJson().has(key)) {
					int t =  loaRead.getIntegerOrDefault(key, 0);
					t = (t < 0) ? 0 : t;
					int reducedValue = (int) (loa.getDoubleOrDefault(key, 0L) - (t + maxLo));
					reducedValue = (reducedValue < 0) ? 0 : reducedValue;
					result_loa.putInt(key, reducedValue);
				}
			}
		}
		
		// Ba cang is handled the same way over three-digit keys 000 to 999.
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 10; j++) {
				for (int k = 0; k < 10; k++) {
					String key = i + "" + j + k;
					if (baCang.toJson().has(key) || baCangRead.toJson().has(key)) {
						int t =  baCangRead.getIntegerOrDefault(key, 0);
						t = (t < 0) ? 0 : t;
						int reducedValue = (int) (baCang.getDoubleOrDefault(key, 0L) - (t + maxBaCang));
						reducedValue = (reducedValue < 0) ? 0 : reducedValue;
						result_baCang.putInt(key, reducedValue);
					}
				}
			}
		}
		
		// Xien keys come from the first group only, so a combination found only in xienRead gets
		// no entry.
		ArrayList<String> listTXien  = xien.keys();
		for (int i = 0; i < listTXien.size(); i++) {
			String key = listTXien.get(i);
			int t =  xienRead.getIntegerOrDefault(key, 0);
			t = (t < 0) ? 0 : t;
			int reducedValue = (int) (xien.getDoubleOrDefault(key, 0L) - (t + maxXien));
			reducedValue = (reducedValue < 0) ? 0 : reducedValue;
			result_xien.putInt(key, reducedValue);
		}
		
		// The shared list is filled only inside buildSummary, so each printed number has its keyId
		// record in it.
		String currenSummary = buildSummary(result_de, result_lo, result_loa, result_xien, result_baCang, context, contactId, list);
		if (!currenSummary.isEmpty()) {
			callback.onResult(currenSummary, list);
		}
	}

	/**
	 * Each value of a key is parsed as a JSON array and joined into one string by
	 * SettingsUtils.sortAndJoinNumbers with "_". The vKey always uses the "n" tag. Arrays whose
	 * length is not soCang and values that don't parse are skipped, and flagged ones are dropped
	 * as in collectPending.
	 */
	private static String formatXien(ValuesRecord xien, int soCang, Context context, String contactId, ArrayList<ValuesRecord> list) {
		String str = "";
		ArrayList<String> listKey = xien.keys();
		for (int i = 0; i < listKey.size(); i++) {
			String key = listKey.get(i);
			String tempStr = "";
			String[] array = xien.getString(key).trim().split(" ");
			for (int j = 0; j < array.length; j++) {
				String value = array[j];
				try {
					JSONArray arg0 = new JSONArray(value);
					value = SettingsUtils.sortAndJoinNumbers(arg0, "_");
					String vKey = value + "_n_" + contactId;
					if (arg0.length() != soCang) {
						continue;
					}
					if (!DbSupport.hasVuotMax(context, vKey)) {
						// Underscores become spaces, and each combination ends with ", "; the
						// final replaceAll removes the trailing comma.
						tempStr += value.replace("_", " ") + ", ";
						ValuesRecord temp = new ValuesRecord();
						temp.putString(DataKeys.keyId, vKey);
						list.add(temp);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			if (!tempStr.isEmpty()) {
				// The key must parse as a number: a non-numeric key throws NumberFormatException,
				// which is not caught here. When isXienChuyenDiBangDiem is on, the suffix becomes
				// "d" and the rate is divided by getTiGiaDiem.
				float rate = Float.parseFloat(key);
				String type = "n. ";
				if (SettingsUtils.isXienChuyenDiBangDiem(context)) {
					type = "d. ";
					rate = rate / SettingsUtils.getTiGiaDiem(context);
				}
				String rateStr = rate + "";
				// The decimal point is shown as a comma.
				rateStr = rateStr.replaceAll("\\.", ",");
				str += tempStr + " x " + rateStr + type;	
			}
		}
		// Example: tempStr "12 34, " with rate 10.0 gives "12 34,  x 10,0n. ", which these
		// replacements turn into "12 34 x 10n. "; a rate of 2.5 keeps its "2,5n".
		return str.replaceAll(",  x ", " x ").replace(",0n", "n").replace(",0d", "d");
	}
}
