/*
 * Settings screen for the debt and SMS options, built on PickerFragment. onCreateView inflates the
 * layout, binds every view, wires the buttons, then calls setupListeners and loadSettings in that
 * order. Switches, time pickers and the recipient menu change only this fragment's fields until
 * Save. saveSettings then checks the auto-transfer prerequisites and writes every field and limit
 * input back through SettingsUtils. The time pickers keep the lo and de times in a fixed order,
 * and the extra buttons open other settings activities or system settings screens.
 */
package app.debt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.startup.lotovip.R;

import welmelio.ads.sky.livewallpaper.CaiDatBaoMatActivity;
import welmelio.ads.sky.livewallpaper.CaiDatDoDaiSmsActivity;
import welmelio.ads.sky.livewallpaper.CaiDatXienActivity;

import app.sms.DbSupport;

import app.lottery.PopupMenus;
import app.lottery.SettingsUtils;
import app.model.ValuesRecord;
import app.ui.ContactCallback;
import app.callback.DateCallback;

/**
 * Uses the inherited rootView, showTimePicker, showToast and isTimeOrderValid. The field values
 * below are kept only in memory and are lost unless saveSettings runs.
 */
public class SettingFragment extends PickerFragment {
    /**
     * Each switch controls the layout field of the matching name, shown or hidden by its listener
     * in setupListeners.
     */
    SwitchButton autoTransferSwitch;
    SwitchButton duplicateSmsSwitch;
    SwitchButton lockSwitch;

    View autoTransferLayout;
    View lockLayout;
    View duplicateSmsLayout;

    View saveButton;
    View xienSettingButton;
    View securityButton;
    View smsLengthButton;
    View permissionButton;
    EditText deInput;
    EditText loInput;
    EditText xien2Input;
    EditText xien3Input;
    EditText xien4Input;
    EditText baCangInput;
    EditText giaiNhatInput;

    View batteryPermissionButton;


    /**
     * Working copies of the switch states, set by the switch listeners and persisted only by
     * saveSettings.
     */
    Boolean autoTransferEnabled = false;
    Boolean duplicateSmsEnabled = false;
    Boolean lockEnabled = false;

    /**
     * Last accepted times from the pickers. Each picker callback checks a new value against these
     * before storing it, so they must be loaded before the user can pick anything.
     */
    String loSendTime = "";
    String deSendTime = "";
    String loFromTime = "";
    String deFromTime = "";
    String loToTime = "";
    String deToTime = "";
    String lockTime = "";

    TextView loSendTimeView;
    TextView deSendTimeView;

    TextView loFromView;
    TextView loToView;
    TextView deFromView;
    TextView deToView;
    TextView recipientView;
    /**
     * Id of the contact chosen from the recipient menu; saveSettings refuses to save while
     * auto-transfer is on and this is empty.
     */
    String recipientId = "";
    // constructor

    @SuppressLint("ValidFragment")
    public SettingFragment() {

    }

    /**
     * Reads every stored setting into the fields and views. It must run after onCreateView has bound the
     * views, since it writes into them directly.
     */
    public void loadSettings() {
        // The stored recipient id is used to look up the contact, whose name fills recipientView
        // further down.
        recipientId = SettingsUtils.getTransferUser(getActivity());

        ValuesRecord recipient = DbSupport.getContactById(recipientId);

        autoTransferEnabled = SettingsUtils.isAutoTransferEnabled(getActivity());
        duplicateSmsEnabled = SettingsUtils.isSmsTrungEnabled(getActivity());
        lockEnabled = SettingsUtils.isDebtSmsEnabled(getActivity());
        lockTime = SettingsUtils.getDeDebtSmsTime(getActivity());


        loFromTime = SettingsUtils.getLoStartTime(getActivity());
        deFromTime = SettingsUtils.getDeStartTime(getActivity());

        loToTime = SettingsUtils.getLoEndTime(getActivity());
        deToTime = SettingsUtils.getDeEndTime(getActivity());

        loSendTime = SettingsUtils.getLoReceiveSmsTime(getActivity());
        deSendTime = SettingsUtils.getDeReceiveSmsTime(getActivity());

        // setupListeners has already run, so any checked state these calls change goes through the
        // same handlers that set layout visibility, switch colour and the matching Boolean field.
        autoTransferSwitch.setChecked(autoTransferEnabled);
        duplicateSmsSwitch.setChecked(duplicateSmsEnabled);
        lockSwitch.setChecked(lockEnabled);
        recipientView.setText(recipient.getStringOrDefault("name", ""));
        loSendTimeView.setText(loSendTime);
        deSendTimeView.setText(deSendTime);
        deFromView.setText(deFromTime);
        loFromView.setText(loFromTime);
        deToView.setText(deToTime);
        loToView.setText(loToTime);

        // The limit inputs are not mirrored in fields; saveSettings reads them straight from the
        // EditTexts.
        deInput.setText(SettingsUtils.getMaxDe(getActivity()));
        loInput.setText(SettingsUtils.getMaxLo(getActivity()));

        xien2Input.setText(SettingsUtils.getMaxXien2(getActivity()));
        xien3Input.setText(SettingsUtils.getMaxXien3(getActivity()));
        xien4Input.setText(SettingsUtils.getMaxXien4(getActivity()));
        baCangInput.setText(SettingsUtils.getMaxBaCang(getActivity()));
        giaiNhatInput.setText(SettingsUtils.getMaxGiaiNhat(getActivity()));



    }

