/*
 * Filters money input: an edit is accepted only if the resulting text is digits with at most one
 * point and two decimals, and is not above MAX_VALUE.
 */
package com.renterix.dotop.ddkz.widget;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 金额输入: 只收数字和一个小数点, 小数最多两位, 不以小数点开头
 */
public class CashierInputFilter implements InputFilter {

    private static final int POINTER_LENGTH = 2;
    private static final double MAX_VALUE = 99999.99;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Builds the text as it would be after the edit, so checks see the whole result; typing 5
        // after 12.3 tests 12.35.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        if (result.isEmpty()) {
            // Deleting everything is allowed.
            return null;
        }
        // A leading point, a second point or a third decimal digit fails; returning the replaced
        // span unchanged rejects the edit.
        if (!result.matches("\\d+(\\.\\d{0," + POINTER_LENGTH + "})?")) {
            return dest.subSequence(dstart, dend);
        }
        // Values above 99999.99 are rejected too, such as 100000.
        if (Double.parseDouble(result) > MAX_VALUE) {
            return dest.subSequence(dstart, dend);
        }
        return null;
    }
}
