/*
 * Tests ProcessMonitor against the user Preferences node of its package, with a fresh key for each
 * test that is removed after each test. Most tests build monitors from a chosen id and a lambda
 * returning a local set as the running ids, so removing an id from the set makes that process
 * count as stopped. Reading back through getRegisteredIds shows what is stored after registering,
 * duplicates and unregistering.
 */
package com.renlerex.util.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ProcessMonitorTest {

    private static final Preferences PREFS = Preferences.userNodeForPackage(ProcessMonitor.class);

    /**
     * nanoTime gives each test instance its own key, so entries left by earlier runs don't
     * collide.
     */
    private final String key = "ProcessMonitorTest-" + System.nanoTime();
    private final Set<String> running = new HashSet<>();

    private ProcessMonitor monitor(String id) {
        running.add(id);
        return new ProcessMonitor(key, id, () -> running);
    }

    @AfterEach
    void removeKey() {
        PREFS.remove(key);
    }

    @Test
    void getProcessMonitorRegistersAndUnregistersThisProcess() {
        ProcessMonitor monitor = ProcessMonitor.getProcessMonitor(key);
        assertTrue(ProcessMonitor.getRegisteredIds(PREFS, key).contains(Processes.getProcessId()));
        monitor.unregister();
        assertFalse(ProcessMonitor.getRegisteredIds(PREFS, key).contains(Processes.getProcessId()));
    }

    @Test
    void singleInstanceCountsOnlyLiveRegisteredIds() {
        ProcessMonitor first = monitor("100");
        assertTrue(first.isSingleInstance());
        monitor("200");
        assertFalse(first.isSingleInstance());
        // With 200 gone from the running set, its stored entry no longer counts, so 100 is alone
        // again.
        running.remove("200");
        assertTrue(first.isSingleInstance());
    }

    @Test
    void idRegisteredTwiceIsStoredOnce() {
        monitor("100");
        monitor("100");
        assertEquals(List.of("100"), ProcessMonitor.getRegisteredIds(PREFS, key));
    }

    @Test
    void unregisterAlsoDropsIdsThatNoLongerRun() {
        ProcessMonitor first = monitor("100");
        monitor("200");
        monitor("300");
        running.remove("300");
        first.unregister();
        // 300 has stopped and 100 has unregistered, so only 200 stays stored.
        assertEquals(List.of("200"), ProcessMonitor.getRegisteredIds(PREFS, key));
    }

    @Test
    void registeredIdsAreEmptyForAMissingKeyAndForUnreadableBytes() {
        assertTrue(ProcessMonitor.getRegisteredIds(PREFS, key).isEmpty());
        PREFS.putByteArray(key, new byte[] { 1, 2, 3 });
        assertTrue(ProcessMonitor.getRegisteredIds(PREFS, key).isEmpty());
    }

}
