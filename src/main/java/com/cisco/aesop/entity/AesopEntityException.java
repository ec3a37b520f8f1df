package com.cisco.aesop.entity;

/** A directory failure; code 24: the entity does not exist. */
public class AesopEntityException extends Exception {

    /**
     * 24 comes from AesopCollectionHelper.delete when no row was deleted.
     */
    private final int errorCode;

    public AesopEntityException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
