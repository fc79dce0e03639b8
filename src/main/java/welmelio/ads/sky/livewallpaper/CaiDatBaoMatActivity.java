/*
 * Security settings screen where the user sets a login password and a separate data-deletion
 * password, each typed twice. Pressing save reads and trims all four fields and runs the checks in
 * a fixed order. Both passwords are stored through SettingsUtils only when every check passes, and
 * a message is shown either way. On creation the stored values are loaded into both the entry and
 * confirmation fields.
 */
package welmelio.ads.sky.livewallpaper;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.startup.lotovip.R;

import tabs.BaseActivity;

import app.lottery.SettingsUtils;

public class CaiDatBaoMatActivity extends BaseActivity {

    View saveButton;
    EditText passwordInput;
    EditText deletePasswordInput;
    EditText rePasswordInput;
    EditText reDeletePasswordInput;

    String password = "";
    String deletePassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caidatbaomat);
        setTitle("Cài đặt bảo mật");

        saveButton = findViewById(R.id.btnSave);
        passwordInput = findViewById(R.id.edtPassword);
        deletePasswordInput = findViewById(R.id.edtPasswordXoa);
        rePasswordInput = findViewById(R.id.edtRePassword);
        reDeletePasswordInput = findViewById(R.id.edtRePasswordXoa);

        // The checks run top to bottom and the first failure decides the message. For example, a
        // matching login pair with an empty deletion password gives the deletion-password message,
        // and nothing is saved.
        saveButton.setOnClickListener(v -> {
            password = passwordInput.getText().toString().trim();
            deletePassword = deletePasswordInput.getText().toString().trim();

            String message;
            if (password.isEmpty()) {
                message = "Bạn cần phải nhập mật khẩu đăng nhập";
            } else if (!password.equals(rePasswordInput.getText().toString().trim())) {
                message = "Mật khẩu đăng nhập buộc phải giống nhau";
            } else if (deletePassword.isEmpty()) {
                message = "Bạn cần phải cài đặt mật khẩu xóa dữ liệu";
            } else if (!deletePassword.equals(reDeletePasswordInput.getText().toString().trim())) {
                message = "Mật khẩu xóa dữ liệu buộc phải giống nhau";
            } else if (password.equals(deletePassword)) {
                message = "Mật khẩu đăng nhập và mật khẩu xóa dữ liệu không được giống nhau";
            } else {
                SettingsUtils.setPassCap1(password, this);
                SettingsUtils.setPassCap2(deletePassword, this);
                message = "Thành công!";
            }

            showMessage(message);
        });

        // Both the entry and confirmation fields get the same stored value, so an immediate save
        // passes the two match checks.
        password = SettingsUtils.getPassCap1(this);
        deletePassword = SettingsUtils.getPassCap2(this);
        passwordInput.setText(password);
        deletePasswordInput.setText(deletePassword);
        rePasswordInput.setText(password);
        reDeletePasswordInput.setText(deletePassword);
    }
}
