/*
 * Lets the user set values for de, lo, giaiNhat, three xien levels and baCang, plus a free-text
 * ngoaiLe message, and then opens ChiTietCanChuyenActivity. Four category checkboxes save their
 * state through SettingsUtils and decide which input rows are visible. An all checkbox checks them
 * together and is itself recomputed from them. On submit the ngoaiLe text is parsed and checked
 * first, and only valid input is saved through the LotteryUtils setMax setters before navigation.
 * The static LotteryUtils.enabled flag is raised at the end of onCreate and lowered in onDestroy.
 */
package welmelio.ads.sky.livewallpaper.canchuyen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.startup.lotovip.R;

import welmelio.ads.sky.livewallpaper.XuLyActivity;

import java.util.ArrayList;

import app.model.ValuesRecord;
import app.sms.DbSupport;
import app.lottery.LotteryUtils;

import service.ServiceHelper;
import tabs.BaseActivity;

import app.lottery.SettingsUtils;
import app.lottery.SmsFormatter;

public class CanChuyenMaxActivity extends BaseActivity {
    /**
     * Returns true when the text is empty or when every parsed record passes. The text is first
     * stripped by DbSupport.stripOverLimitText, then normalized, then split into ValuesRecord
     * entries by SmsFormatter.processMessages. CanChuyenPhanTramActivity uses the same check.
     */
    public static boolean isValidInput(String text, Context context) {
        // Empty input means there is no exception text, so it is accepted without parsing.
        if (text.isEmpty()) return true;

        String cleaned = XuLyActivity.normalizeSms(DbSupport.stripOverLimitText(text));
        ArrayList<ValuesRecord> records = SmsFormatter.processMessages(cleaned, null, context);

        // A single bad record rejects the whole text. A record with no type reads as -1 and
        // passes. Example: records of types 2 and 4 return true, but adding one of type 7 returns
        // false. If parsing yields no records, the loop is skipped and true is returned.
        for (int i = 0; i < records.size(); i++) {
            ValuesRecord entry = records.get(i);
            // Records flagged is_error fail whatever their type.
            if (entry.getBooleanOrDefault("is_error", false)) return false;
            // Types 1, 3, 5 and 7 are rejected by these checks; any other type value is allowed.
            if (entry.getIntegerOrDefault("type", -1) == 3) return false;
            if (entry.getIntegerOrDefault("type", -1) == 3) return false;
            if (entry.getIntegerOrDefault("type", -1) == 5) return false;
            if (entry.getIntegerOrDefault("type", -1) == 1) return false;
            if (entry.getIntegerOrDefault("type", -1) == 7) return false;
        }

        return true;
    }

    /**
     * Each numeric input is paired with a layout row below that updateLayoutVisibility shows or
     * hides; ngoaiLeEdit has no such row.
     */
    EditText deEdit, loEdit, giaiNhatEdit, xien2Edit, xien3Edit, xien4Edit, baCangEdit, ngoaiLeEdit;
    View submitButton, guideLayout;
    TextView guideButton;
    CheckBox deCheckBox, loCheckBox, baCangCheckBox, xienCheckBox ,allCheckBox;
    View deLayout, loLayout, giaiNhatLayout, baCangLayout, xien2Layout, xien3Layout, xien4Layout;
    /**
     * Raised only while updateLayoutVisibility syncs allCheckBox, so that programmatic change is
     * not treated as the user asking to check every category.
     */
    boolean suppressListeners = false;

    /**
     * Checks ngoaiLe before anything is saved, so rejected text is neither stored nor passed on.
     * Only after it passes are all fields saved and the detail screen opened with isChonCan set to
     * true.
     */
    public void submit() {
        final String ngoaiLe = ngoaiLeEdit.getText().toString();

        // A failure to start the service is ignored and does not stop validation or saving.
        try {
            ServiceHelper.start(this);
        } catch (Exception ex) {
        }

        if (!isValidInput(ngoaiLe, this)) {
            showMessage(R.string.sms_ngoaile);
            // On rejection the field is refilled with the highlighted HTML form of the text and
            // given focus, so the user can correct it in place.
            ngoaiLeEdit.setText(Html.fromHtml(SmsFormatter.highlightKeywords(ngoaiLe)));
            ngoaiLeEdit.requestFocus();
            return;
        }

        saveValues();
        Intent intent = new Intent(this, ChiTietCanChuyenActivity.class);
        intent.putExtra("isChonCan", true);
        startActivity(intent);
    }

