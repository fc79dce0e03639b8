/*
 * Drives a form that creates a new customer record or edits an existing one, using a ValuesRecord
 * that arrives in the intent extra "data". onCreate binds the views and installs listeners, then
 * calls populateOptions, addPriceWatchers, loadCustomer and bindLabels in that order. Each choice
 * field holds the key of its current selection, and a matching options record turns that key into
 * label text. The phone list lives as tags in a TagView. saveCustomer checks the form, writes the
 * record through DbSupport, then reloads messages via SmsLoader and finishes the activity when the
 * reload calls back.
 */
package welmelio.ads.sky.livewallpaper;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import app.resources.ItemConfig;

import com.cunoraz.tagview.TagView;
import com.startup.lotovip.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tabs.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;

import app.lottery.PercentHelper;
import app.lottery.PermissionHelper;
import app.lottery.PopupMenus;
import app.lottery.SettingsUtils;
import app.lottery.SmsLoader;
import app.model.ValuesRecord;
import app.sms.DbSupport;
import request.RequestCallback;
import listener.ActionListener;
import app.ui.ContactCallback;
import service.ServiceHelper;

/**
 * The screen has two tabs: basic fields and advanced options. switchTab toggles them. Every popup
 * chooser writes its result into one of the String key fields below. saveCustomer then copies
 * those keys, unchanged, into the saved record.
 */
public class ThemLienHeActivity extends BaseActivity {
    /**
     * Filled by getContactPhone from the _ID column of the picked contact. The second query in
     * that method then uses it as the selection argument.
     */
    private String contactId;
    /**
     * Set in onActivityResult before getContactPhone or getContactName runs. Both methods query
     * this URI, so it must be assigned first.
     */
    private Uri contactUri;

    /**
     * Each of these inputs gets a currency watcher in addPriceWatchers. loadCustomer fills them
     * through SettingsUtils.formatCurrencyVnd. saveCustomer reads them back through keepDigits
     * before it validates and stores them.
     */
    EditText baCangAnInput, deDanhInput, deAnInput
            , loDanhInput, loAnInput
            , baCangDanhInput
            , apBaCangAnInput
            , commissionInput
            , xienDanh2Input, xienAn2Input
            , xienDanh3Input, xienAn3Input
            , xienDanh4Input, xienAn4Input
            , giaiNhatDanhInput, giaiNhatAnInput
            , cangGiuaDanhInput, cangGiuaAnInput
            ;

    /**
     * The share inputs are stored exactly as typed. The max inputs are shown with
     * addThousandSeparators and saved through extractDigits, so the two groups use different
     * formatting round trips.
     */
    EditText coPhanDeInput, coPhanLoInput, coPhanXienInput, coPhanBaCangInput;
    EditText maxDeInput, maxLoInput, maxXienInput, maxBaCangInput;

    /**
     * Each label below shows the text that its options record maps to the current key field.
     * bindLabels sets all of them at once; the choose* popups and the outgoing radio button update
     * them one at a time.
     */
    TextView phanTichLabel;
    TextView traLoiLabel;
    TextView debtLabel;

    TextView chuyenDe78Label;
    TextView loNghinLabel;
    TextView deDiemLabel;
    TextView maxNhanLabel;
    TextView coPhanLabel;
    TextView traLaiLabel;
    TextView autoForwardLabel;
    TextView recipientLabel;
    /**
     * Null when the screen opens for a fresh customer. In chatbox mode it supplies "type" and
     * "name"; in vanglai mode it supplies "phoneNumber" and "name". Otherwise it is the full
     * stored record being edited. chooseLoNghin may replace a null here with an empty record.
     */
    ValuesRecord customer;
    /**
     * Set to true only by the final branch of loadCustomer. saveCustomer uses it to choose between
     * updating and inserting, and to pick the success message.
     */
    Boolean editMode = false;
    /**
     * Values 1, 2 and 3 follow the three radio buttons and are saved as "typeSms". The default of
     * 1 matches the default that loadCustomer uses when reading "typeSms".
     */
    int replyMode = 1;
    /**
     * Becomes true only after every check in saveCustomer has passed. From then on, further taps
     * on the add button return at once. The activity finishes when the reload callback fires.
     */
    boolean submitting = false;
    SeekBar percentBar;

    /**
     * "NGUON_SMS" is the default source; any other value is a package name. For non-SMS sources
     * the phone section is hidden, and saveCustomer does not require at least one phone number.
     */
    String source = "NGUON_SMS";
    /**
     * Each default key below must also exist in its options record; otherwise bindLabels has no
     * text to show for it.
     */
    String phanTichValue = "PHANTICH_TUDONG";
    String traLoiValue = "TRALOI_DEMTIN_XULY";
    String debtValue = "CONGNO_TRONGNGAY_NOCU";
    String chuyenDe78Value = "HESO70";
    String loNghinValue = "KHONG_CHAPNHAN";
    String deDiemValue = "KHONG_CHAPNHAN";
    String maxNhanStatus = "KHONG";
    String coPhanStatus = "KHONG";
    String traLaiValue = "KHONG";
    String autoNotifyValue = "KHONG";
    String autoForwardMode = "TUDONG_KHONG";
    /**
     * Held as one of the strings "1" to "6", which are the keys of nhayLoOptions. The default "4"
     * is used until a stored value or a menu choice replaces it.
     */
    String maxNhayLo="4";
    /**
     * An empty id means no forwarding recipient has been chosen. The recipient popup sets both the
     * id and the name together.
     */
    String autoForwardId="";
    String autoForwardName="";

    /**
     * Read from the boolean intent extras "chatbox" and "vanglai". loadCustomer checks chatbox
     * first, so chatbox wins if both are true. Neither mode sets editMode, so a save from either
     * mode always inserts a new record.
     */
    boolean chatboxMode=false;
    boolean vanglaiMode=false;

    /**
     * Each options record maps a stored key to the text shown for it. populateOptions fills them
     * all; bindLabels and the popup menus read them.
     */
    ValuesRecord sourceOptions = new ValuesRecord();
    ValuesRecord phanTichOptions = new ValuesRecord();
    ValuesRecord traLoiOptions = new ValuesRecord();
    ValuesRecord debtOptions = new ValuesRecord();

    ValuesRecord chuyenDe78Options = new ValuesRecord();
    ValuesRecord loNghinOptions = new ValuesRecord();
    ValuesRecord deDiemOptions = new ValuesRecord();
    ValuesRecord traLaiOptions = new ValuesRecord();
    ValuesRecord autoForwardOptions = new ValuesRecord();

    ValuesRecord stockOptions = new ValuesRecord();
    ValuesRecord maxNhanOptions = new ValuesRecord();
    ValuesRecord autoNotifyOptions = new ValuesRecord();
    ValuesRecord nhayLoOptions = new ValuesRecord();

    View addPhoneButton;

    RadioButton radioIncoming;
    RadioButton radioOutgoing;
    RadioButton radioBoth;

    TextView autoNotifyLabel;
    TextView basicTab;
    TextView advancedTab;

    View maxNhanLayout;
    View loNghinLayout;
    View basicBottomMenu;
    View advancedBottomMenu;
    View stockLayout;
    View basicLayout;
    View advancedLayout;
    View recipientLayout;

    TextView nhayLoLabel;

    /**
     * Compares packageName against five fixed package names. On a match it returns the app's
     * display name followed by postfix. Any other package yields an empty string with no postfix,
     * so in loadCustomer's chatbox branch the name field then shows only the customer's name.
     */
    public static String getAppLabel(String packageName, String postfix) {
        if(packageName.equals("com.whatsapp.bo"))
            return "WhatApp"+postfix;
        if(packageName.equals("com.zing.zalo"))
            return "Zalo"+postfix;
        if(packageName.equals("com.facebook.orca"))
            return "Facebook"+postfix;
        if(packageName.equals("com.viber.voip"))
            return "Viber"+postfix;
        if(packageName.equals("org.telegram.messenger"))
            return "Telegram" + postfix;

        return "";
    }

