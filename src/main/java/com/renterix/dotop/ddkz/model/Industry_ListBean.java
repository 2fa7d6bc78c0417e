/*
 * Holds an id and a list of Industry_List entries. The annotation pairs it with
 * Industry_ListBean_Preference, which stores and restores it.
 */
package com.renterix.dotop.ddkz.model;

import fit.SharedPreferenceAble;

import java.util.ArrayList;

@SharedPreferenceAble
public class Industry_ListBean {
    private String id;
    private ArrayList<Industry_List> in_rl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<Industry_List> getIn_rl() {
        return in_rl;
    }

    public void setIn_rl(ArrayList<Industry_List> in_rl) {
        this.in_rl = in_rl;
    }
}
