/*
 * Stores an Industry_ListBean in two places: the id goes into the preferences named by name, and
 * the in_rl list into an object file named name plus ".in_rl".
 */
package com.renterix.dotop.ddkz.model;

import android.content.Context;
import android.content.SharedPreferences;

import fit.MM;
import fit.internal.FileObjectUtil;
import fit.internal.Utils;

import java.util.ArrayList;

public class Industry_ListBean_Preference implements MM<Industry_ListBean> {
    /**
     * The id is only staged in the editor that is handed back, while the list file is written
     * right away. The caller must commit or apply the editor for the id to persist.
     */
    @Override
    public SharedPreferences.Editor save(Context context, String name, Industry_ListBean obj) {
        SharedPreferences.Editor editor = Utils.getSharedPreferenceEditor(context,name);
        editor.putString("id",obj.getId());
        FileObjectUtil.writeObject(context,name+".in_rl",obj.getIn_rl());
        return editor;
    }

    @Override
    public Industry_ListBean get(Context context, String name) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(name,Context.MODE_PRIVATE);
        Industry_ListBean obj = new Industry_ListBean();
        obj.setId(sharedPreferences.getString("id",null));
        obj.setIn_rl((ArrayList<Industry_List>) FileObjectUtil.readObject(context,name+".in_rl"));
        return obj;
    }

    /**
     * Removes the in_rl file alone, leaving the id in preferences.
     */
    @Override
    public void clearFields(Context context, String name) {
        FileObjectUtil.deleteFile(context,name+".in_rl");
    }
}
