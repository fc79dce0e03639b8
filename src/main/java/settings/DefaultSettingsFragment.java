package settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.startup.lotovip.R;

import java.util.ArrayList;

import app.debt.PickerFragment;
import app.keys.RecordKeys;
import app.lottery.PopupMenus;
import app.model.ValuesRecord;
import app.text.TextConverter;
import app.sms.DbSupport;
import app.ui.ConfirmDialog;
import app.ui.ConfirmListener;
import app.ui.ContactCallback;

/**
 * "Mặc định" page of the substitute characters: a text the customer writes stands for a keyword
 * picked from DbSupport.getSymbolsDefault. Rows are KyTuThayThe records of symbolType, which the
 * parser (SmsFormatter.normalizeSms) replaces in the order type 2, 1, 0.
 */
public class DefaultSettingsFragment extends PickerFragment {
    protected int symbolType = 1;
    protected TextView symbolView;
    protected EditText symbolInput;
    EditText valueInput;
    LinearLayout listLayout;
    String symbol = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_kytu_thaythe, container, false);
        symbolView = rootView.findViewById(R.id.btnChonKyTu);
        symbolInput = rootView.findViewById(R.id.edtKyTu);
        valueInput = rootView.findViewById(R.id.edtThayThe);
        listLayout = rootView.findViewById(R.id.layoutList);
        symbolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenus.getInstance(getActivity()).showContactMenu(symbolView, DbSupport.getSymbolsDefault(), "", new ContactCallback() {
                    @Override
                    public void onSelected(ValuesRecord item) {
                        symbol = item.getString("id");
                        symbolView.setText(item.getString("name"));
                    }
                });
            }
        });
        rootView.findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addSymbol();
            }
        });
        setupInput();
        reloadData();
        return rootView;
    }

    /** This page picks the keyword from the list. */
    protected void setupInput() {
        symbolInput.setVisibility(View.GONE);
    }

    protected String getSymbol() {
        return symbol;
    }

    /** Stored as the parser sees the text: lower case, without accents. */
    static String normalize(String text) {
        return TextConverter.stripAccents(text.trim().toLowerCase());
    }

    void addSymbol() {
        String key = getSymbol();
        String value = normalize(valueInput.getText().toString());
        if (key.isEmpty()) {
            showToast("Bạn cần chọn ký tự");
            return;
        }
        if (value.isEmpty()) {
            showToast("Bạn cần nhập chữ thay thế");
            return;
        }
        for (ValuesRecord row : DbSupport.getSymbolsByType(symbolType)) {
            if (value.equals(row.getStringOrDefault(RecordKeys.keyValue, ""))) {
                showToast("'" + value + "' đã có");
                return;
            }
        }
        ValuesRecord record = new ValuesRecord();
        record.putString(RecordKeys.keyId, String.valueOf(System.nanoTime()));
        record.putString(RecordKeys.keyType, String.valueOf(symbolType));
        record.putString(RecordKeys.keySymbol, key);
        record.putString(RecordKeys.keyValue, value);
        DbSupport.saveSymbol(record);
        valueInput.setText("");
        reloadData();
    }

    /** One row per stored substitute; a tap asks to delete it. */
    void reloadData() {
        listLayout.removeAllViews();
        ArrayList<ValuesRecord> rows = DbSupport.getSymbolsByType(symbolType);
        for (final ValuesRecord row : rows) {
            final String text = row.getStringOrDefault(RecordKeys.keyValue, "") + "  →  " + row.getStringOrDefault(RecordKeys.keySymbol, "");
            TextView rowView = new TextView(getActivity());
            rowView.setPadding(16, 24, 16, 24);
            rowView.setText(text);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConfirmDialog.show(getActivity(), "Xóa", "Hủy", "Xóa ký tự thay thế", "Bạn có muốn xóa '" + text + "'", new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            DbSupport.deleteSymbol(row.getString(RecordKeys.keyId));
                            reloadData();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            });
            listLayout.addView(rowView);
        }
        if (rows.isEmpty()) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }
}
