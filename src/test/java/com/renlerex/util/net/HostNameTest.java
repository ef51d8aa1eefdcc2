/*
 * Checks HostName against values the test works out itself: the HOSTNAME environment variable when
 * it is set, otherwise the local host name from InetAddress, cut at its first dot and lowercased.
 */
package com.renlerex.util.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.net.InetAddress;

import org.junit.jupiter.api.Test;

class HostNameTest {

    @Test
    void hostNameIsTheEnvironmentVariableElseTheResolvedName() {
        String fromEnvironment = System.getenv("HOSTNAME");
        String expected = fromEnvironment != null ? fromEnvironment : HostName.getHostNameFromInetAddress();
        assertEquals(expected, HostName.getHostName());
        assertNotNull(HostName.getHostName());
    }

    @Test
    void resolvedNameIsCutAtTheFirstDotAndLowercased() throws Exception {
        String full = InetAddress.getLocalHost().getHostName();
        int dot = full.indexOf('.');
        // For example Build-07.lan gives build-07, and a name with no dot is only lowercased.
        String expected = (dot >= 0 ? full.substring(0, dot) : full).toLowerCase();
        assertEquals(expected, HostName.getHostNameFromInetAddress());
    }

}
