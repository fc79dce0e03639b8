/*
 * Lets the user review pending SMS messages one at a time and turn each into saved, parsed
 * records. When auto-load is on, refreshData takes the next record from PendingSmsCache, shows it
 * with its customer, and may click the process button itself. Processing normalizes the text,
 * parses it with SmsFormatter.processMessages, and then either lists the errors or saves the
 * result. A loaded pending record is updated and removed from the cache; with no record loaded, a
 * type is chosen and a new record is inserted. The loading flag stops refreshes from replacing a
 * message still being handled, and broadcast receivers registered while the page is visible
 * trigger refreshes.
 */
package app.zalrotra;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.startup.lotovip.R;

import welmelio.ads.sky.livewallpaper.MainActivity;
import welmelio.ads.sky.livewallpaper.XuLyActivity;

import app.debt.PickerFragment;

import java.util.ArrayList;
import java.util.Calendar;

import app.ui.ContactCallback;
import app.ui.RadioButtonFactory;
import app.ui.ReloadListener;
import app.ui.TypeCallback;

import app.lottery.AnalyticsTracker;
import app.lottery.PendingSmsCache;
import app.lottery.PopupMenus;
import app.lottery.ReceiverUtils;
import app.lottery.SettingsUtils;
import app.lottery.SmsFormatter;

import app.model.ValuesRecord;
import app.sms.DbSupport;

public class UnprocessedSmsFragment extends PickerFragment {

    TextView errorText;
    TextView customerText;
    View processButton;
    View markEmptyButton;
    View restoreButton;
    TextView originalSmsText;
    CheckBox autoLoadCheck;
    EditText inputEdit;
    /**
     * Lower-cased, normalized text set by normalizeInput and parsed by processMessages; it stays
     * empty if the box was empty.
     */
    String messageText = "";
    /**
     * Null when the no-argument constructor was used, so refreshData checks it before calling
     * onReload.
     */
    ReloadListener listener;

    /**
     * The pending record under review, or null in manual mode; processMessages updates it when set
     * and inserts a new record when null.
     */
    ValuesRecord currentSms;
    /**
     * Contact whose settings drive parsing and the auto-process decision; the process button
     * refuses to run while it is null.
     */
    ValuesRecord currentCustomer;
    /**
     * Set at the end of onCreateView; setUserVisibleHint does nothing before then because the
     * views and receivers are not set up yet.
     */
    boolean viewCreated = false;

    public UnprocessedSmsFragment() {
    }

    /**
     * Takes the reload listener through a constructor argument, which is why the lint warning is
     * suppressed; an instance re-created through the no-argument constructor has no listener.
     */
    @SuppressLint("ValidFragment")
    public UnprocessedSmsFragment(ReloadListener listener) {
        this.listener = listener;
    }

    /**
     * On empty input it shows a toast and returns, leaving messageText empty; otherwise it runs
     * XuLyActivity.normalizeSms on the lower-cased text and keeps the result.
     */
    public void normalizeInput() {
        messageText = inputEdit.getText().toString().toLowerCase();
        if (messageText.isEmpty()) {
            showToast("Tin nhắn không được để trống!");
            return;
        } else {
            messageText = inputEdit.getText().toString().toLowerCase();
            String text = inputEdit.getText().toString().toLowerCase();
            text = XuLyActivity.normalizeSms(text);
            messageText = text;
            // Writing the highlighted HTML back into the box also fires the TextWatcher, which
            // re-checks the five-character rule for the process button.
            inputEdit.setText(Html.fromHtml(SmsFormatter.highlightKeywords(text)));
        }
    }

    /**
     * Only a customer whose typeSms is 3 gets the dialog. Any other value, with 1 as the default
     * when absent, goes straight to the callback: for example, typeSms 2 calls onTypeSelected(2)
     * at once.
     */
    public void showTypeDialog(TypeCallback callback) {
        if (this.currentCustomer.getIntegerOrDefault("typeSms", 1) != 3) {
            callback.onTypeSelected(currentCustomer.getIntegerOrDefault("typeSms", 1));
            return;
        }
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.chuyen_cho_nguoikhac_dialog);

