/*
 * SMS length setting screen with four radio buttons mapped to the codes 0 to 3. restoreSelection
 * reads the stored code and checks the matching button. Only then does it attach listeners that
 * copy later user choices into cutLength. Save writes cutLength back through SettingsUtils.
 */
package welmelio.ads.sky.livewallpaper;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.startup.lotovip.R;

import tabs.BaseActivity;

import app.lottery.SettingsUtils;

public class CaiDatDoDaiSmsActivity extends BaseActivity {
    RadioButton noCutRadio;
    RadioButton cut160Radio;
    RadioButton cut320Radio;
    RadioButton cut480Radio;
    View saveButton;
    // 0 = no cut, 1 = 160, 2 = 320, 3 = 480
    int cutLength = 0;

    /**
     * Dereferences the radio fields, so it must run after onCreate has looked them up.
     */
    public void restoreSelection() {
        cutLength = SettingsUtils.getCatSmsType(this);
        // A stored code outside 0 to 3 checks no button but stays in cutLength, and an immediate
        // save writes it back unchanged.
        switch (cutLength) {
            case 0:
                noCutRadio.setChecked(true);
                break;
            case 1:
                cut160Radio.setChecked(true);
                break;
            case 2:
                cut320Radio.setChecked(true);
                break;
            case 3:
                cut480Radio.setChecked(true);
                break;
        }

        // The listeners are attached after the switch, so the restoring setChecked call cannot
        // reach them; only later checks update cutLength.
        noCutRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cutLength = 0;
            }
        });
        cut160Radio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cutLength = 1;
            }
        });
        cut320Radio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cutLength = 2;
            }
        });
        cut480Radio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cutLength = 3;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caidatdodaisms);
        setTitle("Cài đặt tin nhắn");

        saveButton = findViewById(R.id.btnSave);
        noCutRadio = findViewById(R.id.radioKhongCat);
        cut160Radio = findViewById(R.id.radioCat160);
        cut320Radio = findViewById(R.id.radioCat320);
        cut480Radio = findViewById(R.id.radioCat480);

        // Saves whatever cutLength holds, including the restored value if the user changed
        // nothing.
        saveButton.setOnClickListener(v -> {
            SettingsUtils.setCatSmsType(cutLength, this);
            showMessage("Thành công!");
        });

        restoreSelection();
    }
}
