/*
 * Reads and writes the app's SQLite tables (Contact, Message, ChatBox, VangLai, DoanhThus,
 * ChotCongNoWorker, KetQuaXoSo, KyTuThayThe, VuotMax) through DbHelper, plus key/value entries
 * through CacheDb, returning rows as ValuesRecord. It also runs the incoming-message pipeline.
 * saveSms (or forwardChatBox, which feeds it) inserts a message and stamps the contact.
 * processIncomingSms then parses the text with SmsFormatter, splits the results into de and lo
 * groups, and chooses whether to reply, forward, or split the message by cutoff time. Replies and
 * forwards go through sendReplyMessage and autoForwardMessage. Each one picks Telegram,
 * ActionSender or plain SMS from the contact's "nguon" field. Message flags "da_traloi",
 * "da_chuyenDi" and "processed" are checked before acting, so a reprocessed row skips steps
 * already done. initDatabase must run before any other call.
 */
package app.sms;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import welmelio.ads.sky.livewallpaper.MainActivity;
import welmelio.ads.sky.livewallpaper.ThemLienHeActivity;
import welmelio.ads.sky.livewallpaper.XuLyActivity;

import app.model.ValuesRecord;
import app.lottery.ChatRecords;
import app.lottery.PendingSmsCache;
import app.lottery.SettingsUtils;
import app.lottery.SmsFormatter;
import app.lottery.SmsHelper;
import app.lottery.SmsLoader;
import app.lottery.TdlibClient;

import app.db.CacheDb;
import app.db.DbHelper;

import app.keys.CongNoKeys;
import app.keys.DataKeys;
import app.keys.RecordKeys;

import action.ActionSender;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import listener.SendCallback;

import app.json.JsonListParser;
import app.util.TimeUtils;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Only static members and no fields. All shared state lives in DbHelper's database, CacheDb and
 * PendingSmsCache, so callers may use any method from anywhere once initDatabase has run.
 */
public class DbSupport {
    /**
     * Serialises every Contact row, in whatever order DbHelper.getAll returns them, into one JSON
     * array string; an empty table gives "[]".
     */
    public static String getContactsJson() {
        JSONArray jsonArray = new JSONArray();
        ArrayList<ValuesRecord> contacts =  getContacts();
        for (int i = 0; i < contacts.size(); i++) {
            jsonArray.put(contacts.get(i).toJson());

        }
        return jsonArray.toString();
    }



    /**
     * Writes to the CacheDb key/value store rather than a table, so the value shares its key space
     * with getCachedContact and removeCache and is wiped by clearCache.
     */
    public static void storeSetting(String name, String value) {
        CacheDb.put(name, value);
    }

    /**
     * Returns every ChotCongNoWorker row unfiltered and unordered, each converted with toJson, as
     * a JSON array string.
     */
    public static String getChotCongNoWorkerJson() {
        JSONArray jsonArray = new JSONArray();
        String querry = "select * from ChotCongNoWorker";
        ArrayList<ValuesRecord> chotCongNoWorkers =  DbHelper.query(querry);
        for (int i = 0; i < chotCongNoWorkers.size(); i++) {
            jsonArray.put(chotCongNoWorkers.get(i).toJson());

        }
        return jsonArray.toString();
    }

    public static void saveChatBox(Context context, ValuesRecord data) {
        // Inserts only when no ChatBox row already has this "id"; a record without "id" is checked
        // against the empty string, so it is dropped once a row with an empty id exists.
        if (!chatBoxExists(context, data.getStringOrDefault("id", ""))) {
            ArrayList<ValuesRecord> records = new ArrayList<>();
            records.add(data);
            Log.d("DbSupport", "save: " + data.toJson());
            Log.d("DbSupport", "save: " + DbHelper.insert(records, "ChatBox"));
        } else {
            Log.d("DbSupport", "saveChatBox: Đã tồn tại" + data.toJson());

        }
    }

    /**
     * Looks up the stored row for this worker and date. If there is none, it builds a new unsaved
     * record whose id is uidWorker followed by date (worker "w7" with date D gives "w7"+D). It
     * also fills keyTime from SettingsUtils.dateToMillis so getPreviousBalance and
     * getChotCongNoByPeriod can order rows by time. Nothing is written here; saveCongNo persists
     * it.
     */
    public static ValuesRecord loadCongNoDetail(String uidWorker, String date) {
        ValuesRecord doanhThu = new ValuesRecord();
        String key_date = CongNoKeys.keyDate;
        String key_uidworker = CongNoKeys.keyUidWorker;
        String querry = "select * from ChotCongNoWorker WHERE "+key_uidworker+" ='" + uidWorker+"' AND "+key_date+" ='" + date+"'";
        Log.e("DbSupport", "querry: " + querry);
        ArrayList<ValuesRecord> objectList = DbHelper.query(querry);
        // Only the first matching row is used; the id format uidWorker+date keeps one row per
        // worker per date when saves go through saveCongNo.
        if (objectList.size() > 0) {
            doanhThu =  objectList.get(0);
        }else {
            doanhThu.putString(key_date, date);
            doanhThu.putString(key_uidworker, uidWorker);
            doanhThu.putString(CongNoKeys.keyId, uidWorker+date);
            doanhThu.putLong(CongNoKeys.keyTime, SettingsUtils.dateToMillis(date));
        }
        return doanhThu;
    }

    /**
     * Inserts the contact, then resets the SmsLoader counter for its id. buildReplyDemTin reads
     * that counter for its "Da Nhan N tin" text, so a fresh contact starts a new count. Any
     * exception, including from the insert, is swallowed and the method returns silently.
     */
    public static void saveContact(Context context, ValuesRecord object) {
        try {
            ArrayList<ValuesRecord> objectList = new ArrayList<>();
            objectList.add(object);
            Log.d("DbSupport", "save: " + object.toJson());
            Boolean success = DbHelper.insert(objectList, "Contact");
            SmsLoader.resetCounter(object.getStringOrDefault("id", ""), context);
            Log.d("DbSupport", "save: " + success);
        }catch (Exception e){}
    }

    /**
     * Under SQL comparison rules, rows whose typeSms is NULL fail the != test and are left out as
     * well as those with '1'. getContactIdsSms builds its id list from this result.
     */
    public static ArrayList<ValuesRecord> getNonSmsContacts(){
        String querry = "select * from Contact  WHERE typeSms != '1'";
        return DbHelper.query(querry);
    }
    public static void saveContacts(ArrayList<ValuesRecord> contacts) {
        DbHelper.insert(contacts, "Contact");
    }

    /**
     * Never returns null: a missing id yields an empty ValuesRecord. Callers such as saveSms can
     * put fields on the result without a null check.
     */
    public static ValuesRecord getContactById(String id) {
        String querry = "select * from Contact WHERE id = '" + id + "'";
        Log.d("DbSupport", "getContact: " + querry);
        ArrayList<ValuesRecord> objectList =  DbHelper.query(querry);
        if (objectList.size() == 0) {
            return new ValuesRecord();
        }
        return  objectList.get(0);
    }

    /**
     * Closing balance is computed as phatSinh + theAo + dauKi − thuChi. For example, with phatSinh
     * 500, theAo 20, thuChi 300 and an earlier closing of 100, cuoiKi is 320. Missing amounts
     * count as 0.
     */
    public static void saveCongNo(ValuesRecord chotCongNoWorker) {
        Log.d("saveCongNo", "save: " + chotCongNoWorker.toJson());
        double phatSinh = chotCongNoWorker.getDoubleOrDefault(CongNoKeys.keyPhatSinh, 0L);
        double thuChi = chotCongNoWorker.getDoubleOrDefault(CongNoKeys.keyThuChi, 0L);
        double theAo = chotCongNoWorker.getDoubleOrDefault(CongNoKeys.keyTheAo, 0L);
        // dauKi is the cuoiKi of the newest row for this worker strictly before this date, so each
        // day's opening balance chains from the previous saved day.
        double dauKi = getPreviousBalance(chotCongNoWorker.getStringOrDefault(CongNoKeys.keyUidWorker, ""), chotCongNoWorker.getString(CongNoKeys.keyDate));
        double cuoiKi = phatSinh + theAo + dauKi - thuChi;
        // Both balances are written into the record before the upsert, so the stored row always
        // carries the values derived at save time.
        chotCongNoWorker.putDouble(CongNoKeys.keyCuoiKi, cuoiKi);
        chotCongNoWorker.putDouble(CongNoKeys.keyDauKi, dauKi);

        String key = CongNoKeys.keyId;
        // Upsert keyed on keyId: update when a row with that id exists, insert otherwise.
        if (existsIn("ChotCongNoWorker", key, chotCongNoWorker.getStringOrDefault(key, ""))) {
            DbHelper.update(chotCongNoWorker, "ChotCongNoWorker", key);
        }else {
            ArrayList<ValuesRecord> objectList = new ArrayList<>();
            objectList.add(chotCongNoWorker);
            DbHelper.insert(objectList, "ChotCongNoWorker");
            Log.d("saveCongNo", "addnew");
        }
    }

    /**
     * Returns the first contact that has this exact number in its phone_number JSON array, or
     * null. Numbers shorter than 7 characters are rejected at once.
     */
    public static ValuesRecord findContactByPhone(String phoneNumber) {
        ValuesRecord contact = null;
        if (phoneNumber.length() < 7) {
            return contact;
        }
        // The LIKE on the normalised number only narrows the candidates; the exact comparison in
        // phoneMatches decides the match.
        String querry = "select * from Contact WHERE phone_number LIKE '%" + SettingsUtils.normalizePhone(phoneNumber) + "%'";

        ArrayList<ValuesRecord> contacts =  DbHelper.query(querry);
        if (contacts == null && contacts.size() == 0) {
            return contact;

        }
        // contact is reset to null after every non-matching row, so finishing the loop without a
        // break yields null rather than the last row tried.
        for (int i = 0; i < contacts.size(); i++) {
            contact = contacts.get(i);
            if (phoneMatches(contact, phoneNumber)) {
                break;
            }
            contact = null;
        }
        return contact;
    }

    /**
     * Upsert on "id"; getOrCreateDoanhThu builds that id as uid+date, giving one revenue row per
     * contact per date.
     */
    public static void saveDoanhThu(Context context, ValuesRecord doanhThu) {
        Log.d("saveDoanhThu", "save: " + doanhThu.toJson());
        if (existsIn("DoanhThus", "id", doanhThu.getStringOrDefault("id", ""))) {
            DbHelper.update(doanhThu, "DoanhThus", "id");
        }else {
            ArrayList<ValuesRecord> objectList = new ArrayList<>();
            objectList.add(doanhThu);
            DbHelper.insert(objectList, "DoanhThus");
            Log.d("saveDoanhThu", "addnew");
        }
    }

    /**
     * Contact names are stored with the label from ThemLienHeActivity.getAppLabel(nguon, "-") in
     * front, the same form saveContactWithName writes, so the lookup adds that prefix before
     * comparing. Name and nguon are quote-escaped. Returns the first match or null.
     */
    public static ValuesRecord findContactByName(Context context, String name, String nguon) {
        String querry = "select *  from Contact WHERE name = '" + escapeLiteral(ThemLienHeActivity.getAppLabel(nguon, "-") + name) + "' AND nguon = '" + escapeLiteral(nguon) + "'";

        ArrayList<ValuesRecord> contactChatbox =  DbHelper.query(querry);
        if (contactChatbox.size() > 0) {
            return contactChatbox.get(0);
        }
        else {
            return null;
        }
    }

