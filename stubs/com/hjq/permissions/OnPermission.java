// Stand-in for XXPermissions' OnPermission (not served by any registry): the outcome of a permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    /** Some or all permissions are granted; isAll tells whether every requested one is. */
    void hasPermission(List<String> granted, boolean isAll);

    /** Some permissions are denied; quick is true when at least one is denied for good ("don't ask again"). */
    void noPermission(List<String> denied, boolean quick);
}