        final RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);
        TextView title = dialog.findViewById(R.id.title);
        TextView btnSend = dialog.findViewById(R.id.btnSend);
        btnSend.setText("LƯU");
        title.setText(R.string.sms_sms_type);
        // Builds two radio buttons with ids 0 and 1 from the child count; index 0 maps to type 2
        // and index 1 to type 1.
        for (int i = 0; i < 2; i++) {
            RadioButton radioButton = RadioButtonFactory.create(getActivity());
            radioButton.setId(radioGroup.getChildCount());
            radioButton.setText(i == 0 ? "Tin nhắn đi" : "Tin nhắn đến");
            // Runs on each pass but has the same effect every time: the save button starts in its
            // inactive style with no click handler, so it does nothing until a radio button is
            // checked.
            btnSend.setBackgroundResource(R.drawable.bg_button_vang_nhat);
            btnSend.setOnClickListener(null);
            radioButton.setOnCheckedChangeListener(new TypeChoiceListener(this, btnSend, callback, i == 0 ? 2 : 1, dialog));
            radioGroup.addView(radioButton);
        }
        dialog.show();
    }

    /**
     * Clears loading before refreshing so the refresh is not skipped; it still returns early if
     * the input box has text.
     */
    BroadcastReceiver changeTypeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loading = false;
            refreshData();
        }
    };

    BroadcastReceiver doneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loading = false;
            refreshData();
        }
    };

    /**
     * Clears the input box first because refreshData returns early while the box has text; this
     * forces a reload for the new date.
     */
    BroadcastReceiver changeDateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loading = false;
            inputEdit.setText("");
            refreshData();
        }
    };


    /**
     * True while a pending message is on screen or a confirm dialog is open; refreshData, and
     * reloadReceiver through it, skip work while it is set.
     */
    boolean loading = false;

    /**
     * The order of guards matters: no activity, then loading, then the listener notice, which
     * fires even when the rest is skipped. After that a non-empty input box stops the refresh so
     * text the user typed is kept.
     */
    public void refreshData() {
        if (getActivity() == null) return;
        if (loading) return;
        Log.d("loadData", "Chua xu ly");
        if (listener != null) {
            listener.onReload();
        }

        if (inputEdit.getText().toString().length() > 0) return;
        // All three buttons start disabled. Loading a record re-enables them, while in manual mode
        // only the TextWatcher can enable processing.
        processButton.setEnabled(false);
        restoreButton.setEnabled(false);
        markEmptyButton.setEnabled(false);
        PendingSmsCache smsCache = PendingSmsCache.getInstance(getActivity());
        currentSms = smsCache.next();
        // Lấy tin hiện tại
        if (currentSms != null && SettingsUtils.isAutoLoadSmsDuyet(getActivity())) {
            errorText.setText("");
            originalSmsText.setVisibility(View.VISIBLE);
            hasError = false;
            // The customer is looked up by the message's uid, and the fields below are read from
            // it without a null check.
            currentCustomer = DbSupport.getContactById(currentSms.getStringOrDefault("uid", ""));
            inputEdit.setText(currentSms.getStringOrDefault("value", ""));
            originalSmsText.setText(currentSms.getStringOrDefault("value", ""));
            String nameCustomer = currentCustomer.getStringOrDefault("name", "");
            String phoneCustomer = SettingsUtils.getFirstJsonItem(currentCustomer.getStringOrDefault("phone_number", ""));
            customerText.setText(nameCustomer + ": " + phoneCustomer);
            // With no phone number the label shows only the name, avoiding a dangling "Name: ".
            if (phoneCustomer.isEmpty()) customerText.setText(nameCustomer);
            // The customer label is locked while a pending message is shown, so the person cannot
            // be changed; the TextWatcher unlocks it once the box is emptied.
            customerText.setEnabled(false);
            processButton.setEnabled(true);
            restoreButton.setEnabled(true);
            markEmptyButton.setEnabled(true);
            // Set before any auto-click so reload broadcasts cannot swap the message out. A
            // successful processMessages run clears it again before its own refresh.
            loading = true;
            // Check quét trong phạm vi người này thì tự động duyệt luôn
            if (!currentCustomer.getString("phanTich").equals("PHANTICH_KHONG_TUDONG") ||
                    currentSms.getInteger("type") == 2 ||
                    currentCustomer.getInteger("typeSms") == 2) {
                // Phân tích tin nhắn theo tuỳ chỉnh khách hàng
                if (DbSupport.shouldAnalyze(currentCustomer, currentSms, getActivity())) {
                    // The auto-click is tried when the customer's phanTich is not the no-auto
                    // value, or the message type is 2, or the customer's typeSms is 2. Even then
                    // DbSupport.shouldAnalyze must agree, and the click runs the same path as a
                    // manual press.
                    processButton.performClick();
                }
                Log.d("tuDongXuLy", "tuDongXuLy");
            }
        } else {
            // Manual mode, used when nothing is pending or auto-load is off: the label can be
            // tapped to pick a person, and the customer comes from DbSupport.getOwnContact.
            customerText.setEnabled(true);
            originalSmsText.setVisibility(View.GONE);
            currentCustomer = DbSupport.getOwnContact(getActivity());
            if (currentCustomer != null) {
                String nameCustomer = currentCustomer.getStringOrDefault("name", "");
                String phoneCustomer = SettingsUtils.getFirstJsonItem(currentCustomer.getStringOrDefault("phone_number", ""));
                customerText.setText(nameCustomer + ": " + phoneCustomer);
                if (phoneCustomer.isEmpty()) customerText.setText(nameCustomer);
            }
        }
    }

    /**
     * Confirming resets the processed fields, saves the record, puts the original text back into
     * the box, then clears loading and refreshes. Because the box now holds text, the refresh
     * stops early and the same message stays loaded. Closing the dialog leaves loading as the
     * button click set it.
     */
    public void confirmRestore() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setTitle("Xác nhận");
        alertBuilder.setMessage("Bạn có chắc chắn muốn phục hồi lại tin nhắn gốc không?");
        alertBuilder.setNegativeButton("Đồng ý", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                currentSms.putBoolean("processed", false);
                currentSms.putString("data_processed", "");
                currentSms.putString("is_tintrong", null);
                originalSmsText.setText(currentSms.getStringOrDefault("value", ""));
                DbSupport.updateMessage(getActivity(), currentSms);
                inputEdit.setText(currentSms.getStringOrDefault("value", ""));
                loading = false;
                refreshData();
            }
        });
        alertBuilder.setPositiveButton("Đóng", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertBuilder.show();
    }

    /**
     * Confirming flags the record as empty, saves it, removes it from the cache by id, and
     * broadcasts reload_sms. It then clears the fields and the box so that refreshData can load
     * the next pending message.
     */
    public void confirmMarkEmpty() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setTitle("Xác nhận");
        alertBuilder.setMessage("Bạn có chắc chắn muốn lưu tin này là tin trống");
        alertBuilder.setNegativeButton("Đồng ý", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                currentSms.putBoolean("is_tintrong", true);
                DbSupport.updateMessage(getActivity(), currentSms);
                PendingSmsCache pendingSmsCache = PendingSmsCache.getInstance(getActivity());
                pendingSmsCache.remove(currentSms.getStringOrDefault("id", ""));
                sendBroadcastAction("reload_sms");
                loading = false;
                currentCustomer = null;
                currentSms = null;
                inputEdit.setText("");
                errorText.setText("");
                refreshData();
            }
        });
        alertBuilder.setPositiveButton("Đóng", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertBuilder.show();
    }


    /**
     * Set when a parse run shows errors and reset when a new pending message loads. It decides
     * both whether autoReply acts and whether processMessages shows the save toast.
     */
    boolean hasError = false;

    /**
     * Acts only after a run that had errors, never on text carrying the over-time marker, and only
     * for type 1; a missing type defaults to 2 and is skipped. It re-reads the contact by uid
     * before passing both to processIncomingSms.
     */
    public void autoReply() {
        if (!hasError) return;
        if (currentSms.getString("value").contains("(tin quá giờ)")) return;
        if (currentSms.getIntegerOrDefault("type", 2) != 1) return;
        ValuesRecord customer = DbSupport.getContactById(currentSms.getStringOrDefault("uid", ""));
        Log.d("traLoiSms", "Vào");
        DbSupport.processIncomingSms(currentSms, customer, getActivity());
        sendBroadcastAction("reload_sms");
    }

    /**
     * Parses messageText for currentCustomer, rewrites the box with the normalized parts, and
     * saves only if no part has an error. Any exception is sent to AnalyticsTracker with the text
     * and then swallowed, leaving the screen as it was.
     */
    public void processMessages() {
        try {
            errorText.setText("");
            ArrayList<ValuesRecord> results = SmsFormatter.processMessages(messageText, currentCustomer, getActivity());
            String normalizeString = "";
            String errorMessage = "";
            int errorCount = 0;
            for (int i = 0; i < results.size(); i++) {
                // This local record shadows the field, so the field is reached through
                // this.currentSms further down.
                ValuesRecord currentSms = results.get(i);
                if (currentSms.getBooleanOrDefault("is_error", false)) {
                    // Each error text is added once and numbered from zero with no separator:
                    // errors "a", "b", "a" give "0. a1. b".
                    if (!errorMessage.contains(currentSms.getStringOrDefault("error_sms", ""))) {
                        errorMessage += (errorCount++ + ". " + currentSms.getStringOrDefault("error_sms", ""));
                    }
                    normalizeString = normalizeString + currentSms.getStringOrDefault("value_error", "") + " ";
                } else {
                    normalizeString = normalizeString + currentSms.getStringOrDefault("value", "") + " ";
                }
            }
            Spanned spanned = Html.fromHtml(SmsFormatter.highlightKeywords(normalizeString));
            inputEdit.setText(spanned);
            // On errors nothing is saved and loading is left unchanged, so the same message stays
            // on screen for the user to edit.
            if (!errorMessage.isEmpty()) {
                errorText.setText("Chi tiết lỗi:\n" + SmsFormatter.expandAbbreviations(errorMessage));
                hasError = true;
                return;
            }
            if (this.currentSms != null) {
                this.currentSms.putString("sms_processed", messageText);
                this.currentSms.putBoolean("processed", true);
                this.currentSms.putString("data_processed", SmsFormatter.buildSummaryJson(results));
                // The loop's local record is out of scope here, so this saves the field record.
                boolean isUpdated = DbSupport.updateMessage(getActivity(), currentSms);
                // The toast appears only when an earlier attempt had errors; a clean first pass
                // saves silently.
                if (hasError) showToast(isUpdated ? "Đã lưu" : "Có lỗi khi lưu tin nhắn");
                PendingSmsCache pendingSmsCache = PendingSmsCache.getInstance(getActivity());
                pendingSmsCache.remove(currentSms.getStringOrDefault("id", ""));
                // autoReply must run before currentSms is cleared because it reads that record.
                autoReply();
                loading = false;
                currentCustomer = null;
                currentSms = null;
                // Clearing the box and the fields is what lets the next refreshData pass its
                // guards and load the next message.
                inputEdit.setText("");
                errorText.setText("");
                refreshData();
            } else {
                // Insert path for manual mode. The callback runs right away or after the type
                // dialog, and it captures results from this run.
                showTypeDialog(new TypeCallback() {
                    @Override
                    public void onTypeSelected(int type) {
                        // One timestamp serves as both id and time, so a new record's id is its
                        // creation time in milliseconds.
                        final long createdTimeMillis = Calendar.getInstance().getTimeInMillis();
                        currentSms = new ValuesRecord();
                        currentSms.putString("sms_processed", messageText);
                        currentSms.putString("value", messageText);
                        currentSms.putLong("id", createdTimeMillis);
                        currentSms.putBoolean("enable", true);
                        currentSms.putLong("time", createdTimeMillis);
                        currentSms.putString("date", MainActivity.currentDate);
                        currentSms.putString("hour", SettingsUtils.formatTimeFromMillis(createdTimeMillis));
                        currentSms.putString("uid", currentCustomer.getStringOrDefault("id", ""));
                        currentSms.putString("name", currentCustomer.getStringOrDefault("name", ""));
                        currentSms.putString("phone_number", SettingsUtils.getFirstJsonItem(currentCustomer.getString("phone_number")));
                        currentSms.putBoolean("processed", true);
                        currentSms.putString("data_processed", SmsFormatter.buildSummaryJson(results));
                        currentSms.putInt("type", type);
                        boolean isInsert = DbSupport.saveSmsOne(currentSms, getActivity());
                        showToast(isInsert ? "Tạo mới thành công" : "Có lỗi khi tạo mới tin nhắn");
                        // currentSms is now the inserted record, so autoReply acts only if the
                        // chosen type is 1 and an earlier run had errors.
                        autoReply();
                        loading = false;
                        currentCustomer = null;
                        currentSms = null;
                        inputEdit.setText("");
                        errorText.setText("");
                        refreshData();
                    }
                });
            }
        } catch (Exception e) {
            // Báo lỗi
            AnalyticsTracker.getInstance(getActivity()).trackCrash("DuyetTin-XuLyTinNhan", messageText + " -> " + e.getMessage());
        }
    }

    /**
     * Listener for one radio button in the type dialog that carries that button's type value.
     */
    class TypeChoiceListener implements RadioButton.OnCheckedChangeListener {
        private TextView sendButton;
        private TypeCallback callback;
        private int typeMessage;
        private Dialog dialog;

        TypeChoiceListener(UnprocessedSmsFragment fragment, TextView sendButton, TypeCallback callback, int type, Dialog dialog) {
            this.sendButton = sendButton;
            this.callback = callback;
            this.typeMessage = type;
            this.dialog = dialog;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // check if current button is checked
            if (isChecked) {
                // Each newly checked button replaces the click handler, so the save button always
                // uses the last type chosen and then closes the dialog.
                sendButton.setBackgroundResource(R.drawable.bg_button_vang);
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onTypeSelected(typeMessage);
                        dialog.dismiss();
                    }
                });

            }
        }
    }

    /**
     * Raw text from the box, captured before normalizeInput rewrites it.
     */
    String inputText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a later call the cached view is returned at once, skipping listener setup, receiver
        // registration and the first refresh.
        if (rootView != null) return rootView;
        rootView = inflater.inflate(R.layout.fragment_duyettin_chuaxuly, container, false);
        autoLoadCheck = rootView.findViewById(R.id.cbAutoLoad);
        processButton = rootView.findViewById(R.id.btnXuLy);
        markEmptyButton = rootView.findViewById(R.id.btnTinTrong);
        restoreButton = rootView.findViewById(R.id.btnPhucHoi);
        errorText = rootView.findViewById(R.id.tvLoi);
        customerText = rootView.findViewById(R.id.tvKhachHang);
        originalSmsText = rootView.findViewById(R.id.tvSms);
        inputEdit = rootView.findViewById(R.id.edtInput);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Processing is enabled only above five characters: five keeps it disabled, six
                // enables it. An emptied box also unlocks the customer label.
                processButton.setEnabled(s.length() > 5);
                if (s.length() == 0) {
                    customerText.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        processButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentCustomer == null) {
                    showToast("- Lựa chọn khách cần lưu ở trên.\n- Nếu chưa có khách hàng hãy tạo khách hàng trước!");
                    return;
                }
                // The raw text must be read before normalizeInput replaces the box contents.
                UnprocessedSmsFragment.this.inputText = inputEdit.getText().toString();
                normalizeInput();
                processMessages();
            }
        });

        markEmptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the dialog so a broadcast arriving during confirmation cannot replace
                // the message; the same holds for the restore button below.
                loading = true;
                confirmMarkEmpty();
            }
        });

        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loading = true;
                confirmRestore();
            }
        });

        customerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows all contacts. Picking one saves its id through setDuyetTinUid, then the
                // label is rebuilt from DbSupport.getOwnContact.
                PopupMenus.getInstance(getActivity())
                        .showMenuWithAll(customerText, DbSupport.getContacts(), "Chọn người lưu", new ContactCallback() {
                            @Override
                            public void onSelected(ValuesRecord contact) {
                                SettingsUtils.setDuyetTinUid(contact.getStringOrDefault("id", ""), getActivity());
                                currentCustomer = DbSupport.getOwnContact(getActivity());
                                String nameCustomer = currentCustomer.getStringOrDefault("name", "");
                                String phoneCustomer = SettingsUtils.getFirstJsonItem(currentCustomer.getStringOrDefault("phone_number", ""));
                                customerText.setText(nameCustomer + ": " + phoneCustomer);
                                if (phoneCustomer.isEmpty()) customerText.setText(nameCustomer);
                            }
                        });
            }
        });
        originalSmsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between one line showing only the heading and up to twenty lines with
                // the heading plus the original message.
                if (originalSmsText.getMaxLines() == 1) {
                    originalSmsText.setMaxLines(20);
                    originalSmsText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_selectlen, 0);
                    originalSmsText.setText("Nội dung tin nhắn gốc\n" + currentSms.getStringOrDefault("value", ""));
                } else {
                    originalSmsText.setText("Nội dung tin nhắn gốc");
                    originalSmsText.setMaxLines(1);
                    originalSmsText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_select, 0);
                }
            }
        });
        // The saved setting is applied before the listener is attached, so this initial call does
        // not trigger it.
        autoLoadCheck.setChecked(SettingsUtils.isAutoLoadSmsDuyet(getActivity()));
        autoLoadCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsUtils.setAutoLoadSmsDuyet(isChecked, getActivity());
                // Checking clears the box and loading so the next pending message loads.
                // Unchecking drops the loaded record and switches to manual mode, like
                // refreshData's else branch.
                if (isChecked) {
                    loading = false;
                    inputEdit.setText("");
                    refreshData();
                }
                if (!isChecked) {
                    currentSms = null;
                    customerText.setEnabled(true);
                    originalSmsText.setVisibility(View.GONE);
                    currentCustomer = DbSupport.getOwnContact(getActivity());
                    if (currentCustomer != null) {
                        String nameCustomer = currentCustomer.getStringOrDefault("name", "");
                        String phoneCustomer = SettingsUtils.getFirstJsonItem(currentCustomer.getStringOrDefault("phone_number", ""));
                        customerText.setText(nameCustomer + ": " + phoneCustomer);
                        if (phoneCustomer.isEmpty()) customerText.setText(nameCustomer);
                    }
                }
            }
        });
        // Four receivers are registered by action name. Three of them clear loading before
        // refreshing, while the reload_sms receiver respects it.
        ReceiverUtils.registerReceiver(getActivity(), changeTypeReceiver, "change_type");
        ReceiverUtils.registerReceiver(getActivity(), reloadReceiver, "reload_sms");
        ReceiverUtils.registerReceiver(getActivity(), changeDateReceiver, "change_date");
        ReceiverUtils.registerReceiver(getActivity(), doneReceiver, "xuly_tinnhan_xong");

        // Runs before viewCreated is set, so setUserVisibleHint calls made during creation do
        // nothing.
        refreshData();
        viewCreated = true;
        return rootView;
    }

    /**
     * Unlike the other receivers it does not clear loading, so reload broadcasts never interrupt a
     * message being handled.
     */
    BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!loading) refreshData();
        }
    };

    /**
     * Receivers are active only while the page is visible to the user: they are registered and
     * data refreshed when shown, and unregistered when hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!viewCreated) return;
        if (isVisibleToUser) {
            Log.d("loadData", "registerReceiver");
            ReceiverUtils.registerReceiver(getActivity(), changeTypeReceiver, "change_type");
            ReceiverUtils.registerReceiver(getActivity(), reloadReceiver, "reload_sms");
            ReceiverUtils.registerReceiver(getActivity(), changeDateReceiver, "change_date");
            ReceiverUtils.registerReceiver(getActivity(), doneReceiver, "xuly_tinnhan_xong");
            refreshData();
        } else {
            Log.d("loadData", "unregisterReceiver");
            ReceiverUtils.unregisterReceiver(getActivity(), changeTypeReceiver);
            ReceiverUtils.unregisterReceiver(getActivity(), reloadReceiver);
            ReceiverUtils.unregisterReceiver(getActivity(), changeDateReceiver);
            ReceiverUtils.unregisterReceiver(getActivity(), doneReceiver);

        }
    }

    /**
     * Unregisters all four receivers, but rootView is kept, so a later onCreateView reuses it
     * without registering them again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ReceiverUtils.unregisterReceiver(getActivity(), changeTypeReceiver);
        ReceiverUtils.unregisterReceiver(getActivity(), reloadReceiver);
        ReceiverUtils.unregisterReceiver(getActivity(), changeDateReceiver);
        ReceiverUtils.unregisterReceiver(getActivity(), doneReceiver);
    }
}
