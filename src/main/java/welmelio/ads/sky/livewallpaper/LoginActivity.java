package welmelio.ads.sky.livewallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.startup.lotovip.R;

import app.lottery.SettingsUtils;
import app.sms.DbSupport;
import tabs.BaseActivity;

/**
 * Asks for the login password. With no password set yet it opens the first-password screen; the
 * data-deletion password clears the data before letting the user in.
 */
public class LoginActivity extends BaseActivity {
    private static boolean showing;
    EditText passwordInput;

    public static boolean isShowingLogin(android.content.Context context) {
        return showing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showing = true;
        if (SettingsUtils.getPassCap1(this).isEmpty()) {
            startActivity(new Intent(this, DoiMatKhauActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        passwordInput = findViewById(R.id.edtPassword);
        findViewById(R.id.btnLogin).setOnClickListener(v -> login());
    }

    public void login() {
        String password = passwordInput.getText().toString().trim();
        if (password.equals(SettingsUtils.getPassCap2(this))) {
            DbSupport.clearTables();
        } else if (!password.equals(SettingsUtils.getPassCap1(this))) {
            showToast("Mật khẩu không đúng");
            return;
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        showing = false;
        super.onDestroy();
    }

    /**
     * Back is ignored, so the app is only reached with the password.
     */
    @Override
    public void onBackPressed() {
    }
}
