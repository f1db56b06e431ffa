/*
 * Stand-in for the Kiwi onion-proxy SDK. Init accepts any non-empty app key; ServerToLocal
 * resolves "host:port" with the system resolver instead of opening a proxy channel.
 */
package com.kiwi.sdk;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class Kiwi {
    private static boolean sInited;

    public static int Init(String appKey) {
        sInited = appKey != null && !appKey.isEmpty();
        return sInited ? 0 : -1;
    }

    public static int ServerToLocal(String name, StringBuffer ip, StringBuffer port) {
        if (!sInited) {
            return -1;
        }
        int colon = name == null ? -1 : name.lastIndexOf(':');
        if (colon <= 0 || colon == name.length() - 1) {
            return -2;
        }
        try {
            ip.append(InetAddress.getByName(name.substring(0, colon)).getHostAddress());
        } catch (UnknownHostException e) {
            return -3;
        }
        port.append(name.substring(colon + 1));
        return 0;
    }
}
