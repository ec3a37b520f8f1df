/*
 * Holds the PIN that a local-pin login compares with the stored one.
 */
package com.cisco.aesop.cue.aaa;

public class CuePinCredential {

    final String pin;

    public CuePinCredential(String pin) {
        this.pin = pin;
    }
}
