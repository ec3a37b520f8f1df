/*
 * Keeps a process-wide map from session key to AAA session, shared by every caller through static
 * methods.
 */
package com.cisco.aesop.cue.aaa.management;

import com.cisco.aesop.cue.aaa.CueAaaSession;
import java.util.concurrent.ConcurrentHashMap;

/** The logged-in AAA sessions, by session key. */
public class SessionResourceTracker {

    private static final ConcurrentHashMap<String, CueAaaSession> sessions = new ConcurrentHashMap<String, CueAaaSession>();

    public static void addResource(String key, CueAaaSession session) {
        sessions.put(key, session);
    }

    public static void terminate(String key, boolean force) {
        // ConcurrentHashMap rejects null keys, so a null key is skipped instead of throwing.
        if (key != null) {
            sessions.remove(key);
        }
    }

    public static void terminate(String key, int reason) {
        terminate(key, true);
    }
}
