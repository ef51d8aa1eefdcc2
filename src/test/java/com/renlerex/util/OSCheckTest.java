/*
 * Checks that OSCheck reads os.name on each call, by setting sample names in turn and restoring
 * the real value afterwards.
 */
package com.renlerex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class OSCheckTest {

    @Test
    void windowsIsToldFromOsName() {
        String os = System.getProperty("os.name");
        try {
            System.setProperty("os.name", "Windows 10");
            assertEquals(OSCheck.OSType.Windows, OSCheck.getOperatingSystemType());
            System.setProperty("os.name", "Linux");
            assertNotEquals(OSCheck.OSType.Windows, OSCheck.getOperatingSystemType());
            // The lowercased darwin also contains win, so this passes only because the mac check
            // runs before the win check.
            System.setProperty("os.name", "Darwin");
            assertEquals(OSCheck.OSType.MacOS, OSCheck.getOperatingSystemType());
        } finally {
            System.setProperty("os.name", os);
        }
    }

}
