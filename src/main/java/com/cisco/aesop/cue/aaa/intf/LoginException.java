/*
 * Base of every login failure; subclasses distinguish the locked, blank and expired cases.
 */
package com.cisco.aesop.cue.aaa.intf;

public class LoginException extends Exception {

    public LoginException(String message) {
        super(message);
    }
}
