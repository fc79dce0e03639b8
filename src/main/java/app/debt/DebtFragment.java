/*
 * Shows a per-customer debt table for one date and sends a closing message to each customer who
 * has new amounts not yet sent. Loading runs loadLotteryResults, then reloadData. reloadData first
 * runs DebtCloser.closeDebts for the date and then builds one row per contact through
 * createCongNoRow. Each row adds to the three running totals and may add its customer to
 * pendingCustomerIds. sendDebtMessages walks that list and picks Telegram, a stored chat sender or
 * SMS for each customer. It counts finished sends in a shared list until the count matches the
 * pending list, then reloads. The date is a static field, so every instance and the nested handler
 * classes share it.
 */
package app.debt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.startup.lotovip.R;

import welmelio.ads.sky.livewallpaper.ChiTietCongNoActivity;

import app.sms.DbSupport;

import app.lottery.SettingsUtils;
import app.lottery.ChatRecords;
import app.lottery.DebtCloser;
import app.lottery.MoneyRounding;
import app.lottery.PermissionHelper;
import app.lottery.PopupMenus;
import app.lottery.ReceiverUtils;
import app.lottery.SmsHelper;
import app.lottery.SmsLoader;
import app.lottery.TdlibClient;

import app.keys.CongNoKeys;
import app.model.ValuesRecord;
import app.task.RequestTask;

import app.api.ApiRequest;
import request.RequestCallback;

import action.ActionSender;

import app.ui.ConfirmDialog;
import app.ui.ConfirmListener;
import app.ui.ContactCallback;
import app.callback.DateCallback;
import listener.SendCallback;

import java.util.ArrayList;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

public class DebtFragment extends PickerFragment {

    /**
     * Holds today's date from SettingsUtils.getTodayDateDash or the date chosen in the picker.
     * Because it is static, PostResultRunnable reads it without a fragment reference.
     */
    static String selectedDate = "";
    /**
     * Contact chosen in the customer picker and passed to the detail screen by the filter button.
     * It stays null until a contact with a non-empty id is picked, and it keeps the last such pick
     * after that.
     */
    ValuesRecord selectedCustomer;

    /**
     * When no date is set, stores today's date and returns it, so later direct readers of
     * selectedDate see the same value.
     */
    public static String getDate() {
        if (selectedDate == null || selectedDate.isEmpty())
            selectedDate = SettingsUtils.getTodayDateDash();
        return selectedDate;
    }

    @SuppressLint("ValidFragment")
    public DebtFragment() {

    }

    LinearLayout rootLayout;
    TextView dateView, customerView;
    TextView totalOldDebtView, totalIncurredView, totalLastView;
    View btnFilter, btnSendDebt;
    /**
     * Saved in onCreateView, so createCongNoRow can only build rows after the view has been
     * created once.
     */
    LayoutInflater inflater;
    /**
     * Ids of customers with a nonzero new amount and no closing flag. It is rebuilt on every
     * reloadData, enables the send button, and sets the batch size that sendDebtMessages waits
     * for.
     */
    ArrayList<String> pendingCustomerIds = new ArrayList<>();

    /**
     * Running totals filled by createCongNoRow; reloadData zeroes them before building rows, so
     * they sum only the current list.
     */
    double totalOldDebt = 0;
    double totalIncurred = 0;
    double totalLast = 0;

