/*
 * Serializable id and name pair with getters only; the Integer id can be null.
 */
package com.renterix.dotop.ddkz.model;

import java.io.Serializable;

/**
 * 用车需求
 */
public class RequireList implements Serializable {
    private Integer id;
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