    View percentLayout;

    /**
     * Queries every column of the picked contact and reads DISPLAY_NAME from the first row. It
     * returns an empty string when the cursor has no rows, and closes the cursor before returning.
     */
    private String getContactName() {
        Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
        String name = "";
        if (cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        }
        cursor.close();
        Log.d("TaiPham", "Contact Name: " + name);
        return name;
    }

    // Looks up the first phone number of the picked contact
    private String getContactPhone() {
        // The first query only resolves the contact's _ID. Phone numbers live in a separate table
        // that is keyed by CONTACT_ID.
        Cursor cursor = getContentResolver().query(contactUri, new String[]{ContactsContract.Contacts._ID}, null, null, null);
        if (cursor.moveToFirst()) {
            contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        }
        cursor.close();

        Log.d("TaiPham", "Contact ID: " + contactId);

        // Looks up rows in the Phone data table for that contact id. Only the first row is read,
        // so a contact with several numbers contributes just one.
        Cursor phoneCursor = getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? ",
                new String[]{contactId}, null);

        String phoneNumber = "";
        if (phoneCursor.moveToFirst()) {
            phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        }
        phoneCursor.close();

        Log.d("TaiPham", "Contact Phone Number: " + phoneNumber);

        // Normalizing here means a picked number goes through the same duplicate check and tag
        // form as a number typed and added by hand.
        return SettingsUtils.normalizePhone(phoneNumber);
    }
    TextView addButton;
    View pickContactButton;
    EditText phoneInput;
    EditText nameInput;
    EditText banGoiInput;
    EditText goiBanInput;
    TextView percentLabel;
    View phoneLayout;
    TagView phoneTags;

    /**
     * Makes the progress dialog non-cancelable. Otherwise the dialog shown during saving and
     * reloading could be dismissed while that work is still running.
     */
    @Override
    public void showProgress(Activity activity, String content) {
        super.showProgress(activity, content);
        if(progressDialog!=null)
            progressDialog.setCancelable(false);
    }

    /**
     * Opens the system contact picker only when PermissionHelper reports the contacts permission
     * is available. Request code 1 is the value onActivityResult checks for.
     * onRequestPermissionsResult calls this method again for request code 0.
     */
    public void pickContact() {
        if (PermissionHelper.getInstance(this).requestContactsPermission()) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Pushes every current key into its label and sets the dependent layouts to match. It runs
     * after loadCustomer, so stored keys are shown, and it needs populateOptions to have run
     * already.
     */
    public void bindLabels(){


        phanTichLabel.setText(phanTichOptions.getString(phanTichValue));
        traLoiLabel.setText(traLoiOptions.getString(traLoiValue));
        debtLabel.setText(debtOptions.getString(debtValue));
        chuyenDe78Label.setText(chuyenDe78Options.getString(chuyenDe78Value));
        loNghinLabel.setText(loNghinOptions.getString(loNghinValue));
        deDiemLabel.setText(deDiemOptions.getString(deDiemValue));
        maxNhanLabel.setText(maxNhanOptions.getString(maxNhanStatus));
        coPhanLabel.setText(stockOptions.getString(coPhanStatus));
        autoForwardLabel.setText(autoForwardOptions.getString(autoForwardMode));
        autoNotifyLabel.setText(autoNotifyOptions.getString(autoNotifyValue));
        traLaiLabel.setText(traLaiOptions.getString(traLaiValue));
        nhayLoLabel.setText(nhayLoOptions.getString(maxNhayLo));

        if(coPhanStatus.equals("CO"))
            stockLayout.setVisibility(View.VISIBLE);
        else
            stockLayout.setVisibility(View.GONE);

        if(maxNhanStatus.equals("CO"))
            maxNhanLayout.setVisibility(View.VISIBLE);
        else
            maxNhanLayout.setVisibility(View.GONE);

        // The recipient row is visible for any forward mode except "TUDONG_KHONG". The percent
        // row, below, appears only for "TUDONG_PHANTRAM". So "TUDONG_CHUYEN" shows a recipient but
        // no percentage.
        if(autoForwardMode.equals("TUDONG_KHONG"))
            recipientLayout.setVisibility(View.GONE);
        else
            recipientLayout.setVisibility(View.VISIBLE);

        if(autoForwardMode.equals("TUDONG_PHANTRAM"))
            percentLayout.setVisibility(View.VISIBLE);
        else
            percentLayout.setVisibility(View.GONE);


        // Only "CHAPNHAN" reveals the commission row. "CHAPNHAN_NGHIN" keeps it hidden, even
        // though saveCustomer still requires a commission value for that key.
        if(loNghinValue.equals("CHAPNHAN"))
            loNghinLayout.setVisibility(View.VISIBLE);
        else
            loNghinLayout.setVisibility(View.GONE);


        // When no stored recipient name exists, the label keeps the text it already has.
        if(!autoForwardName.isEmpty())
        recipientLabel.setText(autoForwardName);
    }

    /**
     * Fills the form from customer using one of three branches: chatbox, vanglai, or full edit. It
     * does nothing when no record was passed. Only the last branch switches the screen into edit
     * mode.
     */
    public void loadCustomer() {
        if (customer == null)
            return;

        // A chatbox record takes its source from "type". The name gets the app label as a prefix
        // and is locked, and the phone section is hidden because such customers are not reached by
        // phone number.
        if(chatboxMode){
            source = customer.getString("type");
            nameInput.setText(getAppLabel(source,"-")+customer.getString("name"));
            nameInput.setEnabled(false);
            phoneLayout.setVisibility(View.GONE);
        }else if(vanglaiMode){
            // Prefills the phone list with the incoming number, unless another saved customer
            // already uses it. In that case only a message is shown and the list stays empty.
            String phoneNumber = SettingsUtils.normalizePhone(customer.getString("phoneNumber"));

            nameInput.setText(customer.getString("name"));

            if(DbSupport.hasContactWithPhone(phoneNumber)){
                showMessage(
                        "Số điện thoại này đã được sử dụng cho một khách hàng khác"
                );
            }else{
                ItemConfig info = new ItemConfig(phoneNumber);
                info.radius = 10.0f;
                info.deletable = true;
                phoneTags.addTag(info);

            }
        }else{
            setTitle("Sửa thông tin khách hàng");
            addButton.setText("Lưu danh bạ");
            nameInput.setText(customer.getStringOrDefault("name",""));
            banGoiInput.setText(customer.getStringOrDefault("banGoi",""));
            goiBanInput.setText(customer.getStringOrDefault("goiBan",""));

            // Checking a radio button here fires its listener, which onCreate installed earlier.
            // For type 2, that listener overwrites several option keys, but the lines further down
            // reload those keys from the record. Any type other than 1, 2 or 3 leaves no button
            // checked, and replyMode stays 1.
            switch (customer.getIntegerOrDefault("typeSms",1)){
                case 1:
                    radioIncoming.setChecked(true);
                    break;
                case 2:
                    radioOutgoing.setChecked(true);
                    break;
                case 3:
                    radioBoth.setChecked(true);
            }


            try {
                // "phone_number" holds a JSON array of strings. When the key is missing, the
                // default "" fails to parse as an array. The JSONException is caught, printed, and
                // leaves the tag list empty.
                JSONArray jsonArray = new JSONArray(customer.getStringOrDefault("phone_number",""));
                for (int i = 0; i < jsonArray.length(); i++) {
                    ItemConfig info = new ItemConfig(jsonArray.optString(i,""));
                    info.radius = 10.0f;
                    info.deletable = true;
                    phoneTags.addTag(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The currency watchers are already attached at this point, so each setText also
            // passes through that formatting. The second argument of each call is the default used
            // when the record lacks that key, for example "730" for deDanh.
            deDanhInput.setText(SettingsUtils.formatCurrencyVnd(customer.getStringOrDefault("deDanh","730")));
            commissionInput.setText(SettingsUtils.formatCurrencyVnd(customer.getStringOrDefault("chietKhauLoNghin","95000")));
            deAnInput.setText(SettingsUtils.formatCurrencyVnd(customer.getStringOrDefault("deAn","70000")));
            loDanhInput.setText(SettingsUtils.formatCurrencyVnd(customer.getStringOrDefault("loDanh","21800")));
            loAnInput.setText(SettingsUtils.formatCurrencyVnd(customer.getStringOrDefault("loAn","80000")));
            baCangDanhInput.setText(SettingsUtils.formatCurrencyVnd(customer.getStringOrDefault("baCangDanh","800")));
            baCangAnInput.setText(SettingsUtils.formatCurrencyVnd(customer.getStringOrDefault("baCangAn","400000")));
            apBaCangAnInput.setText(SettingsUtils.formatCurrencyVnd(customer.getStringOrDefault("apBaCangAn","")));
            xienDanh2Input.setText(SettingsUtils.formatCurrencyVnd(customer.getStringOrDefault("xienDanh2","800")));
            xienAn2Input.setText(SettingsUtils.formatCurrencyVnd(customer.getStringOrDefault("xienAn2","10000")));
            xienDanh3Input.setText(SettingsUtils.formatCurrencyVnd(customer.getStringOrDefault("xienDanh3","800")));
            xienAn3Input.setText(SettingsUtils.formatCurrencyVnd(customer.getStringOrDefault("xienAn3","40000")));
            xienDanh4Input.setText(SettingsUtils.formatCurrencyVnd(customer.getStringOrDefault("xienDanh4","800")));
            xienAn4Input.setText(SettingsUtils.formatCurrencyVnd(customer.getStringOrDefault("xienAn4","100000")));

            giaiNhatDanhInput.setText(SettingsUtils.formatCurrencyVnd(customer.getStringOrDefault("giaiNhatDanh","730")));
            giaiNhatAnInput.setText(SettingsUtils.formatCurrencyVnd(customer.getStringOrDefault("giaiNhatAn","70000")));
            cangGiuaDanhInput.setText(SettingsUtils.formatCurrencyVnd(customer.getStringOrDefault("cangGiuaDanh","730")));
            cangGiuaAnInput.setText(SettingsUtils.formatCurrencyVnd(customer.getStringOrDefault("cangGiuaAn","7000")));

            coPhanDeInput.setText(customer.getStringOrDefault("coPhanDe",""));
            coPhanLoInput.setText(customer.getStringOrDefault("coPhanLo",""));
            coPhanXienInput.setText(customer.getStringOrDefault("coPhanXien",""));
            coPhanBaCangInput.setText(customer.getStringOrDefault("coPhanBaCang",""));
            // The max values go through addThousandSeparators rather than formatCurrencyVnd, which
            // matches the extractDigits call used when they are saved.
            maxDeInput.setText(SettingsUtils.addThousandSeparators(customer.getStringOrDefault("maxDe","")));
            maxLoInput.setText(SettingsUtils.addThousandSeparators(customer.getStringOrDefault("maxLo","")));
            maxXienInput.setText(SettingsUtils.addThousandSeparators(customer.getStringOrDefault("maxXien","")));
            maxBaCangInput.setText(SettingsUtils.addThousandSeparators(customer.getStringOrDefault("maxBacang","")));

            // Each key falls back to the field's current default when the record lacks it.
            // bindLabels later turns these keys into label text and visibility.
            source = customer.getStringOrDefault("nguon",source);
            phanTichValue = customer.getStringOrDefault("phanTich",phanTichValue);
            traLoiValue = customer.getStringOrDefault("kieuTraLoi",traLoiValue);
            debtValue = customer.getStringOrDefault("kieuBaoCongNo",debtValue);
            chuyenDe78Value = customer.getStringOrDefault("chuyenDe78",chuyenDe78Value);
            loNghinValue = customer.getStringOrDefault("loNghin",loNghinValue);
            deDiemValue = customer.getStringOrDefault("deDiem",deDiemValue);
            maxNhanStatus = customer.getStringOrDefault("maxNhanStatus",maxNhanStatus);
            coPhanStatus = customer.getStringOrDefault("coPhanStatus",coPhanStatus);
            autoForwardMode = customer.getStringOrDefault("kieuChuyenDiTinDen",autoForwardMode);
            autoNotifyValue = customer.getStringOrDefault("tuDongBao",autoNotifyValue);
            traLaiValue = customer.getStringOrDefault("traLai",traLaiValue);
            maxNhayLo = customer.getStringOrDefault("maxNhayLo",maxNhayLo);
            autoForwardName = customer.getStringOrDefault("nameTuDongChuyen",autoForwardName);
            autoForwardId = customer.getStringOrDefault("idTuDongChuyen",autoForwardId);
            // Defaults to 100. Since the seek bar listener is already installed, this setProgress
            // call also refreshes percentLabel.
            percentBar.setProgress(customer.getIntegerOrDefault("phanTramChuyenDi",100));

            // A stored customer from a non-SMS source gets the same locked name and hidden phone
            // section as the chatbox branch.
            if(!source.equals("NGUON_SMS")){
                nameInput.setEnabled(false);
                phoneLayout.setVisibility(View.GONE);
            }
            editMode=true;
        }

    }

    /**
     * The bottom indicator bars use INVISIBLE, so they keep their space in the layout. The content
     * layouts use GONE, so only one takes up room. The selected tab is drawn black and the other
     * grey.
     */
    public void switchTab(boolean isBasic){
        if(isBasic){
            basicBottomMenu.setVisibility(View.VISIBLE);
            advancedBottomMenu.setVisibility(View.INVISIBLE);
            basicLayout.setVisibility(View.VISIBLE);
            advancedLayout.setVisibility(View.GONE);
            basicTab.setTextColor(Color.parseColor("#000000"));
            advancedTab.setTextColor(Color.parseColor("#898989"));
        }else{
            basicBottomMenu.setVisibility(View.INVISIBLE);
            advancedBottomMenu.setVisibility(View.VISIBLE);
            basicLayout.setVisibility(View.GONE);
            advancedLayout.setVisibility(View.VISIBLE);
            advancedTab.setTextColor(Color.parseColor("#000000"));
            basicTab.setTextColor(Color.parseColor("#898989"));
        }
    }

    /**
     * Attaches one currency watcher to each price input. This happens in onCreate before
     * loadCustomer, so the values filled in during editing are formatted as they are set.
     */
    public void addPriceWatchers(){
        deDanhInput.addTextChangedListener(SettingsUtils.createCurrencyWatcher(deDanhInput));
        commissionInput.addTextChangedListener(SettingsUtils.createCurrencyWatcher(commissionInput));

        deAnInput.addTextChangedListener(SettingsUtils.createCurrencyWatcher(deAnInput));

        loDanhInput.addTextChangedListener(SettingsUtils.createCurrencyWatcher(loDanhInput));
        loAnInput.addTextChangedListener(SettingsUtils.createCurrencyWatcher(loAnInput));

        baCangDanhInput.addTextChangedListener(SettingsUtils.createCurrencyWatcher(baCangDanhInput));
        baCangAnInput.addTextChangedListener(SettingsUtils.createCurrencyWatcher(baCangAnInput));
        apBaCangAnInput.addTextChangedListener(SettingsUtils.createCurrencyWatcher(apBaCangAnInput));

        xienDanh2Input.addTextChangedListener(SettingsUtils.createCurrencyWatcher(xienDanh2Input));
        xienAn2Input.addTextChangedListener(SettingsUtils.createCurrencyWatcher(xienAn2Input));

        xienDanh3Input.addTextChangedListener(SettingsUtils.createCurrencyWatcher(xienDanh3Input));
        xienAn3Input.addTextChangedListener(SettingsUtils.createCurrencyWatcher(xienAn3Input));

        xienDanh4Input.addTextChangedListener(SettingsUtils.createCurrencyWatcher(xienDanh4Input));
        xienAn4Input.addTextChangedListener(SettingsUtils.createCurrencyWatcher(xienAn4Input));

        giaiNhatDanhInput.addTextChangedListener(SettingsUtils.createCurrencyWatcher(giaiNhatDanhInput));
        giaiNhatAnInput.addTextChangedListener(SettingsUtils.createCurrencyWatcher(giaiNhatAnInput));

        cangGiuaDanhInput.addTextChangedListener(SettingsUtils.createCurrencyWatcher(cangGiuaDanhInput));
        cangGiuaAnInput.addTextChangedListener(SettingsUtils.createCurrencyWatcher(cangGiuaAnInput));
    }

    /**
     * Defines the complete set of keys each chooser can produce, with the text shown for each.
     * These keys are what loadCustomer reads from and saveCustomer writes to the record, so
     * renaming one breaks stored data.
     */
    public void populateOptions(){
        autoForwardOptions.putString("TUDONG_KHONG","Không tự động chuyển");
        autoForwardOptions.putString("TUDONG_CHUYEN","Chuyển nguyên nội dung");
        autoForwardOptions.putString("TUDONG_PHANTRAM","Chuyển đi theo %");

        stockOptions.putString("CO","Có");
        stockOptions.putString("KHONG","Không");

        maxNhanOptions.putString("CO","Có");
        maxNhanOptions.putString("KHONG","Không");

        traLaiOptions.putString("CO","Có");
        traLaiOptions.putString("KHONG","Không trả lại");

        loNghinOptions.putString("KHONG_CHAPNHAN","Không chấp nhận");
        loNghinOptions.putString("CHAPNHAN","Quy đổi n qua d theo giá cài đặt");
        loNghinOptions.putString("CHAPNHAN_NGHIN","Chấp nhận 1d = 1n");

        deDiemOptions.putString("KHONG_CHAPNHAN","Chỉ chấp nhận đề tính bằng nghìn");
        deDiemOptions.putString("CHAPNHAN_DIEM","Chấp nhận 1 nghìn = 1 điểm");

        // Each of these four keys is saved as "chuyenDe78". chooseRateFactor lists them in this
        // same order.
        chuyenDe78Options.putString("HESO70","Hệ số = 1 (1 ăn 70)");
        chuyenDe78Options.putString("HESO77","Hệ số = 1,1 (1 ăn 77)");
        chuyenDe78Options.putString("HESO80","Hệ số = 1,14 (1 ăn 80)");
        chuyenDe78Options.putString("HESO84","Hệ số = 1,2 (1 ăn 84)");



        debtOptions.putString("CONGNO_TRONGNGAY","Chỉ báo công nợ trong ngày");
        debtOptions.putString("CONGNO_DONGIAN","Báo kèm nợ củ đơn giản");
        debtOptions.putString("CONGNO_TRONGNGAY_NOCU","Báo kèm nợ củ chi tiết");


        traLoiOptions.putString("TRALOI_KHONG","Không trả lời");
        traLoiOptions.putString("TRALOI_DEMTIN_XULY","Đếm tin đã xử lý thành công");
        traLoiOptions.putString("TRALOI_TRICHDAN","Trích dẫn nội dung nhận được");
        traLoiOptions.putString("TRALOI_TRICHDAN_XULY","Trích dẫn tin sau khi xử lý");

        phanTichOptions.putString("PHANTICH_TUDONG","Tự động phân tích");
        phanTichOptions.putString("PHANTICH_KHONG_TUDONG","Không tự động");



        // Uses the same package names as getAppLabel, plus "NGUON_SMS". These keys are values that
        // the source field can hold.
        sourceOptions.putString("NGUON_SMS", "Qua tin nhắn SMS của máy");
        sourceOptions.putString("com.zing.zalo", "Qua ứng dụng Zalo");
        sourceOptions.putString("com.facebook.orca", "Qua ứng dụng Facebook Message");
        sourceOptions.putString("com.whatsapp.bo", "Qua ứng dụng Whatapp");
        sourceOptions.putString("com.viber.voip", "Qua ứng dụng Viber");
        sourceOptions.putString("org.telegram.messenger", "Qua ứng dụng Telegram");

        autoNotifyOptions.putString("CO","Tự động báo");
        autoNotifyOptions.putString("KHONG","Không tự động");

        // The keys are the strings "1" to "6", matching the values maxNhayLo can hold.
        // chooseMaxNhayLo offers them in ascending order.
        nhayLoOptions.putString("1","1 Nháy");
        nhayLoOptions.putString("2","2 Nháy");
        nhayLoOptions.putString("3","3 Nháy");
        nhayLoOptions.putString("4","4 Nháy");
        nhayLoOptions.putString("5","5 Nháy");
        nhayLoOptions.putString("6","6 Nháy");
    }

    /**
     * Shows autoNotifyOptions in a popup anchored on its label. A non-null selection becomes the
     * new key, and a null one leaves the key unchanged.
     */
    public void chooseAutoNotify(){
        PopupMenus.getInstance(this).showTextMenu(autoNotifyLabel, autoNotifyOptions, new ActionListener() {
            @Override
            public void onAction(String selected) {
                if(selected==null)
                    return;

                autoNotifyValue = selected;

            }
        });
    }

    /**
     * Passes an explicit key list, so the menu shows the four factors in the fixed order given
     * here.
     */
    public void chooseRateFactor(){
        ArrayList<String> items = new ArrayList<>();
        items.add("HESO70");
        items.add("HESO77");
        items.add("HESO80");
        items.add("HESO84");

        PopupMenus.getInstance(this).showListMenu(chuyenDe78Label, chuyenDe78Options, items, new ActionListener() {
            @Override
            public void onAction(String selected) {
                if(selected==null)
                    return;

                chuyenDe78Value = selected;
            }
        });
    }
    /**
     * Besides storing the key, this applies the same stock-layout visibility rule as bindLabels,
     * so the share inputs appear or hide right away.
     */
    public void chooseStockOption(){
        PopupMenus.getInstance(this).showTextMenu(coPhanLabel, stockOptions, new ActionListener() {
            @Override
            public void onAction(String selected) {
                if(selected==null)
                    return;

                coPhanStatus = selected;

                if(selected.equals("CO"))
                    stockLayout.setVisibility(View.VISIBLE);
                else
                    stockLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Stores the chosen key only. No layout depends on this option.
     */
    public void chooseDeDiem(){
        PopupMenus.getInstance(this).showTextMenu(deDiemLabel, deDiemOptions, new ActionListener() {
            @Override
            public void onAction(String selected) {
                if(selected==null)
                    return;

                deDiemValue = selected;

            }
        });
    }
    /**
     * Handles only the contact picker's request code 1 with RESULT_OK. An empty number is
     * rejected. A number owned by a different customer is rejected. Otherwise the contact's name
     * fills the name field only if that field is empty, and the number is added as a tag.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == RESULT_OK) {
            Log.d("TaiPham", "Response: " + data.toString());
            contactUri = data.getData();

            String phoneNumber = getContactPhone();

            Log.d("TaiPham","phoneNumber: "+phoneNumber);


            // This path rejects only an empty number, while the manual add button rejects anything
            // shorter than 10 characters.
            if(phoneNumber.isEmpty()){
                showMessage(
                        "Số điện thoại chưa đúng"
                );
            }else if(DbSupport.hasContactWithPhone(phoneNumber) && !DbSupport.phoneMatches(customer, phoneNumber)){
                showMessage(
                        "Số điện thoại này đã được sử dụng cho một khách hàng khác"
                );
            }else{
                if(nameInput.getText().toString().isEmpty()){
                    String contactName = getContactName();
                    nameInput.setText(contactName);
                }

                ItemConfig info = new ItemConfig(phoneNumber);
                info.radius = 10.0f;
                info.deletable = true;
                phoneTags.addTag(info);
            }



        }
    }

    /**
     * Reads the mode flags and record from the intent before building the UI. It binds every view,
     * then installs the listeners. The four calls at the end must stay in their order, because
     * each one depends on the work of the one before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_themlienhe);

        chatboxMode = getIntent().getBooleanExtra("chatbox",false);
        vanglaiMode = getIntent().getBooleanExtra("vanglai",false);

        customer = getIntent().getParcelableExtra("data");

        // This default title is replaced by loadCustomer when an existing customer is being
        // edited.
        setTitle("Thêm khách hàng");

        addButton = (TextView) findViewById(R.id.btnAdd);
        pickContactButton = findViewById(R.id.btnChonDanhBa);
        percentLayout = findViewById(R.id.layoutPercent);
        addPhoneButton = findViewById(R.id.btnThemSoDt);
        recipientLabel = (TextView) findViewById(R.id.btnNguoiNhan);
        percentLabel = (TextView) findViewById(R.id.tvPercent);
        nhayLoLabel = (TextView) findViewById(R.id.btnNhayLo);


        phoneLayout = findViewById(R.id.layoutPhoneNumber);
        phoneInput = (EditText) findViewById(R.id.edtPhoneNumber);
        nameInput = (EditText) findViewById(R.id.edtName);
        banGoiInput = (EditText) findViewById(R.id.edtBanGoi);
        goiBanInput = (EditText) findViewById(R.id.edtGoiBan);

        basicTab = findViewById(R.id.menuBasic);
        advancedTab = findViewById(R.id.menuAdvance);
        stockLayout = findViewById(R.id.layoutCoPhan);
        maxNhanLayout = findViewById(R.id.layoutMaxNhan);
        recipientLayout = findViewById(R.id.layoutNguoiNhan);
        basicBottomMenu = findViewById(R.id.bottomMenuBasic);
        advancedBottomMenu = findViewById(R.id.bottomMenuAdvance);
        basicLayout = findViewById(R.id.layoutBasic);
        advancedLayout = findViewById(R.id.layoutAdvance);
        loNghinLayout = findViewById(R.id.layoutLoNghin);

        commissionInput = (EditText) findViewById(R.id.edtChietKhauLoNghin);
        deDanhInput = (EditText) findViewById(R.id.edtDeDanh);
        deAnInput = (EditText) findViewById(R.id.edtDeAn);
        loDanhInput = (EditText) findViewById(R.id.edtLoDanh);
        loAnInput = (EditText) findViewById(R.id.edtLoAn);
        baCangDanhInput = (EditText) findViewById(R.id.edtBaCangDanh);
        baCangAnInput = (EditText) findViewById(R.id.edtBaCangAn);

        xienDanh2Input = (EditText) findViewById(R.id.edtXienDanh2);
        xienAn2Input = (EditText) findViewById(R.id.edtXienAn2);
        xienDanh3Input = (EditText) findViewById(R.id.edtXienDanh3);
        xienAn3Input = (EditText) findViewById(R.id.edtXienAn3);
        xienDanh4Input = (EditText) findViewById(R.id.edtXienDanh4);
        xienAn4Input = (EditText) findViewById(R.id.edtXienAn4);

        giaiNhatDanhInput = (EditText) findViewById(R.id.edtGiaiNhatDanh);
        giaiNhatAnInput = (EditText) findViewById(R.id.edtGiaiNhatAn);

        cangGiuaDanhInput = (EditText) findViewById(R.id.edtCangGiuaDanh);
        cangGiuaAnInput = (EditText) findViewById(R.id.edtCangGiuaAn);

        apBaCangAnInput = (EditText) findViewById(R.id.edtApBaCangAn);
        coPhanDeInput = (EditText) findViewById(R.id.edtCoPhanDe);
        coPhanLoInput = (EditText) findViewById(R.id.edtCoPhanLo);
        coPhanXienInput = (EditText) findViewById(R.id.edtCoPhanXien);
        coPhanBaCangInput = (EditText) findViewById(R.id.edtCoPhanBaCang);

        maxXienInput = (EditText) findViewById(R.id.edtXienMaxNhan);
        maxBaCangInput = (EditText) findViewById(R.id.edtBaCangMaxNhan);
        maxLoInput = (EditText) findViewById(R.id.edtLoMaxNhan);
        maxDeInput = (EditText) findViewById(R.id.edtDeMaxNhan);

        phanTichLabel = (TextView) findViewById(R.id.btnPhanTich);
        traLoiLabel = (TextView) findViewById(R.id.btnTraLoi);
        debtLabel = (TextView) findViewById(R.id.btnKieuBaoCongNo);

        chuyenDe78Label = (TextView) findViewById(R.id.btnChuyenDe78);
        loNghinLabel = (TextView) findViewById(R.id.btnLoNghin);
        deDiemLabel = (TextView) findViewById(R.id.btnDeDiem);
        traLaiLabel = (TextView) findViewById(R.id.btnTraLai);
        maxNhanLabel = (TextView) findViewById(R.id.btnMaxNhan);
        coPhanLabel = (TextView) findViewById(R.id.btnCoPhan);
        autoForwardLabel = (TextView) findViewById(R.id.btnTuDongChuyenDiTinDen);

        autoNotifyLabel = (TextView) findViewById(R.id.btnTuDongBao);


        percentBar = (SeekBar) findViewById(R.id.seeBar);
        phoneTags = (TagView) findViewById(R.id.tag_group);

        // Opens the contact picker; the result comes back through onActivityResult.
        pickContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickContact();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               saveCustomer();
            }
        });

        // Adds the typed number as a phone tag after it passes the length and duplicate checks.
        addPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The normalized number is written back into the input before the length check, so
                // the user sees exactly the value that was checked.
                String phoneNumberInput = SettingsUtils.normalizePhone(phoneInput.getText().toString());
                phoneInput.setText(phoneNumberInput);

                // Any normalized number shorter than 10 characters is rejected; the length is the
                // only format check on this path.
                if(phoneNumberInput.length()<10){
                    showMessage(
                            "Số điện thoại chưa đúng"
                    );
                }else{
                    // The customer being edited may take back a number of its own.
                    if(DbSupport.hasContactWithPhone(phoneNumberInput) && !DbSupport.phoneMatches(customer, phoneNumberInput)){
                        showMessage(
                                "Số điện thoại này đã được sử dụng cho một khách hàng khác"
                        );
                    }else{
                        ItemConfig info = new ItemConfig(phoneNumberInput);
                        info.radius = 10.0f;
                        info.deletable = true;
                        phoneTags.addTag(info);
                        // The input is cleared only after a successful add. After a rejection it
                        // keeps the number so the user can correct it.
                        phoneInput.setText("");
                    }

                }


            }
        });

        // Every change of progress, whether from the user or from setProgress in loadCustomer,
        // refreshes the percent text through PercentHelper.
        percentBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PercentHelper.updatePercentText(progress,percentLabel,seekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Removes the tag at the reported position; its number will no longer be saved.
        phoneTags.setOnTagDeleteListener(new TagView.OnTagDeleteListener() {
            @Override
            public void onTagDeleted(TagView tagView, ItemConfig tag, int position) {
                tagView.remove(position);
            }
        });

        // Clicking a tag moves its number back into the input and removes the tag. Adding it again
        // goes through the length and duplicate checks once more.
        phoneTags.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(ItemConfig tag, int position) {
                phoneInput.setText(tag.label);
                phoneTags.remove(position);
            }
        });

        radioIncoming = (RadioButton) findViewById(R.id.radioDen);
        radioOutgoing = (RadioButton) findViewById(R.id.radioDi);
        radioBoth = (RadioButton) findViewById(R.id.radioDenVaDi);

        // Each radio listener returns on the unchecked event, so only the newly checked button
        // changes replyMode and the labels.
        radioIncoming.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked)
                    return;
                replyMode=1;
                phanTichLabel.setEnabled(true);
                traLoiLabel.setEnabled(true);
                autoNotifyLabel.setEnabled(true);
                autoForwardLabel.setEnabled(true);
            }
        });

        // Outgoing-only mode forces four keys to fixed values, updates their labels, hides the
        // recipient and percent rows, and disables those four choosers. autoForwardId and
        // autoForwardName are left as they were.
        radioOutgoing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked)
                    return;
                replyMode=2;

                traLoiValue="TRALOI_KHONG";
                phanTichValue="PHANTICH_TUDONG";
                autoNotifyValue = "KHONG";
                autoForwardMode="TUDONG_KHONG";

                autoNotifyLabel.setText(autoNotifyOptions.getString("KHONG"));
                phanTichLabel.setText(phanTichOptions.getString(phanTichValue));
                traLoiLabel.setText(traLoiOptions.getString(traLoiValue));
                autoForwardLabel.setText(autoForwardOptions.getString(autoForwardMode));
                recipientLayout.setVisibility(View.GONE);
                percentLayout.setVisibility(View.GONE);
                phanTichLabel.setEnabled(false);
                traLoiLabel.setEnabled(false);
                autoNotifyLabel.setEnabled(false);
                autoForwardLabel.setEnabled(false);
            }
        });

        // Like incoming mode, this only re-enables the four choosers. Keys that outgoing mode
        // forced stay at those values until the user changes them.
        radioBoth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked)
                    return;
                replyMode=3;
                phanTichLabel.setEnabled(true);
                traLoiLabel.setEnabled(true);
                autoNotifyLabel.setEnabled(true);
                autoForwardLabel.setEnabled(true);
            }
        });

        basicTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(true);
            }
        });

        advancedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(false);
            }
        });

        // Each label below opens the popup chooser for its own key field.
        phanTichLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePhanTich();
            }
        });

        traLoiLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseReplyType();
            }
        });

        debtLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDebtReport();
            }
        });


        chuyenDe78Label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               chooseRateFactor();
            }
        });

        loNghinLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseLoNghin();
            }
        });

        deDiemLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDeDiem();
            }
        });

        traLaiLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTraLai();
            }
        });

        maxNhanLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseMaxNhan();
            }
        });

        coPhanLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseStockOption();
            }
        });

        autoForwardLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseAutoForward();
            }
        });

        autoNotifyLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseAutoNotify();
            }
        });

        nhayLoLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              chooseMaxNhayLo();
            }
        });

        // Offers the contacts returned by DbSupport.getNonSmsContacts as forwarding recipients.
        // The chosen record's id and name go into autoForwardId and autoForwardName, which
        // saveCustomer stores.
        recipientLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenus.getInstance(ThemLienHeActivity.this).showMenuWithAll(recipientLabel,
                        DbSupport.getNonSmsContacts(),
                        "Chọn người nhận",new ContactCallback() {
                            @Override
                            public void onSelected(ValuesRecord record) {
                                if(record==null)
                                    return;

                                // Recipients whose "nguon" is either of these two package names
                                // are refused with a message. The previous recipient stays
                                // selected.
                                if(record.getStringOrDefault("nguon","").equals("com.facebook.orca")
                                ||record.getStringOrDefault("nguon","").equals("com.viber.voip")){
                                    showMessage("Chức năng tự động chuyển đi tin nhắn đến không sử dụng được cho" +
                                            " người nhận là FACEBOOK hoặc VIBER.");
                                    return;
                                }

                                recipientLabel.setText(record.getString("name"));

                                autoForwardId = record.getString("id");
                                autoForwardName = record.getString("name");
                            }
                        });
            }
        });
        // populateOptions must run before bindLabels, so every key has text to show.
        // addPriceWatchers runs before loadCustomer so loaded prices are formatted. loadCustomer
        // runs before bindLabels so the labels show the stored keys.
        populateOptions();
        addPriceWatchers();
        loadCustomer();
        bindLabels();
    }

    /**
     * Request code 0 refreshes the vanglai names and then retries pickContact. Request code 1
     * retries saveCustomer. Neither branch looks at grantResults.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 0) {
            DbSupport.updateVangLaiNames(ThemLienHeActivity.this);
            pickContact();
        }else if(requestCode == 1){
            saveCustomer();
        }

    }

    /**
     * The debt chooser lists its three keys in a fixed order, starting with the default key.
     */
    public void chooseDebtReport(){

        ArrayList<String> items = new ArrayList<>();
        items.add("CONGNO_TRONGNGAY_NOCU");
        items.add("CONGNO_DONGIAN");
        items.add("CONGNO_TRONGNGAY");

        PopupMenus.getInstance(this).showListMenu(debtLabel, debtOptions, items, new ActionListener() {
            @Override
            public void onAction(String selected) {
                if(selected==null)
                    return;

                debtValue = selected;
            }
        });
    }

    /**
     * Choosing "CHAPNHAN" shows the commission row. Any other choice hides it and resets the
     * commission to the stored value, or to "95000" if none is stored. So a hidden commission
     * field still holds a value when saveCustomer checks it.
     */
    public void chooseLoNghin(){
        PopupMenus.getInstance(this).showTextMenu(loNghinLabel, loNghinOptions, new ActionListener() {
            @Override
            public void onAction(String selected) {
                if(selected==null)
                    return;

                loNghinValue = selected;
                if(selected.equals("CHAPNHAN")){
                    loNghinLayout.setVisibility(View.VISIBLE);
                }else{
                    // Creates an empty record only so the lookup below can return its default. As
                    // a side effect, customer is no longer null afterwards, so later calls such as
                    // DbSupport.phoneMatches receive this empty record.
                    if(customer==null)
                        customer = new ValuesRecord();

                    commissionInput.setText(SettingsUtils.formatCurrencyVnd(customer.getStringOrDefault("chietKhauLoNghin","95000")));
                    loNghinLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Besides storing the key, this shows the four max inputs for "CO" and hides them for any
     * other key, following the same rule as bindLabels.
     */
    public void chooseMaxNhan(){
        PopupMenus.getInstance(this).showTextMenu(maxNhanLabel, maxNhanOptions, new ActionListener() {
            @Override
            public void onAction(String selected) {
                if(selected==null)
                    return;

                maxNhanStatus = selected;

                if(selected.equals("CO"))
                    maxNhanLayout.setVisibility(View.VISIBLE);
                else
                    maxNhanLayout.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Offers the keys "1" to "6" in ascending order and stores the chosen one in maxNhayLo.
     */
    public void chooseMaxNhayLo(){

        ArrayList<String> items = new ArrayList<>();
        items.add("1");
        items.add("2");
        items.add("3");
        items.add("4");
        items.add("5");
        items.add("6");

        PopupMenus.getInstance(this).showListMenu(nhayLoLabel, nhayLoOptions, items, new ActionListener() {
            @Override
            public void onAction(String selected) {
                if(selected==null)
                    return;

                maxNhayLo = selected;
            }
        });
    }

    /**
     * Stores the chosen key only. No layout depends on this option.
     */
    public void chooseTraLai(){
        PopupMenus.getInstance(this).showTextMenu(traLaiLabel, traLaiOptions, new ActionListener() {
            @Override
            public void onAction(String selected) {
                if(selected==null)
                    return;

                traLaiValue = selected;
            }
        });
    }

    /**
     * The menu order puts the processed-quote reply ahead of the raw-quote reply.
     */
    public void chooseReplyType(){

        ArrayList<String> items = new ArrayList<>();
        items.add("TRALOI_KHONG");
        items.add("TRALOI_DEMTIN_XULY");
        items.add("TRALOI_TRICHDAN_XULY");
        items.add("TRALOI_TRICHDAN");

        PopupMenus.getInstance(this).showListMenu(traLoiLabel, traLoiOptions, items, new ActionListener() {
            @Override
            public void onAction(String selected) {
                if(selected==null)
                    return;

                traLoiValue = selected;

                // Both reply modes ending in "_XULY" force phanTichValue to "PHANTICH_TUDONG" and
                // update its label. "TRALOI_KHONG" and "TRALOI_TRICHDAN" leave the analysis choice
                // as it is.
                if(traLoiValue.equals("TRALOI_TRICHDAN_XULY")||traLoiValue.equals("TRALOI_DEMTIN_XULY")){
                    phanTichValue = "PHANTICH_TUDONG";

                    if(phanTichOptions!=null)
                    phanTichLabel.setText(phanTichOptions.getStringOrDefault("PHANTICH_TUDONG",""));
                }
            }
        });
    }

    /**
     * Applies the same recipient and percent visibility rules as bindLabels. Switching to
     * "TUDONG_KHONG" hides the recipient row but keeps the previously chosen recipient's id and
     * name.
     */
    public void chooseAutoForward(){
        PopupMenus.getInstance(this).showTextMenu(autoForwardLabel, autoForwardOptions, new ActionListener() {
            @Override
            public void onAction(String selected) {
                if(selected==null)
                    return;

                autoForwardMode = selected;

                if(autoForwardMode.equals("TUDONG_KHONG"))
                    recipientLayout.setVisibility(View.GONE);
                else
                    recipientLayout.setVisibility(View.VISIBLE);

                if(autoForwardMode.equals("TUDONG_PHANTRAM"))
                    percentLayout.setVisibility(View.VISIBLE);
                else
                    percentLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Stores the chosen analysis key. chooseReplyType and the outgoing radio button can later
     * override it.
     */
    public void choosePhanTich(){
        PopupMenus.getInstance(this).showTextMenu(phanTichLabel, phanTichOptions, new ActionListener() {
            @Override
            public void onAction(String selected) {
                if(selected==null)
                    return;

               phanTichValue = selected;

            }
        });
    }

    /**
     * Checks the form in a fixed order and stops at the first failure with a message, saving
     * nothing. When every check passes, it sets the submitting flag, shows a progress dialog, and
     * posts the write, which runs after 500 ms.
     */
    public void saveCustomer() {
        if(submitting)return;
        try {
            // Any exception from starting the service is swallowed, and the save continues
            // regardless.
            ServiceHelper.start(this);
        } catch (Exception e) {

        }
        // The phone list is saved as a JSON array built from the tag labels, in the order the tags
        // were added. loadCustomer parses this same format back.
        List<ItemConfig> infos = phoneTags.getTags();
        JSONArray jsonArray = new JSONArray();
        for(int i = 0;i<infos.size();i++){
            jsonArray.put(infos.get(i).label);
        }



        String name = nameInput.getText().toString();
        String banGoi = banGoiInput.getText().toString();
        String goiBan = goiBanInput.getText().toString();

        // Prices are reduced with keepDigits before being compared with "" and "0". So the checks
        // below see the same value that will be stored, not the formatted text.
        String deDanh = SettingsUtils.keepDigits(deDanhInput.getText().toString());
        String deAn = SettingsUtils.keepDigits(deAnInput.getText().toString());
        String loDanh = SettingsUtils.keepDigits(loDanhInput.getText().toString());
        String loAn = SettingsUtils.keepDigits(loAnInput.getText().toString());
        String baCangDanh = SettingsUtils.keepDigits(baCangDanhInput.getText().toString());
        String baCangAn = SettingsUtils.keepDigits(baCangAnInput.getText().toString());
        String giaiNhatDanh = SettingsUtils.keepDigits(giaiNhatDanhInput.getText().toString());
        String giaiNhatAn = SettingsUtils.keepDigits(giaiNhatAnInput.getText().toString());
        String cangGiuaDanh = SettingsUtils.keepDigits(cangGiuaDanhInput.getText().toString());
        String cangGiuaAn = SettingsUtils.keepDigits(cangGiuaAnInput.getText().toString());
        String apBaCangAn = SettingsUtils.keepDigits(apBaCangAnInput.getText().toString());
        String xienDanh2 = SettingsUtils.keepDigits(xienDanh2Input.getText().toString());
        String xienAn2 = SettingsUtils.keepDigits(xienAn2Input.getText().toString());
        String xienDanh3 = SettingsUtils.keepDigits(xienDanh3Input.getText().toString());
        String xienAn3 = SettingsUtils.keepDigits(xienAn3Input.getText().toString());
        String xienDanh4 = SettingsUtils.keepDigits(xienDanh4Input.getText().toString());
        String xienAn4 = SettingsUtils.keepDigits(xienAn4Input.getText().toString());
        String chietKhauLoNghin = SettingsUtils.keepDigits(commissionInput.getText().toString());

        if(name.isEmpty()){
            showMessage("Chưa nhập tên khách hàng");
            return;
        }

        if(banGoi.isEmpty()){
            showMessage("Chưa nhập tên xưng hô bạn gọi người này");
            return;
        }

        if(goiBan.isEmpty()){
            showMessage("Chưa nhập tên xưng hô người này gọi bạn");
            return;
        }

        // A phone number is required only for the SMS source. Chatbox and other app sources may be
        // saved with an empty list.
        if(jsonArray.length()==0&&source.equals("NGUON_SMS")){
            showMessage("Chưa thêm số điện thoại");
            return;
        }

        // Both the paid and won amounts must be non-empty and not exactly "0". For example, deDanh
        // "730" with an empty deAn still fails at this check.
        if(deDanh.isEmpty()||deDanh.equals("0")||deAn.isEmpty()||deAn.equals("0")){
            showMessage("Chưa cài đặt trả thưởng cho đề");
            return;
        }

        if(giaiNhatDanh.isEmpty()||giaiNhatDanh.equals("0")
                ||giaiNhatAn.isEmpty()||giaiNhatAn.equals("0")){
            showMessage("Chưa cài đặt trả thưởng cho đuôi G1");
            return;
        }

        if(loDanh.isEmpty()||loDanh.equals("0")
                ||loAn.isEmpty()||loAn.equals("0")){
            showMessage("Chưa cài đặt trả thưởng cho lô");
            return;
        }

        // The commission is needed for any key other than "KHONG_CHAPNHAN", including
        // "CHAPNHAN_NGHIN", whose commission row is hidden. Unlike the prices, a value of "0" is
        // accepted here.
        if(!loNghinValue.equals("KHONG_CHAPNHAN")&&chietKhauLoNghin.isEmpty()){
            showMessage("Chưa cài đặt chiết khấu cho lô đơn vị là nghìn");
            return;
        }
        if(baCangDanh.isEmpty()||baCangDanh.equals("0")
                ||baCangAn.isEmpty()||baCangAn.equals("0")){
            showMessage("Chưa cài đặt trả thưởng cho ba càng");
            return;
        }

        if(cangGiuaDanh.isEmpty()||cangGiuaDanh.equals("0")
                ||cangGiuaAn.isEmpty()||cangGiuaAn.equals("0")){
            showMessage("Chưa cài đặt trả thưởng cho càng giữa");
            return;
        }

        if( xienDanh2.isEmpty()||xienDanh2.equals("0")
                ||xienAn2.isEmpty()||xienAn2.equals("0")){
            showMessage("Chưa cài đặt trả thưởng cho xiên 2");
            return;
        }

        if( xienDanh3.isEmpty()||xienDanh3.equals("0")
                ||xienAn3.isEmpty()||xienAn3.equals("0")){
            showMessage("Chưa cài đặt trả thưởng cho xiên 3");
            return;
        }

        if( xienDanh4.isEmpty()||xienDanh4.equals("0")
                ||xienAn4.isEmpty()||xienAn4.equals("0")){
            showMessage("Chưa cài đặt trả thưởng cho xiên 4");
            return;
        }


        // Any forward mode other than TUDONG_KHONG needs a recipient ("Chọn người nhận" has id "").
        if(!autoForwardMode.equals("TUDONG_KHONG")
                &&autoForwardId.isEmpty()){
            showMessage("Chưa chọn người nhận tin chuyển đi tự động");
            return;
        }

        // Set only after validation succeeds, so a failed check leaves the button usable for
        // another try.
        submitting = true;
        showProgress(this,"Đang xử lý...");

        // The runnable runs on the main thread after 500 ms. The progress dialog shown just before
        // it has already been displayed when the database work begins.
        addButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The price and text values were taken from the inputs before posting. The share
                // inputs, max inputs, option keys and seek bar are read when the runnable runs.
                ValuesRecord values = new ValuesRecord();
                values.putString("name", name);
                values.putInt("typeSms", replyMode);
                values.putString("deDanh", deDanh);
                values.putString("deAn", deAn);
                values.putString("loDanh", loDanh);
                values.putString("loAn", loAn);
                values.putString("baCangDanh", baCangDanh);
                values.putString("baCangAn", baCangAn);
                values.putString("giaiNhatDanh", giaiNhatDanh);
                values.putString("giaiNhatAn", giaiNhatAn);
                values.putString("cangGiuaDanh", cangGiuaDanh);
                values.putString("cangGiuaAn", cangGiuaAn);
                values.putString("apBaCangAn", apBaCangAn);
                values.putString("phone_number", jsonArray.toString());
                values.putString("phanTich",phanTichValue);
                values.putString("xienDanh2", xienDanh2);
                values.putString("xienAn2", xienAn2);
                values.putString("xienDanh3", xienDanh3);
                values.putString("xienAn3", xienAn3);
                values.putString("xienDanh4", xienDanh4);
                values.putString("xienAn4", xienAn4);

                values.putString("banGoi", banGoi);
                values.putString("goiBan", goiBan);

                values.putString("coPhanDe",coPhanDeInput.getText().toString());
                values.putString("coPhanLo",coPhanLoInput.getText().toString());
                values.putString("coPhanXien",coPhanXienInput.getText().toString());
                values.putString("coPhanBaCang",coPhanBaCangInput.getText().toString());

                // The max values pass through extractDigits, which is the reverse of the
                // addThousandSeparators display used in loadCustomer.
                values.putString("maxDe",SettingsUtils.extractDigits(maxDeInput.getText().toString()));
                values.putString("maxLo",SettingsUtils.extractDigits(maxLoInput.getText().toString()));
                values.putString("maxXien",SettingsUtils.extractDigits(maxXienInput.getText().toString()));
                values.putString("maxBacang",SettingsUtils.extractDigits(maxBaCangInput.getText().toString()));

                values.putString("kieuTraLoi",traLoiValue);

                values.putString("kieuBaoCongNo",debtValue);
                values.putString("chuyenDe78",chuyenDe78Value);

                values.putString("loNghin",loNghinValue);
                values.putString("deDiem",deDiemValue);
                values.putString("maxNhanStatus",maxNhanStatus);
                values.putString("coPhanStatus",coPhanStatus);
                values.putString("kieuChuyenDiTinDen",autoForwardMode);
                values.putString("tuDongBao",autoNotifyValue);
                values.putString("traLai",traLaiValue);
                values.putString("nguon",source);
                values.putString("maxNhayLo",maxNhayLo);
                values.putString("chietKhauLoNghin",chietKhauLoNghin);

                values.putString("nameTuDongChuyen",autoForwardName);
                values.putString("idTuDongChuyen",autoForwardId);

                values.putInt("phanTramChuyenDi",percentBar.getProgress());



                // An edit keeps the loaded record's "id" and replaces its stored values through
                // updateContact.
                if (editMode) {
                    values.putString("id", customer.getStringOrDefault("id",""));
                    DbSupport.updateContact(values);
                } else {
                    // A new record's id is the current time in milliseconds. For a source equal to
                    // the messaging package checked here, the record's "uid" is used instead when
                    // present, and that id is also stored as "id_telegram".
                    long id = Calendar.getInstance().getTimeInMillis();
                    if("org.telegram.messenger".equals(source)){
                        id = customer.getLongOrDefault("uid",id);
                        values.putLong("id_telegram",id);
                    }

                    values.putLong("id", id);
                    values.putLong("updated", Calendar.getInstance().getTimeInMillis());

                    // saveContact runs before the vanglai cleanup, so the new record already
                    // exists when the reload broadcast goes out.
                    DbSupport.saveContact(ThemLienHeActivity.this,values);

                    // In chatbox mode, the chat record that was passed in is forwarded using the
                    // id just assigned.
                    if(chatboxMode)
                        DbSupport.forwardChatBox(customer,id,getApplicationContext());

                    // Vanglai mode deletes the entry by its original, un-normalized "phoneNumber".
                    // Otherwise, each saved phone number clears any matching vanglai entry. Both
                    // branches broadcast "reload_sms_vanglai".
                    if(vanglaiMode){
                        DbSupport.deleteVangLaiByPhone(customer.getString("phoneNumber"));
                        sendBroadcast(new Intent("reload_sms_vanglai"));
                    }else{
                        for(int i = 0 ;i<jsonArray.length();i++){
                            DbSupport.deleteVangLaiByPhone(jsonArray.optString(i));
                        }
                        sendBroadcast(new Intent("reload_sms_vanglai"));
                    }


                }

                // Replaces the dialog text while messages are reprocessed. The dialog stays
                // non-cancelable because of the showProgress override.
                showProgress(ThemLienHeActivity.this,"Đang cập nhật lại tin nhắn. Quá trình này có thể mất vài phút. Bạn vui lòng đợi tiến trình xử lý hoàn tất!");
                sendBroadcast(new Intent("reload_khach_hang"));

                // Reloads messages for the saved id. In the edit branch that id is the loaded one;
                // in the insert branch it is the new one. When the callback fires, it hides the
                // progress dialog, shows a success message chosen by editMode, and finishes the
                // activity whatever state it reports.
                SmsLoader.reload(ThemLienHeActivity.this, values.getStringOrDefault("id",""),6, new RequestCallback() {
                    @Override
                    public void onResponse(int state, Object data, String message) {
                        super.onResponse(state, data, message);
                        hideProgress();
                        if (editMode) {
                            showMessage("Cập nhật thông tin khách hàng thành công!");
                        } else {
                            showMessage("Thêm mới khách hàng thành công!");
                        }

                        finish();
                    }
                });

            }
        },500);

    }
}
