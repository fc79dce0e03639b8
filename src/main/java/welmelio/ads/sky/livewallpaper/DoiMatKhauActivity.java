/*
 * Lets the user set two different passwords, one for login and one for deleting data, each typed
 * twice. savePassword checks them in order and stops at the first failed rule with a toast. Only
 * when all rules pass does it store both passwords, turn the login screen off through
 * MyApplication.setShowLogin, start MainActivity and close this screen. Back presses are ignored,
 * so a successful save is the only way forward from here.
 */
package welmelio.ads.sky.livewallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.startup.lotovip.R;

import app.lottery.SettingsUtils;

import tabs.BaseActivity;

public class DoiMatKhauActivity extends BaseActivity {
    EditText passwordInput, rePasswordInput, deletePasswordInput, reDeletePasswordInput;
    // Trạng thái hiển thị của mật khẩu
    boolean passwordVisible = false, deletePasswordVisible = false;
    View changeButton;
    ImageView passwordToggle, deletePasswordToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doipass);
        passwordInput = findViewById(R.id.edtPassword);
        rePasswordInput = findViewById(R.id.edtRePassword);
        deletePasswordInput = findViewById(R.id.edtPassword2);
        reDeletePasswordInput = findViewById(R.id.edtRePassword2);
        changeButton = findViewById(R.id.btnDoiMatKhau);
        passwordToggle = findViewById(R.id.password_toggle);
        deletePasswordToggle = findViewById(R.id.password_toggle2);
        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toggle affects only the first field of its pair; the repeat fields keep
                // their own display.
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    // A null transformation shows the text as typed, and a new
                    // PasswordTransformationMethod masks it again.
                    passwordInput.setTransformationMethod(null);
                    passwordToggle.setImageResource(R.drawable.ic_visible);
                } else {
                    passwordInput.setTransformationMethod(new PasswordTransformationMethod());
                    passwordToggle.setImageResource(R.drawable.ic_invisible);
                }
            }
        });
        deletePasswordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePasswordVisible = !deletePasswordVisible;
                if (deletePasswordVisible) {
                    deletePasswordInput.setTransformationMethod(null);
                    deletePasswordToggle.setImageResource(R.drawable.ic_visible);
                } else {
                    deletePasswordInput.setTransformationMethod(new PasswordTransformationMethod());
                    deletePasswordToggle.setImageResource(R.drawable.ic_invisible);
                }
            }
        });
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePassword();
            }
        });
    }

    public void savePassword() {
        // Only the first entries are trimmed. The repeat entries are compared as typed, so "abc"
        // with a repeat of "abc " fails the match check.
        String password = passwordInput.getText().toString().trim();
        String deletePassword = deletePasswordInput.getText().toString().trim();
        if (password.isEmpty()) {
            showToast("Bạn cần phải nhập mật khẩu đăng nhập");
            return;
        }
        if (!password.equals(rePasswordInput.getText().toString())) {
            showToast("Mật khẩu đăng nhập buộc phải giống nhau");
            return;
        }
        if (deletePassword.isEmpty()) {
            showToast("Bạn cần phải cài đặt mật khẩu xóa dữ liệu");
            return;
        }
        if (!deletePassword.equals(reDeletePasswordInput.getText().toString())) {
            showToast("Mật khẩu xóa dữ liệu buộc phải giống nhau");
            return;
        }
        // The two passwords are compared after trimming, so "abc" and " abc " count as the same
        // and are rejected.
        if (password.equals(deletePassword)) {
            showToast("Mật khẩu đăng nhập và mật khẩu xóa dữ liệu không được giống nhau");
            return;
        }
        // Both values are stored only after every check passes, so a failed attempt changes
        // nothing.
        SettingsUtils.setPassCap1(password, this);
        SettingsUtils.setPassCap2(deletePassword, this);
        showToast("Thiết lập mật khẩu thành công");
        MyApplication.setShowLogin(this, false);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Overriding without calling super disables the back key on this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
