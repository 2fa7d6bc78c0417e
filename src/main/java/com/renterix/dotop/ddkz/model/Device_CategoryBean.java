/*
 * Holds an id and a list of Device_Category entries. The annotation pairs it with
 * Device_CategoryBean_Preference, which stores and restores it.
 */
package com.renterix.dotop.ddkz.model;

import fit.SharedPreferenceAble;

import java.util.ArrayList;

@SharedPreferenceAble
public class Device_CategoryBean {

    private String id;
    private ArrayList<Device_Category> l_dc;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<Device_Category> getL_dc() {
        return l_dc;
    }

    public void setL_dc(ArrayList<Device_Category> l_dc) {
        this.l_dc = l_dc;
    }
}