    /**
     * Validates, then persists every pending value and shows exactly one toast, either the first
     * problem found or the success message.
     */
    public void saveSettings() {
        String error = "";

        // The checks run only when auto-transfer is on and stop at the first gap, in the order lo
        // from, lo to, de from, de to, recipient. With everything set but deToTime and
        // recipientId, only the de end-time message is shown.
        if (autoTransferEnabled) {
            if (loFromTime.isEmpty()) {
                error = "Bạn cần phải cài đặt thời gian bắt đầu tự động cân chuyển Lô và Xiên";
            } else if (loToTime.isEmpty()) {
                error = "Bạn cần phải cài đặt thời gian kết thúc tự động cân chuyển Lô và Xiên";

            } else if (deFromTime.isEmpty()) {
                error = "Bạn cần phải cài đặt thời gian bắt đầu tự động cân chuyển Đặc Biệt và Ba Càng";

            } else if (deToTime.isEmpty()) {
                error = "Bạn cần phải cài đặt thời gian bắt kết thúc tự động cân chuyển Đặc Biệt và Ba Càng";
            } else if (recipientId.isEmpty()) {
                error = "Bạn cần phải cài đặt người nhận tin nhắn tự động cân chuyển";
            }
        }

        // Nothing is written unless every check passed, so one bad setting leaves all stored
        // values unchanged.
        if (error.isEmpty()) {
            SettingsUtils.setSmsTrungEnabled(duplicateSmsEnabled, getActivity());

            SettingsUtils.setDebtSmsEnabled(lockEnabled, getActivity());

            SettingsUtils.setAutoTransferEnabled(autoTransferEnabled, getActivity());


            SettingsUtils.setLoReceiveSmsTime(loSendTime, getActivity());
            SettingsUtils.setDeReceiveSmsTime(deSendTime, getActivity());

            // The from-times go through the ...AutoTransferReceiveTime setters and the to-times
            // through the ...AutoTransferSendTime setters; loadSettings reads the same values back
            // with getLoStartTime/getDeStartTime and getLoEndTime/getDeEndTime.
            SettingsUtils.setLoAutoTransferReceiveTime(loFromTime, getActivity());
            SettingsUtils.setDeAutoTransferReceiveTime(deFromTime, getActivity());

            SettingsUtils.setLoAutoTransferSendTime(loToTime, getActivity());
            SettingsUtils.setDeAutoTransferSendTime(deToTime, getActivity());


            // lockTime has no picker on this screen, so it is written back exactly as loadSettings
            // read it.
            SettingsUtils.setDeDebtSmsTime(lockTime, getActivity());
            SettingsUtils.setTransferUser(recipientId, getActivity());


            // Each limit is taken from its input at save time and passed through digitsOrDefault
            // with an empty default before it is stored.
            SettingsUtils.setMaxDe(SettingsUtils.digitsOrDefault(deInput.getText().toString(), ""), getActivity());
            SettingsUtils.setMaxLo(SettingsUtils.digitsOrDefault(loInput.getText().toString(), ""), getActivity());

            SettingsUtils.setMaxXien2(SettingsUtils.digitsOrDefault(xien2Input.getText().toString(), ""), getActivity());
            SettingsUtils.setMaxXien3(SettingsUtils.digitsOrDefault(xien3Input.getText().toString(), ""), getActivity());
            SettingsUtils.setMaxXien4(SettingsUtils.digitsOrDefault(xien4Input.getText().toString(), ""), getActivity());

            SettingsUtils.setMaxBaCang(SettingsUtils.digitsOrDefault(baCangInput.getText().toString(), ""), getActivity());
            SettingsUtils.setMaxGiaiNhat(SettingsUtils.digitsOrDefault(giaiNhatInput.getText().toString(), ""), getActivity());

            // The error variable is reused for the success text so the single showToast call below
            // covers both outcomes.
            error = "Cập nhật thành công";

        }

        // Reached on both paths: with an error set, that message is shown and nothing was saved.
        showToast(error);

    }


