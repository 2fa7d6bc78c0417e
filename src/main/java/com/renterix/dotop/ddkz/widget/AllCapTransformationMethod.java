/*
 * Changes only how text is displayed. With allUpper true, each ASCII lowercase letter shows as
 * uppercase, and with false the reverse; the stored text stays as typed.
 */
package com.renterix.dotop.ddkz.widget;

import android.text.method.ReplacementTransformationMethod;

/**
 * 输入框显示大写(或小写)字母, 不改变输入内容
 */
public class AllCapTransformationMethod extends ReplacementTransformationMethod {

    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private final boolean allUpper;

    public AllCapTransformationMethod(boolean allUpper) {
        this.allUpper = allUpper;
    }

    @Override
    protected char[] getOriginal() {
        // The original and replacement arrays must stay index-aligned: the letter at index i is
        // shown as the character at the same index.
        return allUpper ? LOWER : UPPER;
    }

    @Override
    protected char[] getReplacement() {
        return allUpper ? UPPER : LOWER;
    }
}
