package settings;

import android.view.View;

/**
 * "Nâng cao" page of the substitute characters: any text the customer writes is replaced by a
 * typed keyword. Its rows (type 2) are applied before the default page's.
 */
public class AdvancedSettingsFragment extends DefaultSettingsFragment {

    public AdvancedSettingsFragment() {
        symbolType = 2;
    }

    @Override
    protected void setupInput() {
        symbolView.setVisibility(View.GONE);
    }

    @Override
    protected String getSymbol() {
        return normalize(symbolInput.getText().toString());
    }
}