    public void setupListeners() {
        autoTransferSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // Visibility and colour follow the new state right away, but the setting itself
                // only changes in storage when Save is pressed.
                if (isChecked) {
                    autoTransferLayout.setVisibility(View.VISIBLE);
                    autoTransferSwitch.setBackColorRes(R.color.switch_color);
                } else {
                    autoTransferLayout.setVisibility(View.GONE);
                    autoTransferSwitch.setBackColorRes(R.color.switch_color_off);
                }

                // The field is updated in both branches, and saveSettings reads it to decide
                // whether to run the auto-transfer checks.
                autoTransferEnabled = isChecked;

            }
        });

        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    lockLayout.setVisibility(View.VISIBLE);
                    lockSwitch.setBackColorRes(R.color.switch_color);
                } else {
                    lockLayout.setVisibility(View.GONE);
                    lockSwitch.setBackColorRes(R.color.switch_color_off);

                }
                lockEnabled = isChecked;


            }
        });

        duplicateSmsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    duplicateSmsSwitch.setBackColorRes(R.color.switch_color);

                    duplicateSmsLayout.setVisibility(View.VISIBLE);
                } else {
                    duplicateSmsSwitch.setBackColorRes(R.color.switch_color_off);

                    duplicateSmsLayout.setVisibility(View.GONE);
                }
                duplicateSmsEnabled = isChecked;

            }
        });

        loFromView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is captured before the picker opens, so a rejected choice can put the
                // view back to the last accepted time.
                final String textOld = loFromView.getText().toString();
                showTimePicker(loFromView, new DateCallback() {
                    @Override
                    public void onDateSelected(String time) {

                        // The new start is checked only against the current lo end; on rejection
                        // the field keeps its previous value and only the view is reset.
                        if (!isTimeOrderValid(time, loToTime)) {
                            showToast("Thời gian không nhận lô, xiên, g1 phải nhỏ hơn đặc biệt và ba càng");
                            loFromView.setText(textOld);
                        }else {
                            loFromTime = time;
                        }

                    }
                });
            }
        });

        // Same pattern as the lo start picker, checking the new de start against deToTime.
        deFromView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String textOld = deFromView.getText().toString();
                showTimePicker(deFromView, new DateCallback() {
                    @Override
                    public void onDateSelected(String time) {

                        if (!isTimeOrderValid(time, deToTime)) {
                            showToast("Thời gian đến phải lớn hơn thời gian từ");
                            deFromView.setText(textOld);

                        }else {
                            deFromTime = time;
                        }


                    }
                });
            }
        });

        loToView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String textOld = loToView.getText().toString();
                showTimePicker(loToView, new DateCallback() {
                    @Override
                    public void onDateSelected(String time) {

                        // An end time has two bounds, so it is checked first against its start and
                        // then against the lo send time. For example, with loFromTime 08:00 and
                        // loSendTime 18:00, and if isTimeOrderValid accepts an earlier first
                        // argument, picking 18:15 passes the first check, fails the second, and
                        // restores the old text.
                        if (!isTimeOrderValid(loFromTime, time)) {
                            showToast("Thời gian đến phải lớn hơn thời gian từ");
                            loToView.setText(textOld);
                        }
                        else if (!isTimeOrderValid(time, loSendTime)) {
                            showToast("Thời gian đến phải nhỏ hơn thời gian nhận lô");
                            loToView.setText(textOld);
                        }
                        else {
                            loToTime = time;
                        }


                    }
                });
            }
        });
        deToView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String textOld = deToView.getText().toString();
                showTimePicker(deToView, new DateCallback() {
                    @Override
                    public void onDateSelected(String time) {

                        // The de end time is bounded by deFromTime below and deSendTime above,
                        // checked in that order so the first failure picks the message.
                        if (!isTimeOrderValid(deFromTime, time)) {
                            showToast("Thời gian đến phải lớn hơn thời gian từ");
                            deToView.setText(textOld);
                        }
                        else if (!isTimeOrderValid(time, deSendTime)) {
                            showToast("Thời gian đến phải nhỏ hơn thời gian nhận đề");
                            deToView.setText(textOld);
                        }else {
                            deToTime = time;
                        }


                    }
                });
            }
        });

        recipientView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offers only the contacts from getNonSmsContacts; the choice is held in
                // recipientView and recipientId until Save.
                PopupMenus.getInstance(getActivity()).showContactMenu(recipientView, DbSupport.getNonSmsContacts(), "Chọn người nhận", new ContactCallback() {
                    @Override
                    public void onSelected(ValuesRecord contact) {
                        // Contacts whose "nguon" value is either of the two listed package names
                        // are refused with a toast, leaving the previous recipient in place.
                        if (contact.getStringOrDefault("nguon", "").equals("com.facebook.orca") || contact.getStringOrDefault("nguon", "").equals("com.viber.voip")) {
                            showToast("Chức năng tự động cân chuyển không sử dụng được cho Công ty(chủ) là FACEBOOK hoặc VIBER.");
                        } else {
                            // Name and id are set together so the shown name always belongs to the
                            // id that saveSettings will store.
                            recipientView.setText(contact.getString("name"));
                            recipientId = contact.getString("id");
                        }

                    }
                });
            }
        });
        loSendTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String textOld = loSendTimeView.getText().toString();
                showTimePicker(loSendTimeView, new DateCallback() {
                    @Override
                    public void onDateSelected(String time) {
                        // The lo send time must stay before deSendTime and after loToTime. Together
                        // with the other pickers this keeps loFromTime before loToTime before
                        // loSendTime before deSendTime, and deFromTime before deToTime before
                        // deSendTime.
                        if (!isTimeOrderValid(time, deSendTime)) {
                            showToast("Thời gian không nhận lô, xiên, g1 phải nhỏ hơn đặc biệt và ba càng");
                            loSendTimeView.setText(textOld);
                        }
                        else if (!isTimeOrderValid(loToTime, time)) {
                            showToast("Thời gian đến phải nhỏ hơn thời gian nhận lô");
                            loSendTimeView.setText(textOld);
                        }else {
                            loSendTime = time;
                        }


                    }
                });
            }
        });


        deSendTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String textOld = deSendTimeView.getText().toString();
                showTimePicker(deSendTimeView, new DateCallback() {
                    @Override
                    public void onDateSelected(String time) {
                        // This is the counterpart of the lo send check, seen from the later end:
                        // deSendTime must come after loSendTime, and after deToTime.
                        if (!isTimeOrderValid(loSendTime, time)) {
                            showToast("Thời gian không nhận lô, xiên, g1 phải nhỏ hơn đặc biệt và ba càng");
                            deSendTimeView.setText(textOld);
                        }
                        else if (!isTimeOrderValid(deToTime, time)) {
                            showToast("Thời gian đến phải nhỏ hơn thời gian nhận đề");
                            deSendTimeView.setText(textOld);
                        }else {
                            deSendTime = time;
                        }


                    }
                });
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is the inherited field, which is why the view lookups below go through it.
        rootView = inflater.inflate(R.layout.fragment_setting, container, false);


        autoTransferSwitch = rootView.findViewById(R.id.swTuDongCanChuyen);
        duplicateSmsSwitch = rootView.findViewById(R.id.swTinNhanTrung);
        lockSwitch = rootView.findViewById(R.id.swChot);
        autoTransferLayout = rootView.findViewById(R.id.layoutTuDongCanChuyen);
        duplicateSmsLayout = rootView.findViewById(R.id.layoutTinNhanTrung);
        lockLayout = rootView.findViewById(R.id.layoutChot);
        xienSettingButton = rootView.findViewById(R.id.btnCaiDatXien);
        smsLengthButton = rootView.findViewById(R.id.btnCaiDatDoDaiSms);
        securityButton = rootView.findViewById(R.id.btnCaiDatBaoMat);
        loSendTimeView = rootView.findViewById(R.id.btnChonGioGuiTinNhanLo);
        deSendTimeView = rootView.findViewById(R.id.btnChonGioGuiTinNhanDe);
        recipientView = rootView.findViewById(R.id.btnChonSdtCanChuyen);
        loFromView = rootView.findViewById(R.id.btnChonGioCanChuyenLoTu);
        deFromView = rootView.findViewById(R.id.btnChonGioCanChuyenDeTu);
        loToView = rootView.findViewById(R.id.btnChonGioCanChuyenLoDen);
        deToView = rootView.findViewById(R.id.btnChonGioCanChuyenDeDen);

        permissionButton = rootView.findViewById(R.id.btnRequetsPermission);

        batteryPermissionButton = rootView.findViewById(R.id.btnRequetsPermissionPin);

        deInput = rootView.findViewById(R.id.edtCanChuyenDe);
        loInput = rootView.findViewById(R.id.edtCanChuyenLo);
        xien2Input = rootView.findViewById(R.id.edtCanChuyenXien2);
        xien3Input = rootView.findViewById(R.id.edtCanChuyenXien3);
        xien4Input = rootView.findViewById(R.id.edtCanChuyenXien4);
        baCangInput = rootView.findViewById(R.id.edtCanChuyenBaCang);
        giaiNhatInput = rootView.findViewById(R.id.edtCanChuyenGiaiNhat);

        // Each limit field gets a watcher from createSuffixWatcher with an empty suffix, the same
        // empty string that saveSettings gives digitsOrDefault as its default.
        deInput.addTextChangedListener(SettingsUtils.createSuffixWatcher(deInput, ""));
        loInput.addTextChangedListener(SettingsUtils.createSuffixWatcher(loInput, ""));
        xien2Input.addTextChangedListener(SettingsUtils.createSuffixWatcher(xien2Input, ""));
        xien3Input.addTextChangedListener(SettingsUtils.createSuffixWatcher(xien3Input, ""));
        xien4Input.addTextChangedListener(SettingsUtils.createSuffixWatcher(xien4Input, ""));
        baCangInput.addTextChangedListener(SettingsUtils.createSuffixWatcher(baCangInput, ""));
        giaiNhatInput.addTextChangedListener(SettingsUtils.createSuffixWatcher(giaiNhatInput, ""));


        saveButton = rootView.findViewById(R.id.btnSave);
        // Saving happens only from this button; leaving the screen without it drops any changes
        // made here.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSettings();
            }
        });

        // Xien, security and SMS-length settings live in their own activities and are not saved by
        // this fragment.
        xienSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), CaiDatXienActivity.class));
            }
        });

        securityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), CaiDatBaoMatActivity.class));
            }
        });


        smsLengthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), CaiDatDoDaiSmsActivity.class));
            }
        });
        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String myPackageName = "com.startup.lotovip";
                // Opens the system app-details page for the hard-coded package name, where the
                // user can grant permissions by hand.
                final Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", myPackageName, null));
                startActivity(intent);

            }
        });
        batteryPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String myPackageName = "com.startup.lotovip";

                // The API level test comes first so that, through short-circuiting,
                // isIgnoringBatteryOptimizations is only called on API 23 or later, where
                // PowerManager has it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ((PowerManager) getActivity().getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(myPackageName)) {

                    showToast("Đã bật chế độ ngắn không cho ứng dụng không rơi vào chế độ ngủ!");

                } else {
                    // Reached when the app is not yet exempt from battery optimisation, or on API
                    // levels below 23; it asks the system to exempt the hard-coded package.
                    startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).setData(Uri.parse("package:" + myPackageName)));
                }


            }
        });

        // Listeners go first so the switch states set by loadSettings also update the dependent
        // layouts; loadSettings must come after the view lookups above because it writes into the
        // views.
        setupListeners();
        loadSettings();

        return rootView;

    }

}
