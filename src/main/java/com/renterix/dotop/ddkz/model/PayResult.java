/*
 * Parses the raw string once in the constructor and keeps only the resultStatus and result keys.
 * Other keys are skipped, a repeated key keeps its last value, and an absent key leaves its getter
 * returning null.
 */
package com.renterix.dotop.ddkz.model;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝同步支付结果: resultStatus={..};memo={..};result={..} 取 resultStatus 与 result
 */
public class PayResult {

    /**
     * A value runs lazily up to the first closing brace that is followed by ;key={ or by the end
     * of input, so inner braces survive, and DOTALL lets it span newlines. Example:
     * resultStatus={x};memo={};result={a{b}} yields x and a{b}.
     */
    private static final Pattern ITEM = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        // Null or empty input leaves both fields null.
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        Matcher matcher = ITEM.matcher(rawResult);
        while (matcher.find()) {
            String key = matcher.group(1);
            if ("resultStatus".equals(key)) {
                resultStatus = matcher.group(2);
            } else if ("result".equals(key)) {
                result = matcher.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
