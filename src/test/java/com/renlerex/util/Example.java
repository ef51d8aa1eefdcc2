/*
 * Shows each job of the library: the short host name, this process's id, the running ids, and a
 * ProcessMonitor that stays registered under the key given as the first argument for the number
 * of seconds given as the second (none: 0).
 */
package com.renlerex.util;

import java.util.Collection;

import com.renlerex.util.net.HostName;
import com.renlerex.util.process.ProcessMonitor;
import com.renlerex.util.process.Processes;

public class Example {

    public static void main(String[] args) throws InterruptedException {
        System.out.println("host name: " + HostName.getHostName());
        String id = Processes.getProcessId();
        System.out.println("process id: " + id);
        Collection<String> ids = Processes.getRunningProcessIds();
        System.out.println("running process ids: " + ids.size() + ", own id among them: " + ids.contains(id));

        String key = args.length > 0 ? args[0] : "example";
        long seconds = args.length > 1 ? Long.parseLong(args[1]) : 0;
        ProcessMonitor monitor = ProcessMonitor.getProcessMonitor(key);
        System.out.println("single instance for key " + key + ": " + monitor.isSingleInstance());
        Thread.sleep(seconds * 1000);
        System.out.println("single instance after " + seconds + " s: " + monitor.isSingleInstance());
        monitor.unregister();
    }

}
