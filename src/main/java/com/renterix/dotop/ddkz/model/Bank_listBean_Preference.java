/*
 * Stores a Bank_listBean in two places: the id goes into the preferences named by name, and the
 * OpenBank list into a separate object file named name plus ".l_ob".
 */
package com.renterix.dotop.ddkz.model;

import android.content.Context;
import android.content.SharedPreferences;

import fit.MM;
import fit.internal.FileObjectUtil;
import fit.internal.Utils;

import java.util.ArrayList;

public class Bank_listBean_Preference implements MM<Bank_listBean> {
    /**
     * The list file is written at once, but the id is only staged in the returned editor. It
     * persists once the caller commits or applies that editor.
     */
    @Override
    public SharedPreferences.Editor save(Context context, String name, Bank_listBean obj) {
        SharedPreferences.Editor editor = Utils.getSharedPreferenceEditor(context, name);
        FileObjectUtil.writeObject(context,name+".l_ob",obj.getL_ob());
        editor.putString("id",obj.getId());
        return editor;
    }

    @Override
    public Bank_listBean get(Context context, String name) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(name,Context.MODE_PRIVATE);
        Bank_listBean obj = new Bank_listBean();
        obj.setL_ob((ArrayList<OpenBank>) FileObjectUtil.readObject(context,name+".l_ob"));
        obj.setId(sharedPreferences.getString("id",null));
        return obj;
    }

    /**
     * Only the list file is removed; the stored id stays in preferences.
     */
    @Override
    public void clearFields(Context context, String name) {
        FileObjectUtil.deleteFile(context,name+".l_ob");
    }
}
