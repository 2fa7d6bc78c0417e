/*
 * Returns a uniform integer with both ends included: getNum(1, 6) is 1 + nextInt(6), which ranges
 * from 1 to 6.
 */
package com.renterix.dotop.ddkz.utils;

import java.util.Random;

public class RandomUntil {

    private static final Random random = new Random();

    /**
     * [min, max] 之间的随机整数
     */
    public static int getNum(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }
}
