/*
 * Stores an l_payBean under a given name: the id goes through a SharedPreferences editor, and the
 * l_pay list goes to an object file named name + ".l_pay". get reads both back into a new
 * l_payBean.
 */
package com.renterix.dotop.ddkz.model;

import android.content.Context;
import android.content.SharedPreferences;

import fit.MM;
import fit.internal.FileObjectUtil;
import fit.internal.Utils;

import java.util.ArrayList;

public class l_payBean_Preference implements MM<l_payBean> {
    @Override
    public SharedPreferences.Editor save(Context context, String name, l_payBean obj) {
        SharedPreferences.Editor editor = Utils.getSharedPreferenceEditor(context, name);
        FileObjectUtil.writeObject(context,name+".l_pay",obj.getL_pay());
        editor.putString("id",obj.getId());
        // Returns the editor uncommitted, so the id reaches storage only when the caller calls
        // apply or commit on it.
        return editor;
    }

    @Override
    public l_payBean get(Context context, String name) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(name,Context.MODE_PRIVATE);
        l_payBean obj = new l_payBean();
        obj.setL_pay((ArrayList<Payment>) FileObjectUtil.readObject(context,name+".l_pay"));
        // Null when no id was stored under this name.
        obj.setId(sharedPreferences.getString("id",null));
        return obj;
    }

    @Override
    public void clearFields(Context context, String name) {
        // Deletes only the list file; the id entry in SharedPreferences is not removed here.
        FileObjectUtil.deleteFile(context,name+".l_pay");
    }
}
