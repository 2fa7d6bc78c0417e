/*
 * Holds an id string and an ArrayList of Payment entries and carries the SharedPreferenceAble
 * annotation; l_payBean_Preference stores and reloads these two fields.
 */
package com.renterix.dotop.ddkz.model;

import fit.SharedPreferenceAble;

import java.util.ArrayList;

@SharedPreferenceAble
public class l_payBean {

    private String id;
    private ArrayList<Payment> l_pay;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<Payment> getL_pay() {
        return l_pay;
    }

    public void setL_pay(ArrayList<Payment> l_pay) {
        this.l_pay = l_pay;
    }
}