    /**
     * Keeps one result row per date. Any existing row for the same date is deleted first and the
     * new record is inserted, so a save replaces rather than merges.
     */
    public static void saveKetQuaXoSo(ValuesRecord ketQuaXoSo) {

        Log.d("DbSupport", "save: " + ketQuaXoSo.toJson());
        if (existsIn("KetQuaXoSo", "date", ketQuaXoSo.getStringOrDefault("date", ""))) {
            DbHelper.delete("KetQuaXoSo", "date", ketQuaXoSo.getStringOrDefault("date", ""));
        }

        ArrayList<ValuesRecord> objectList = new ArrayList<>();
        objectList.add(ketQuaXoSo);


        Log.d("DbSupport", "save: " + DbHelper.insert(objectList, "KetQuaXoSo"));
    }

    /**
     * id_telegram is compared as a quoted string, and only rows whose nguon is
     * org.telegram.messenger count. Returns null when none match.
     */
    public static ValuesRecord getContactByTelegramId(long idTele) {
        String querry = "select *  from Contact WHERE id_telegram = '" + idTele + "' AND nguon = 'org.telegram.messenger'";

        Log.d("DbSupport", "getContactChatboxTele: " + querry);
        ArrayList<ValuesRecord> contactChatbox =  DbHelper.query(querry);
        if (contactChatbox.size() > 0) {
            return contactChatbox.get(0);
        }
        else {
            return null;
        }
    }

    /**
     * Entry point for a new message. It skips ids already stored and, when enabled, texts already
     * received today. Otherwise it inserts the message with enable=true, stamps the contact's
     * "updated" time, and runs processIncomingSms when needed. Finally it queues the message in
     * PendingSmsCache and broadcasts "reload_sms". The cache receives the record after
     * processIncomingSms may have changed its fields.
     */
    public static void saveSms(ValuesRecord smsObject, Context context) {
        if (!messageExists(context, smsObject.getStringOrDefault("id", ""))) {

            Log.d("saveSms", "saveChatBox: " + smsObject.toJson());
            // The duplicate test runs before the insert; otherwise the row just inserted would
            // match itself.
            if (isDuplicateMessage(smsObject, context)) return;
            smsObject.putBoolean("enable", true);
            ArrayList<ValuesRecord> objectList = new ArrayList<>();
            objectList.add(smsObject);
            Log.d("saveSms", "save sms: " + DbHelper.insert(objectList, "Message"));
            ValuesRecord contact =  getContactById(smsObject.getString("uid"));
            // The contact's "updated" stamp drives the ORDER BY updated DESC in
            // getContactsByMessagesDate, so recently active contacts list first.
            contact.putLong("updated", Calendar.getInstance().getTimeInMillis());
            updateContact(contact);
            // A message without "type" is treated as type 2 and is always processed. Other types
            // are processed only when shouldAnalyze allows it for this contact and time.
            if (smsObject.getIntegerOrDefault("type", 2).equals(2)) {
                processIncomingSms(smsObject, contact, context);
            } else{
                if (shouldAnalyze(contact, smsObject, context)) {
                    processIncomingSms(smsObject, contact, context);

                }
            }
            PendingSmsCache.getInstance(context).add(smsObject, contact);
            context.sendBroadcast(new Intent("reload_sms"));

        } else {
            Log.d("saveSms", "saveChatBox: Đã tồn tại" + smsObject.toJson());

        }
    }

    /**
     * Unlike getContactById, returns null when the configured own-contact id has no row.
     */
    public static ValuesRecord getOwnContact(Context context) {
        String querry = "select * from Contact WHERE id = '" + SettingsUtils.getOwnContactId(context) + "'";
        Log.d("DbSupport", "getContact: " + querry);
        ArrayList<ValuesRecord> objectList =  DbHelper.query(querry);
        if (objectList.size() == 0) {
            return null;
        }
        return  objectList.get(0);
    }


    /**
     * Inserts and notifies without the existence check, duplicate check or processIncomingSms.
     * processIncomingSms stores its split-off late half through here, so that half is saved
     * unprocessed and the pipeline does not recurse.
     */
    public static void saveSmsAndNotify(ValuesRecord smsObject, Context context) {
        ArrayList<ValuesRecord> objectList = new ArrayList<>();
        objectList.add(smsObject);
        Log.d("saveSms", "save sms: " + DbHelper.insert(objectList, "Message"));
        ValuesRecord contact = getContactById(smsObject.getString("uid"));
        contact.putLong("updated", Calendar.getInstance().getTimeInMillis());
        updateContact(contact);
        PendingSmsCache.getInstance(context).add(smsObject, contact);
        context.sendBroadcast(new Intent("reload_sms"));
    }


    public static ArrayList<ValuesRecord> getContactsByNguon(String nguon) {
        String querry = "select * from Contact  WHERE nguon = '" + nguon + "'";
        return DbHelper.query(querry);
    }

    /**
     * Plain insert with no existence check; vangLaiExists is the separate test.
     */
    public static void saveVangLai(Context context, ValuesRecord vangLai) {
        ArrayList<ValuesRecord> objectList = new ArrayList<>();
        objectList.add(vangLai);
        Log.d("DbSupport", "save: " + vangLai.toJson());
        Log.d("DbSupport", "save: " + DbHelper.insert(objectList, "VangLai"));
    }

    /**
     * Collects the distinct uids of today's type-1 messages and loads those contacts with typeSms
     * = 1.
     */
    public static ArrayList<ValuesRecord> getContactsFromMessages() {
        ArrayList<ValuesRecord> messageObjects = getMessagesByType(1);
        String id_contacts = "";
        for (int i = 0; i < messageObjects.size(); i++) {
            ValuesRecord messageObject = messageObjects.get(i);
            String uid = messageObject.getStringOrDefault("uid", "");
            // Ids are matched in their quoted form, so uid 1 is not mistaken for part of '12'.
            // Uids 5, 7, 5 produce "'5', '7'".
            if (!id_contacts.contains("'" + uid + "'")) {
                if (i > 0) {
                    id_contacts += ", ";
                }
                id_contacts += "'"+uid+"'";
            }
        }
        // With no messages today it returns an empty list without querying, since IN () would not
        // be valid SQL.
        if (id_contacts.isEmpty()) {
            return new ArrayList<>();
        }
        String querry = "select * from Contact  WHERE id IN ("+id_contacts+") AND typeSms = 1";
        ArrayList<ValuesRecord> objectList = DbHelper.query(querry);
        return objectList;
    }


    /**
     * Forwards text to the contact named by this contact's "idTuDongChuyen", according to its
     * "kieuChuyenDiTinDen" mode. TUDONG_KHONG, the default, sends nothing. TUDONG_PHANTRAM
     * replaces the text with buildBetSummary built from smsProcessed, the summary JSON. Any other
     * mode forwards the text as given. processIncomingSms only calls this when the mode is
     * TUDONG_CHUYEN, so the percentage branch is not taken on that path.
     */
    public static void autoForwardMessage(String smsProcessed, String sms, ValuesRecord contact, Context context) {


            if (contact == null) return;
            String kieuChuyenDi = contact.getStringOrDefault("kieuChuyenDiTinDen", "TUDONG_KHONG");
            if (kieuChuyenDi.equals("TUDONG_KHONG")) {
                return;
            }
            if (kieuChuyenDi.equals("TUDONG_PHANTRAM")) {
                sms = buildBetSummary(contact, smsProcessed, context);
            }
            ValuesRecord object = DbSupport.getContactById(contact.getStringOrDefault("idTuDongChuyen", ""));
            if (object == null) return;
            // Routing by the target's nguon: Telegram chats get a button message to id_telegram.
            // Other sources except NGUON_SMS go through the ActionSender registered under the
            // target's name. NGUON_SMS sends an SMS to the first number in its phone_number list.
            if (object.getStringOrDefault("nguon", "").equals("org.telegram.messenger")) {
                TdlibClient.sendButtonMessage(context, object.getLong("id_telegram"), sms, new Client.ResultHandler() {
                    @Override
                    public void onResult(TdApi.Object object) {
                        Log.d("TgSend", "sendMessage: " + object);
                    }
                });
            } else if (!object.getStringOrDefault("nguon", "").equals("NGUON_SMS")) {
                ActionSender sender =  ChatRecords.lookup( object.getString("name"));

                // Send failures are caught and logged, so one failed forward does not stop
                // processIncomingSms. saveSendRecord runs only after a send that did not throw.
                try {
                    sender.send(context, sms);
                    Log.d("tuDongChuyenDi", "TudongChuyendiSmsden OK" );

                    ChatRecords.saveSendRecord(sms,  object, 2, context);
                } catch (Exception e) {
                    Log.d("tuDongChuyenDi", "TudongChuyendiSmsden Sended" );
                    Log.d("tuDongChuyenDi", "Exception: " + e.getMessage());
                    e.printStackTrace();
                }
            } else {
                // The SMS result only reaches the log; the caller is not told whether delivery
                // worked.
                SmsHelper.sendSms(context, SettingsUtils.getFirstJsonItem(object.getStringOrDefault("phone_number", "")), sms, new SendCallback() {
                    @Override
                    public void onSuccess() {
                        Log.d("tuDongChuyenDi", "TudongChuyendiSmsden OK" );

                    }

                    @Override
                    public void onFailure() {
                        Log.d("tuDongChuyenDi", "TudongChuyendiSmsden False" );
                    }
                });
            }
    }

    /**
     * Like getNonSmsContacts, rows with NULL typeSms fail the != test and are excluded.
     */
    public static ArrayList<ValuesRecord> getContactsNotTypeSms2(){
        String querry = "select * from Contact  WHERE typeSms != '2'";
        return DbHelper.query(querry);
    }



    /**
     * Builds the reply text from the contact's "kieuTraLoi" mode and sends it. Nothing is sent
     * when the mode is TRALOI_KHONG or both de and lo are empty. TRALOI_TRICHDAN quotes each
     * non-empty part on its own line and ends with "OK": de "a. " with lo "b. " gives "a. \nb.
     * \nOK". Any unlisted mode leaves the text empty, which sendReplyMessage drops.
     */
    public static void autoReplyMessage(String de, String lo, long time, ValuesRecord contact, Context context) {
        if (contact == null) return;
        if (de.isEmpty() && lo.isEmpty()) return;

        String kieuTraLoi = contact.getStringOrDefault("kieuTraLoi", "TRALOI_KHONG");
        if (kieuTraLoi.equals("TRALOI_KHONG")) {
            return;
        }
        String sms = "";
        switch (kieuTraLoi) {
            case "TRALOI_TRICHDAN":
                if (!de.isEmpty()) {
                    sms += de + "\n";
                }
                if (!lo.isEmpty()) {
                    sms += lo + "\n";
                }
                sms += "OK";
                break;
            case "TRALOI_DEMTIN_XULY":
                sms = buildReplyDemTin(context, time, lo, de, contact);
                break;
            case "TRALOI_TRICHDAN_XULY":
                sms = buildReplyTrichDan(context, time, lo, de, contact);
                break;
        }
        sendReplyMessage(sms, contact, context);
    }

    /**
     * Sums de, lo, xien and bacang over DoanhThus rows for this uid with time in [time_a, time_b],
     * both ends inclusive. Under SQL rules an aggregate without GROUP BY returns one row even when
     * nothing matches, with NULL sums. In that case the result is usually not the empty record.
     */
    public static ValuesRecord getDoanhThuSum(Context context, String id, long time_a, long time_b) {
        String querry = "select SUM (de) as de, SUM(lo) as lo, SUM(xien) as xien, SUM(bacang) as bacang from DoanhThus WHERE time >= "+time_a+" AND time <= "+time_b+" AND uid ='" + id + "' ORDER BY time DESC";
        Log.e("DbSupport", "querry: " + querry);
        ArrayList<ValuesRecord> objectList = DbHelper.query(querry);
        if (objectList.size() == 0) {
            return new ValuesRecord();
        }
        return objectList.get(0);
    }

