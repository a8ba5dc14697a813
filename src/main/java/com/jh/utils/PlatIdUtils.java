package com.jh.utils;

/**
 * Platform ids are three digits; a config may use a derived id with two more digits (76001 is a
 * second MAX platform 760).
 */
public class PlatIdUtils {

    public static int getRealPlatId(int platId) {
        int realId = platId;
        // Two digits are dropped per pass, e.g. 76001 gives 760. Ids below 1000 come back
        // unchanged.
        while (realId >= 1000) {
            realId = realId / 100;
        }
        return realId;
    }
}
