/*
 * Static helpers that report the current JVM's process id and list the ids of all processes on the
 * machine. They run an operating-system command and parse its text output, tasklist in CSV form on
 * Windows and ps elsewhere.
 */
package com.renlerex.util.process;

import com.renlerex.util.OSCheck;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Processes {
	private static final Logger LOG = LoggerFactory.getLogger(Processes.class);

	private Processes() {
	}

	public static Collection<String> getRunningProcessIds() {
		// Every operating system type other than Windows is treated as Unix-like.
		switch (OSCheck.getOperatingSystemType()) {
		case Windows:
			return getWindowsProcesses();
		default:
			return getUnixProcesses();
		}
	}

	public static String getProcessId() {
		// The runtime name usually has the form pid@host, so 4321@build7 gives 4321.
		String name = ManagementFactory.getRuntimeMXBean().getName();
		String[] split = name.split("@");
		return split[0];
	}

	private static Collection<String> getUnixProcesses() {
		try {
			// List all processes; the first column of each line is the process id.
			Process p = Runtime.getRuntime().exec("ps -e");
			p.getOutputStream().close();
			try (BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
					InputStream error = p.getErrorStream()) {
				ArrayList<String> ids = new ArrayList<String>();
				// The first line is the ps column header, not a process.
				String line = input.readLine(); // ignore first input
				while ((line = input.readLine()) != null) {
					if (line != null) {
						line = line.trim();
						// Leading blanks were trimmed, so the first token is the id, as in 412 ?
						// 00:00:01 sshd giving 412.
						String[] split = line.split(" ");
						if (split != null && split.length > 0) {
							String pidString = split[0];
							ids.add(pidString);
						}
					}
				}
				return ids;
			}
		} catch (IOException e) {
			LOG.error("Error handling the processes", e);
			throw new UncheckedIOException(e);
		}
	}

	private static Collection<String> getWindowsProcesses() {
		try {
			Process p = Runtime.getRuntime()
					.exec(System.getenv("windir") + "\\system32\\" + "tasklist.exe /FO csv");
			p.getOutputStream().close();
			try (BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
					InputStream error = p.getErrorStream()) {
				ArrayList<String> ids = new ArrayList<String>();
				// Skips the CSV header row of column names.
				String line = input.readLine(); // ignore first input
				while ((line = input.readLine()) != null) {
					if (line != null) {
						// example line: "Console","1","Services","0","14012 K"
						String[] split = line.split(",");
						if (split != null && split.length>1) {
							// The second field is the id, and its surrounding quotes are removed, so
							// "1" becomes 1.
							String pidString = split[1];
							if (pidString.startsWith("\"")) {
								pidString = pidString.substring(1);
							}
							if (pidString.endsWith("\"")) {
								pidString = pidString.substring(0, pidString.length() - 1);
							}
							ids.add(pidString);
						}
					}
				}
				return ids;
			}
		} catch (IOException e) {
			LOG.error("Error handling the processes", e);
			throw new UncheckedIOException(e);
		}
	}

}
