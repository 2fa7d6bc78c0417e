/*
 * Serializable id and name pair with getters only; the Integer id can be null.
 */
package com.renterix.dotop.ddkz.model;

import java.io.Serializable;

/**
 * 子行业
 */
public class Industry_Child implements Serializable {
    private Integer id;
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
