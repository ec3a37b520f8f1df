/*
 * Checked exception that carries a message together with the underlying cause.
 */
package com.cisco.aesop.voicemail.vmconfig;

public class CallerCallflowException extends Exception {

    public CallerCallflowException(String message, Throwable cause) {
        super(message, cause);
    }
}
