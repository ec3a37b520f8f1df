package com.cisco.aesop.voicemail.vmconfig;

/** The keys a caller can press at a greeting. */
public class CallerCallflow {

    /**
     * The twelve keys of a telephone keypad: the ten digits, then star and pound.
     */
    public static final char[] DIAL_PAD_KEYS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '#'};
}
