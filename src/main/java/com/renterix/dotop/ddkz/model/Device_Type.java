/*
 * Serializable device type record that also supplies its own picker label. Its string fields start
 * as empty strings, while id starts as null.
 */
package com.renterix.dotop.ddkz.model;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.io.Serializable;

public class Device_Type implements Serializable, IPickerViewData {
    private Integer id;
    private String name = "";
    private String capacity = "";
    private String capacity_name = "";
    private String load = "";
    private String load_name = "";
    private String headpic = "";

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCapacity() {
        return capacity;
    }

    public String getCapacity_name() {
        return capacity_name;
    }

    public String getLoad() {
        return load;
    }

    public String getLoad_name() {
        return load_name;
    }

    public String getHeadpic() {
        return headpic;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public void setCapacity_name(String capacity_name) {
        this.capacity_name = capacity_name;
    }

    public void setLoad(String load) {
        this.load = load;
    }

    public void setLoad_name(String load_name) {
        this.load_name = load_name;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    /**
     * Joins name, then capacity_name followed directly by capacity, then load_name followed by
     * load, with a single space between the three parts. For name "A", capacity_name "x", capacity
     * "5", load_name "y" and load "3", the label is "A x5 y3". With every field at its default,
     * the label is two spaces.
     */
    @Override
    public String getPickerViewText() {
        return name+" "+capacity_name+capacity+" "+load_name+load;
    }
}
