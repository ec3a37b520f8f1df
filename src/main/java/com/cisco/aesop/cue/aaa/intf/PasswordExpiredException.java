/*
 * Raised after an otherwise successful local-pin login whose pin_expires time has passed.
 */
package com.cisco.aesop.cue.aaa.intf;

public class PasswordExpiredException extends LoginException {

    public PasswordExpiredException(String message) {
        super(message);
    }
}
