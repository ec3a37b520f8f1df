/*
 * Raised by authorize when no login succeeded or the permission is missing.
 */
package com.cisco.aesop.cue.aaa.intf;

public class AuthorizationException extends Exception {

    public AuthorizationException(String message) {
        super(message);
    }
}
