package com.cisco.aesop.voicemail;

/** A number the system cannot call: 1 cannot call, 2 or 3 invalid selection, 4 restricted. */
public class VMOutcallException extends Exception {

    /**
     * The code is kept as given. No values are checked.
     */
    private final int errorCode;

    public VMOutcallException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
