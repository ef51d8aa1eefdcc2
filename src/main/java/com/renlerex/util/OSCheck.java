/*
 * Tells the type of the operating system this JVM runs on from the os.name system property. The
 * property is read on every call, so a change to it is seen by the next call.
 */
package com.renlerex.util;

public class OSCheck {

    public enum OSType {
        Windows, MacOS, Linux, Other
    }

    private OSCheck() {
    }

    public static OSType getOperatingSystemType() {
        String os = System.getProperty("os.name", "").toLowerCase();
        if (os.contains("mac") || os.contains("darwin")) {
            return OSType.MacOS;
        }
        if (os.contains("win")) {
            return OSType.Windows;
        }
        if (os.contains("nux")) {
            return OSType.Linux;
        }
        return OSType.Other;
    }

}