    /**
     * Sends text to the contact itself, using the same three routes as autoForwardMessage. It
     * checks empty text and TRALOI_KHONG again, so direct calls such as the error path in
     * processIncomingSms also honour a contact set to no reply.
     */
    public static void sendReplyMessage(String sms, ValuesRecord contact, Context context) {
            if (contact == null) return;
            if (sms.isEmpty()) return;
            String kieuTraLoi = contact.getStringOrDefault("kieuTraLoi", "TRALOI_KHONG");
            if (kieuTraLoi.equals("TRALOI_KHONG"))
                return;
            if (contact.getStringOrDefault("nguon", "").equals("org.telegram.messenger")) {
                TdlibClient.sendButtonMessage(context, contact.getLong("id_telegram"), sms, new Client.ResultHandler() {
                    @Override
                    public void onResult(TdApi.Object object) {
                        Log.d("TgSend", "sendMessage: " + object);
                    }
                });
            } else if (!contact.getStringOrDefault("nguon", "").equals("NGUON_SMS")) {
                // Exceptions from the ActionSender are logged, not thrown. saveSendRecord stores
                // the outgoing text with type 2 only after a send that did not throw.
                ActionSender sender =  ChatRecords.lookup( contact.getString("name"));

                try {
                    sender.send(context, sms);
                    Log.d("SendSmsSupport", "tuDongTraLoiTinNhanDen OK" );

                    ChatRecords.saveSendRecord(sms,  contact, 2, context);
                } catch (Exception e) {
                    Log.d("SendSmsSupport", "tuDongTraLoiTinNhanDen False" );
                    Log.d("SendSmsSupport", "Exception: " + e.getMessage());
                    e.printStackTrace();
                }
            } else {
                SmsHelper.sendSms(context, SettingsUtils.getFirstJsonItem(contact.getString("phone_number")), sms, new SendCallback() {
                    @Override
                    public void onSuccess() {
                        Log.d("SendSmsSupport", "tuDongTraLoiTinNhanDen OK" );
                    }

                    @Override
                    public void onFailure() {
                        Log.d("SendSmsSupport", "tuDongTraLoiTinNhanDen False" );
                    }
                });
            }
    }


    /**
     * Returns the stored revenue row for this uid and date, or an unsaved record with date, uid
     * and id = uid+date (uid "12" with date D gives "12"+D). saveDoanhThu later upserts it on that
     * id.
     */
    public static ValuesRecord getOrCreateDoanhThu(Context context, String uid, String date) {
        ValuesRecord doanhThu = new ValuesRecord();
        String querry = "select * from DoanhThus WHERE uid ='" + uid+"' AND date ='" + date+"'";
        Log.e("DbSupport", "querry: " + querry);
        ArrayList<ValuesRecord> objectList = DbHelper.query(querry);
        if (objectList.size() > 0) {
            doanhThu =  objectList.get(0);
        }else {
            doanhThu.putString("date", date);
            doanhThu.putString("uid", uid);
            doanhThu.putString("id", uid+date);
        }
        return doanhThu;
    }

    /**
     * Decides, for one stored message, whether to parse it, reply, forward it, or mark it late.
     * Changes to the record are written back with updateMessage. Types 1 and 2 follow different
     * rules: type 2 is always parsed and never replied to or forwarded here.
     */
    public static void processIncomingSms(ValuesRecord objectSms, ValuesRecord contact, Context context) {
        String sms = objectSms.getStringOrDefault("value", "");
        long time_incomming = objectSms.getLongOrDefault("time", Calendar.getInstance().getTimeInMillis());
        int type = objectSms.getIntegerOrDefault("type", 2);
        int contact_type = contact.getInteger("typeSms");
        String kieuTraLoi = contact.getStringOrDefault("kieuTraLoi", "TRALOI_KHONG");
        // Forwarding is considered only for type-1 messages whose time falls in
        // SmsHelper.isInEveningWindow. It also needs the contact's mode to be TUDONG_CHUYEN,
        // checked in chuyenDi.
        Boolean checkChuyenDi = SmsHelper.isInEveningWindow(time_incomming) && type == 1;
        boolean chuyenDi = contact.getStringOrDefault("kieuChuyenDiTinDen", "TUDONG_KHONG").equals("TUDONG_CHUYEN");

        // coTraLoi holds only when a reply mode is set, the message is type 1 and the contact's
        // typeSms is 1. It turns into tuDongTraLoi only inside the morning window.
        Boolean tuDongTraLoi = false;
        Boolean coTraLoi = false;
        if (!kieuTraLoi.equals("TRALOI_KHONG")) {
            coTraLoi = true;
        }
        if (type != 1) {
            coTraLoi = false;
        }
        if (contact_type != 1) {
            coTraLoi = false;
        }
        if (SmsHelper.isInMorningWindow(context, time_incomming)) {
            tuDongTraLoi = coTraLoi;
        }
        // Automatic analysis inside a valid time forces processing, whatever the reply rules
        // decided above.
        if (shouldAnalyze(contact, objectSms, context) && SettingsUtils.isValidTime(time_incomming)) {
            tuDongTraLoi = true;
        }
        // Type 2 is always processed. Text wrapped as an over-limit refund ("Tra lai:" ... "Ly do:
        // Vuot quy dinh nhan / 1con") is unwrapped first, so "Tra lai: ABC Ly do: Vuot quy dinh
        // nhan / 1con" becomes "ABC".
        if (type == 2) {
            if (isOverLimitReply(sms)) {
                sms = stripOverLimitText(sms);
            }
            tuDongTraLoi = true;
        }
        // Not processing: the raw text may still be forwarded once. da_chuyenDi is then set and
        // saved so later passes do not forward again.
        if (!tuDongTraLoi) {
            if (checkChuyenDi) {
                if (!objectSms.getBooleanOrDefault("da_chuyenDi", false)) {
                    if (chuyenDi) {
                        autoForwardMessage("", sms, contact, context);
                        objectSms.putBoolean("da_chuyenDi", true);
                        updateMessage(context, objectSms);
                    }

                }
            }
            return;
        }
        // Both cutoffs passed for a type-1 message. It is not parsed; it may be forwarded once,
        // gets the "(tin quá giờ)" marker appended, is saved and queued. The flag set here is
        // written by the updateMessage two lines later.
        if (SmsHelper.isAfterCutoffTime(context, time_incomming) && SmsHelper.isAfterReceiveCutoff(context, time_incomming) && type == 1) {
            if (checkChuyenDi && !objectSms.getBooleanOrDefault("da_chuyenDi", false)) {
                if (chuyenDi) {
                    autoForwardMessage("", sms, contact, context);
                    objectSms.putBoolean("da_chuyenDi", true);
                }
            }
            objectSms.putString("value",  sms+"\n(tin quá giờ)");
            updateMessage(context, objectSms);
            PendingSmsCache.getInstance(context).add(objectSms, contact);
            return;
        }
        // A message already processed is parsed again from its stored "sms_processed" text, so
        // edits saved there are used rather than the original value.
        String smsProcessed = sms;
        if (objectSms.getBooleanOrDefault("processed", false)) {
            smsProcessed = objectSms.getStringOrDefault("sms_processed", "");
        }
        ArrayList<ValuesRecord> listKetQua = SmsFormatter.processMessages(XuLyActivity.normalizeSms(smsProcessed), contact, context);
        String lo = "";
        String de = "";
        for (int i = 0; i < listKetQua.size(); i++) {
            ValuesRecord objectKetQua = listKetQua.get(i);
            int typeKetQua = objectKetQua.getIntegerOrDefault("type", -1);
            // The first error result stops the whole pass, and nothing is marked processed. A
            // quoting contact (TRALOI_TRICHDAN) still gets the text plus "OK" once, and the text
            // may still be forwarded once. Type-1 messages are queued in PendingSmsCache.
            if (objectKetQua.getBooleanOrDefault("is_error", false)) {
                Log.d("tuDongXuLy", "Co loi: " + objectKetQua.getString("error_sms"));
                Log.d("tuDongXuLy", "sms: " + objectKetQua.getString("value_error"));
                if (!objectSms.getBooleanOrDefault("da_traloi", false)) {
                    if (kieuTraLoi.equals("TRALOI_TRICHDAN")) {
                        if (type == 1) {
                            sendReplyMessage(smsProcessed + "\nOK", contact, context);
                            objectSms.putBoolean("da_traloi", true);
                            updateMessage(context, objectSms);

                        }

                    }

                }
                if (checkChuyenDi && !objectSms.getBooleanOrDefault("da_chuyenDi", false)) {
                    if (chuyenDi) {
                        autoForwardMessage("", smsProcessed, contact, context);
                        objectSms.putBoolean("da_chuyenDi", true);
                        updateMessage(context, objectSms);
                    }
                }
                if (type == 1) {
                    PendingSmsCache.getInstance(context).add(objectSms, contact);
                }
                return;
            }
            // Result types are sorted into two groups: 2, 3, 5 and 9 go to de; 0, 1, 4, 6, 7, 8,
            // 10 and 11 go to lo; anything else, including a missing type (-1), is ignored. Each
            // value is followed by ". ", so a type-2 value "a" and a type-0 value "b" give de "a.
            // " and lo "b. ".
            if (typeKetQua == 2 || typeKetQua == 3 || typeKetQua == 5 || typeKetQua == 9) {
                de += objectKetQua.getStringOrDefault("value", "") + ". ";
            }
            if (typeKetQua == 0 || typeKetQua == 10 || typeKetQua == 11 || typeKetQua == 1 ||typeKetQua == 6||typeKetQua == 7||typeKetQua == 8||typeKetQua == 4) {
                lo += objectKetQua.getStringOrDefault("value", "") + ". ";
            }

        }
        // Nothing recognised: return without saving, so the message stays as it was.
        if (lo.isEmpty() && de.isEmpty()) {
            Log.d("tuDongXuLy", "de va lo rong");
            return;
        }

        // Three summaries are built: one of the full result, and one each from reparsing only the
        // lo text and only the de text. They feed the forward calls and whichever split branch
        // below applies.
        String data = SmsFormatter.buildSummaryJson(listKetQua);
        String data_lo = SmsFormatter.buildSummaryJson(SmsFormatter.processMessages(lo, contact, context));
        String data_de = SmsFormatter.buildSummaryJson(SmsFormatter.processMessages(de, contact, context));
        // A type-1 message is replied to once. da_traloi is set only in memory here; each branch
        // below then persists it through updateMessage or saveSmsAndNotify.
        if (type == 1) {
            if (!objectSms.getBooleanOrDefault("da_traloi", false)) {
                autoReplyMessage(de, lo, time_incomming, contact, context);
                objectSms.putBoolean("da_traloi", true);

            }
            // Exactly one forward happens: de and lo are not both empty at this point. Both
            // present sends the full summary with the whole text; only one present sends that half
            // with its own summary.
            if (checkChuyenDi && !objectSms.getBooleanOrDefault("da_chuyenDi", false)) {
                if (!de.isEmpty() && !lo.isEmpty()) {
                    autoForwardMessage(data, smsProcessed, contact, context);
                }
                if (de.isEmpty()) {
                    autoForwardMessage(data_lo, lo, contact, context);
                }
                if (lo.isEmpty()) {
                    autoForwardMessage(data_de, de, contact, context);
                }
                objectSms.putBoolean("da_chuyenDi", true);
            }
        }
        // Cloned before the split so the late half starts from the same fields, including the
        // reply and forward flags set above, before the original is changed.
        ValuesRecord objectSmsLo = objectSms.clone();

        // After the first cutoff the de part is late. The original row keeps lo as its processed
        // text and summary, and de is saved as a new unprocessed message marked "(tin quá giờ)".
        // With no lo at all, the whole row just becomes the late de text.
        if (SmsHelper.isAfterCutoffTime(context, time_incomming) && type == 1) {
            if (lo.isEmpty()) {
                objectSms.putString("value", de+"\n(tin quá giờ)");
                objectSms.putBoolean("processed", false);
                updateMessage(context, objectSms);
                return;
            }
            objectSms.putString("sms_processed", lo);
            objectSms.putBoolean("processed", true);
            objectSms.putString("data_processed", data_lo);
            updateMessage(context, objectSms);
            if (de.isEmpty()) return;
            // The new row takes the current time in milliseconds as its id. saveSmsAndNotify does
            // not check for an existing id.
            objectSmsLo.putLong("id", Calendar.getInstance().getTimeInMillis());
            objectSmsLo.putString("value", de+"\n(tin quá giờ)");
            objectSmsLo.putBoolean("processed", false);
            saveSmsAndNotify(objectSmsLo, context);
        } else if (SmsHelper.isAfterReceiveCutoff(context, time_incomming) && type == 1) {
            if (de.isEmpty()) {
                objectSms.putString("value", lo+"\n(tin quá giờ)");
                objectSms.putBoolean("processed", false);
                updateMessage(context, objectSms);
                return;
            }
            objectSms.putString("sms_processed", de);
            objectSms.putBoolean("processed", true);
            objectSms.putString("data_processed", data_de);
            updateMessage(context, objectSms);
            if (lo.isEmpty()) return;
            objectSmsLo.putLong("id", Calendar.getInstance().getTimeInMillis());
            objectSmsLo.putString("value", lo+"\n(tin quá giờ)");
            objectSmsLo.putBoolean("processed", false);
            saveSmsAndNotify(objectSmsLo, context);

        } else {
            objectSms.putString("sms_processed", smsProcessed);
            objectSms.putBoolean("processed", true);
            objectSms.putString("data_processed", data);
            updateMessage(context, objectSms);
        }
    }

