/*
 * Single-method callback contract for passing a selected integer type to a listener.
 */
package com.renterix.dotop.ddkz.interface_define;

public interface ToFragmentListener{
    //事件类型切换传递
    void onTypeClick(int type);
}
