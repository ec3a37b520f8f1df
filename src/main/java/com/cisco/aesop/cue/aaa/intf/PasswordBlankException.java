/*
 * Raised after an otherwise successful local-pin login when no PIN is stored.
 */
package com.cisco.aesop.cue.aaa.intf;

public class PasswordBlankException extends LoginException {

    public PasswordBlankException(String message) {
        super(message);
    }
}