    /**
     * Returns null, not an empty record, when the id is absent.
     */
    public static ValuesRecord getSymbolById(String id) {
        String querry = "select * from KyTuThayThe WHERE "+ RecordKeys.keyId+" = '" + id+"'";
        ArrayList<ValuesRecord> objectList =  DbHelper.query(querry);

        if (objectList.size() == 0) {
            return null;
        }
        return  objectList.get(0);
    }

    /**
     * For Telegram contacts the chat's uid is stored as id_telegram. The contact is renamed to the
     * app label plus chat name, the same form findContactByName searches. Then every buffered
     * ChatBox row for that chat is moved into Message under this contact's id.
     */
    public static void saveContactWithName(ValuesRecord objectMessage, ValuesRecord contact, Context context) {
        if (contact.getString("nguon").equals("org.telegram.messenger")) {
            contact.putString("id_telegram", objectMessage.getString("uid"));
        }
        contact.putString("name", ThemLienHeActivity.getAppLabel(objectMessage.getStringOrDefault("type", ""), "-")+objectMessage.getString("name"));
        updateContact(contact);
        forwardChatBox(objectMessage, contact.getLong("id"), context);
    }

    /**
     * Always returns a record: the stored one for the date, or an empty one when there is none or
     * the query gives null.
     */
    public static ValuesRecord getKetQuaXoSoByDate(String date) {
        String querry = "select * from KetQuaXoSo WHERE date = '" + date +"'";
        ArrayList<ValuesRecord> objectList =  DbHelper.query(querry);
        if (objectList != null) {
            if (objectList.size()> 0) {
                return objectList.get(0);
            } else {
                return new ValuesRecord();
            }
        }
        return new ValuesRecord();
    }

    /**
     * Null is ignored and exceptions are logged, so a failed update never reaches the caller. Rows
     * are matched on "id".
     */
    public static void updateContact(ValuesRecord object) {
        if (object == null) return;
        try {
            Log.e("updateConTact", "updateConTact: " + DbHelper.update(object, "Contact", "id"));
        }catch (Exception e){
            Log.e("updateConTact", "Exception: " +e.getMessage());
        }
    }

    /**
     * The type is compared as a quoted string, so getSymbolsByType(0) matches rows stored with
     * type '0'.
     */
    public static ArrayList<ValuesRecord> getSymbolsByType(int type) {
        String querry = "select * from KyTuThayThe WHERE "+RecordKeys.keyType+" = '"+type+"'";
        Log.e("DbSupport", "querry: " + querry);
        return DbHelper.query(querry);
    }

    /**
     * Fills the id_telegram column for Telegram contacts that lack it by copying their own id, so
     * getContactByTelegramId can find them. initDatabase adds that column with addColumn.
     */
    public static void updateTelegramIds() {
        String querry = "select *  from Contact WHERE id_telegram IS NULL AND nguon = 'org.telegram.messenger'";

        Log.d("DbSupport", "getContactChatboxTele: " + querry);
        ArrayList<ValuesRecord> contactChatboxs =  DbHelper.query(querry);
        for (int i = 0; i < contactChatboxs.size(); i++) {
            ValuesRecord contact = contactChatboxs.get(i);
            contact.putString("id_telegram", contact.getString("id"));
            DbSupport.updateContact(contact);
        }
    }

    /**
     * Returns the newest ChotCongNoWorker row at or before startDate, or an empty record. It uses
     * <=, unlike getPreviousBalance's <, so a row for startDate itself counts.
     */
    public static ValuesRecord getLatestChotCongNo(Context context, String uid, String startDate) {
        ArrayList<ValuesRecord> chotCongNoWorkers = getChotCongNoByPeriod(uid, startDate);
        if (chotCongNoWorkers.size() == 0) {
            return new ValuesRecord();
        }
        return chotCongNoWorkers.get(0);
    }

    /**
     * A not-yet-added VangLai row whose name equals its phone number has no resolved name. This
     * looks it up with SmsLoader.lookupContactName and updates the row only when a non-empty name
     * comes back. "reload_sms_vanglai" is broadcast even when nothing changed.
     */
    public static void updateVangLaiNames(Context context) {
         String querry = "select * from VangLai WHERE added = 'false'";
        ArrayList<ValuesRecord> objectList =  DbHelper.query(querry);
        Log.d("updateNameVangLai", "list: " + objectList.size());
        String tag = "updateNameVangLai";
        for (int i = 0; i < objectList.size(); i++) {
            ValuesRecord objectVangLai = objectList.get(i);
            Log.d(tag, "name: " + objectVangLai.getStringOrDefault("name", ""));
            Log.d(tag, "phoneNumber: " + objectVangLai.getStringOrDefault("phoneNumber", ""));
            if (objectVangLai.getStringOrDefault("name", "").equals(objectVangLai.getStringOrDefault("phoneNumber", ""))) {
                String nameContact = SmsLoader.lookupContactName( objectVangLai.getStringOrDefault("phoneNumber", ""), context);
                Log.d(tag, "getContactByNumber: " + nameContact);
                if (!nameContact.isEmpty()) {
                    objectVangLai.putString("name", nameContact);
                    DbHelper.update(objectVangLai, "VangLai", "id");
                }

            }
        }
        context.sendBroadcast(new Intent("reload_sms_vanglai"));
    }

    /**
     * Newest not-added VangLai row whose phoneNumber equals id, or null. The id is quote-escaped.
     */
    public static ValuesRecord getLatestVangLai(Context context, String name, String id) {
        ValuesRecord objectVangLai = null;
        String querry = "select * from VangLai WHERE added = 'false' AND phoneNumber = '"+escapeLiteral(id) + "' ORDER BY time DESC limit 1";
        ArrayList<ValuesRecord> objectList =  DbHelper.query(querry);
        if (objectList.size() > 0) {
            objectVangLai = objectList.get(0);
        }
        return objectVangLai;
    }

    /**
     * Matches on "id". Returns false when the update throws, since the exception is swallowed.
     */
    public static boolean updateMessage(Context context, ValuesRecord objectMessage) {
        Boolean success = false;
        try {
            success = DbHelper.update(objectMessage, "Message", "id");
            Log.e("DbSupport", "update: " + success);
        }catch (Exception e){}
        return success;
    }

    public static ArrayList<ValuesRecord> getChatBoxGrouped(Context context) {
        // One row per (name, type) pair among ChatBox rows not yet added, newest first.
        String querry = "select * from ChatBox WHERE added = 'false' GROUP BY name,type ORDER BY time DESC";
        return DbHelper.query(querry);
    }

    /**
     * Oldest first, so forwardChatBox saves the buffered messages in the order they arrived.
     */
    public static ArrayList<ValuesRecord> getChatBoxByNameType(Context context, String name, String type) {
        String querry = "select * from ChatBox WHERE name = '" + escapeLiteral(name) +"' AND type = '"+ escapeLiteral(type) +"' ORDER BY time ASC";
        return DbHelper.query(querry);
    }

    public static ArrayList<ValuesRecord> getSymbolsGrouped() {
        // One row per distinct symbol; getSymbolsDefault turns these into its list.
        String querry = "select * from KyTuThayThe GROUP BY " + RecordKeys.keySymbol;
        return DbHelper.query(querry);
    }

    /**
     * Lists today's open messages of the type chosen in settings. For type 2 the uid filter uses
     * getContactIdsSms; for any other type it uses getContactIdsNotTypeSms2. Rows flagged
     * daPhucHoi, already processed, disabled or marked is_tintrong are left out (a NULL
     * is_tintrong counts as not marked). The newest come first.
     */
    public static ArrayList<ValuesRecord> getUnprocessedMessages(Context context) {
        int type_message = SettingsUtils.getDuyetTinType(context);
        String id_contacts_sms = getContactIdsNotTypeSms2();
        // The early empty return depends only on the getContactIdsNotTypeSms2 list, even when type
        // 2 uses the other list.
        if (id_contacts_sms.isEmpty()) {
            return new ArrayList<>();
        }

        String querry = "select * from Message WHERE daPhucHoi IS NULL AND type = '"+type_message+"' AND uid IN ("+ (type_message == 2 ?  getContactIdsSms() : id_contacts_sms) +") AND date = '"+MainActivity.currentDate+"' AND enable = 'true' AND processed = 'false' AND (is_tintrong = 'false' OR is_tintrong IS NULL) ORDER BY time DESC";
        Log.e("DbSupport", "querry: " + querry);
        return DbHelper.query(querry);
    }

    public static ArrayList<ValuesRecord> getProcessedMessages(Context context) {
        int type_message = SettingsUtils.getDuyetTinType(context);
        String id_contacts_sms = getContactIdsNotTypeSms2();
        if (id_contacts_sms.isEmpty()) {
            return new ArrayList<>();
        }
        // Processed, enabled messages for the configured type on SettingsUtils.getCurrentDate().
        // Unlike getUnprocessedMessages, there is no daPhucHoi or is_tintrong filter and no
        // ordering.
        String querry = "select * from Message WHERE type = '"+type_message+"' AND uid IN ("+ (type_message == 2 ?  getContactIdsSms() : id_contacts_sms) +") AND date = '"+SettingsUtils.getCurrentDate() +"' AND enable = 'true' AND processed = 'true'";

        Log.e("DbSupport", "querry: " + querry);
        return DbHelper.query(querry);
    }

    public static ArrayList<ValuesRecord> getTinTrongMessages(Context context) {
        int type_message = SettingsUtils.getDuyetTinType(context);
        String id_contacts_sms = getContactIdsNotTypeSms2();
        if (id_contacts_sms.isEmpty()) {
            return new ArrayList<>();
        }
        // Messages marked is_tintrong = 'true' for the configured type today, whether processed or
        // not.
        String querry = "select * from Message WHERE type = '"+type_message+"' AND uid IN ("+ (type_message == 2 ?  getContactIdsSms() : id_contacts_sms) +") AND date = '"+SettingsUtils.getCurrentDate() +"' AND enable = 'true' AND is_tintrong = 'true'";

        Log.e("DbSupport", "querry: " + querry);
        return DbHelper.query(querry);
    }

