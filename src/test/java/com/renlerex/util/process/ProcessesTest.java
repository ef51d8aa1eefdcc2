/*
 * Checks that Processes reports this JVM's pid as a decimal string, and that the running ids
 * include both that id and a child started with the sleep command.
 */
package com.renlerex.util.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collection;

import org.junit.jupiter.api.Test;

class ProcessesTest {

    @Test
    void processIdIsThisJvmsPid() {
        assertEquals(String.valueOf(ProcessHandle.current().pid()), Processes.getProcessId());
    }

    @Test
    void runningIdsHoldOwnIdAndARunningChild() throws Exception {
        Process child = new ProcessBuilder("sleep", "30").start();
        try {
            Collection<String> ids = Processes.getRunningProcessIds();
            assertTrue(ids.contains(Processes.getProcessId()));
            assertTrue(ids.contains(String.valueOf(child.pid())));
        } finally {
            // Running this in finally ends the 30-second child even when an assertion fails.
            child.destroy();
        }
    }

}
