/*
 * Raised by login once failures reach the max_login_failures setting.
 */
package com.cisco.aesop.cue.aaa.intf;

public class AccountLockedException extends LoginException {

    public AccountLockedException(String message) {
        super(message);
    }
}
