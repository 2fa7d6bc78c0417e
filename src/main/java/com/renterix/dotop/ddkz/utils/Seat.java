/*
 * Immutable pairing of an id with a display name; both are set once in the constructor and only
 * read after that.
 */
package com.renterix.dotop.ddkz.utils;

/**
 * 行业列表的二级项: id 与名称
 */
public class Seat {
    private String id;
    private String name;

    public Seat(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
