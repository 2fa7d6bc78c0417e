/*
 * Callback through which one Integer position is passed to ChangeItem.
 */
package com.renterix.dotop.ddkz.utils;

public interface OnAdapterChange {

    void ChangeItem(Integer pos);
}
