/*
 * Stores a Device_CategoryBean in two places: the id goes into the preferences named by name, and
 * the category list into an object file named name plus ".l_dc".
 */
package com.renterix.dotop.ddkz.model;

import android.content.Context;
import android.content.SharedPreferences;

import fit.MM;
import fit.internal.FileObjectUtil;
import fit.internal.Utils;

import java.util.ArrayList;

public class Device_CategoryBean_Preference implements MM<Device_CategoryBean> {
    /**
     * The object file is written immediately, while the id only sits in the returned editor until
     * the caller commits or applies it.
     */
    @Override
    public SharedPreferences.Editor save(Context context, String name, Device_CategoryBean obj) {
        SharedPreferences.Editor editor = Utils.getSharedPreferenceEditor(context,name);
        FileObjectUtil.writeObject(context,name+".l_dc",obj.getL_dc());
        editor.putString("id",obj.getId());
        return editor;
    }

    @Override
    public Device_CategoryBean get(Context context, String name) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(name,Context.MODE_PRIVATE);
        Device_CategoryBean obj = new Device_CategoryBean();
        obj.setId(sharedPreferences.getString("id",null));
        obj.setL_dc((ArrayList<Device_Category>) FileObjectUtil.readObject(context,name+".l_dc"));
        return obj;
    }

    /**
     * Deletes the list file only; the id key is not cleared.
     */
    @Override
    public void clearFields(Context context, String name) {
        FileObjectUtil.deleteFile(context,name+".l_dc");
    }
}
