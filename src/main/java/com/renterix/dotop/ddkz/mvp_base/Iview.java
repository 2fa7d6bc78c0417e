/*
 * Base view contract: hide loading, show it through three showLoading overloads, show a message,
 * or show an error with a tag.
 */
package com.renterix.dotop.ddkz.mvp_base;

public interface Iview {
    void hideLoading();
    void showLoading();
    void showLoading(String message);
    void showLoading(String message, int num);
    void showMsg(String message);
    void showErrorMsg(String tag, String msg);
}
