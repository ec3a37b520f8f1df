/*
 * Reports a configuration read failure, keeping the underlying exception as the cause.
 */
package com.cisco.aesop.configapi;

public class ConfigManagerException extends Exception {

    public ConfigManagerException(String message, Throwable cause) {
        super(message, cause);
    }
}
