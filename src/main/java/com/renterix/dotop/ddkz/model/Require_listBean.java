/*
 * Holds an id and a list of RequireList entries. The annotation pairs it with
 * Require_listBean_Preference, which stores and restores it.
 */
package com.renterix.dotop.ddkz.model;

import fit.SharedPreferenceAble;

import java.util.ArrayList;

@SharedPreferenceAble
public class Require_listBean {

    private String id;
    private ArrayList<RequireList> l_dl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<RequireList> getL_dl() {
        return l_dl;
    }

    public void setL_dl(ArrayList<RequireList> l_dl) {
        this.l_dl = l_dl;
    }
}