    public static ArrayList<ValuesRecord> getSentMessagesToday(Context context) {

        // Today's enabled type-2 messages for contacts listed by getContactIdsSms.
        String querry = "select * from Message WHERE type = '"+2+"' AND date = '"+SettingsUtils.getCurrentDate()  +"' AND enable = 'true' AND uid IN ("+ getContactIdsSms() +")";

        Log.e("DbSupport", "querry: " + querry);
        return DbHelper.query(querry);
    }

    /**
     * Turns each buffered ChatBox row for this chat into a Message owned by uid. Each is saved
     * through saveSms, so duplicate checks, processing, replies and forwards all apply. Then the
     * chat's ChatBox rows are deleted and "reload_chatbox" is broadcast. The ChatBox id is kept as
     * the message id, so a message that already exists is skipped by saveSms's existence check.
     */
    public static void forwardChatBox(ValuesRecord objectChatBox, long uid, Context context) {
        ArrayList<ValuesRecord> listChatbox = getChatBoxByNameType(context, objectChatBox.getString("name"), objectChatBox.getString("type"));
        for (int j = 0; j < listChatbox.size(); j++) {
            ValuesRecord chatbox = listChatbox.get(j);
            long time_chatbox = chatbox.getLong("time");
            ValuesRecord sms = new ValuesRecord();
            // Quotes are replaced with spaces before saving; the type comes from the row's
            // "type_sms", and date and hour are derived from its own time.
            sms.putString("value", sanitizeQuotes(chatbox.getString("value")));
            sms.putString("phone_number", "[]");
            sms.putString("name", chatbox.getString("name"));
            sms.putLong("uid", uid);
            sms.putString("type", chatbox.getString("type_sms"));
            sms.putString("id", chatbox.getString("id"));
            sms.putBoolean("enable", true);
            sms.putBoolean("processed", false);
            sms.putLong("time", time_chatbox);
            sms.putString("date", SettingsUtils.formatDateDashFromMillis(time_chatbox));
            sms.putString("hour", SettingsUtils.formatTimeFromMillis(time_chatbox));
            saveSms(sms, context);
        }
        deleteChatBox(context, objectChatBox.getString("name"), objectChatBox.getString("type"));
        context.sendBroadcast(new Intent("reload_chatbox"));
    }








    /**
     * Joins contact ids unquoted with ", ", e.g. "3, 8", for use inside IN (...). Returns "" when
     * no contact qualifies.
     */
    public static String getContactIdsSms() {
        String id_contacts_sms = "";
        ArrayList<ValuesRecord> contacts = getNonSmsContacts();
        for (int j = 0; j < contacts.size(); j++) {
            ValuesRecord contact = contacts.get(j);
            String uid = contact.getString("id");

            if (j == 0) {
                id_contacts_sms += uid;
            } else {
                id_contacts_sms = id_contacts_sms + ", " + uid;
            }
        }
        return id_contacts_sms;
    }

    public static void saveSymbol(ValuesRecord symbol) {
        ArrayList<ValuesRecord> objectList = new ArrayList<>();
        objectList.add(symbol);
        DbHelper.insert(objectList, "KyTuThayThe");
    }


    /**
     * Same format as getContactIdsSms, built from contacts whose typeSms is not '2'.
     */
    public static String getContactIdsNotTypeSms2() {
        String id_contacts_sms = "";
        ArrayList<ValuesRecord> contacts = getContactsNotTypeSms2();
        for (int j = 0; j < contacts.size(); j++) {
            ValuesRecord contact = contacts.get(j);
            String uid = contact.getString("id");

            if (j == 0) {
                id_contacts_sms += uid;
            } else {
                id_contacts_sms = id_contacts_sms + ", " + uid;
            }
        }
        return id_contacts_sms;
    }

    /**
     * Batch insert returning DbHelper's success flag.
     */
    public static boolean saveSymbols(ArrayList<ValuesRecord> symbols) {
        boolean success = DbHelper.insert(symbols, "KyTuThayThe");
        Log.d("DbSupport", "save: " + success);
        return success;
    }

    /**
     * Builds, for one date, the newest not-added VangLai row per distinct (name, phoneNumber)
     * pair. Each pair is resolved through getLatestVangLai, which filters by phone only, so the
     * row returned may be from another date. The result is sorted newest first.
     */
    public static ArrayList<ValuesRecord> getLatestVangLaiByDate(Context context, String date) {
        ArrayList<ValuesRecord> listModeVangLai = new ArrayList<>();
        String querry = "select DISTINCT name, phoneNumber from VangLai WHERE added = 'false' AND date = '"+date+"'";
        ArrayList<ValuesRecord> objectList =  DbHelper.query(querry);
        for (int j = 0; j < objectList.size(); j++) {
            ValuesRecord objectVangLai = getLatestVangLai(context, objectList.get(j).getStringOrDefault("name", ""), objectList.get(j).getStringOrDefault("phoneNumber", ""));
            if (objectVangLai != null) {
                listModeVangLai.add(objectVangLai);
            }

        }
        // Newest first
        Collections.sort(listModeVangLai, new Comparator<ValuesRecord>() {
            @Override
            public int compare(ValuesRecord x, ValuesRecord y) {
                // A row without "time" counts as 0 and sorts last under this descending
                // comparator.
                long time_x = x.getLongOrDefault("time", 0L);
                long time_y = y.getLongOrDefault("time", 0L);
                if (time_x > time_y) {
                    return -1;
                }else if(time_x < time_y){
                    return 1;
                }
                else {
                    return 0;
                }
            }
        });
        return listModeVangLai;
    }

    /**
     * Inserts the message with enable=true and stamps the contact. It does no existence or
     * duplicate check, no processing and no PendingSmsCache entry, and it returns the insert
     * result.
     */
    public static boolean saveSmsOne(ValuesRecord objectMessage, Context context) {
        objectMessage.putBoolean("enable", true);
        ArrayList<ValuesRecord> objectList = new ArrayList<>();
        objectList.add(objectMessage);
        Boolean success = DbHelper.insert(objectList, "Message");
        Log.d("saveSms", "save sms: " + success);
        ValuesRecord contact = getContactById(objectMessage.getString("uid"));
        contact.putLong("updated", Calendar.getInstance().getTimeInMillis());
        updateContact(contact);
        context.sendBroadcast(new Intent("reload_sms"));
        return success;
    }


    public static ArrayList<ValuesRecord> getVangLaiByPhoneDate(Context context, String name, String phone, String date) {
        // Not-added VangLai rows for one phone and date, oldest first; phone and date are
        // quote-escaped.
        String querry = "select * from VangLai WHERE added = 'false' AND date = '"+escapeLiteral(date)+"' AND phoneNumber = '"+escapeLiteral(phone)+"' ORDER BY time ASC";
        return DbHelper.query(querry);
    }

    /**
     * Batch insert; hasVuotMax later looks rows up by DataKeys.keyId.
     */
    public static void saveVuotMax(Context context , ArrayList<ValuesRecord> arrayList) {
        DbHelper.insert(arrayList, "VuotMax");
    }

    /**
     * Processed, enabled messages for a date. type 3 means every type and an empty uid means every
     * contact, so getMessagesByDate(d, "", 3) returns all processed messages for d.
     */
    public static ArrayList<ValuesRecord> getMessagesByDate(String date, String uid, int type) {
        String sql = "select * from Message WHERE date = '"+date+"' AND enable = 'true' AND processed = 'true'";
        if (type != 3) {
            sql += " AND type = '"+type+"'";
        }
        if (!uid.isEmpty()) {
            sql += " AND uid = '"+ uid+"'";
        }
        Log.e("DbSupport", "querry: " + sql);
        return DbHelper.query(sql);
    }

