package com.renterix.dotop.ddkz.utils;

/**
 * 行业列表的二级项: price 存 id, seatType 存名称
 */
public class Seat {
    private String price;
    private String seatType;

    public Seat(String price, String seatType) {
        this.price = price;
        this.seatType = seatType;
    }

    public String getPrice() {
        return price;
    }

    public String getSeatType() {
        return seatType;
    }
}
