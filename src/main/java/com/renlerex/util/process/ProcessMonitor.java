/*
 * Keeps a Java-serialized list of process ids that registered under a caller-given key in the
 * user's Preferences, so processes of one user on one machine can tell whether another registered
 * process is still alive. Constructing a monitor registers the current id. Each read prunes ids
 * missing from the operating system's process list, and only register and unregister write the
 * list back. Liveness comes from a RunningProcessIdsAccessor, which the package-level constructor
 * lets callers replace.
 */
package com.renlerex.util.process;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Enables running process accounting for processes running on the same machine and having the same key.
 */
public class ProcessMonitor {
    /**
     * Source of the ids now running on the machine, against which the registered list is filtered.
     */
    interface RunningProcessIdsAccessor {
        public Collection<String> getRunningProcessIds();
    }
    
    static class DefaultRunningProcessAccessor implements RunningProcessIdsAccessor {
        public Collection<String> getRunningProcessIds() {
            return Processes.getRunningProcessIds();
        }
    }
    
    /**
     * Using singleton pattern for ProcessMonitor, so only one is registered for any JVM object
     */
    private static ProcessMonitor INSTANCE = null; 
    
    /**
     * A per-user node shared by every JVM that loads this class, so all processes using the same
     * name read and write one entry.
     */
    final Preferences PREFS = Preferences.userNodeForPackage(ProcessMonitor.class);
    
    private static final Logger LOG = LoggerFactory.getLogger(ProcessMonitor.class);
    
    private final String name;
    private final String id;
    private final RunningProcessIdsAccessor processIdsAccessor;
    
    /**
     * Registers the process. Does nothing if process is already found to be registered.
     * @param name registration key
     * @throws IllegalStateException throws when trying to create this object more than once.
     */
    private ProcessMonitor(String name) {
        // The delegated constructor already registers this process before the singleton check
        // below runs.
        this(name, Processes.getProcessId(), new DefaultRunningProcessAccessor());
        if (INSTANCE != null) {
            throw new IllegalStateException("ProcessMonitor is singleton");
        }
        INSTANCE = this;
    }
    
    ProcessMonitor(String name, String id, RunningProcessIdsAccessor processAccessor) {
        this.name = name;
        this.id = id;
        this.processIdsAccessor = processAccessor;
        
        register();
    }
    
    /**
     * Returns the first monitor created in this JVM, so a later call with a different name still
     * gets that first monitor and its key.
     */
    public static ProcessMonitor getProcessMonitor(String name) {
        if (INSTANCE == null) {
            INSTANCE = new ProcessMonitor(name);
        }
        return INSTANCE;
    }
    
    /**
     * Unregisters the process. Does nothing if process is already found to not be registered.
     */
    public void unregister() {
        // The list read back is already pruned of dead ids, so storing it also drops stale entries
        // left by processes that ended without unregistering.
        ArrayList<String> ids = this.getRunningIds();
        ids.remove(this.id);
        this.storeRegisteredIds(ids);
    }
    
    /**
     * Checks whether at most one registered process is still running.
     * @return true if no other registered process is running
     */
    public boolean isSingleInstance() {
        // Counts only live registered ids, normally including this process. For stored ids 100 and
        // 200 where 200 has exited, the size is 1 and the result is true.
        return getRunningIds().size() <= 1;
    }
    
    private void register() {
        ArrayList<String> ids = this.getRunningIds();
        // Skips the write when the id is already present, so registering twice with one id keeps a
        // single entry.
        if (!ids.contains(this.id)) {
            ids.add(this.id);
            this.storeRegisteredIds(ids);
        }
    }

    private void storeRegisteredIds(ArrayList<String> ids) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(ids);
            oos.close();
            this.PREFS.putByteArray(this.name, bos.toByteArray());
        } catch (IOException e) {
            LOG.error("Could not store process ids to preferences", e);
        }
    }

    /**
     * The pruned list is returned but not stored, and callers that change it decide whether to
     * write it back.
     */
    ArrayList<String> getRunningIds() {
        ArrayList<String> ids = getRegisteredIds();
        this.removeNonExistingProcessIds(ids);
        return ids;
    }
    
    private ArrayList<String> getRegisteredIds() {
        return getRegisteredIds(this.PREFS, this.name);
    }

    @SuppressWarnings("unchecked")
    static ArrayList<String> getRegisteredIds(Preferences PREFS, String name) {
        // A missing key, an IO failure or an unknown class while deserializing all yield an empty
        // list, and failures are logged.
        byte[] bytes = PREFS.getByteArray(name, null);
        ArrayList<String> ids = null;
        if (bytes != null) {
            InputStream bis = new ByteArrayInputStream(bytes);
            try {
                ObjectInputStream ois = new ObjectInputStream(bis);
                ids = (ArrayList<String>) ois.readObject();
                ois.close();
                bis.close();
                return ids;
            } catch (IOException e1) {
                LOG.error("Problem reading process ids from preferences", e1);
            } catch (ClassNotFoundException e2) {
                LOG.error("Problem reading process ids from preferences", e2);
            }
        }
        return new ArrayList<String>();
    }

    private boolean removeNonExistingProcessIds(ArrayList<String> ids) {
        boolean modified = false;
        Collection<String> runningProcessIds = this.processIdsAccessor.getRunningProcessIds();
        // Removes through the iterator so the list can shrink while being walked, and the return
        // value tells whether anything was dropped.
        for (Iterator<String> iterator = ids.iterator(); iterator.hasNext();) {
            String id = iterator.next();
            if (!runningProcessIds.contains(id)) {
                iterator.remove();
                modified = true;
            }
        }
        return modified;
    }

    /**
     * Unregisters when the garbage collector finalizes the object.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.unregister();
    }
}
