package com.cisco.aesop.CollectionManager;

/** A list failure: 2 a required resource does not exist, 19 at capacity, 158 a restricted member. */
public class AesopCollectionException extends Exception {

    /**
     * Set once. AesopList and AesopCollectionHelper raise 2, 19 and 158 here.
     */
    private final int errorCode;

    public AesopCollectionException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
