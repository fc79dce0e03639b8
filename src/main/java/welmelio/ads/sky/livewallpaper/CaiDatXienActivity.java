package welmelio.ads.sky.livewallpaper;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.startup.lotovip.R;

import tabs.BaseActivity;

import app.lottery.SettingsUtils;

public class CaiDatXienActivity extends BaseActivity {
    RadioButton radio10;
    RadioButton radio1;

    RadioButton tripNRadio;
    RadioButton tripDRadio;

    View saveButton;

    int xienCount = 10;

    Boolean tripDFlag = true;

    public void restoreSelection() {
        xienCount = SettingsUtils.getTiGiaDiem(this);
        tripDFlag = SettingsUtils.isXienChuyenDiBangDiem(this);

        ((tripDFlag ? tripDRadio : tripNRadio)).setChecked(true);

        ((xienCount == 10 ? radio10 : radio1)).setChecked(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caidatxien);
        setTitle("Cài đặt xiên");

        radio10 = findViewById(R.id.radio10n);
        radio1 = findViewById(R.id.radio1n);

        tripNRadio = findViewById(R.id.radioChuyenDiN);
        tripDRadio = findViewById(R.id.radioChuyenDiD);

        saveButton = findViewById(R.id.btnSave);

        // Attached before restoreSelection, so its setChecked calls can fire these listeners. A
        // stored 5 checks radio1, whose listener can then set xienCount to 1.
        radio10.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
            xienCount = 10;
        });

        radio1.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
            xienCount = 1;
        });

        tripDRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
            tripDFlag = true;
        });

        tripNRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
            tripDFlag = false;
        });

        saveButton.setOnClickListener(v -> {
            // Saves both choices together, and only when the button is pressed.
            SettingsUtils.setTiGiaDiem(xienCount, this);
            SettingsUtils.setXienChuyenDiBangDiem(tripDFlag, this);
            showMessage("Thành công!");
        });

        restoreSelection();
    }
}
