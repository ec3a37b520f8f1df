package com.cisco.aesop.cue.aaa.intf;

/** One attribute of an audit record: 1 user id, 30 calling number, 31 called number, 49 mailbox type, 307 call guid. */
public class CueAVPair {

    private final int attribute;
    private final String value;

    public CueAVPair(int attribute, String value) {
        this.attribute = attribute;
        this.value = value;
    }

    public CueAVPair(int attribute, int value) {
        this(attribute, Integer.toString(value));
    }

    /**
     * Written into audit info as attribute=value, for example 30=5551234. Pairs are joined by
     * spaces.
     */
    public String toString() {
        return attribute + "=" + value;
    }
}
