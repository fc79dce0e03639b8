package app.debt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.startup.lotovip.R;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.lottery.SettingsUtils;
import app.lottery.TdlibClient;
import app.model.ValuesRecord;
import app.sms.DbSupport;
import stubs.server.AppServer;
import static com.startup.lotovip.TestSupport.*;
import welmelio.ads.sky.livewallpaper.ListSmsActivity;
import welmelio.ads.sky.livewallpaper.ListSmsChatBoxActivity;
import welmelio.ads.sky.livewallpaper.MainActivity;
import welmelio.ads.sky.livewallpaper.TelegramLoginActivity;
import welmelio.ads.sky.livewallpaper.ThemLienHeActivity;
import welmelio.ads.sky.livewallpaper.service.NotificationService;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    Context ctx;
    AppServer server;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        MainActivity.currentDate = SettingsUtils.getTodayDateDash(); // the working date, as the app's start sets it
        server = startServer(ctx);
        // the TDLib session outlives clients (and tests): start logged out
        TdlibClient.getClient(ctx).send(new TdApi.LogOut(), null);
        Client.sentMessages.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    MainActivity openChatBox() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getHeaderView(0).findViewById(R.id.layoutChatbox).performClick();
        idle();
        return main;
    }

    static View chatView(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("ChatBox").getView();
    }

    /** The chat-box row showing the name, laid out so that it can be tapped. */
    static View row(RecyclerView list, String name) {
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (((TextView) child.findViewById(R.id.tvName)).getText().toString().equals(name))
                return child;
        }
        throw new AssertionError("no row " + name);
    }

    /** Picks an entry of the row's popup menu (ADD / UPDATE_CONTACT / DELETE). */
    static void menu(View row, int position) {
        row.findViewById(R.id.viewMenu).performClick();
        idle();
        popupItems().performItemClick(null, position, position);
        idle();
    }

    PendingIntent replyIntent(String action) {
        return PendingIntent.getBroadcast(ctx, 0, new Intent(action), PendingIntent.FLAG_MUTABLE);
    }

    void post(String pkg, String name, String text, PendingIntent reply) {
        Notification.Builder builder = new Notification.Builder(ctx, "chat")
                .setSmallIcon(android.R.drawable.sym_action_chat).setContentTitle(name).setContentText(text);
        if (reply != null)
            builder.addAction(new Notification.Action.Builder(null, "Trả lời", reply)
                    .addRemoteInput(new RemoteInput.Builder("reply").build()).build());
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, 1, null, 0, 0, builder.build(),
                Process.myUserHandle(), null, System.currentTimeMillis());
        Robolectric.buildService(NotificationService.class).create().get().onNotificationPosted(sbn);
    }

    ValuesRecord saveContact(long id, String name, String nguon) {
        ValuesRecord contact = new ValuesRecord();
        contact.putLong("id", id);
        contact.putString("name", name);
        contact.putString("nguon", nguon);
        contact.putString("phone_number", "[]");
        contact.putInt("typeSms", 3);
        DbSupport.saveContact(ctx, contact);
        return contact;
    }

    @Test
    public void telegramLoginWithWrongCodeThenLogout() {
        MainActivity main = openChatBox();
        View login = chatView(main).findViewById(R.id.btnLoginTele);
        View logout = chatView(main).findViewById(R.id.btnLogoutTele);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(View.GONE, logout.getVisibility());

        login.performClick();
        Intent request = started(main, TelegramLoginActivity.class);
        TelegramLoginActivity screen = Robolectric.buildActivity(TelegramLoginActivity.class, request).setup().get();
        EditText code = screen.findViewById(R.id.edtCode);
        assertEquals(View.GONE, code.getVisibility());
        ((EditText) screen.findViewById(R.id.edtPhone)).setText("+84912345678");
        screen.findViewById(R.id.btnNext).performClick();
        idle();
        assertEquals(View.VISIBLE, code.getVisibility());

        code.setText("54321");
        screen.findViewById(R.id.btnNext).performClick();
        idle();
        assertFalse(screen.isFinishing());
        assertFalse(TdlibClient.isLogined(ctx));

        code.setText(Client.loginCode);
        screen.findViewById(R.id.btnNext).performClick();
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        idle();
        assertTrue(TdlibClient.isLogined(ctx));
        assertEquals(View.VISIBLE, logout.getVisibility());
        assertEquals(View.GONE, login.getVisibility());

        logout.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Có"
        idle();
        assertFalse(TdlibClient.isLogined(ctx));
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(View.GONE, logout.getVisibility());
    }

    @Test
    public void notificationAccessPromptShowsUntilGranted() {
        MainActivity main = openChatBox();
        View prompt = chatView(main).findViewById(R.id.btnRequetsPermission);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        prompt.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings;
        do settings = shadowOf(main).getNextStartedActivity(); // fails with null when not started
        while (!Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS.equals(settings.getAction()));

        Settings.Secure.putString(ctx.getContentResolver(), "enabled_notification_listeners",
                "com.other.app/.Listener:" + ctx.getPackageName() + "/" + NotificationService.class.getName());
        main = openChatBox();
        assertEquals(View.GONE, chatView(main).findViewById(R.id.btnRequetsPermission).getVisibility());
    }

    @Test
    public void chatNotificationShowsInBoxAndReplyGoesThroughItsAction() {
        post("com.zing.zalo", "An", "de 12 x 100k", replyIntent("zalo.REPLY"));
        post("com.zing.zalo", "An", "lo 36 x 10d", replyIntent("zalo.REPLY"));
        post("com.viber.voip", "Binh", "xien 12 34 x 50k", replyIntent("viber.REPLY"));

        MainActivity main = openChatBox();
        RecyclerView list = chatView(main).findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, chatView(main).findViewById(R.id.viewNodata).getVisibility());

        row(list, "An").performClick();
        ListSmsChatBoxActivity box = Robolectric.buildActivity(ListSmsChatBoxActivity.class, started(main, ListSmsChatBoxActivity.class)).setup().get();
        assertEquals(2, ((RecyclerView) box.findViewById(R.id.list)).getAdapter().getItemCount());
        EditText input = box.findViewById(R.id.edtSms);
        input.setText("Ok nhan 2 tin");
        box.findViewById(R.id.btnSend).performClick();
        idle();

        Intent fired = null;
        for (Intent intent : shadowOf((android.app.Application) ctx).getBroadcastIntents())
            if ("zalo.REPLY".equals(intent.getAction()))
                fired = intent;
        assertEquals("Ok nhan 2 tin", RemoteInput.getResultsFromIntent(fired).getCharSequence("reply").toString());
        assertEquals("", input.getText().toString());
        assertEquals(3, ((RecyclerView) box.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void listenerKeepsCustomersMessagesAndSkipsWhatItCannotAnswer() {
        ValuesRecord customer = saveContact(501, "Zalo-Cuong", "com.zing.zalo");
        post("com.zing.zalo", "Cuong", "de 45 x 20k", replyIntent("zalo.REPLY"));
        post("com.zing.zalo", "Dung", "3 tin nhắn mới", null);          // summary: no reply action
        post("org.telegram.messenger", "Em", "lo 11 x 5d", replyIntent("tg.REPLY")); // read via TDLib
        post("com.example.game", "Game", "Bonus!", replyIntent("game.REPLY"));

        ArrayList<ValuesRecord> messages = DbSupport.getMessagesByType(1);
        assertEquals(1, messages.size());
        assertEquals("de 45 x 20k", messages.get(0).getString("value"));
        assertEquals(customer.getString("id"), messages.get(0).getString("uid"));
        assertEquals(0, DbSupport.getChatBoxGrouped(ctx).size());
    }

    @Test
    public void replyWithoutCapturedActionKeepsText() {
        app.lottery.ChatRecords.saveRecord("Giang", "de 99 x 10k", "com.viber.voip", 1, ctx); // captured before a restart
        MainActivity main = openChatBox();
        row(chatView(main).findViewById(R.id.list), "Giang").performClick();
        ListSmsChatBoxActivity box = Robolectric.buildActivity(ListSmsChatBoxActivity.class, started(main, ListSmsChatBoxActivity.class)).setup().get();
        EditText input = box.findViewById(R.id.edtSms);
        input.setText("Ok");
        box.findViewById(R.id.btnSend).performClick();
        idle();
        assertEquals("Gửi tin nhắn không thành công. Vui lòng gửi lại!", ShadowToast.getTextOfLatestToast());
        assertEquals("Ok", input.getText().toString());
        assertEquals(1, DbSupport.getChatBoxByNameType(ctx, "Giang", "com.viber.voip").size());
    }

    @Test
    public void chatBoxBecomesCustomerWithItsMessages() {
        saveContact(601, "Khach Zalo", "com.zing.zalo");
        saveContact(602, "Khach Viber", "com.viber.voip");
        post("com.zing.zalo", "Hoa", "de 12 x 100k", replyIntent("zalo.REPLY"));
        post("com.zing.zalo", "Hoa", "lo 36 x 10d", replyIntent("zalo.REPLY"));
        MainActivity main = openChatBox();
        RecyclerView list = chatView(main).findViewById(R.id.list);

        menu(row(list, "Hoa"), 0); // "Lưu khách hàng": a new customer from the box
        Intent add = started(main, ThemLienHeActivity.class);
        assertTrue(add.getBooleanExtra("chatbox", false));
        assertEquals("Hoa", ((ValuesRecord) add.getParcelableExtra("data")).getString("name"));

        menu(row(list, "Hoa"), 1); // "Cập nhật liên hệ": only customers of the same app are offered
        assertEquals(1, ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.radio_group)).getChildCount());
        chooseRadio(ShadowDialog.getLatestDialog(), 0);
        idle();

        ArrayList<ValuesRecord> moved = DbSupport.getMessagesByType(1);
        assertEquals(2, moved.size());
        assertEquals("601", moved.get(0).getString("uid"));
        assertEquals("Zalo-Hoa", DbSupport.getContactById("601").getString("name"));
        assertEquals(0, DbSupport.getChatBoxGrouped(ctx).size());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void replyToTelegramCustomerGoesThroughTdlib() {
        Client client = TdlibClient.getClient(ctx);
        client.send(new TdApi.SetAuthenticationPhoneNumber("+84912345678", null), null);
        client.send(new TdApi.CheckAuthenticationCode(Client.loginCode), null);
        ValuesRecord customer = saveContact(701, "Telegram-Lan", "org.telegram.messenger");
        customer.putLong("id_telegram", 987654);
        DbSupport.updateContact(customer);

        ListSmsActivity screen = Robolectric.buildActivity(ListSmsActivity.class,
                new Intent(ctx, ListSmsActivity.class).putExtra("data", DbSupport.getContactById("701"))).setup().get();
        ((EditText) screen.findViewById(R.id.edtSms)).setText("Da nhan de 12");
        screen.findViewById(R.id.btnSend).performClick();
        idle();
        assertEquals(1, Client.sentMessages.size());
        assertEquals(987654, Client.sentMessages.get(0).chatId);
        assertEquals("Da nhan de 12", ((TdApi.MessageText) Client.sentMessages.get(0).content).text.text);
        assertEquals("", ((EditText) screen.findViewById(R.id.edtSms)).getText().toString());
    }

    @Test
    public void telegramMessageMakesBoxThenCustomersBetIsProcessedAndAnswered() throws Exception {
        Client client = TdlibClient.getClient(ctx);
        client.send(new TdApi.SetAuthenticationPhoneNumber("+84912345678", null), null);
        client.send(new TdApi.CheckAuthenticationCode(Client.loginCode), null);
        SettingsUtils.setDeReceiveSmsTime("23:59", ctx); // bets are in time all day
        SettingsUtils.setLoReceiveSmsTime("23:59", ctx);
        ValuesRecord customer = saveContact(801, "Telegram-Minh", "org.telegram.messenger");
        customer.putString("phanTich", "PHANTICH_TUDONG");
        customer.putString("kieuTraLoi", "TRALOI_TRICHDAN");
        customer.putString("coPhanStatus", "CO");
        customer.putInt("coPhanLo", 20);
        DbSupport.updateContact(customer);
        client.receiveMessage(555, "de 12 x 10n");
        MainActivity main = openChatBox();
        menu(row(chatView(main).findViewById(R.id.list), "555"), 1); // "Cập nhật liên hệ"
        chooseRadio(ShadowDialog.getLatestDialog(), 0);
        idle();

        client.receiveMessage(555, "lo 36 x 10d");
        ValuesRecord bet = DbSupport.getMessagesByType(1).get(1);
        assertEquals("801", bet.getString("uid"));
        assertEquals(8, new JSONArray(bet.getString("data_processed")).getJSONObject(0).getDouble("tongTien"), 0.01);
        TdApi.Message reply = Client.sentMessages.get(Client.sentMessages.size() - 1);
        assertEquals(555, reply.chatId);
        assertEquals("lo 36 x 10d . \nOK", ((TdApi.MessageText) reply.content).text.text);
    }
}
