/*
 * Lets the user pick a percentage for each of five categories (de, lo, xien, baCang, giaiNhat)
 * with seek bars, choose between the ton and nhanVe options, and edit the ngoaiLe text. Each bar's
 * listener refreshes its percentage label through PercentHelper and re-checks whether the submit
 * button should be enabled. Submitting checks ngoaiLe with CanChuyenMaxActivity.isValidInput,
 * saves the text, the percentages and the ton choice through LotteryUtils, and opens
 * ChiTietCanChuyenActivity with type 1. Stored values are loaded back into the controls at the end
 * of onCreate.
 */
package welmelio.ads.sky.livewallpaper.canchuyen;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.startup.lotovip.R;

import service.ServiceHelper;
import tabs.BaseActivity;

import app.lottery.LotteryUtils;
import app.lottery.PercentHelper;
import app.lottery.SmsFormatter;

public class CanChuyenPhanTramActivity extends BaseActivity {

    SeekBar dePercentBar, loPercentBar, xienPercentBar, baCangPercentBar, giaiNhatPercentBar;
    TextView dePercentText, loPercentText , xienPercentText , baCangPercentText , giaiNhatPercentText;
    EditText ngoaiLeEdit;
    RadioButton nhanVeRadio, tonRadio;
    View submitButton;

    /**
     * Follows the same check as CanChuyenMaxActivity.submit: invalid ngoaiLe is highlighted and
     * focused, and nothing is saved or opened.
     */
    public void submit()
    {
        final String ngoaiLe = ngoaiLeEdit.getText().toString();

        try
        {
            ServiceHelper.start(this);
        }
        catch (Exception ex) {}

        if (!CanChuyenMaxActivity.isValidInput(ngoaiLe,this))
        {
            showMessage(R.string.sms_ngoaile);
            ngoaiLeEdit.setText(Html.fromHtml(SmsFormatter.highlightKeywords(ngoaiLe)));
            ngoaiLeEdit.requestFocus();
            return;
        }

        // Bar positions are stored after conversion by PercentHelper.toPercent, not as raw
        // progress values.
        LotteryUtils.setNgoaiLe(ngoaiLe, this);
        LotteryUtils.setPercentDe(PercentHelper.toPercent(dePercentBar.getProgress()), this);
        LotteryUtils.setPercentLo(PercentHelper.toPercent(loPercentBar.getProgress()), this);
        LotteryUtils.setPercentXien(PercentHelper.toPercent(xienPercentBar.getProgress()), this);
        LotteryUtils.setPercentBaCang(PercentHelper.toPercent(baCangPercentBar.getProgress()), this);
        LotteryUtils.setPercentGiaiNhat(PercentHelper.toPercent(giaiNhatPercentBar.getProgress()), this);

        // The ton choice is sent as an extra and also saved, so the next visit restores the same
        // radio button; the screen is started for result with request code 1000.
        Intent intent = new Intent(this, ChiTietCanChuyenActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("isTon", tonRadio.isChecked());
        LotteryUtils.setTon(tonRadio.isChecked(), this);
        startActivityForResult(intent, 1000);
    }

    /**
     * Disables submit only when every bar sits at 0 or below. Example: with all bars at 0 the
     * button is disabled; moving lo to 5 makes the inner condition false, so the button becomes
     * enabled.
     */
    public void updateButtonEnabled()
    {
        submitButton.setEnabled(!(dePercentBar.getProgress() <= 0 &&
                dePercentBar.getProgress() <= 0 &&
                loPercentBar.getProgress() <= 0 &&
                xienPercentBar.getProgress() <= 0 &&
                baCangPercentBar.getProgress() <= 0 &&
                giaiNhatPercentBar.getProgress() <= 0
            )
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_canchuyen_phantram);

        setTitle("Cân chuyển theo phần trăm");
        dePercentBar = (SeekBar) findViewById(R.id.seeBarDe);
        loPercentBar = (SeekBar) findViewById(R.id.seeBarLo);
        xienPercentBar = (SeekBar) findViewById(R.id.seeBarXien);
        baCangPercentBar = (SeekBar) findViewById(R.id.seeBarBaCang);
        giaiNhatPercentBar = (SeekBar) findViewById(R.id.seeBarGiaiNhat);
        tonRadio = (RadioButton) findViewById(R.id.radioTon);
        nhanVeRadio = (RadioButton) findViewById(R.id.radioNhanVe);

        dePercentText = (TextView) findViewById(R.id.tvPercentDe);
        loPercentText = (TextView) findViewById(R.id.tvPercentLo);
        xienPercentText = (TextView) findViewById(R.id.tvPercentXien);
        baCangPercentText = (TextView) findViewById(R.id.tvPercentBaCang);
        giaiNhatPercentText = (TextView) findViewById(R.id.tvPercentGiaiNhat);
        ngoaiLeEdit = (EditText) findViewById(R.id.edtCanChuyenNgoaiLe);
        submitButton = findViewById(R.id.btnCanChuyen);

        // The five listeners differ only in which label they update. Tracking start and stop are
        // ignored, so labels and button state follow each progress change, whether from the user
        // or from setProgress.
        dePercentBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                PercentHelper.updatePercentText(progress, dePercentText, seekBar);
                updateButtonEnabled();
            }
        });

        loPercentBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                PercentHelper.updatePercentText(progress, loPercentText, seekBar);
                updateButtonEnabled();
            }
        });

        xienPercentBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                PercentHelper.updatePercentText(progress, xienPercentText, seekBar);
                updateButtonEnabled();
            }
        });

        baCangPercentBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                PercentHelper.updatePercentText(progress, baCangPercentText, seekBar);
                updateButtonEnabled();
            }
        });

        giaiNhatPercentBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PercentHelper.updatePercentText(progress, giaiNhatPercentText, seekBar);
                updateButtonEnabled();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Stored values are applied only after every listener is attached, so restoring progress
        // runs the same label and button updates as dragging.
        ngoaiLeEdit.setText(LotteryUtils.getNgoaiLe(this));

        // Raised here, before progress is restored, and cleared in onDestroy.
        LotteryUtils.enabled = true;
        // Values are read through the getDailyPercent getters, while submit writes through the
        // setPercent setters.
        dePercentBar.setProgress(LotteryUtils.getDailyPercentDe(this));
        loPercentBar.setProgress(LotteryUtils.getDailyPercentLo(this));
        xienPercentBar.setProgress(LotteryUtils.getDailyPercentXien(this));
        baCangPercentBar.setProgress(LotteryUtils.getDailyPercentBaCang(this));
        giaiNhatPercentBar.setProgress(LotteryUtils.getDailyPercentGiaiNhat(this));

        // Checks tonRadio when the stored ton flag is true and nhanVeRadio otherwise.
        RadioButton radio = LotteryUtils.isTon(this) ? tonRadio : nhanVeRadio;
        radio.setChecked(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Lowers the shared static flag, as CanChuyenMaxActivity does.
        LotteryUtils.enabled = false;
    }
}
