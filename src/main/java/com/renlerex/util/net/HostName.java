/*
 * Finds a short name for the local machine once and caches it in a static field. It tries an
 * environment variable first, then the resolved local host name, and finally the fixed text
 * UNKNOWN.
 */
package com.renlerex.util.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class HostName {
    
    private static String hostName;
    
    public static String getHostName() {
        if (hostName == null) {
            String os = System.getProperty("os.name");
            String variableName = "HOSTNAME";
            // Any os.name containing win, in any case, reads COMPUTERNAME instead of HOSTNAME, and
            // that value is used as is.
            if (os.toLowerCase().contains("win")) {
                variableName = "COMPUTERNAME"; 
            }
            hostName = System.getenv().get(variableName);
            if (hostName == null) {
                hostName = getHostNameFromInetAddress();
            }
            if (hostName == null) {
                hostName = "UNKNOWN";
            }
        }
        return hostName;
    }
    
    static String getHostNameFromInetAddress() {
        try {
            // NOTE: This might fail if the local host name cannot be resolved.
            InetAddress addr = InetAddress.getLocalHost();
            String name = addr.getHostName();
            if (name != null) {
                // Keeps the text before the first dot and lowercases it, so Build7.corp.lan
                // becomes build7, while a dotless name is only lowercased.
                int pointIndex = name.indexOf('.');
                name = (pointIndex >= 0) ? name.substring(0, pointIndex) : name;
                name = name.toLowerCase();
            }
            return name;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return null;
    }

}