    /**
     * Same two-step match as findContactByPhone, LIKE to narrow and phoneMatches for exact
     * equality, but without the 7-character minimum and returning only a boolean.
     */
    public static boolean hasContactWithPhone( String phone) {
        String querry = "select * from Contact WHERE phone_number LIKE '%" + SettingsUtils.normalizePhone(phone) + "%'";
        ArrayList<ValuesRecord> contacts =  DbHelper.query(querry);

        if(contacts == null) {
            return false;
        }
        if(contacts.size() == 0) {
            return false;
        }
        for (int i = 0; i < contacts.size(); i++) {
            ValuesRecord contact = contacts.get(i);
            if (phoneMatches(contact, phone)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the cuoiKi of the newest row for the worker whose keyTime is strictly earlier than
     * the date, or 0. With rows at times 100 and 200 and a date mapping to 250, the 200 row's
     * balance is used. A date mapping to exactly 200 uses the 100 row, so re-saving a day does not
     * feed on itself.
     */
    public static double getPreviousBalance(String uidWorker, String ngay) {
        String key_date = CongNoKeys.keyTime;
        String querry = "select * from ChotCongNoWorker WHERE "+key_date+" <'"+SettingsUtils.dateToMillis(ngay)+"' AND "+CongNoKeys.keyUidWorker+" ='" + uidWorker+"' ORDER BY "+key_date+" DESC";
        ArrayList<ValuesRecord> objectList = DbHelper.query(querry);
        if (objectList.size() > 0) {
            return objectList.get(0).getDoubleOrDefault(CongNoKeys.keyCuoiKi, 0L);
        }
        return 0;
    }

    /**
     * Exact string equality against each entry of the contact's phone_number JSON array;
     * normalised and raw forms are not compared. A null contact or malformed JSON gives false.
     */
    public static boolean phoneMatches(ValuesRecord contact, String phone) {
        if (contact == null) return false;
        try {
            JSONArray array = new JSONArray(contact.getStringOrDefault("phone_number", ""));
            for(int i = 0; i < array.length(); ++i) {
                if (phone.equals(array.getString(i))) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Increments the contact's counter before reading it, so the "Da Nhan N tin" count includes
     * this message. With traLai at its default "KHONG" that count is the whole reply. Otherwise a
     * late part is returned after "TRA LAI:". The first cutoff is checked first, so when both
     * cutoffs have passed only de is returned. For example, de "a. " gives "Da Nhan N tin\nTRA
     * LAI: a. \nLy do: Qua Gio".
     */
    public static String buildReplyDemTin(Context context, long time, String lo, String de, ValuesRecord contact) {
        String uid = contact.getStringOrDefault("id", "");
        SmsLoader.incrementCounter(uid, context);
        String sms = "Da Nhan " + SmsLoader.getCounter(uid, context) + " tin";
        if (contact.getStringOrDefault("traLai", "KHONG").equals("KHONG")) {
            return sms;
        }
        StringBuilder builder;
        if (SmsHelper.isAfterCutoffTime(context, time)) {
            Log.d("getSmmTraLoiThongThuong", "hết giờ nhận đề");
            if (de.isEmpty()) {
                return sms;
            }
            builder = new StringBuilder();
            builder.append(sms);
            builder.append("\nTRA LAI: ");
            builder.append(de);
        } else {
            // Before the receive cutoff nothing is late, so only the count is sent; after it, lo
            // is what gets returned.
            if (!SmsHelper.isAfterReceiveCutoff(context, time)) {
                return sms;
            }
            Log.d("getSmmTraLoiThongThuong", "hết giờ nhận lô");
            if (lo.isEmpty()) {
                return sms;
            }
            builder = new StringBuilder();
            builder.append(sms);
            builder.append("\nTRA LAI: ");
            builder.append(lo);
        }
        return builder.append("\nLy do: Qua Gio").toString();
    }

    /**
     * Clears every CacheDb entry, including those written by storeSetting and read by
     * getCachedContact.
     */
    public static void clearCache() {
        CacheDb.clear();
    }

    /**
     * Quote-style reply that names the late part. With traLai "KHONG", or before both cutoffs, it
     * sends de+lo+"\nOK". After the first cutoff de is returned as "TRA LAI" and lo is
     * acknowledged with " OK". After only the receive cutoff the roles swap. For example, after
     * the first cutoff with lo "b. " and de "a. " it gives "b.  OK\n- TRA LAI: a. \n Ly do: Qua
     * Gio".
     */
    public static String buildReplyTrichDan(Context context, long time, String lo, String de, ValuesRecord contact) {
        StringBuilder builder;
        if (!contact.getStringOrDefault("traLai", "KHONG").equals("KHONG")) {
            if (SmsHelper.isAfterCutoffTime(context, time)) {
                if (!de.isEmpty()) {
                    if (lo.isEmpty()) {
                        builder = new StringBuilder();
                        builder.append("- TRA LAI: ");
                    } else {
                        builder = new StringBuilder();
                        builder.append(lo);
                        builder.append(" OK\n- TRA LAI: ");
                    }
                    builder.append(de);
                    builder.append("\n Ly do: Qua Gio");
                } else {
                    builder = new StringBuilder();
                    builder.append(lo);
                    builder.append(" OK");
                }
            } else if (!SmsHelper.isAfterReceiveCutoff(context, time)) {
                builder = new StringBuilder();
                builder.append(de);
                builder.append(lo);
                builder.append("\nOK");
            } else if (!lo.isEmpty()) {
                if (de.isEmpty()) {
                    builder = new StringBuilder();
                    builder.append("- TRA LAI: ");
                } else {
                    builder = new StringBuilder();
                    builder.append(de);
                    builder.append(" OK\n- TRA LAI: ");
                }
                builder.append(lo);
                builder.append("\n Ly do: Qua Gio");
            } else {
                builder = new StringBuilder();
                builder.append(de);
                builder.append(" OK");
            }
        } else {
            builder = new StringBuilder();
            builder.append(de);
            builder.append(lo);
            builder.append("\nOK");
        }
        return builder.toString();
    }

    public static void removeCache(String key) {
        CacheDb.remove(key);
    }

    /**
     * Enabled messages for one contact and date; type 3 means every type.
     */
    public static ArrayList<ValuesRecord> getMessagesByUidTypeDate(String uid, int type, String date) {
        String querry = "select * from Message WHERE uid = '" + uid + "' AND date = '" + date + "' AND enable = 'true'";
        if (type != 3) {
            querry = "select * from Message WHERE uid = '" + uid + "' AND type = '" + type + "' AND date = '" + date
                    + "' AND enable = 'true'";
        }
        Log.e("DbSupport", "querry: " + querry);
        return DbHelper.query(querry);
    }

    // Builds the forwarded text with each bet group scaled by the contact's forwarding percentage
    public static String buildBetSummary(ValuesRecord contact, String data, Context context) {
        // phanTram is the percentage that every SmsHelper.calculateAmount* call below applies to
        // its group.
        int phanTram = contact.getInteger("phanTramChuyenDi");
        ValuesRecord betDe = new ValuesRecord();
        ValuesRecord betLo = new ValuesRecord();
        ValuesRecord betLoa = new ValuesRecord();
        ValuesRecord betBaCang = new ValuesRecord();
        ValuesRecord betXien = new ValuesRecord();
        ValuesRecord betDauDb = new ValuesRecord();
        ValuesRecord betDauG1 = new ValuesRecord();
        ValuesRecord betDuoiG1 = new ValuesRecord();
        ValuesRecord betCangGiua = new ValuesRecord();
        ArrayList<ValuesRecord> listKetQua = new ArrayList<>();
        // If the summary JSON cannot be parsed, the list stays empty and the method ends up
        // returning "".
        try {
            listKetQua = JsonListParser.parse(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < listKetQua.size(); i++) {
            ValuesRecord objectKetQua = listKetQua.get(i);
            ArrayList<ValuesRecord> listSo = new ArrayList<>();
            // Each result's "ketQua" holds the JSON list of numbers for that group; a parse
            // failure leaves the list empty for that group.
            try {
                listSo = JsonListParser.parse(objectKetQua.getStringOrDefault("ketQua", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Types 0 and 11 both feed the lo group. Type 2 is the only one scaled with the
            // contact's own settings through calculateAmountWithRate. Types 6 and 7, and any other
            // code, have no case and are left out of the forwarded text.
            switch (objectKetQua.getIntegerOrDefault("type", -1)) {
                case 0:
                case 11:
                    Log.d("createSmsChuyenDi", "ketQua" + objectKetQua.getStringOrDefault("ketQua", ""));
                    betLo = SmsHelper.calculateAmountByRate(listSo, phanTram);
                    break;
                case 1:
                    betXien = SmsHelper.calculateAmountByRate(listSo, phanTram);
                    break;
                case 2:
                    betDe = SmsHelper.calculateAmountWithRate(listSo, phanTram, contact);
                    break;
                case 3:
                    betBaCang = SmsHelper.calculateAmountByRate(listSo, phanTram);
                    break;
                case 4:
                    betDuoiG1 = SmsHelper.calculateAmountByRate(listSo, phanTram);
                    break;
                case 5:
                    betCangGiua = SmsHelper.calculateAmountByRate(listSo, phanTram);
                    break;
                case 8:
                    betDauG1 = SmsHelper.calculateAmountByRate(listSo, phanTram);
                    break;
                case 9:
                    betDauDb = SmsHelper.calculateAmountByRate(listSo, phanTram);
                    break;
                case 10:
                    betLoa = SmsHelper.calculateAmountByRate(listSo, phanTram);
                    break;
                default:
                    break;
            }
        }
        // Sections are appended in a fixed order: Lo, Loa, Xien2–4, De, Dau db, Dau G1, Duoi G1,
        // Ba cang, Cang giua. Each is present only when its text is non-empty, there is no
        // separator between sections, and the result is trimmed. "n" and "d" are the unit suffixes
        // passed to buildDetailText.
        String sms = "";
        String de = SmsHelper.buildDetailText(betDe, "n");
        String lo = SmsHelper.buildDetailText(betLo, "d");
        String loa = SmsHelper.buildDetailText(betLoa, "d");
        // The same xien record is rendered three times, once per combination size 2, 3 and 4.
        String xien2 = SmsHelper.buildSummaryText(betXien, 2, context);
        String xien3 = SmsHelper.buildSummaryText(betXien, 3, context);
        String xien4 = SmsHelper.buildSummaryText(betXien, 4, context);
        String baCang = SmsHelper.buildDetailText(betBaCang, "n");
        String dauDb = SmsHelper.buildDetailText(betDauDb, "n");
        String dauG1 = SmsHelper.buildDetailText(betDauG1, "n");
        String duoiG1 = SmsHelper.buildDetailText(betDuoiG1, "n");
        String cangGiua = SmsHelper.buildDetailText(betCangGiua, "n");
        if (!lo.isEmpty()) {
            sms = "Lo " + lo;
        }
        if (!loa.isEmpty()) {
            sms = sms + "Loa " + loa;
        }
        if (!xien2.isEmpty()) {
            sms = sms + "Xien2 " + xien2;
        }
        if (!xien3.isEmpty()) {
            sms = sms + "Xien3 " + xien3;
        }
        if (!xien4.isEmpty()) {
            sms = sms + "Xien4 " + xien4;
        }
        if (!de.isEmpty()) {
            sms = sms + "De " + de;
        }
        if (!dauDb.isEmpty()) {
            sms = sms + "Dau db " + dauDb;
        }
        if (!dauG1.isEmpty()) {
            sms = sms + "Dau G1 " + dauG1;
        }
        if (!duoiG1.isEmpty()) {
            sms = sms + "Duoi G1 " + duoiG1;
        }
        if (!baCang.isEmpty()) {
            sms = sms + "Ba cang " + baCang;
        }
        return (!cangGiua.isEmpty() ? sms + "Cang giua " + cangGiua : sms).trim();
    }

    /**
     * The boolean is spliced as "true" or "false", matching the text form the other queries in
     * this class use for flags. type 3 means every type.
     */
    public static ArrayList<ValuesRecord> getMessagesByUidProcessed(String uid, boolean processed, int type, String date) {
        String querry = "select * from Message WHERE uid = '" + uid + "' AND date = '" + date
                + "' AND enable = 'true' AND processed = '" + processed + "'";
        if (type != 3) {
            querry = "select * from Message WHERE uid = '" + uid + "' AND type = '" + type + "' AND date = '" + date
                    + "' AND enable = 'true' AND processed = '" + processed + "'";
        }
        Log.e("DbSupport", "getSmsByIdDate: " + querry);
        return DbHelper.query(querry);
    }

    public static void deleteChatBox(Context context, String name, String type) {
        // DbHelper.query is used to execute the DELETE; all ChatBox rows for this name and type
        // go, and both values are quote-escaped.
        DbHelper.query("delete  from ChatBox WHERE name = '" + escapeLiteral(name) + "' AND type = '" + escapeLiteral(type) + "'");
    }

    /**
     * Loads the contacts who sent or received any enabled message on the date, most recently
     * updated first. The uid list uses the same quoted, de-duplicated format as
     * getContactsFromMessages.
     */
    public static ArrayList<ValuesRecord> getContactsByMessagesDate(String date) {
        ArrayList<ValuesRecord> messageObjects = getMessagesByTypeDate(3, date);
        String id_contacts = "";
        for (int i = 0; i < messageObjects.size(); i++) {
            String uid = messageObjects.get(i).getStringOrDefault("uid", "");
            if (!id_contacts.contains("'" + uid + "'")) {
                if (i > 0) {
                    id_contacts += ", ";
                }
                id_contacts += "'"+uid+"'";
            }
        }
        String querry = "select * from Contact  WHERE id IN (" + id_contacts + ") ORDER BY updated DESC";
        Log.d("DbSupport", "querry: " + querry);
        ArrayList<ValuesRecord> objectList = DbHelper.query(querry);
        Log.d("DbSupport", "size: " + objectList.size());
        return objectList;
    }

    /**
     * Messages are removed before the contact so no rows are left pointing at a deleted uid. Any
     * exception is swallowed.
     */
    public static void deleteContact(String id) {
        try {
            deleteMessagesByUid(id);
            DbHelper.delete("Contact", "id", id);
        } catch (Exception e) {}
    }

    /**
     * Opens the "lua24h" database with DbSchema's tables, keys and version, then the key/value
     * cache. It also adds the columns this class reads and writes: chietKhauLoNghin, id_telegram,
     * da_traloi, da_chuyenDi, daPhucHoi and ChatBox.uid. Every other method here depends on this
     * having run.
     */
    public static final void initDatabase(Context context) {


        DbHelper.init(DbSchema.tables, DbSchema.tableKeys, context, "lua24h", DbSchema.dbVersion);
        CacheDb.init(context);

        DbHelper.addColumn("Contact", "chietKhauLoNghin");
        DbHelper.addColumn("Contact", "id_telegram");
        DbHelper.addColumn("Message", "da_traloi");
        DbHelper.addColumn("Message", "da_chuyenDi");
        DbHelper.addColumn("Message", "daPhucHoi");
        DbHelper.addColumn("ChatBox", "uid");
    }

    public static void deleteSymbol(String id) {
        // Deletes by RecordKeys.keyId; the result is only logged.
        boolean success = DbHelper.delete("KyTuThayThe", RecordKeys.keyId, id);
        Log.d("DbSupport", "delete: " + success);

    }

    /**
     * True when a VuotMax row with this DataKeys.keyId exists.
     */
    public static boolean hasVuotMax(Context context , String id) {
       return existsIn("VuotMax", DataKeys.keyId, id);
    }

    public static void deleteSymbolsZero() {
        // Deletes every replacement-symbol row whose type is "0".
        boolean success = DbHelper.delete("KyTuThayThe", RecordKeys.keyType, "0");
        Log.d("DbSupport", "delete: " + success);
    }

    /**
     * True when any Message row has this id; saveSms uses it to skip re-inserting a message
     * already stored.
     */
    public static Boolean messageExists(Context context, String id) {
        String querry = "select * from Message WHERE id = '" + escapeLiteral(id) + "'";
        return DbHelper.query(querry).size() > 0;
    }

    /**
     * Deletes every message owned by this contact id.
     */
    public static void deleteMessagesByUid(String uid) {
        boolean success = DbHelper.delete("Message", "uid", uid);
        Log.d("DbSupport", "delete: " + success);
    }

    /**
     * True when a ChatBox row has this id; saveChatBox uses it to skip rows already buffered.
     */
    public static Boolean chatBoxExists(Context context, String id) {
        String querry = "select * from ChatBox WHERE id = '" + escapeLiteral(id) + "'";
        return DbHelper.query(querry).size() > 0;
    }

    public static void deleteVangLaiByPhone(String phoneNumber) {
        // Removes every VangLai row for the number, whether added or not.
        DbHelper.query("delete  from VangLai WHERE phoneNumber = '" + escapeLiteral(phoneNumber) + "'");
    }

    /**
     * True when a VangLai row has this id.
     */
    public static Boolean vangLaiExists(Context context, String id) {
        String querry = "select * from VangLai WHERE id = '" + escapeLiteral(id) + "'";
        return DbHelper.query(querry).size() > 0;
    }

    public static void markVangLaiAdded(Context context, String name, String phoneNumber) {
        // Flags every VangLai row for the number as added, which drops them from the "added =
        // 'false'" queries above.
        DbHelper.query("UPDATE VangLai SET added = 'true' WHERE phoneNumber = '" + escapeLiteral(phoneNumber) + "'");
    }

    /**
     * Doubles single quotes so the value fits inside a SQL string literal: O'Hara becomes O''Hara.
     * String.valueOf turns null into the text "null".
     */
    private static String escapeLiteral(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * False when DbHelper.findBy returns null or an empty list; true when at least one row
     * matches.
     */
    private static boolean existsIn(String table, String field, String value) {
        ArrayList<ValuesRecord> objectList = DbHelper.findBy(table, field, value);
        if (objectList != null) {
            if (objectList.size() > 0) {
                return true;
            }
        }
        return false;
    }

    public static ArrayList<ValuesRecord> getMessagesByTypeDate(int type, String date) {
        // Enabled messages for a date; type 3 means every type.
        String querry = "select * from Message WHERE date = '"+date+"' AND enable = 'true'";
        if (type != 3) {
            querry = "select * from Message WHERE type = '"+type+"' AND date = '"+date+"' AND enable = 'true'";
        }
        Log.e("DbSupport", "querry: " + querry);
        return DbHelper.query(querry);
    }
    /**
     * A result counts as complete only when "de" and "bacang" are non-empty and "lo" parses as a
     * JSON array of at least 27 entries, none of them empty. For example, an array of 26 entries,
     * or 27 with one "", gives false, and so does lo text that fails to parse.
     */
    public static boolean isKetQuaComplete(ValuesRecord data) {
        Log.d("DbSupport", "KetQuaXoSo" + data.toJson());
        if (data.getStringOrDefault("de", "").isEmpty()) {
            Log.d("DbSupport", "Chưa có đề");
            return false;
        }
        if (data.getStringOrDefault("bacang", "").isEmpty()) {
            Log.d("DbSupport", "Chưa có ba càng");
            return false;
        }
        try {
            JSONArray objectKetQua = new JSONArray(data.getStringOrDefault("lo", ""));
            if (objectKetQua.length() < 27) {
                Log.d("DbSupport", "Chưa có đủ lô: " + objectKetQua);

                return false;
            }
            for (int j = 0; j < objectKetQua.length(); j++) {
                if (objectKetQua.getString(j).isEmpty()) {
                    return false;
                }
            }

        } catch (JSONException e) {
            Log.d("DbSupport", "Lấy lô không được: " + e.getMessage());
            return false;
        }
        Log.d("DbSupport", "Đã có kết quả ngày: " + data.getString("date"));
        return true;
    }

    /**
     * All of a worker's ChotCongNoWorker rows at or before startDate, newest first;
     * getLatestChotCongNo takes the first.
     */
    public static ArrayList<ValuesRecord> getChotCongNoByPeriod(String uid, String startDate) {
        String key_date = CongNoKeys.keyTime;

        String querry = "select * from ChotCongNoWorker WHERE "+key_date+" <='"+SettingsUtils.dateToMillis(startDate)+"' AND "+CongNoKeys.keyUidWorker+" ='" + uid+"' ORDER BY "+key_date+" DESC";
        Log.e("DbSupport", "querry: " + querry);
        return DbHelper.query(querry);
    }

    /**
     * Runs only when the duplicate setting is on. It looks for a message from the same uid dated
     * today whose value equals this one with the "(tin quá giờ)" marker removed and trimmed, so
     * "ABC\n(tin quá giờ)" is compared as "ABC". The date is SettingsUtils.getCurrentDate(), not
     * the message's own date.
     */
    public static Boolean isDuplicateMessage(ValuesRecord objectMessage, Context context) {
        if (!SettingsUtils.isSmsTrungEnabled(context)) return false;
        String querry = "select * from Message WHERE uid = '" + escapeLiteral(objectMessage.getStringOrDefault("uid", "")) + "' AND date = '"+SettingsUtils.getCurrentDate() +"' AND value = '"+escapeLiteral(objectMessage.getStringOrDefault("value", "").replace("(tin quá giờ)", "").trim())+"'";
        if (DbHelper.query(querry).size() > 0) {
            return true;
        }else return false;
    }

    /**
     * DoanhThus rows for uid with time in [start, end], both ends inclusive, newest first.
     */
    public static ArrayList<ValuesRecord> getDoanhThuList(Context context, String id, long start, long end) {
        String querry = "select * from DoanhThus WHERE time >= "+start+" AND time <= "+end+" AND uid ='" + id + "' ORDER BY time DESC";
        Log.e("DbSupport", "querry: " + querry);
        return DbHelper.query(querry);
    }

    /**
     * False when the contact's "phanTich" is the default PHANTICH_KHONG_TUDONG, or when both
     * cutoffs have passed for the message time; any other mode gives true. A message without
     * "time" is judged at the current time.
     */
    public static Boolean shouldAnalyze(ValuesRecord contact, ValuesRecord sms, Context context) {
        long time_incomming = sms.getLongOrDefault("time", Calendar.getInstance().getTimeInMillis());
        String phanTich = contact.getStringOrDefault("phanTich", "PHANTICH_KHONG_TUDONG");
        if (phanTich.equals("PHANTICH_KHONG_TUDONG")) {
            return false;
        }
        if (SmsHelper.isAfterCutoffTime(context, time_incomming) && SmsHelper.isAfterReceiveCutoff(context, time_incomming)) {
            return false;
        }
        return true;
    }

    /**
     * Builds the symbol picker list. Ten fixed entries come first, then one entry per distinct
     * stored symbol not already listed, with a display name where one is mapped. "khong" and "kep"
     * are skipped. The fixed "Xóa chuỗi" entry always comes last.
     */
    public static ArrayList<ValuesRecord> getSymbolsDefault(){
        ArrayList<ValuesRecord> listSymbolMode = getSymbolsGrouped();
        ArrayList<ValuesRecord> listSymbolModeNew = new ArrayList<>();

        ValuesRecord symbolDe = new ValuesRecord();
        ValuesRecord symbolLo = new ValuesRecord();
        ValuesRecord symbolXien = new ValuesRecord();
        ValuesRecord symbolBacang = new ValuesRecord();
        ValuesRecord symbolDitNhat = new ValuesRecord();
        ValuesRecord symbolCua = new ValuesRecord();
        ValuesRecord symbolDauNhat = new ValuesRecord();
        ValuesRecord symbolDauDb = new ValuesRecord();
        ValuesRecord symbolBoTrung = new ValuesRecord();
        ValuesRecord symbolDit = new ValuesRecord();
        ValuesRecord symbolXoaChuoi = new ValuesRecord();

        symbolDe.putString("id", "de");
        symbolDe.putString("name", "Đề");

        symbolLo.putString("id", "lo");
        symbolLo.putString("name", "Lô");

        symbolXien.putString("id", "xien");
        symbolXien.putString("name", "Xiên");

        symbolBacang.putString("id", "bacang");
        symbolBacang.putString("name", "Ba càng");

        symbolDitNhat.putString("id", "ditnhat");
        symbolDitNhat.putString("name", "Đuôi giải nhất");

        symbolCua.putString("id", "cua");
        symbolCua.putString("name", "Của");

        symbolDauNhat.putString("id", "daunhat");
        symbolDauNhat.putString("name", "Đầu giải nhất");

        symbolDauDb.putString("id", "daudb");
        symbolDauDb.putString("name", "Đầu giải ĐB");

        symbolBoTrung.putString("id", "botrung");
        symbolBoTrung.putString("name", "Bỏ trùng");

        symbolDit.putString("id", "dit");
        symbolDit.putString("name", "Đuôi");

        symbolXoaChuoi.putString("id", "xoachuoi");
        symbolXoaChuoi.putString("name", "Xóa chuỗi");

        listSymbolModeNew.add(symbolDe);
        listSymbolModeNew.add(symbolLo);
        listSymbolModeNew.add(symbolXien);
        listSymbolModeNew.add(symbolBacang);
        listSymbolModeNew.add(symbolDitNhat);
        listSymbolModeNew.add(symbolCua);
        listSymbolModeNew.add(symbolDauNhat);
        listSymbolModeNew.add(symbolDauDb);
        listSymbolModeNew.add(symbolBoTrung);
        listSymbolModeNew.add(symbolDit);
        // Ids are kept wrapped in "#" so membership tests match whole ids: "#de#" does not match
        // inside "#daude#".
        String ids = "#"+"de"+"#"+"lo"+"#"+"xien"+"#"+"bacang"+"#"+"ditnhat"+"#"+"cua"+"#"+"daunhat"+"#"+"daudb"+"#"+"botrung"+"#"+"dit"+"#";
        for (int m = 0; m < listSymbolMode.size(); m++) {
            ValuesRecord symbolMode = listSymbolMode.get(m);
            // The symbol is trimmed before the checks, so a stored value with padding spaces is
            // treated as the same id.
            String id_symbol = symbolMode.getString(RecordKeys.keySymbol).trim();
            if (id_symbol.isEmpty()) continue;
            if (ids.contains("#"+id_symbol+"#")) continue;
            // Each line swaps in a display name only on an exact id match; an id with no mapping
            // keeps itself as its name.
            String name = id_symbol.equals("bor") ? "Bỏ" : id_symbol;
            name = id_symbol.equals("boj") ? "Bộ" : name;
            name = id_symbol.equals("bebe") ? "Bé bé" : name;
            name = id_symbol.equals("belon") ? "Bé lớn" : name;
            name = id_symbol.equals("trn") ? "trăm nghìn" : name;
            name = id_symbol.equals("100so") ? "100 số" : name;
            name = id_symbol.equals("cham") ? "Chạm" : name;
            name = id_symbol.equals("chamlt") ? "Chạm lấy trùng" : name;
            name = id_symbol.equals("hangtrau") ? "Dây trâu" : name;
            name = id_symbol.equals("hangho") ? "Dây hổ" : name;
            name = id_symbol.equals("hangmeo") ? "Dây mèo" : name;
            name = id_symbol.equals("hangrong") ? "Dây rồng" : name;
            name = id_symbol.equals("hangran") ? "Dây rắn" : name;
            name = id_symbol.equals("hangngua") ? "Dây ngựa" : name;
            name = id_symbol.equals("hangmui") ? "Dây mùi" : name;
            name = id_symbol.equals("hangcho") ? "Dây chó" : name;
            name = id_symbol.equals("hangkhi") ? "Dây khỉ" : name;
            name = id_symbol.equals("hangga") ? "Dây gà" : name;
            name = id_symbol.equals("hanglon") ? "Dây lợn" : name;
            name = id_symbol.equals("d") ? "Điểm" : name;
            name = id_symbol.equals("dau") ? "Đầu" : name;
            name = id_symbol.equals("daube") ? "Đầu bé" : name;
            name = id_symbol.equals("daulon") ? "Đầu lớn" : name;
            name = id_symbol.equals("dauchan") ? "Đầu chẵn" : name;
            name = id_symbol.equals("daule") ? "Đầu lẻ" : name;
            name = id_symbol.equals("daudit") ? "Đầu đuôi" : name;
            name = id_symbol.equals("dit") ? "Đuôi" : name;
            name = id_symbol.equals("ditbe") ? "Đuôi bé" : name;
            name = id_symbol.equals("ditlon") ? "Đuôi lớn" : name;
            name = id_symbol.equals("ditchan") ? "Đuôi chẵn" : name;
            name = id_symbol.equals("ditle") ? "Đuôi lẻ" : name;
            name = id_symbol.equals("kep") ? "Kép" : name;
            name = id_symbol.equals("kepam") ? "Kép âm" : name;
            name = id_symbol.equals("kepbang") ? "Kép bằng" : name;
            name = id_symbol.equals("keplech") ? "Kép lệch" : name;
            name = id_symbol.equals("kepbang keplech") ? "Kép bằng-Kép lệch" : name;
            name = id_symbol.equals("le") ? "Lẻ" : name;
            name = id_symbol.equals("chan") ? "Chẵn" : name;
            name = id_symbol.equals("chanchan") ? "Chẵn chẵn" : name;
            name = id_symbol.equals("chanle") ? "Chẵn lẻ" : name;
            name = id_symbol.equals("lechan") ? "Lẻ chẵn" : name;
            name = id_symbol.equals("lele") ? "Lẻ lẻ" : name;
            name = id_symbol.equals("tongbe") ? "Tổng bé" : name;
            name = id_symbol.equals("tonglon") ? "Tổng lớn" : name;
            name = id_symbol.equals("tongchan") ? "Tổng chẵn" : name;
            name = id_symbol.equals("tongle") ? "Tổng lẻ" : name;
            name = id_symbol.equals("tongduoi10") ? "Tổng dưới 10" : name;
            name = id_symbol.equals("tongtren10") ? "Tổng trên 10" : name;
            name = id_symbol.equals("lonbe") ? "Lớn bé" : name;
            name = id_symbol.equals("lonlon") ? "Lớn lớn" : name;
            name = id_symbol.equals("satkep") ? "Sát kép" : name;
            name = id_symbol.equals("tc=") ? "Tất cả bằng" : name;
            name = id_symbol.equals("tr") ? "Triệu" : name;
            name = id_symbol.equals("x") ? "Nhân" : name;
            name = id_symbol.equals("=") ? "Bằng" : name;
            name = id_symbol.equals("trontron") ? "Tròn tròn" : name;
            name = id_symbol.equals("tronvuong") ? "Tròn vuông" : name;
            name = id_symbol.equals("vuongvuong") ? "Vuông vuông" : name;
            name = id_symbol.equals("vuongtron") ? "Vuông tròn" : name;
            name = id_symbol.equals("xienghep2") ? "Xiên ghép 2" : name;
            name = id_symbol.equals("xienghep3") ? "Xiên ghép 3" : name;
            name = id_symbol.equals("xienghep4") ? "Xiên ghép 4" : name;
            name = id_symbol.equals("xienquay") ? "Xiên quay" : name;
            name = id_symbol.equals("chia3du1") ? "Chia 3 dư 1" : name;
            name = id_symbol.equals("chia3du2") ? "Chia 3 dư 2" : name;
            name = id_symbol.equals("chiahetcho3") ? "Chia hết cho 3" : name;
            name = id_symbol.equals("khongchiahetcho3") ? "Không chia hết cho 3" : name;
            name = id_symbol.equals("haicua") ? "Hai cửa" : name;
            name = id_symbol.equals("gheptrong") ? "Ghép trong" : name;
            if (id_symbol.equals("khong")) continue;
            if (id_symbol.equals("kep")) continue;
            ValuesRecord symbolModeNew = new ValuesRecord();
            symbolModeNew.putString("id", id_symbol);
            symbolModeNew.putString("name", name);
            listSymbolModeNew.add(symbolModeNew);
            // Recording the id stops a second stored symbol with the same trimmed id from being
            // listed twice.
            ids = ids+id_symbol+"#";
        }

        // Luôn đưa Xóa chuỗi xuống cuối
        listSymbolModeNew.add(symbolXoaChuoi);
        return listSymbolModeNew;
    }

    /**
     * True only when the text both starts with "Tra lai:" and ends with the over-limit reason;
     * stripOverLimitText removes both parts.
     */
    public static boolean isOverLimitReply(String sms) {
        return sms.startsWith("Tra lai:") && sms.endsWith("Ly do: Vuot quy dinh nhan / 1con");
    }

    // Each number is listed both as stored and with its first 0 replaced by +84
    public static String getAllPhoneNumbers(Context context) {
        // Output is a parenthesised SQL list with two quoted entries per number, e.g. "('0123',
        // '+84123')". A contact whose phone_number is not a JSON array is skipped, and no contacts
        // gives "()".
        String id_phones = "";
       ArrayList<ValuesRecord> contacts = getContacts();
        String tag = "getAllPhoneNumber";
        for (int i = 0; i < contacts.size(); i++) {
            ValuesRecord objectContact = contacts.get(i);
            Log.d(tag, "objectContact1: " + objectContact.toJson());
            Log.d(tag, "name1: " + objectContact.getStringOrDefault("name", ""));
            Log.d(tag, "phoneNumber1: " + objectContact.getStringOrDefault("phone_number", ""));
            try {
                JSONArray phoneNumbers = new JSONArray(objectContact.getStringOrDefault("phone_number", ""));
                for (int j = 0; j < phoneNumbers.length(); j++) {
                    String phone = phoneNumbers.getString(j);
                    if (!id_phones.isEmpty()) {
                        id_phones += ", ";
                    }
                    // replaceFirst swaps the first "0" anywhere in the number, not just a leading
                    // one; a number without any 0 is listed twice unchanged.
                    id_phones += "'" + phone + "', '" + phone.replaceFirst("0", "+84")+"'";
                }
            } catch (JSONException e) {
                Log.d(tag, "JSONException: " + e.getMessage());
                e.printStackTrace();
            }
        }
        id_phones = "(" + id_phones +")";
        return id_phones;

    }


    /**
     * Batch insert with no dauKi or cuoiKi computation, unlike saveCongNo.
     */
    public static void saveChotCongNoWorker(ArrayList<ValuesRecord> data) {
        DbHelper.insert(data, "ChotCongNoWorker");
    }

    /**
     * Same "('n', '+84…')" list as getAllPhoneNumbers for one contact. An unknown id gives an
     * empty record whose phone_number "" fails to parse as a JSON array, so the result is "()".
     */
    public static String getPhoneNumbersOfUid(String id_contact) {
        ValuesRecord contact = getContactById(id_contact);
        String id_phones = "";
        if (contact == null)
            return id_phones;
        String tag = "getAllPhoneNumber";
        Log.d(tag, "uid: " + id_contact);

        Log.d(tag, "objectContact: " + contact.toJson());
        Log.d(tag, "name: " + contact.getStringOrDefault("name", ""));
        Log.d(tag, "phoneNumber: " + contact.getStringOrDefault("phone_number", ""));
        try {
            JSONArray phoneNumbers = new JSONArray(contact.getStringOrDefault("phone_number", ""));
            for (int j = 0; j < phoneNumbers.length(); j++) {
                String phone = phoneNumbers.getString(j);
                if (!id_phones.isEmpty()) {
                    id_phones += ", ";
                }
                id_phones += "'" + phone + "', '" + phone.replaceFirst("0", "+84")+"'";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(tag, "JSONException: " + e.getMessage());
        }
        id_phones = "(" + id_phones +")";
        return id_phones;

    }

    /**
     * Inserts the contacts, then for each one broadcasts "phuchoi_sms" with its name, resets its
     * message counter and reloads all of its SMS through SmsLoader.loadAllSms.
     */
    public static void restoreSms(ArrayList<ValuesRecord> listContact, Context context) {
        DbHelper.insert(listContact, "Contact");
        for (int j = 0; j < listContact.size(); j++) {
            ValuesRecord contact = listContact.get(j);
            Intent intent = new Intent("phuchoi_sms");
            intent.putExtra("name", contact.getString("name"));
            context.sendBroadcast(intent);

            SmsLoader.resetCounter(contact.getString("id"), context);


            SmsLoader.loadAllSms(context, contact.getString("id"));
        }
    }

    public static ArrayList<ValuesRecord> getMessagesByType(int type) {
        // Enabled messages for SettingsUtils.getCurrentDate(); type 3 means every type.
        String querry = "select * from Message WHERE date = '"+SettingsUtils.getCurrentDate() +"' AND enable = 'true'";
        if (type != 3) {
            querry = "select * from Message WHERE type = '"+type+"' AND date = '"+SettingsUtils.getCurrentDate() +"' AND enable = 'true'";
        }
        Log.e("DbSupport", "querry: " + querry);
        return DbHelper.query(querry);
    }

    public static void clearTables() {
        // Empties every schema table except KyTuThayThe, so user-defined replacement symbols
        // survive a reset.
        for (int i = 0; i < DbSchema.tables.length; i++) {
            String table = DbSchema.tables[i];
            if (!table.equals("KyTuThayThe")) {
                DbHelper.clearTable(table);
            }

        }
    }

    public static final ValuesRecord getCachedContact(Context context, String uid) {
        // Reads the entry for uid with a 720-hour (30-day) age argument; the result is returned as
        // CacheDb.get gives it and logged only when non-null.
        ValuesRecord objectCache =  CacheDb.get(uid, TimeUtils.hours(720));
        if (objectCache != null) {
            Log.d("telpoo", "objectCache: " + objectCache.toJson());
        }
        return objectCache;
    }

    public static String sanitizeQuotes(String value) {
        // Replaces every single and double quote with a space and trims, so a'b"c becomes a b c;
        // forwardChatBox applies it before saving buffered text.
        return value.replaceAll("'", " ")
                .replaceAll("\"", " ")
                .trim();
    }

    public static ArrayList<ValuesRecord> getContacts(){
        // Every Contact row; getContactsJson and getAllPhoneNumbers iterate this list.
        return DbHelper.getAll("Contact");
    }
    /**
     * Removes the "Tra lai:" prefix and the over-limit reason wherever they appear, then trims:
     * "Tra lai: ABC Ly do: Vuot quy dinh nhan / 1con" becomes "ABC".
     */
    public static String stripOverLimitText(String text) {
        String cleaned = text;
        cleaned = cleaned.replace("Tra lai:", "");
        cleaned = cleaned.replace("Ly do: Vuot quy dinh nhan / 1con", "");
        return cleaned.trim();
    }
}
