package welmelio.ads.sky.livewallpaper;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.startup.lotovip.R;

import org.drinkless.tdlib.TdApi;

import app.lottery.TdlibClient;
import tabs.BaseActivity;

/**
 * Telegram login: the phone number first, then the code Telegram sends to it. Started by
 * ChatBoxFragment for a result; it finishes once TDLib reports the logged-in state.
 */
public class TelegramLoginActivity extends BaseActivity {
    EditText phoneInput, codeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telegram_login);
        phoneInput = findViewById(R.id.edtPhone);
        codeInput = findViewById(R.id.edtCode);
        findViewById(R.id.btnNext).setOnClickListener(v -> next());
    }

    public void next() {
        TdApi.Function query = codeInput.getVisibility() == View.VISIBLE
                ? new TdApi.CheckAuthenticationCode(codeInput.getText().toString().trim())
                : new TdApi.SetAuthenticationPhoneNumber(phoneInput.getText().toString().trim(), null);
        TdlibClient.getClient(this).send(query, object -> runOnUiThread(() -> onResult(object)));
    }

    void onResult(TdApi.Object object) {
        if (object instanceof TdApi.Error) {
            showToast(((TdApi.Error) object).message);
            return;
        }
        if (codeInput.getVisibility() == View.VISIBLE) {
            TdlibClient.setLogined(this, true);
            setResult(RESULT_OK);
            finish();
        } else {
            phoneInput.setEnabled(false);
            codeInput.setVisibility(View.VISIBLE);
        }
    }
}
