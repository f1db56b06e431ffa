/*
 * Pairs each network kind with a display label and a numeric code; the three 2G variants share
 * code 2, and UNKNOWN is -1.
 */
package com.belvalor.utils;

public enum NetWorkType {
    UNKNOWN("UNKNOWN", -1),
    NET_2G("2G", 2),
    NET_2G_CMNET("cmnet", 2),
    NET_2G_CMWAP("cmwap", 2),
    NET_3G("3G", 3),
    NET_4G("4G", 4),
    NET_5G("5G", 5),
    WIFI("WIFI", 1),;
    public String typename;
    public int typecode;

    private NetWorkType(String name, int code) {
        typename =  name;
        typecode = code;
    }
}
