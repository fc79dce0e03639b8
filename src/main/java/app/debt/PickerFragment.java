package app.debt;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.startup.lotovip.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.callback.DateCallback;
import app.ui.EndDateCallback;
import app.ui.StartDateCallback;
import request.RequestCallback;
import tabs.BaseFragment;

/**
 * Base of the main screen's fragments: date and time pickers that write the picked value into a
 * TextView, toasts, broadcasts and the callback for this fragment's server requests.
 */
public abstract class PickerFragment extends BaseFragment {
    protected View rootView;

    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public void sendBroadcastAction(String action) {
        getActivity().sendBroadcast(new Intent(action));
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    /** Server results of tasks started with it go to this fragment's onServerResponse / onError. */
    public RequestCallback getRequestContext() {
        return new RequestCallback() {
            @Override
            public void onResponse(int requestType, Object result, String message) {
                onServerResponse(requestType, result, message);
            }

            @Override
            public void onError(int requestType, String error) {
                PickerFragment.this.onError(requestType, error);
            }
        };
    }

    public void showEmptyView() {
        rootView.findViewById(R.id.viewNodata).setVisibility(View.VISIBLE);
    }

    public void hideEmptyView() {
        rootView.findViewById(R.id.viewNodata).setVisibility(View.GONE);
    }

    public void showDatePicker(TextView target, DateCallback callback) {
        pickDate(target, 0, day -> callback.onDateSelected(target.getText().toString()));
    }

    public void showDatePickerWithMin(TextView target, long minDateMillis, DateCallback callback) {
        pickDate(target, minDateMillis, day -> callback.onDateSelected(target.getText().toString()));
    }

    /** Reports the start of the picked day. */
    public void showStartDatePicker(TextView target, StartDateCallback callback) {
        pickDate(target, 0, day -> callback.onDateSelected(day.getTimeInMillis()));
    }

    /** Reports the last millisecond of the picked day. */
    public void showEndDatePicker(TextView target, EndDateCallback callback) {
        pickDate(target, 0, day -> {
            day.add(Calendar.DAY_OF_MONTH, 1);
            callback.onDateSelected(day.getTimeInMillis() - 1);
        });
    }

    /** Writes the picked time as "HH:mm" into target, then reports it. */
    public void showTimePicker(final TextView target, final DateCallback callback) {
        int hour = 0, minute = 0;
        String current = target.getText().toString();
        if (current.contains(":")) {
            hour = minutes(current) / 60;
            minute = minutes(current) % 60;
        }
        new TimePickerDialog(getActivity(), (view, h, m) -> {
            String time = String.format(Locale.US, "%02d:%02d", h, m);
            target.setText(time);
            callback.onDateSelected(time);
        }, hour, minute, true).show();
    }

    /** True when earlier ("HH:mm") is before later, or when either is not set yet. */
    public boolean isTimeOrderValid(String earlier, String later) {
        if (TextUtils.isEmpty(earlier) || TextUtils.isEmpty(later))
            return true;
        return minutes(earlier) < minutes(later);
    }

    private static int minutes(String time) {
        String[] parts = time.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private interface DayPicked {
        void onPicked(Calendar startOfDay);
    }

    /** Opens a date picker at target's "dd-MM-yyyy" date (today if none), writes the picked date back. */
    private void pickDate(final TextView target, long minDateMillis, final DayPicked picked) {
        final SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        Calendar shown = Calendar.getInstance();
        try {
            shown.setTime(format.parse(target.getText().toString()));
        } catch (ParseException e) {
        }
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), (view, year, month, dayOfMonth) -> {
            Calendar day = Calendar.getInstance();
            day.clear();
            day.set(year, month, dayOfMonth);
            target.setText(format.format(day.getTime()));
            picked.onPicked(day);
        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        if (minDateMillis > 0)
            dialog.getDatePicker().setMinDate(minDateMillis);
        dialog.show();
    }
}
