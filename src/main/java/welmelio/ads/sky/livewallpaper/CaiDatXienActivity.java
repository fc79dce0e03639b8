/*
 * Xien settings screen with two radio pairs: a point rate of 10 or 1, and whether conversion is
 * done by points. All four listeners are attached before restoreSelection, which loads both stored
 * values and checks one button in each pair. Save writes both current values through
 * SettingsUtils.
 */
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

    RadioButton chuyenDiNghinRadio;
    RadioButton chuyenDiDiemRadio;

    View saveButton;

    /**
     * These defaults are replaced by restoreSelection before the user can act.
     */
    int tiGiaDiem = 10;

    Boolean chuyenDiBangDiem = true;

    /**
     * The fields are assigned from storage first. Checking a button then re-runs its listener,
     * which writes back the same value except for the rate case the comment in onCreate describes.
     */
    public void restoreSelection() {
        tiGiaDiem = SettingsUtils.getTiGiaDiem(this);
        chuyenDiBangDiem = SettingsUtils.isXienChuyenDiBangDiem(this);

        ((chuyenDiBangDiem ? chuyenDiDiemRadio : chuyenDiNghinRadio)).setChecked(true);

        ((tiGiaDiem == 10 ? radio10 : radio1)).setChecked(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caidatxien);
        setTitle("Cài đặt xiên");

        radio10 = findViewById(R.id.radio10n);
        radio1 = findViewById(R.id.radio1n);

        chuyenDiNghinRadio = findViewById(R.id.radioChuyenDiN);
        chuyenDiDiemRadio = findViewById(R.id.radioChuyenDiD);

        saveButton = findViewById(R.id.btnSave);

        // Attached before restoreSelection, so its setChecked calls can fire these listeners. A
        // stored 5 checks radio1, whose listener can then set tiGiaDiem to 1.
        radio10.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
            tiGiaDiem = 10;
        });

        radio1.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
            tiGiaDiem = 1;
        });

        chuyenDiDiemRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
            chuyenDiBangDiem = true;
        });

        chuyenDiNghinRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
            chuyenDiBangDiem = false;
        });

        // Writes the current field values, which the listeners keep in step with the checked
        // buttons.
        saveButton.setOnClickListener(v -> {
            SettingsUtils.setTiGiaDiem(tiGiaDiem, this);
            SettingsUtils.setXienChuyenDiBangDiem(chuyenDiBangDiem, this);
            showMessage("Thành công!");
        });

        // Must come after the lookups and listeners above, because it dereferences the radios and
        // relies on their listeners.
        restoreSelection();
    }
}
