/*
 * Lists a date's stored messages, optionally limited to one contact, in one of five layouts chosen
 * by radio buttons. Picking a date or a contact only updates date or selectedId, and nothing is
 * redrawn until the filter button, the delayed first load or a server reply reaches loadResults.
 * loadResults reads the stored result record for date, fills static fields on PercentHelper,
 * queries messages by date, selectedId and filterMode, and adds one builder's view to rootLayout.
 * reload draws local data first and may then request fresh data, and a code-0 reply draws again.
 */
package app.debt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.startup.lotovip.R;

import welmelio.ads.sky.livewallpaper.MainActivity;

import app.sms.DbSupport;
import app.task.RequestTask;
import app.lottery.PopupMenus;
import app.lottery.PercentHelper;
import app.lottery.SettingsUtils;
import app.model.ValuesRecord;
import app.api.ApiRequest;
import app.ui.ContactCallback;
import app.callback.DateCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SummaryFragment extends PickerFragment {
    LinearLayout rootLayout;
    TextView dateText, phoneText;
    RadioButton keepRadio, sendRadio, receiveRadio, allRadio, detailRadio;
    View filterButton;
    /**
     * Read from MainActivity.currentDate when the fragment is constructed, not when its view is
     * created. After that, only the date picker changes it.
     */
    String date = MainActivity.currentDate;
    /**
     * An empty string means no contact filter. pickContact sets it to the chosen contact's id.
     */
    String selectedId = "";
    // 1 received, 2 sent, 3 all, 4 kept, 5 detail
    int filterMode = 3;

    @SuppressLint("ValidFragment")
    public SummaryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tonghop, container, false);
        rootLayout = rootView.findViewById(R.id.layoutRoot);
        phoneText = rootView.findViewById(R.id.edtSdt);
        keepRadio = rootView.findViewById(R.id.radioGiuLai);
        sendRadio = rootView.findViewById(R.id.radioChuyenDi);
        receiveRadio = rootView.findViewById(R.id.radioNhanVe);
        allRadio = rootView.findViewById(R.id.radioTatCa);
        detailRadio = rootView.findViewById(R.id.radioChiTiet);
        filterButton = rootView.findViewById(R.id.btnLoc);
        dateText = rootView.findViewById(R.id.edtNgay);
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(dateText, new DateCallback() {
                    @Override
                    public void onDateSelected(String ddMMyyyyWithDash) {
                        // Only stores the date, and the list is redrawn on the next filter-button
                        // press.
                        date = ddMMyyyyWithDash;
                    }
                });
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                reload();
            }
        });
        // Each radio listener acts only when its button becomes checked, so filterMode holds the
        // code of the radio checked most recently.
        allRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked)
                    filterMode = 3;
            }
        });
        detailRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    filterMode = 5;
                }
            }
        });
        receiveRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    filterMode = 1;
                }
            }
        });
        keepRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked)
                    filterMode = 4;
            }
        });
        sendRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked)
                    filterMode = 2;
            }
        });
        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickContact();
            }
        });
        // Each view creation resets to no contact and mode 3, and the first reload runs 500 ms
        // later.
        selectedId = "";
        filterMode = 3;
        dateText.setText(date);
        dateText.postDelayed(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        }, 500);
        showLoading();
        return rootView;
    }

    public void loadResults() {
        final Activity activity = getHostActivity();
        if (activity == null || activity.isFinishing()) return;
        // The record is read on the calling thread, while the drawing below is posted to the UI
        // queue through phoneText.
        final ValuesRecord record = DbSupport.getKetQuaXoSoByDate(date);
        phoneText.post(new Runnable() {
            @Override
            public void run() {
                JSONArray lo = new JSONArray();
                JSONArray object = new JSONArray();
                try {
                    // A missing "lo" yields "", which new JSONArray rejects, so lo stays an empty
                    // array. "lodau" behaves the same way.
                    lo = new JSONArray(record.getStringOrDefault("lo", ""));
                } catch (JSONException e) {

                }
                try {
                    object = new JSONArray(record.getStringOrDefault("lodau", ""));
                } catch (JSONException e) {

                }
                Log.d("TongHopFm", "object: " + object.toString());
                // These static fields are written before any builder runs, so every layout built
                // below is made after this date's values are set.
                PercentHelper.de = record.getStringOrDefault("de", "");
                PercentHelper.baCang = record.getStringOrDefault("bacang", "");
                PercentHelper.dauDb = record.getStringOrDefault("dauDb", "");
                PercentHelper.dauNhat = record.getStringOrDefault("daunhat", "");
                PercentHelper.ditNhat = record.getStringOrDefault("ditnhat", "");
                PercentHelper.cangGiua = record.getStringOrDefault("canggiua", "");

                rootLayout.removeAllViews();
                ArrayList<ValuesRecord> list = DbSupport.getMessagesByDate(date, selectedId, filterMode);
                Log.d("DevLog", "List: " + list.size());
                // Modes 1 and 2 share the table builder, whose last argument is true only for mode
                // 2. A filterMode outside 1 to 5 leaves rootLayout empty after the clear.
                switch (filterMode) {
                    case 1:
                        rootLayout.addView(PercentHelper.buildTableView(activity, list, lo, object, false));
                        break;
                    case 2:
                        rootLayout.addView(PercentHelper.buildTableView(activity, list, lo, object, true));
                        break;
                    case 3:
                        rootLayout.addView(PercentHelper.buildListView(activity, list, lo, object));
                        break;
                    case 4:
                        // Mode 4 has no query of its own. It groups the mode-3 list.
                        list = DbSupport.getMessagesByDate(date, selectedId, 3);
                        rootLayout.addView(PercentHelper.buildGroupedView(activity, list, lo, object));
                        break;
                    case 5:
                        // Mode 5 ignores list and hands date and selectedId straight to
                        // buildDateView.
                        rootLayout.addView(PercentHelper.buildDateView(activity, date, selectedId, lo, object));
                        break;
                }
            }
        });
        // This is posted after the drawing runnable and delayed 100 ms, so progress is dismissed
        // after the layout is added. The incomplete-data toast follows.
        phoneText.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                if (!DbSupport.isKetQuaComplete(record)) {
                    showToast("Dữ liệu đang cập nhật");
                }
            }
        }, 100);
    }

    /**
     * Local data is always shown first. The network request is skipped only when isAfter1815() is
     * false and date is today's date.
     */
    public void reload() {
        loadResults();
        if (!SettingsUtils.isAfter1815() && SettingsUtils.getTodayDateDash().equals(date)) {
            return;
        }
        // Only date is sent here, with no isReset parameter.
        ApiRequest requestTask = new RequestTask(getRequestContext(), 0, getHostActivity());
        requestTask.addParam("date", date);
        requestTask.execute();
    }

    /** Fetched results are shown at once. */
    @Override
    public void onServerResponse(int code, Object data, String message) {
        super.onServerResponse(code, data, message);
        // A nonzero code leaves the locally drawn view unchanged.
        if (code == 0)
            loadResults();
    }

    public void pickContact() {
        // The popup lists DbSupport.getContacts(). Choosing one shows its name and stores its id
        // for the next reload, but nothing reloads at this point.
        PopupMenus.getInstance(getHostActivity()).showMenuWithAllDefault(phoneText, DbSupport.getContacts(), new ContactCallback() {
            @Override
            public void onSelected(ValuesRecord record) {
                phoneText.setText(record.getString("name"));
                selectedId = record.getString("id");
            }
        });
    }
}