    /**
     * Builds one row from the contact's latest closing record for selectedDate and adds its values
     * to the totals. The old-debt column is derived: keyDauKi 100, keyTheAo 20 and keyThuChi 50
     * show as 100 + 20 - 50 = 70. The new-amount and final columns show the stored values. The
     * index is shown one-based. Tapping the row opens the detail screen with request code 1, and a
     * RESULT_OK from it triggers a reload.
     */
    public View createCongNoRow(final ValuesRecord cust, int index) {
        String customerId = cust.getStringOrDefault("id", "");
        ValuesRecord congNo = DbSupport.getLatestChotCongNo(getActivity(), customerId, selectedDate);
        Log.d("sendSms", "congNo: " + congNo.toJson());
        View row = inflater.inflate(R.layout.item_congno, null, false);

        TextView tvStt = row.findViewById(R.id.tvStt);
        TextView tvName = row.findViewById(R.id.tvName);
        TextView tvNoCu = row.findViewById(R.id.tvNoCu);
        TextView tvPhatsinh = row.findViewById(R.id.tvPhatSinh);
        TextView tvSoCuoi = row.findViewById(R.id.tvSoCuoi);

        double noCu = congNo.getDoubleOrDefault(CongNoKeys.keyDauKi, 0L);
        double phatSinhNoMoi = congNo.getDoubleOrDefault(CongNoKeys.keyTheAo, 0L);
        double noDaDong = congNo.getDoubleOrDefault(CongNoKeys.keyThuChi, 0L);
        double soCuoi = congNo.getDoubleOrDefault(CongNoKeys.keyCuoiKi, 0L);
        double phatSinh = congNo.getDoubleOrDefault(CongNoKeys.keyPhatSinh, 0L);
        // customers with new amounts whose closing message was not sent yet
        if (phatSinh != 0 && !congNo.getBooleanOrDefault(CongNoKeys.keyChot, false))
            pendingCustomerIds.add(customerId);
        noCu = (noCu + phatSinhNoMoi) - noDaDong;

        tvStt.setText((index + 1) + "");
        tvName.setText(cust.getStringOrDefault("name", ""));
        tvNoCu.setText(SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole(noCu), ""));
        tvPhatsinh.setText(SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole(phatSinh), ""));
        tvSoCuoi.setText(SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole(soCuoi), ""));
        // Totals add the values before MoneyRounding.roundToWhole is applied, so the footer shows
        // the rounded sum, not the sum of the rounded row figures.
        totalOldDebt += noCu;
        totalLast += soCuoi;
        totalIncurred += phatSinh;

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChiTietCongNoActivity.class);
                intent.putExtra("data", cust);
                startActivityForResult(intent, 1);
            }
        });
        return row;
    }

    /**
     * Enables sending only when at least one customer is pending. It must run after the rows are
     * built, because the rows fill pendingCustomerIds.
     */
    public void updateSendButton() {
        btnSendDebt.setEnabled(false);
        // co phat sinh
        if (pendingCustomerIds.size() > 0) {
            btnSendDebt.setEnabled(true);
        }
    }

    /**
     * Rebuilds the whole table. DebtCloser.closeDebts runs first, so the records read by
     * createCongNoRow are current for the date. Totals and the pending list are reset before the
     * rows add to them again. It ends by dismissing the progress indicator, which closes the
     * showLoading started by each load path.
     */
    public void reloadData() {
        Log.d("saveCongNo", "loadData");

        DebtCloser.closeDebts(getActivity(), getDate());

        totalOldDebt = 0;
        totalIncurred = 0;
        totalLast = 0;

        rootLayout.removeAllViews();
        pendingCustomerIds.clear();
        ArrayList<ValuesRecord> loadedData = DbSupport.getContacts();
        for (int i = 0; i < loadedData.size(); i++)
            rootLayout.addView(createCongNoRow(loadedData.get(i), i));

        updateSendButton();

        totalOldDebtView.setText(SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole(totalOldDebt), ""));
        totalIncurredView.setText(SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole(totalIncurred), ""));
        totalLastView.setText(SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole(totalLast), ""));

        dismissProgress();
    }

    /**
     * Rebuilds the table on every broadcast it receives; setUserVisibleHint decides when it
     * listens.
     */
    BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("saveCongNo", "loadData broadcastReload");
            reloadData();
        }
    };

    /**
     * Requests results for selectedDate with request code 0. Both the error and the response
     * callback call reloadData, so the table refreshes and the progress closes whether or not the
     * request succeeds.
     */
    public void loadLotteryResults() {
        Log.d("saveCongNo", "loadKetQuaXoSo");
        ApiRequest request = new RequestTask(new RequestCallback() {
            @Override
            public void onError(int errorCode, String error) {
                super.onError(errorCode, error);
                reloadData();
            }

            @Override
            public void onResponse(int errCode, Object result, String info) {
                super.onResponse(errCode, result, info);
                reloadData();
            }
        }, 0, getActivity());
        request.addParam("date", selectedDate);
        request.execute();

    }

    /**
     * Any RESULT_OK reloads, whatever the request code. The row click is the only place here that
     * starts an activity for a result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            reloadData();
        }
    }

    /**
     * Handles the TDLib reply for one Telegram send. The reply arrives off the UI thread, so the
     * database update and view work are posted to it. An error reply still counts as finished, but
     * is not marked sent.
     */
    static class SendMessageHandler implements Client.ResultHandler {
        final String customerId;
        /**
         * Shared by every handler and callback of one batch; its size is compared with
         * pendingCustomerIds to detect the last finished send.
         */
        final ArrayList done;
        final ValuesRecord customer;
        final DebtFragment fragment;
        /**
         * Written on the TDLib thread in onResult and read by PostResultRunnable on the UI thread.
         */
        boolean failed;
        SendMessageHandler(DebtFragment fragment, String customerId, ArrayList done, ValuesRecord customer) {
            this.customerId = customerId;
            this.done = done;
            this.customer = customer;
            this.fragment = fragment;
        }
        @Override
        public void onResult(TdApi.Object object) {
            Log.d("TelegramSend", "sendMessage: " + object);
            failed = object instanceof TdApi.Error;
            fragment.getActivity().runOnUiThread(new PostResultRunnable(this));
        }
        /**
         * On a successful reply, sets keyChot on the day's record. In every case it counts the
         * customer as done, shows the outcome, and reloads if this is the last send of the batch.
         */
        static class PostResultRunnable implements Runnable {
            final SendMessageHandler handler;
            PostResultRunnable(SendMessageHandler handler) {
                this.handler = handler;
            }
            @Override
            public void run() {
                if (!handler.failed) {
                    ValuesRecord congNo = DbSupport.loadCongNoDetail(handler.customerId, selectedDate);
                    congNo.putBoolean(CongNoKeys.keyChot, true);
                    DbSupport.saveCongNo(congNo);
                }

                handler.done.add(handler.customer);
                if (handler.failed)
                    handler.fragment.showLoadingMessage("Gửi tin nhắn chốt công nợ đến " + handler.customer.getString("name") + " không thành công!");
                else
                    handler.fragment.showLoadingMessage("Đã gửi tin nhắn chốt công nợ đến " + handler.customer.getString("name") + " thành công!");

                // Matching the pending count marks the batch finished, whichever channel finished
                // last. reloadData then rebuilds pendingCustomerIds from the saved flags.
                if (handler.done.size() == handler.fragment.pendingCustomerIds.size()) {
                    handler.fragment.btnSendDebt.postDelayed(new ReloadRunnable(this), 5000);
                    handler.fragment.reloadData();
                }
            }
            /**
             * Only dismisses the progress indicator; it is posted five seconds after the batch
             * finished.
             */
            static class ReloadRunnable implements Runnable {
                final PostResultRunnable postResult;
                ReloadRunnable(PostResultRunnable postResult) {
                    this.postResult = postResult;
                }

                @Override
                public void run() {
                    postResult.handler.fragment.dismissProgress();
                }
            }
        }
    }

    /**
     * Sends the closing message to each pending customer, choosing the channel by the contact's
     * nguon value. org.telegram.messenger goes through TDLib, and NGUON_SMS goes by SMS. Any other
     * value, including a missing one, goes through the chat sender stored under the contact's
     * name. Telegram and SMS results arrive in callbacks after the loop, while the chat path
     * finishes inline. Every outcome adds the customer to done, but only a success sets keyChot on
     * the day's record.
     */
    public void sendDebtMessages() {
        showLoadingMessage("Đang xử lý tin nhắn chốt công nợ...");
        // Raw list shared by every callback in this batch; only its size is used for the
        // completion check.
        final ArrayList done = new ArrayList();
        Log.d("sendSms", "listCongNo: " + pendingCustomerIds.size());
        for (int i = 0; i < pendingCustomerIds.size(); i++) {
            final String customerId = pendingCustomerIds.get(i);
            // The text is built before the channel is chosen, so every channel sends the same
            // content.
            String content = DebtCloser.buildMessage(customerId, getActivity());

            final ValuesRecord customer = DbSupport.getContactById(customerId);

            if (customer.getStringOrDefault("nguon", "").equals("org.telegram.messenger")) {
                // The TDLib reply goes to SendMessageHandler, which repeats the success, failure
                // and completion steps on the UI thread.
                TdlibClient.sendButtonMessage(getActivity(), customer.getLong("id_telegram"), content, new SendMessageHandler(this, customerId, done, customer));
            }
            else if (!customer.getStringOrDefault("nguon", "").equals("NGUON_SMS")) {
                String actionId = customer.getString("name");
                Log.d("ServiceNotification", "actionId: " + actionId);
                final ActionSender sender = ChatRecords.lookup(actionId);
                // No stored sender exists for this name. The customer counts as failed, with a
                // toast asking for a new incoming message from them.
                if (sender == null) {
                    showToast("Phiên làm việc đã kết thúc. Yêu cầu phát sinh một tin nhắn đến của người này!");
                } else try {
                    sender.send(getActivity(), content);
                    Log.d("ServiceNotification", "ok");

                    // Records the sent text against the customer before the closing flag is saved.
                    ChatRecords.saveSendRecord(content, customer, 2, getActivity());

                    ValuesRecord congNo = DbSupport.loadCongNoDetail(customerId, selectedDate);
                    congNo.putBoolean(CongNoKeys.keyChot, true);
                    DbSupport.saveCongNo(congNo);

                    done.add(customer);
                    showLoadingMessage("Đã gửi tin nhắn chốt công nợ đến " + customer.getString("name") + " thành công!");

                    // The chat success path schedules the dismissal after five seconds; its
                    // failure path and the SMS callbacks use two seconds.
                    if (done.size() == pendingCustomerIds.size()) {
                        btnSendDebt.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                            }
                        }, 5000);
                        reloadData();
                    }
                    // On success, skip the failure handling below. Only a missing sender or an
                    // exception reaches it.
                    continue;
                } catch (Exception e) {
                    Log.d("ServiceNotification", "Exception: " + e.getMessage());
                    e.printStackTrace();
                }
                // A failed customer still counts toward done; otherwise the batch would never
                // reach the pending count and would never reload.
                done.add(customer);
                showLoadingMessage("Gửi tin nhắn chốt công nợ đến " + customer.getString("name") + " không thành công!");
                if (done.size() == pendingCustomerIds.size()) {
                    btnSendDebt.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                        }
                    }, 2000);
                    reloadData();
                }
                continue;
            }

            // Only the first entry of the stored phone_number value is messaged.
            final String phoneNumber = SettingsUtils.getFirstJsonItem(customer.getString("phone_number"));
            SmsHelper.sendSms(getActivity(), phoneNumber, content, new SendCallback() {
                @Override
                public void onSuccess() {
                    ValuesRecord congNo = DbSupport.loadCongNoDetail(customerId, selectedDate);
                    congNo.putBoolean(CongNoKeys.keyChot, true);
                    DbSupport.saveCongNo(congNo);
                    done.add(customer);
                    showLoadingMessage("Đã gửi tin nhắn chốt công nợ đến " + customer.getString("name") + " thành công!");
                    if (done.size() == pendingCustomerIds.size()) {
                        btnSendDebt.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                            }
                        }, 2000);
                        reloadData();
                        // Only the send that finishes the batch calls SmsLoader.processSms, and it
                        // passes its own number.
                        SmsLoader.processSms(getActivity(), phoneNumber);
                    }
                }

                @Override
                public void onFailure() {
                    done.add(customer);
                    showLoadingMessage("Gửi tin nhắn chốt công nợ đến " + customer.getString("name") + " không thành công!");

                    if (done.size() == pendingCustomerIds.size()) {
                        btnSendDebt.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                            }
                        }, 2000);
                        reloadData();
                    }
                }
            });
        }
    }

    /**
     * Opens the contact menu anchored on the customer field. The filter button is disabled first
     * and re-enabled only for a contact with a non-empty id. That is also the only case that
     * replaces selectedCustomer.
     */
    public void showCustomerPicker() {
        PopupMenus.getInstance(getActivity()).showMenuWithAll(customerView, DbSupport.getContacts(), "Chọn khách hàng", new ContactCallback() {
            @Override
            public void onSelected(ValuesRecord contact) {
                customerView.setText(contact.getString("name"));
                btnFilter.setEnabled(false);
                if (!contact.getStringOrDefault("id", "").isEmpty()) {
                    selectedCustomer = contact.clone();
                    btnFilter.setEnabled(true);
                }
            }
        });
    }

    /**
     * Returns the cached rootView when it exists, so the listeners and loaded rows survive and
     * setup runs once. On first creation it resets selectedDate to today, shows loading and
     * fetches results after 500 ms. It sets viewCreated last, so setUserVisibleHint ignores calls
     * made before the views exist.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null)
            return rootView;

        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_congno, container, false);
        rootLayout = rootView.findViewById(R.id.layoutRoot);
        dateView = rootView.findViewById(R.id.edtNgay);
        customerView = rootView.findViewById(R.id.edtSdt);
        totalOldDebtView = rootView.findViewById(R.id.tvTongNoCu);
        totalIncurredView = rootView.findViewById(R.id.tvTongPhatSinh);
        totalLastView = rootView.findViewById(R.id.tvTongSoCuoi);
        btnFilter = rootView.findViewById(R.id.btnLoc);
        btnSendDebt = rootView.findViewById(R.id.btnChotCongNo);

        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChiTietCongNoActivity.class);
                intent.putExtra("data", selectedCustomer);
                startActivity(intent);
            }
        });

        btnSendDebt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns when requestSmsPermissions reports false; otherwise asks for
                // confirmation before sending to all pending customers.
                if (!PermissionHelper.getInstance(getActivity()).requestSmsPermissions())
                    return;
                ConfirmDialog.show(getActivity(), "Gửi", "Đóng", "Nhắn tin chốt công nợ", "Bạn có muốn nhắn tin báo công nợ đến tất cả khách hàng có phát sinh trong ngày?", new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        sendDebtMessages();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });

        customerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomerPicker();
            }
        });

        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's lowest date is yesterday. Choosing a date replaces the shared
                // selectedDate and reloads through loadLotteryResults.
                showDatePickerWithMin(dateView, SettingsUtils.getYesterdayMillis(), new DateCallback() {
                    @Override
                    public void onDateSelected(String date) {
                        selectedDate = date;
                        showLoading();
                        loadLotteryResults();
                    }
                });
            }
        });
        selectedDate = SettingsUtils.getTodayDateDash();
        dateView.setText(selectedDate);

        dateView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadLotteryResults();
            }
        }, 500);
        showLoading();
        viewCreated = true;
        return rootView;
    }

    /**
     * Guards setUserVisibleHint, which can be called before onCreateView has found the views.
     */
    boolean viewCreated = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!viewCreated)
            return;
        if (isVisibleToUser) {
            Log.d("saveCongNo", "loadData active");
            reloadData();
            // The reload receiver is registered while the tab is visible and unregistered when it
            // is hidden or the fragment is destroyed.
            ReceiverUtils.registerReceiver(getTabActivity(), reloadReceiver, "reload_cong_no");
        }
        else
            ReceiverUtils.unregisterReceiver(getActivity(), reloadReceiver);
    }

    @Override
    public void onDestroy() {
        ReceiverUtils.unregisterReceiver(getActivity(), reloadReceiver);
        super.onDestroy();
    }
}
