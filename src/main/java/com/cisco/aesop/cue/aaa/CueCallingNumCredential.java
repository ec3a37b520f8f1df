/*
 * Holds a caller's number; CueAaaSession.setCredential takes no action on it.
 */
package com.cisco.aesop.cue.aaa;

public class CueCallingNumCredential {

    final String callingNumber;

    public CueCallingNumCredential(String callingNumber) {
        this.callingNumber = callingNumber;
    }
}
