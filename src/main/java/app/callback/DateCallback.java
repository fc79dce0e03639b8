package app.callback;

/**
 * The date ("dd-MM-yyyy") or time ("HH:mm") picked in a PickerFragment picker.
 */
public interface DateCallback {
    void onDateSelected(String value);
}
