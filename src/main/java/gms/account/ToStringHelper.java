/*
 * Builds text of the form SimpleName{a=1, b=2} for a target object. add collects "name=value"
 * entries in call order and returns this, so calls can be chained. toString joins the entries with
 * commas inside braces. Null names and targets are rejected by checkNotNull, while null values
 * print as "null".
 */
package gms.account;

import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.List;

public final class ToStringHelper {
    private final List<String> entries;
    private final Object target;

    ToStringHelper(Object target) {
        this.target = Preconditions.checkNotNull(target);
        this.entries = new ArrayList<>();
    }

    public final ToStringHelper add(String name, Object value) {
        String checkedName = Preconditions.checkNotNull(name);
        String valueText = String.valueOf(value);
        int nameLength = String.valueOf(checkedName).length();
        this.entries.add(new StringBuilder(nameLength + 1 + valueText.length()).append(checkedName).append("=").append(valueText).toString());
        return this;
    }

    public final String toString() {
        StringBuilder stringBuilder = (new StringBuilder(100)).append(this.target.getClass().getSimpleName()).append('{');
        int size = this.entries.size();
        for (int i = 0; i < size; ++i) {
            stringBuilder.append(this.entries.get(i));
            // Skips the separator after the last entry, so one entry gives Name{a=1} and none
            // gives Name{}.
            if (i >= size - 1) continue;
            stringBuilder.append(", ");
        }
        return stringBuilder.append('}').toString();
    }


}
