/*
 * Holds an id and a list of OpenBank entries. The annotation pairs it with
 * Bank_listBean_Preference, which stores and restores it.
 */
package com.renterix.dotop.ddkz.model;

import fit.SharedPreferenceAble;

import java.util.ArrayList;

/**
 *  在需要的JavaBean前添加注解@SharedPreferenceAble
 */

@SharedPreferenceAble
public class Bank_listBean {
    private String id;
    private ArrayList<OpenBank> l_ob;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<OpenBank> getL_ob() {
        return l_ob;
    }

    public void setL_ob(ArrayList<OpenBank> l_ob) {
        this.l_ob = l_ob;
    }
}
