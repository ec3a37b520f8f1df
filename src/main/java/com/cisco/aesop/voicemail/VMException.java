package com.cisco.aesop.voicemail;

/** A voicemail failure; the pages compare its message. */
public class VMException extends RuntimeException {

    /**
     * Unchecked, so database calls need not declare it. Since the pages compare the message, texts
     * such as "Mailbox already in use." must stay exact.
     */
    public VMException(String message) {
        super(message);
    }

    public VMException(String message, Throwable cause) {
        super(message, cause);
    }
}
