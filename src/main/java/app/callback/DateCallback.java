package app.callback;

/**
 * The date ("dd-MM-yyyy") or time ("H:mm") picked in a PickerFragment picker.
 */
public interface DateCallback {
    void onDateSelected(String value);
}
