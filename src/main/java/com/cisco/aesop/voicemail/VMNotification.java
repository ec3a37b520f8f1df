package com.cisco.aesop.voicemail;

import java.util.ArrayList;
import java.util.List;

/** What a send could not deliver: one line for each recipient that failed. */
public class VMNotification implements java.io.Serializable {

    private final List<String> failures = new ArrayList<String>();

    /**
     * Adds one entry per call, as "recipient: reason".
     */
    void addFailure(String recipient, String reason) {
        failures.add(recipient + ": " + reason);
    }

    /** This notification, or null when nothing failed. */
    VMNotification orNull() {
        // Callers get null to mean that every recipient was delivered.
        return failures.isEmpty() ? null : this;
    }

    public String toString() {
        // Two failures read "a: r1; b: r2".
        return String.join("; ", failures);
    }
}
