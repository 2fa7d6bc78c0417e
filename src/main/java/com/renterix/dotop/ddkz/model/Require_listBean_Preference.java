/*
 * Stores a Require_listBean in two places: the id goes into the preferences named by name, and the
 * l_dl list into an object file named name plus ".l_dl".
 */
package com.renterix.dotop.ddkz.model;

import android.content.Context;
import android.content.SharedPreferences;

import fit.MM;
import fit.internal.FileObjectUtil;
import fit.internal.Utils;

import java.util.ArrayList;

public class Require_listBean_Preference implements MM<Require_listBean> {
    /**
     * The list file is written here, but the id lives only in the returned editor. The caller
     * still has to commit or apply that editor.
     */
    @Override
    public SharedPreferences.Editor save(Context context, String name, Require_listBean obj) {
        SharedPreferences.Editor editor = Utils.getSharedPreferenceEditor(context,name);
        editor.putString("id",obj.getId());
        FileObjectUtil.writeObject(context,name+".l_dl",obj.getL_dl());
        return editor;
    }

    @Override
    public Require_listBean get(Context context, String name) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(name,Context.MODE_PRIVATE);
        Require_listBean obj = new Require_listBean();
        obj.setL_dl((ArrayList<RequireList>) FileObjectUtil.readObject(context,name+".l_dl"));
        obj.setId(sharedPreferences.getString("id",null));
        return obj;
    }

    /**
     * Deletes the l_dl file only; the stored id remains.
     */
    @Override
    public void clearFields(Context context, String name) {
        FileObjectUtil.deleteFile(context,name+".l_dl");
    }
}
