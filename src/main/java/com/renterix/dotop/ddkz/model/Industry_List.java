/*
 * Serializable id and name with a list of Industry_Child entries, which are also Serializable.
 */
package com.renterix.dotop.ddkz.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 行业(一级)及其子行业
 */
public class Industry_List implements Serializable {
    private Integer id;
    private String name;
    /**
     * Initialised to an empty ArrayList, so a fresh instance returns an empty list, not null.
     */
    private List<Industry_Child> child_List = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Industry_Child> getChild_List() {
        return child_List;
    }
}