    /**
     * Shows each input row only while its category is checked. The giaiNhat row follows the de
     * box, and all three xien rows follow the single xien box. After that, allCheckBox is checked
     * exactly when all four category boxes are checked.
     */
    public void updateLayoutVisibility() {
        deLayout.setVisibility(deCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        giaiNhatLayout.setVisibility(deCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        loLayout.setVisibility(loCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        baCangLayout.setVisibility(baCangCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        xien2Layout.setVisibility(xienCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        xien3Layout.setVisibility(xienCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        xien4Layout.setVisibility(xienCheckBox.isChecked() ? View.VISIBLE : View.GONE);

        suppressListeners = true;
        allCheckBox.setChecked(deCheckBox.isChecked() && loCheckBox.isChecked() && baCangCheckBox.isChecked() && xienCheckBox.isChecked());
        suppressListeners = false;
    }

    /**
     * Fills each input with the value LotteryUtils stored on the last save. onCreate calls this
     * after the text watchers are attached, so those watchers also see the loaded text.
     */
    public void loadSavedValues() {
        deEdit.setText(LotteryUtils.getMaxDe(this));
        loEdit.setText(LotteryUtils.getMaxLo(this));
        xien2Edit.setText(LotteryUtils.getMaxXien2(this));
        xien3Edit.setText(LotteryUtils.getMaxXien3(this));
        xien4Edit.setText(LotteryUtils.getMaxXien4(this));
        baCangEdit.setText(LotteryUtils.getMaxBaCang(this));
        giaiNhatEdit.setText(LotteryUtils.getMaxGiaiNhat(this));
        ngoaiLeEdit.setText(LotteryUtils.getNgoaiLe(this));
    }

    /**
     * Each numeric field goes through SettingsUtils.digitsOrDefault before it is stored, while
     * ngoaiLe is stored exactly as typed. submit calls this only after ngoaiLe has passed
     * isValidInput.
     */
    public void saveValues() {
        LotteryUtils.setMaxDe(SettingsUtils.digitsOrDefault(deEdit.getText().toString(), ""), this);
        LotteryUtils.setMaxLo(SettingsUtils.digitsOrDefault(loEdit.getText().toString(), ""), this);
        LotteryUtils.setMaxXien2(SettingsUtils.digitsOrDefault(xien2Edit.getText().toString(), ""), this);
        LotteryUtils.setMaxXien3(SettingsUtils.digitsOrDefault(xien3Edit.getText().toString(), ""), this);
        LotteryUtils.setMaxXien4(SettingsUtils.digitsOrDefault(xien4Edit.getText().toString(), ""), this);
        LotteryUtils.setMaxBaCang(SettingsUtils.digitsOrDefault(baCangEdit.getText().toString(), ""), this);
        LotteryUtils.setMaxGiaiNhat(SettingsUtils.digitsOrDefault(giaiNhatEdit.getText().toString(), ""), this);

        LotteryUtils.setNgoaiLe(ngoaiLeEdit.getText().toString(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_canchuyen_max);

        allCheckBox = (CheckBox) findViewById(R.id.cbAll);
        deCheckBox = (CheckBox) findViewById(R.id.cbDe);
        loCheckBox = (CheckBox) findViewById(R.id.cbLo);
        baCangCheckBox = (CheckBox) findViewById(R.id.cbBaCang);
        xienCheckBox = (CheckBox) findViewById(R.id.cbXien);

        deLayout = findViewById(R.id.layoutDe);
        loLayout = findViewById(R.id.layoutLo);
        giaiNhatLayout = findViewById(R.id.layoutGiaiNhat);
        baCangLayout = findViewById(R.id.layoutBaCang);
        xien2Layout = findViewById(R.id.layoutXien2);
        xien3Layout = findViewById(R.id.layoutXien3);
        xien4Layout = findViewById(R.id.layoutXien4);

        deEdit = (EditText) findViewById(R.id.edtCanChuyenDe);
        loEdit = (EditText) findViewById(R.id.edtCanChuyenLo);
        xien2Edit = (EditText) findViewById(R.id.edtCanChuyenXien2);
        xien3Edit = (EditText) findViewById(R.id.edtCanChuyenXien3);
        xien4Edit = (EditText) findViewById(R.id.edtCanChuyenXien4);
        baCangEdit = (EditText) findViewById(R.id.edtCanChuyenBaCang);
        giaiNhatEdit = (EditText) findViewById(R.id.edtCanChuyenGiaiNhat);
        ngoaiLeEdit = (EditText) findViewById(R.id.edtCanChuyenNgoaiLe);

        submitButton = findViewById(R.id.btnCanChuyen);
        guideLayout = findViewById(R.id.layoutHuongDan);
        guideButton = (TextView) findViewById(R.id.btnHuongDan);
        // The guide label's arrow flips on each tap while guideLayout switches between VISIBLE and
        // GONE. The label set here is the one used when the guide is hidden.
        guideButton.setText(Html.fromHtml("<font color='#FF0000'>Hướng dẫn >></font>"));
        guideButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (guideLayout.getVisibility() == View.VISIBLE) {
                    guideButton.setText(Html.fromHtml("<font color='#FF0000'>Hướng dẫn >></font>"));
                    guideLayout.setVisibility(View.GONE);
                } else {
                    guideLayout.setVisibility(View.VISIBLE);
                    guideButton.setText(Html.fromHtml("<font color='#FF0000'>Hướng dẫn << </font>"));
                }
            }
        });

        // Watchers go on the seven numeric fields only; ngoaiLeEdit gets none.
        deEdit.addTextChangedListener(SettingsUtils.createSuffixWatcher(deEdit, ""));
        loEdit.addTextChangedListener(SettingsUtils.createSuffixWatcher(loEdit, ""));
        xien2Edit.addTextChangedListener(SettingsUtils.createSuffixWatcher(xien2Edit, ""));
        xien3Edit.addTextChangedListener(SettingsUtils.createSuffixWatcher(xien3Edit, ""));
        xien4Edit.addTextChangedListener(SettingsUtils.createSuffixWatcher(xien4Edit, ""));
        baCangEdit.addTextChangedListener(SettingsUtils.createSuffixWatcher(baCangEdit, ""));
        giaiNhatEdit.addTextChangedListener(SettingsUtils.createSuffixWatcher(giaiNhatEdit, ""));

        // Saved states are restored before any checked-change listener is attached, so restoring
        // them neither writes settings back nor triggers layout updates.
        deCheckBox.setChecked(SettingsUtils.isDeEnabled(this));
        loCheckBox.setChecked(SettingsUtils.isLoEnabled(this));
        baCangCheckBox.setChecked(SettingsUtils.isCanChuyenBaCang(this));
        xienCheckBox.setChecked(SettingsUtils.isCanChuyenXien(this));
        // allCheckBox gets its first state before its own listener exists, so no cascade to the
        // four boxes runs here.
        allCheckBox.setChecked(deCheckBox.isChecked() && loCheckBox.isChecked() && baCangCheckBox.isChecked() && xienCheckBox.isChecked());

        // Each category listener saves the new state at once, then recomputes row visibility and
        // the all box.
        deCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsUtils.setCanChuyenDe(isChecked, CanChuyenMaxActivity.this);
                updateLayoutVisibility();
            }
        });
        loCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsUtils.setCanChuyenLo(isChecked, CanChuyenMaxActivity.this);
                updateLayoutVisibility();
            }
        });
        baCangCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsUtils.setCanChuyenBaCang(isChecked, CanChuyenMaxActivity.this);
                updateLayoutVisibility();
            }
        });
        xienCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsUtils.setCanChuyenXien(isChecked, CanChuyenMaxActivity.this);
                updateLayoutVisibility();
            }
        });
        allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking propagates: unchecking the all box leaves the four categories as
                // they are, and the sync inside updateLayoutVisibility is skipped through
                // suppressListeners. Checking the four boxes fires their own listeners, which save
                // each state.
                if (!suppressListeners && isChecked) {
                    deCheckBox.setChecked(isChecked);
                    loCheckBox.setChecked(isChecked);
                    baCangCheckBox.setChecked(isChecked);
                    xienCheckBox.setChecked(isChecked);
                    updateLayoutVisibility();
                }
            }
        });

        // Needed because no listener ran during the first setChecked calls, so the rows would
        // otherwise keep the visibility from the layout file rather than the saved states.
        updateLayoutVisibility();
        setTitle("Giữ lại lớn nhất");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Runs last, after the watchers exist, so the stored values pass through them.
        loadSavedValues();

        // Raised once setup is done and cleared again in onDestroy.
        LotteryUtils.enabled = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Lowers the shared static flag when this screen is destroyed.
        LotteryUtils.enabled = false;
    }
}
