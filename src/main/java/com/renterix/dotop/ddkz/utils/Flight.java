/*
 * Holds one top-level list entry with its name, id and Seat sub-items; RecyclerAdapter shows
 * getName on group rows, and id has no getter.
 */
package com.renterix.dotop.ddkz.utils;

import java.util.List;

/**
 * 行业列表的一级项及其二级项
 */
public class Flight {
    private String name;
    private String id;
    private List<Seat> seats;

    public Flight(String name, String id, List<Seat> seats) {
        this.name = name;
        this.id = id;
        this.seats = seats;
    }

    public String getName() {
        return name;
    }

    public List<Seat> getSeats() {
        return seats;
    }
}
