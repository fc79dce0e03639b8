/*
 * Lists the grouped chat boxes stored by DbSupport and also handles the notification-listener
 * permission and a Telegram session through TdlibClient. onCreateView sets the login or logout
 * button from a stored flag, then asks TDLib for the real authorization state, whose answer flips
 * the buttons through ShowLoginRunnable or ShowLogoutRunnable. refreshEmptyState rebuilds the list
 * on creation, after a delete, and on each "reload_chatbox" broadcast. Linking a chat box to a
 * customer runs through showCustomerPicker, CustomerCheckChangeListener and ConfirmClickListener.
 */
package app.debt;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ChatBoxAdapter;
import app.lottery.ReceiverUtils;
import app.lottery.TdlibClient;
import app.model.ValuesRecord;
import app.sms.DbSupport;
import listener.ChatActionListener;
import app.ui.RadioButtonFactory;

import com.startup.lotovip.R;

import welmelio.ads.sky.livewallpaper.ListSmsChatBoxActivity;
import welmelio.ads.sky.livewallpaper.TelegramLoginActivity;
import welmelio.ads.sky.livewallpaper.ThemLienHeActivity;

import java.util.ArrayList;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

public class ChatBoxFragment extends PickerFragment {
    View emptyView;
    RecyclerView chatList;
    View requestPermissionButton, loginButton, logoutButton;
    ChatBoxAdapter adapter;
    /**
     * Registered for "reload_chatbox" in onCreateView and removed in onDestroyView. It touches
     * adapter and emptyView, so it depends on the view having been created.
     */
    BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("ServiceNotification", "onReceive deNhan sms ");
           ChatBoxFragment.this.refreshEmptyState();
        }
    };

    @SuppressLint("ValidFragment")
    public ChatBoxFragment() {
    }

    /**
     * The positive button opens the system notification-listener settings screen, where the user
     * must enable the app. The result is only read back the next time onCreateView runs.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Yêu cầu quyền truy cập");
        builder.setMessage("Chỉ chấp nhận nhận gữi tin là: \n- Zalo\n- Viber\n- WhatsApp\nĐể sử dụng chức năng này bạn cần cấp quyền truy cập thông báo cho phần mềm");
        builder.setPositiveButton(R.string.chapnhan, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Reads the secure setting "enabled_notification_listeners", a colon-separated list of
     * flattened component names. Returns true if any entry belongs to this app's package. For
     * example, "a.b/.X:c.d/.Y" splits into two names, and a package of "c.d" matches the second. A
     * null or empty setting, or entries that fail to parse into a ComponentName, give false.
     */
    private boolean isNotificationListenerEnabled() {
        String pkgName = getActivity().getPackageName();
        String flat = Settings.Secure.getString(getActivity().getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Handles the answer to GetAuthorizationState. Only AuthorizationStateReady counts as logged
     * in; every other state stores false and shows the login button. The stored flag sets the
     * initial buttons the next time onCreateView runs. The button changes go through postDelayed
     * on logoutButton, so they run on the UI thread 100 ms later, whichever thread delivers the
     * TDLib result.
     */
    private void onAuthorizationState(TdApi.Object state) {
        Log.d("TeleAuth", "GetAuthorizationState: " + state);
        if (TdApi.AuthorizationStateReady.CONSTRUCTOR == state.getConstructor()) {
            Log.d("TeleAuth", "Đã loginTete");
            TdlibClient.setLogined(getActivity(), true);
            logoutButton.postDelayed(new ShowLogoutRunnable(this), 100);
        } else {
            Log.d("TeleAuth", "Cần phải login tele");
            TdlibClient.setLogined(getActivity(), false);
            logoutButton.postDelayed(new ShowLoginRunnable(this), 100);
        }

    }

    /**
     * Must run after onCreateView has set adapter and emptyView. The empty view shows only when
     * the reloaded list has no items.
     */
    public void refreshEmptyState() {
        adapter.setItems(DbSupport.getChatBoxGrouped(getActivity()));
       emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Offers, as radio buttons in a dialog, the contacts whose source matches the chat box's
     * "type". Each button's id is the group's child count before it is added, so three contacts
     * get ids 0, 1 and 2. Until a button is checked, the send button keeps the pale background and
     * has no click listener; CustomerCheckChangeListener arms it. With no matching contacts, only
     * a toast appears and the dialog is not shown.
     */
    public void showCustomerPicker(final ValuesRecord chatBox) {
        ArrayList<ValuesRecord> members = DbSupport.getContactsByNguon(chatBox.getStringOrDefault("type", ""));
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.chon_khachhang_dialog);
        RadioGroup groupView = dialog.findViewById(R.id.radio_group);
        final View targetView = dialog.findViewById(R.id.btnSend);
        for (int i = 0; i < members.size(); i++) {
            final ValuesRecord customer = members.get(i);
            String label = customer.getStringOrDefault("name", "");
            RadioButton radioButton = RadioButtonFactory.create(getActivity());
            radioButton.setId(groupView.getChildCount());
            radioButton.setText(label);
            targetView.setBackgroundResource(R.drawable.bg_button_vang_nhat);
            targetView.setOnClickListener(null);
            radioButton.setOnCheckedChangeListener(new CustomerCheckChangeListener(this, targetView, dialog, chatBox, customer));
            groupView.addView(radioButton);
        }
        if (groupView.getChildCount() == 0) {
            showToast("Không có khách hàng phù hợp");
            return;
        }
        dialog.show();
    }

    /**
     * Request code 1002 matches the one used to start TelegramLoginActivity. Any result code,
     * success or not, triggers a fresh authorization query so the buttons follow the real session.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002) {
            requestAuthorizationState();
        }
    }

    /**
     * Returns at once; the TDLib client later hands the state object to onAuthorizationState.
     */
    public void requestAuthorizationState() {
        TdlibClient.getClient(getActivity()).send(new TdApi.GetAuthorizationState(), object -> onAuthorizationState(object));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chatbox, container, false);
        emptyView = rootView.findViewById(R.id.viewNodata);
        chatList = rootView.findViewById(R.id.list);
        requestPermissionButton = rootView.findViewById(R.id.btnRequetsPermission);
        loginButton = rootView.findViewById(R.id.btnLoginTele);
        logoutButton = rootView.findViewById(R.id.btnLogoutTele);
        // The adapter must exist before refreshEmptyState or the receiver runs, so it is built
        // before any of the calls below.
        this.adapter = new ChatBoxAdapter(getActivity());
        chatList.setHasFixedSize(true);
        chatList.setItemAnimator(new DefaultItemAnimator());
        chatList.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.chatList.setAdapter(this.adapter);
        // onDelete removes the row by its "name" and "type" values, then reloads the whole list
        // rather than a single item. onUpdateContact opens the customer picker for that chat box.
        this.adapter.setActionListener(new ChatActionListener() {
            @Override
            public void onAdd(ValuesRecord item) {
                Intent intent = new Intent(getActivity(), ThemLienHeActivity.class);
                intent.putExtra("data", item);
                intent.putExtra("chatbox", true);
                startActivity(intent);
            }

            @Override
            public void onOpen(ValuesRecord item) {
                Intent intent = new Intent(getActivity(), ListSmsChatBoxActivity.class);
                intent.putExtra("data", item);
                startActivity(intent);
            }

            @Override
            public void onDelete(ValuesRecord item) {
                DbSupport.deleteChatBox(getActivity(), item.getString("name"), item.getString("type"));
               ChatBoxFragment.this.refreshEmptyState();
            }

            @Override
            public void onUpdateContact(ValuesRecord item) {
               ChatBoxFragment.this.showCustomerPicker(item);
            }
        });
        this.requestPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPermissionDialog();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TelegramLoginActivity.class);
               ChatBoxFragment.this.startActivityForResult(intent, 1002);
            }
        });
        // The initial buttons come from the flag stored by the last onAuthorizationState.
        // requestAuthorizationState further down corrects them once TDLib answers.
        if (TdlibClient.isLogined(getActivity())) {
            logoutButton.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
        } else {
            logoutButton.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
        }
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The "yes" label sits on the negative button and starts the logout; the "no"
                // label on the positive button cancels. After LogOut answers, the state is queried
                // again, then the client is reinitialised and its auth state checked.
                builder.setMessage(getString(R.string.sms)).setTitle(R.string.logout_tele)
                        .setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TdlibClient.getClient(getActivity()).send(new TdApi.LogOut(), new Client.ResultHandler() {
                                    @Override
                                    public void onResult(TdApi.Object object) {
                                        requestAuthorizationState();
                                        TdlibClient.initClient(getActivity());
                                        TdlibClient.checkAuthState(getActivity());
                                    }
                                });
                            }
                        }).setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
        });
        // Runs after the adapter and every button are assigned, so the authorization callback and
        // the first list load find those fields set. The receiver is registered only after the
        // first load.
        this.requestAuthorizationState();
       ChatBoxFragment.this.refreshEmptyState();
        ReceiverUtils.registerReceiver(getActivity(), reloadReceiver, "reload_chatbox");
        // The permission button shows only while this app is missing from the enabled listeners.
        // It is checked once per view creation.
        if (isNotificationListenerEnabled()) {
            this.requestPermissionButton.setVisibility(View.GONE);
        } else {
            this.requestPermissionButton.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so broadcasts stop reaching
        // refreshEmptyState once the view is destroyed.
        ReceiverUtils.unregisterReceiver(getActivity(), reloadReceiver);
    }
}
