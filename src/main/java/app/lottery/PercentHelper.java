package app.lottery;

import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.model.ValuesRecord;

/**
 * Percent bars (steps of 5) and the day's results shared by the summary tables.
 */
public class PercentHelper {
    // The day's results, set by the screen before it builds a table
    public static String de = "", baCang = "", dauDb = "", dauNhat = "", ditNhat = "", cangGiua = "";

    private static final int STEP = 5;

    public static int toPercent(int progress) {
        return Math.round(progress / (float) STEP) * STEP;
    }

    /** Snaps the bar to the step and shows the percent next to it. */
    public static void updatePercentText(int progress, TextView textView, SeekBar seekBar) {
        int percent = toPercent(progress);
        if (percent != progress) seekBar.setProgress(percent);
        textView.setText(percent + "%");
    }

    /** The numbers of a number → total record, largest total first. */
    public static ArrayList<String> getKeys(final ValuesRecord totals) {
        ArrayList<String> keys = totals.keys();
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Double.compare(totals.getDoubleOrDefault(b, 0L), totals.getDoubleOrDefault(a, 0L));
            }
        });
        return keys;
    }
}
